// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which the served firebase-iid
// (20.1.5) no longer has: a plain service. The token is read with
// FirebaseInstanceId.getInstance().getToken().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
