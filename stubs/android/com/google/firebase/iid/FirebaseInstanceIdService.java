// Stand-in for Firebase's FirebaseInstanceIdService: a service whose onTokenRefresh is called by
// whoever changes this install's push token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
