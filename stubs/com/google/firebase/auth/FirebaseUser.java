// Stand-in for Firebase Authentication's FirebaseUser: an account of the local store (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String uid, String email, FirebaseUserMetadata metadata) {
        this.uid = uid;
        this.email = email;
        this.metadata = metadata;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        // Deletion always succeeds at once, with none of Firebase's recent-sign-in requirement.
        return Tasks.forResult(null);
    }
}
