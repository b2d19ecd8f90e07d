/*
 * Inherits AppActivity; its static trackingLogin only writes a debug line tagged BonClub.
 */
package com.drasalix.mobile;

import android.util.Log;

public class AFTracking extends AppActivity {
    private static final String BONCLUB_TAG = "BonClub";
    
    public static void trackingLogin() {
        Log.d(BONCLUB_TAG, "trackingLogin");
    }
}
