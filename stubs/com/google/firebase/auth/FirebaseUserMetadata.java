// Stand-in for Firebase Authentication's FirebaseUserMetadata: when an account was made and last signed in.
package com.google.firebase.auth;

public class FirebaseUserMetadata {
    private final long creation;
    long lastSignIn;

    FirebaseUserMetadata(long creation, long lastSignIn) {
        this.creation = creation;
        this.lastSignIn = lastSignIn;
    }

    public long getCreationTimestamp() {
        return creation;
    }

    public long getLastSignInTimestamp() {
        return lastSignIn;
    }
}
