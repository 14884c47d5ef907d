/*
 * Gives MyFirebaseInstanceIDService a plain Service to extend.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService, which no served firebase-iid still has: a
 * plain service that starts, binds to nothing and does no token work.
 */
public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
