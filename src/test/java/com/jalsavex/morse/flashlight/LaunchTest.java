/*
 * Resolves the package's launcher intent through Robolectric's package manager and checks that it
 * names MainActivity. It then builds that class by name and runs it to the resumed, visible state.
 * Last, it checks that the application is the MyApplication instance getInstance returns, that the
 * toolbar shows the app name, that the main controls are on screen and that the strobe counter
 * starts at "0".
 */
package com.jalsavex.morse.flashlight;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jalsavex.morse.flashlight.analytics.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the launcher entry starts MainActivity under MyApplication with its screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherEntryStartsMainActivity() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.jalsavex.morse.flashlight");
        ResolveInfo info = pm.resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // Built from the resolved class name rather than MainActivity.class, so the test follows
        // what the manifest declares. setup runs create, start, postCreate, resume and visible.
        AppCompatActivity activity = Robolectric
                .buildActivity(Class.forName(info.activityInfo.name).asSubclass(AppCompatActivity.class), launch)
                .setup().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertSame(activity.getApplication(), MyApplication.getInstance());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString()); // the action bar's title
        for (int id : new int[]{R.id.onOffBtn, R.id.sos_btn, R.id.left_arrow, R.id.right_arrow,
                R.id.front_flash, R.id.adView}) {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("0", ((TextView) activity.findViewById(R.id.strobe_counter)).getText().toString());
    }
}
