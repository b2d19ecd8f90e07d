/*
 * Robolectric tests that call AppActivity's static methods on an activity freshly launched by
 * StartTest.launch() before each test, then read back the side effects. The static calls take no
 * activity argument, yet their intents land on app, so they act on the activity launched in
 * start(). started() pops the next started intent and logged() takes the last log line for a tag.
 * cached() and the database query poll through await() for data that SDKs write in the background.
 */
package com.drasalix.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.*;
import android.provider.Settings;
import com.google.firebase.iid.FirebaseInstanceId;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String BRIDGE = "Cocos2dxJavascriptJavaBridge", VIEW = "android.intent.action.VIEW ";
    private AppActivity app;

    @Before
    public void start() throws Exception {
        app = StartTest.launch();
    }

    @Test
    public void googleAnalyticsStoresAScreenView() throws Exception {
        app.initGoogleAnalytics("UA-123-4");
        // Hits are written in the background: while the database or table is missing or empty the
        // query throws a runtime exception, which await() treats as not yet written; flag 1 opens
        // the file read-only.
        String hit = await(() -> {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("google_analytics_v4.db").getPath(), null, 1)) {
                return DatabaseUtils.stringForQuery(db, "select hit_string from hits2", null);
            }
        });
        assertTrue(hit, hit.contains("tid=UA-123-4") && hit.contains("cd=Hu79Club") && hit.contains("&t=screenview"));
    }

    @Test
    public void sendEmailOpensAChooserForMail() {
        AppActivity.sendEmail("a@b.vn", "Hi", "Body");
        // sendEmail starts a chooser, so the mail intent is read out of its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#Intent;action=android.intent.action.SEND;type=message/rfc822;"
                + "S.android.intent.extra.SUBJECT=Hi;S.android.intent.extra.TEXT=Body;end", mail.toUri(0));
        // toUri(0) does not encode a String array extra, so the recipients are checked on their
        // own.
        assertArrayEquals(new String[] {"a@b.vn"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void openAppLaunchesAnInstalledAppAndFinishesElseOpensTheStore() throws Exception {
        AppActivity.openApp("vn.other");
        assertEquals(VIEW + "market://details?id=vn.other", started());
        assertFalse(app.isFinishing());
        install("vn.other");
        AppActivity.openApp("vn.other");
        assertTrue(started().endsWith("component=vn.other/.Main;end"));
        assertTrue(app.isFinishing());
    }

    @Test
    public void openMarketOpensTheWebStoreWhenNothingHandlesMarket() {
        AppActivity.openMarket("vn.other");
        assertEquals(VIEW + "market://details?id=vn.other", started());
        String web = "https://play.google.com/store/apps/details?id=vn.other";
        shadowOf(app.getApplication()).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        AppActivity.openMarket("vn.other");
        assertEquals(VIEW + web, started());
    }

    @Test
    public void checkExistApkTellsWhetherThePackageIsInstalled() throws Exception {
        assertFalse(AppActivity.checkExistApk("vn.other"));
        install("vn.other");
        assertTrue(AppActivity.checkExistApk("vn.other"));
    }

    @Test
    public void openAPKStartsTheLaunchIntent() throws Exception {
        install("vn.other");
        AppActivity.openAPK("vn.other");
        assertTrue(started().endsWith("package=vn.other;component=vn.other/.Main;end"));
    }

    @Test
    public void sendSMSOpensTheMessagingApp() {
        AppActivity.sendSMS("0901", "hello");
        assertEquals(VIEW + "#Intent;type=vnd.android-dir/mms-sms;S.address=0901;S.sms_body=hello;end", started());
    }

    @Test
    public void openURLAddsHttpOnlyWhenThereIsNoScheme() {
        AppActivity.openURL("example.vn/a");
        assertEquals(VIEW + "http://example.vn/a", started());
        AppActivity.openURL("https://example.vn/a");
        assertEquals(VIEW + "https://example.vn/a", started());
    }

    @Test
    public void callIntentFillsInTheDialer() {
        AppActivity.callIntent("*100#");
        // The # of the code is encoded as %23 so it stays in the tel URI; the action shows twice
        // because started() prepends it and toUri keeps any action other than VIEW.
        assertEquals("android.intent.action.DIAL tel:*100%23#Intent;action=android.intent.action.DIAL;end", started());
    }

    @Test
    public void getDeviceIDHandsTheMacAddressToTheScript() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        AppActivity.getDeviceID();
        // With no Wi-Fi MAC set, the id comes from ANDROID_ID; once the connection reports a MAC,
        // that is sent instead.
        assertEquals("Global.nativeBridge.onGetDeviceId('a1b2')", logged(BRIDGE));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        AppActivity.getDeviceID();
        assertEquals("Global.nativeBridge.onGetDeviceId('02:11:22:33:44:55')", logged(BRIDGE));
    }

    @Test
    public void getFireBaseTokenHandsTheIssuedTokenToTheScript() {
        AppActivity.getFireBaseToken();
        // The stub keeps the first token it makes, so this is the token the activity already
        // passed on.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("Global.nativeBridge.onGetFireBaseToken('" + token + "')", logged(BRIDGE));
    }

    @Test
    public void appTrackingSendsAPurchaseForEvents1And2Only() throws Exception {
        AppActivity.appTracking("gold", 0, 10, "d");
        AppActivity.appTracking("gold", 1, 20, "d");
        AppActivity.appTracking("gold", 2, 30, "d");
        // Cached requests hold event values as escaped JSON, so the search text matches
        // backslash-quote pairs; the replace turns them into single quotes for readable checks,
        // and each revenue picks out one call.
        String purchase = cached(app, "af_revenue\\\":30").replace("\\\"", "'");
        assertTrue(purchase, purchase.contains("\"eventName\":\"af_purchase\"") && purchase.contains("'af_content_id':2")
                && purchase.contains("'af_content_type':'gold'") && purchase.contains("'af_currency':'VND'"));
        assertTrue(cached(app, "af_revenue\\\":20").contains("af_content_id\\\":1"));
        // Event 0 caches no purchase, so this search runs out await()'s full ten seconds and gets
        // "".
        assertEquals("", cached(app, "af_revenue\\\":10"));
    }

    @Test
    public void trackingLoginLogs() {
        AFTracking.trackingLogin();
        assertEquals("trackingLogin", logged("BonClub"));
    }

    @Test
    public void tokenRefreshEventReachesTheManifestsService() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // The service is found by what the manifest registers for the token-refresh action in this
        // package, then started with that event as its intent (flags 0, start id 1).
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().startCommand(0, 1);
        assertEquals("onTokenRefresh", logged("QuayClub"));
    }

    private String started() {
        // getNextStartedActivity removes the intent from the queue, so successive calls see
        // successive starts; with none left, intent is null and this throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getAction() + " " + intent.toUri(0);
    }

    /**
     * A MAIN/LAUNCHER filter on pkg.Main is what makes the package count as installed for
     * checkExistApk and gives openApp and openAPK a launch intent.
     */
    private void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    static String logged(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Only the latest message under the tag counts; null when nothing was logged.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    static String await(Callable<String> query) throws Exception {
        // Up to 200 tries 50 ms apart, about ten seconds; the sleep sits in the loop update, so it
        // only follows a try that gave nothing.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            try {
                String answer = query.call();
                if (answer != null) return answer;
            } catch (RuntimeException notYetWritten) {
            }
        }
        // On timeout the answer is "", not null, so contains() checks simply fail and an expected
        // absence compares equal to "".
        return "";
    }

    /** AppsFlyer's cached request holding text. */
    static String cached(Activity app, String text) throws Exception {
        return await(() -> {
            // listFiles() gives null until the cache folder exists; the NullPointerException that
            // follows is a RuntimeException, so await() just tries again.
            for (File f : new File(app.getFilesDir(), "AFRequestCache").listFiles()) {
                String request = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                if (request.contains(text)) return request;
            }
            return null;
        });
    }
}
