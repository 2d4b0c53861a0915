// Stand-in for Firebase Authentication's AuthCredential: proof of identity from another provider.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
