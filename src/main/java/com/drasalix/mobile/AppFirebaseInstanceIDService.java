/*
 * onTokenRefresh only logs a debug line; the current token is fetched on demand by
 * AppActivity.getFireBaseToken.
 */
package com.drasalix.mobile;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public AppFirebaseInstanceIDService(){
    }

    @Override
    public void onTokenRefresh(){
        Log.d("QuayClub", "onTokenRefresh");
    }


}
