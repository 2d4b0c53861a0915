// Stand-in for Firebase Authentication's FirebaseAuthInvalidUserException: no account with that email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends Exception {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
