// Stand-in for Firebase's FirebaseApp: starts nothing and connects nowhere; it only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initialized locally, nothing is sent");
        return new FirebaseApp();
    }
}
