/*
 * Hosts the Cocos2d-x game view inside an SDKBox activity and offers public static helpers for
 * email, SMS, dialing, web and store links, launching other apps, analytics and purchase tracking.
 * onCreate stores the instance in the static activity field, which most helpers dereference, so
 * they must not run before onCreate. The device id and Firebase token are not returned. Instead
 * they are pushed back by evaluating a call on Global.nativeBridge through the Cocos2d-x
 * JavaScript bridge. Purchases are reported to AppsFlyer in VND, and Google Analytics starts only
 * when initGoogleAnalytics is called.
 */
package com.drasalix.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sdkbox.plugin.SDKBoxActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends SDKBoxActivity {

    /**
     * Used both as the log tag and as the Analytics screen name.
     */
    public static final String GAME_TAG = "Hu79Club";
    /**
     * Null until the first onCreate; after the activity is recreated it points at the newest
     * instance.
     */
    public static AppActivity activity;

    /**
     * Shared by all instances; each initGoogleAnalytics call replaces both fields with a tracker
     * for the given property id.
     */
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        // Matches the af_currency value that appTracking sends with each purchase.
        AppsFlyerLib.getInstance().setCurrencyCode("VND");

        // Logs the package name and the base64 digest of every signing certificate.
        printHashkey();
    }

    // config google analytics
    public void initGoogleAnalytics(String ga) {
        sAnalytics = GoogleAnalytics.getInstance(this);
        sTracker = sAnalytics.newTracker(ga);
        sTracker.setScreenName(GAME_TAG);
        // Sends a single screen view at setup; later hits must use sTracker.
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEmail(String toEmail, String subject, String body) {
        Log.d(GAME_TAG, "showEmail");
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        //need this to prompts email client only
        email.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(email, ""));
    }

    public static void openIAP(String id, int index) {
    }

    public static void openApp(String packageName) {
        // Both checks must pass: a package that is installed but has no launch intent goes to the
        // store page instead.
        if (checkExistApk(packageName) && activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            openAPK(packageName);
            // Ends this activity only after the other app was started.
            activity.finish();
        } else {
            openMarket(packageName);
        }
    }

    public static void openMarket(String packageName) {
        Log.d(GAME_TAG, "openMarket");
        try {
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (Exception ex) {
            // Reached when startActivity throws, for example when no app handles market: links; it
            // falls back to the web page for the same id.
            openURL("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static boolean checkExistApk(String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openAPK(String packageName) {
        Intent launchIntent =
                activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        }
    }

    public static void sendSMS(String numberPhone, String content) {
        Log.d(GAME_TAG, "sendSMS");
        // Create the intent.
        Intent in = new Intent(Intent.ACTION_VIEW);
        // Set the MIME type
        in.setType("vnd.android-dir/mms-sms");
        // Add the phone number in intent.
        in.putExtra("address", numberPhone);
        // Add the message.
        in.putExtra("sms_body", content);
        activity.startActivity(in);
    }

    public static void openURL(String url) {
        String fullUrl = null;
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                fullUrl = "http://" + url;
            } else {
                fullUrl = url;
            }
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            // A failed parse or start is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public static void callIntent(String numcall) {
        try {
            //Open native dialer
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Uri.encode escapes characters such as '#' so the number reaches the dialer intact;
            // ACTION_DIAL only fills in the number and does not place the call.
            intent.setData(Uri.parse("tel:" + Uri.encode(numcall)));
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void getDeviceID() {
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wm.getConnectionInfo().getMacAddress();
        if ("02:00:00:00:00:00".equals(macAddress)) {
            // Android 6+ gives every app this placeholder.
            macAddress = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        Log.d(GAME_TAG, "getDeviceID = " + macAddress);
        // The value is placed inside single quotes in the script string that is evaluated.
        Cocos2dxJavascriptJavaBridge.evalString("Global.nativeBridge.onGetDeviceId('" + macAddress + "')");
    }

    public static void getFireBaseToken() {
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(GAME_TAG, "getFireBaseToken = " + firebaseToken);
        // A null token is sent as an empty string, so the script always receives a string.
        Cocos2dxJavascriptJavaBridge.evalString("Global.nativeBridge.onGetFireBaseToken('" + (firebaseToken == null ? "" : firebaseToken) + "')");
    }

    public static void appTracking(final String productId, final int eventType, final long revenue, final String deviceId) {
        Log.d(GAME_TAG, "appTracking");

        // Only 1 and 2 send an event; 0 and any other value send nothing, because there is no
        // default branch.
        switch (eventType) {
            case 0:
                break;
            // Case 1 falls through to case 2, so both send the same af_purchase event, with
            // eventType (1 or 2) as the content id.
            case 1:
                //IAP success
            case 2:
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // Revenue is passed as a whole amount, in the VND currency set below.
                eventValue.put("af_revenue", revenue);
                eventValue.put("af_content_type", productId);
                eventValue.put("af_content_id", eventType);
                eventValue.put("af_currency", "VND");
                AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
                break;
        }

    }

    public static void trackingFacebook(final String eventName, final int value){
    }

    public void printHashkey() {
        try {
            String packageName = getApplicationContext().getPackageName();
            Log.d(GAME_TAG, "packageName: " + packageName);
            PackageInfo info = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // The "SHA" algorithm is SHA-1, and a fresh digest is made for each signature, so
                // each certificate logs its own hash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // A missing package or algorithm falls to the catches below, and then nothing is
                // logged.
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }


}
