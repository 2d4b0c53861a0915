// Stand-in for Firebase Authentication: a local account store kept in memory. Email sign-up and
// sign-in run against it; a Google credential fails as on a phone without Google Play services.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // A taken email fails with a plain Exception here, where Firebase throws
        // FirebaseAuthUserCollisionException; no password-strength or email-format check is made.
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("An account with this email already exists."));
        }
        long now = System.currentTimeMillis();
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email, new FirebaseUserMetadata(now, now));
        users.put(email, user);
        passwords.put(email, password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no account with this email."));
        }
        if (!passwords.get(email).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is wrong."));
        }
        user.getMetadata().lastSignIn = System.currentTimeMillis();
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new Exception("Google sign-in needs Google Play services."));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void delete(FirebaseUser user) {
        users.remove(user.getEmail());
        passwords.remove(user.getEmail());
        if (user == currentUser) {
            currentUser = null;
        }
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        // The task is already complete when returned, and currentUser is set before any listener
        // can run.
        return Tasks.forResult(() -> user);
    }
}
