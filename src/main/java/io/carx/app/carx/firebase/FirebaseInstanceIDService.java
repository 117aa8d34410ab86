/*
 * Logs the device's Firebase instance token whenever Firebase reports a refresh. The token is not
 * stored or sent anywhere here.
 */
package io.carx.app.carx.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh()
    {
        String token= FirebaseInstanceId.getInstance().getToken();
        Log.e("Dfd",token);
    }
}
