package io.carx.app.carx.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh()
    {
        String tkn2= FirebaseInstanceId.getInstance().getToken();
        Log.e("Dfd",tkn2);
    }
}
