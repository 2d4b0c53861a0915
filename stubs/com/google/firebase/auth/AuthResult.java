// Stand-in for Firebase Authentication's AuthResult: the user a sign-in produced (see FirebaseAuth).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
