/*
 * Launches the app as a device would, for this test and before every test in AppActivityTest. The
 * package gets a signature and every requested permission. Its manifest launcher intent is then
 * resolved to an activity class and built with setup(), which runs it from create to resume.
 * launch() casts the result, so the launcher must be AppActivity. The test checks the static
 * activity reference, the engine GL view as content, the startup logs and the AppsFlyer launch
 * request cached with its key and VND currency.
 */
package com.drasalix.mobile;

import static com.drasalix.mobile.AppActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.view.ViewGroup;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The README's start, in a JVM of its own: AppsFlyer sends its launch once a process. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Plays the host: signs, grants, launches the manifest's launcher. */
    static AppActivity launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] {new Signature("30820101")};
        shadowOf(context).grantPermissions(info.requestedPermissions);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (AppActivity) Robolectric.buildActivity(main, launch).setup().get();
    }

    @Test
    public void startShowsTheEngineViewAndStartsAppsFlyer() throws Exception {
        AppActivity app = launch();
        assertSame(app, AppActivity.activity);
        assertTrue(((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals("packageName: com.drasalix.mobile", logged(AppActivity.GAME_TAG));
        assertEquals(29, logged("KeyHash:").length());
        assertTrue(cached(app, "\"appsflyerKey\":\"YOUR_APPSFLYER_DEV_KEY\"").contains("\"currency\":\"VND\""));
    }
}
