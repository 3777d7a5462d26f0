/*
 * Robolectric tests of MainActivity that press its buttons and pick toolbar menu items. They read
 * the results from the flash modes RecordingCamera records, the toasts and snackbars shown, and
 * the resources the button backgrounds were made from. Shared state lives in statics:
 * MainActivity's counter and isBtnOn, Blink's flags, the CameraHelper singleton's fields and
 * RecordingCamera's lists. So each test resets that state first and stops any pattern thread last.
 * Patterns run in real time on Blink's own thread, so tests sleep or join that thread, while work
 * posted to the main looper runs only when the shadow looper is idled.
 */
package com.jalsavex.morse.flashlight;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 9 of the main screen, run through MainActivity as the manifest starts it, with the
 * host's shadow camera standing in for the camera and its LED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStaticState() {
        MainActivity.counter = 0;
        MainActivity.isBtnOn = false;
        Blink.isBlinking = false;
        Blink.isStrobing = false;
        CameraHelper.getInstance().stopCamera();
        // The singleton's parameters and flashModes fields are cleared by reflection, so no values
        // from an earlier test's camera carry over.
        ReflectionHelpers.setField(CameraHelper.getInstance(), "parameters", null);
        ReflectionHelpers.setField(CameraHelper.getInstance(), "flashModes", null);
        RecordingCamera.flashModes.clear();
        RecordingCamera.heldByAnotherApp = false;
        // Every test starts on a device that reports a camera. One test switches it off for part
        // of its run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void stopPattern() {
        Blink.getInstance().stopThread();
    }

    @Test
    public void cameraPermissionIsAskedThenDeniedOrGranted() {
        // The camera permission is not granted here, so the test expects the activity to request
        // CAMERA during setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission request was denied.", snackbar(activity));
        // After a denial, pausing and resuming must not ask again: the last request stays the very
        // same object.
        controller.pause().resume(); // a denial asks no more on return
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        click(activity, R.id.onOffBtn);
        // While the permission is denied, pressing the button records no flash mode at all.
        assertEquals("", RecordingCamera.led());

        // The grant goes to the shadow app before the result arrives, and the next press must then
        // light the torch, recorded as "1".
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        click(activity, R.id.onOffBtn);
        assertEquals("1", RecordingCamera.led());
    }

    @Test
    public void rationaleSnackbarAsksBeforeTheRequest() {
        // With the rationale flag set, launch must not request the permission. The rationale
        // snackbar must show instead, and only its OK action sends the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The main looper's clock moves only when idled, so idling 30 s runs any delayed post that
        // shows the snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(app.getString(R.string.permission_camera_rationale), snackbar(activity));
        TextView ok = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withoutCameraOrLedFlashActionsDoNothing() {
        // While the camera is held elsewhere, opening it throws. The activity must show
        // led_not_available, and the later press must still be handled without a crash.
        RecordingCamera.heldByAnotherApp = true;
        MainActivity activity = launch().get();
        assertEquals(app.getString(R.string.led_not_available), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.onOffBtn);
        RecordingCamera.heldByAnotherApp = false;

        // With no camera feature, launch shows camera_not_available. Neither button records a
        // mode, and the on/off button keeps its off image.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        activity = launch().get();
        assertEquals(app.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.onOffBtn);
        click(activity, R.id.sos_btn);
        assertEquals("", RecordingCamera.led());
        assertEquals(R.drawable.off_btn, background(activity, R.id.onOffBtn));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraHelper.getInstance().stopCamera();
        // With flash-mode-values removed from the camera's parameters, the next launch must show
        // led_not_available. Neither the button nor a menu message may then record a mode.
        Camera.open().getParameters().remove("flash-mode-values");
        activity = launch().get();
        assertEquals(app.getString(R.string.led_not_available), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.onOffBtn);
        selectMenu(activity, R.id.love_you);
        assertEquals("", RecordingCamera.led());
    }

    @Test
    public void torchTurnsOnAndOffButNotWhileBlinking() throws InterruptedException {
        MainActivity activity = launch().get();
        // A lit torch records "1", the camera is previewing, and the button shows on_btn.
        click(activity, R.id.onOffBtn);
        assertEquals("1", RecordingCamera.led());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(R.drawable.on_btn, background(activity, R.id.onOffBtn));

        click(activity, R.id.onOffBtn);
        // Turning the torch off records a dark mode, giving "10", and stops the preview.
        assertEquals("10", RecordingCamera.led());
        assertFalse(shadowOf(camera()).isPreviewing());
        assertEquals(R.drawable.off_btn, background(activity, R.id.onOffBtn));

        selectMenu(activity, R.id.cannot_move);
        // The 200 ms let the message pattern start. The press must then show already_blinking and
        // leave the button off.
        Thread.sleep(200);
        click(activity, R.id.onOffBtn);
        assertEquals(app.getString(R.string.already_blinking), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.off_btn, background(activity, R.id.onOffBtn));
    }

    @Test
    public void arrowsSetTheStrobeRate() throws InterruptedException {
        MainActivity activity = launch().get();
        TextView counter = activity.findViewById(R.id.strobe_counter);
        // The counter does not go below 0, and 16 presses to the right stop it at 15.
        click(activity, R.id.left_arrow);
        assertEquals("0", counter.getText().toString());
        for (int i = 0; i < 16; i++) click(activity, R.id.right_arrow);
        assertEquals("15", counter.getText().toString());

        click(activity, R.id.onOffBtn);
        Thread.sleep(1600); // 600 ms held dark, then 15 switches a second
        String led = RecordingCamera.led();
        // The recording must be the dark lead step and then lit and dark modes in turn, possibly
        // ending lit. 1000 ms at 15 switches a second gives about 15 modes, so a length of at
        // least 8 is a loose floor.
        assertTrue(led, Blink.isStrobing && led.matches("0(10)*1?") && led.length() >= 8);

        // Stepping back to 0, with 50 ms between presses, must end the strobe. Then nothing is
        // added for 700 ms, and the last recorded mode is lit.
        for (int i = 0; i < 15; i++) {
            click(activity, R.id.left_arrow);
            Thread.sleep(50);
        }
        assertEquals("0", counter.getText().toString());
        assertFalse(Blink.isStrobing);
        led = RecordingCamera.led();
        Thread.sleep(700);
        assertEquals(led, RecordingCamera.led());
        assertTrue(led.endsWith("1"));
    }

    @Test
    public void sosBlinksInMorseAndShowsItsBackgroundFor4600ms() throws InterruptedException {
        MainActivity activity = launch().get();
        click(activity, R.id.onOffBtn);
        // Cleared after the torch goes on, so the torch's own "1" stays out of the SOS recording.
        RecordingCamera.flashModes.clear();

        click(activity, R.id.sos_btn);
        assertEquals(app.getString(R.string.sos_started), ShadowToast.getTextOfLatestToast());
        // Starting SOS turns the on/off state off and the button image back to off_btn, and the
        // SOS button shows sosgr1.
        assertFalse(MainActivity.isBtnOn);
        assertEquals(R.drawable.off_btn, background(activity, R.id.onOffBtn));
        assertEquals(R.drawable.sosgr1, background(activity, R.id.sos_btn));
        patternEnds();
        // The full SOS recording is one dark lead step followed by the sos_morse string.
        assertEquals("0" + app.getString(R.string.sos_morse), RecordingCamera.led());
        assertFalse(Blink.isBlinking);

        // Idling to 4599 ms and then 1 ms more pins the SOS button's change back to sosvv1 to
        // exactly 4600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4599));
        assertEquals(R.drawable.sosgr1, background(activity, R.id.sos_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(R.drawable.sosvv1, background(activity, R.id.sos_btn));
    }

    @Test
    public void menuMessagesBlinkTheirWordsOneAtATime() throws InterruptedException {
        MainActivity activity = launch().get();
        int[] items = {R.id.cannot_move, R.id.thief_in_house, R.id.stuck_here, R.id.love_you, R.id.need_you, R.id.merry_me};
        int[] patterns = {R.string.cannot_move_morse, R.string.thief_morse, R.string.stuck_morse,
                R.string.love_you_morse, R.string.need_you_morse, R.string.merry_me_morse};
        for (int i = 0; i < items.length; i++) {
            RecordingCamera.flashModes.clear();
            selectMenu(activity, items[i]);
            // held dark 600 ms, then the first eight steps tell the messages apart
            while (RecordingCamera.flashModes.size() < 9) Thread.sleep(10);
            // Stopped before the next item, because a second message started while one runs only
            // shows already_blinking, as checked below.
            Blink.getInstance().stopThread();
            String led = RecordingCamera.led();
            assertTrue(led, ("0" + app.getString(patterns[i])).startsWith(led));
        }

        // The 200 ms let stuck_here start, so need_you must be refused.
        selectMenu(activity, R.id.stuck_here);
        Thread.sleep(200);
        int toasts = ShadowToast.shownToastCount();
        selectMenu(activity, R.id.need_you);
        assertEquals(app.getString(R.string.already_blinking), ShadowToast.getTextOfLatestToast());
        Blink.getInstance().stopThread();

        // One press to the right gives a strobe rate of 1, so the on press starts a strobe.
        click(activity, R.id.right_arrow);
        click(activity, R.id.onOffBtn);
        Thread.sleep(200);
        selectMenu(activity, R.id.merry_me);
        // Two toasts past the count taken: the already_blinking one above and one more by the time
        // merry_me is picked. The strobe must still be running.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(Blink.isStrobing);
    }

    @Test
    public void frontFlashOpensInTheChosenColour() {
        MainActivity activity = launch().get();
        click(activity, R.id.onOffBtn);
        // Front flash opens a dialog whose grid holds these 15 colors in this order, each drawn as
        // an oval.
        click(activity, R.id.front_flash);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.grid_view);
        int[] colors = {R.color.white, R.color.blue_cyan, R.color.purple, R.color.lime, R.color.yellow,
                R.color.blue, R.color.teal, R.color.green, R.color.pink, R.color.deep_purple, R.color.indigo,
                R.color.blue_light, R.color.green_light, R.color.amber, R.color.deep_orange};
        assertEquals(colors.length, grid.getAdapter().getCount());
        for (int i = 0; i < colors.length; i++) {
            // Passing null as convertView makes getView build a new view for each position.
            GradientDrawable circle = (GradientDrawable) grid.getAdapter().getView(i, null, grid).getBackground();
            assertEquals(GradientDrawable.OVAL, circle.getShape());
            assertEquals(app.getColor(colors[i]), circle.getColor().getDefaultColor());
        }

        // Position 3 is lime. Picking it must close the dialog, turn the torch off, giving "10",
        // and start FrontFlash.
        grid.performItemClick(null, 3, 3);
        assertFalse(dialog.isShowing());
        assertFalse(MainActivity.isBtnOn);
        assertEquals("10", RecordingCamera.led());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrontFlash.class.getName(), intent.getComponent().getClassName());

        // FrontFlash is built from the intent MainActivity started, so it receives whatever that
        // intent carries.
        FrontFlash frontFlash = Robolectric.buildActivity(FrontFlash.class, intent).setup().get();
        assertEquals(app.getColor(R.color.lime),
                ((ColorDrawable) frontFlash.findViewById(R.id.parent).getBackground()).getColor());
        // Back must not close FrontFlash. Only its off button finishes it.
        frontFlash.onBackPressed();
        assertFalse(frontFlash.isFinishing());
        click(frontFlash, R.id.offBtn);
        assertTrue(frontFlash.isFinishing());
    }

    @Test
    public void pauseKeepsARunningLightAndDestroyReleasesAll() throws InterruptedException {
        ActivityController<MainActivity> controller = launch();
        Camera idle = camera();
        // Pausing with the light off releases the camera.
        controller.pause();
        assertTrue(shadowOf(idle).isReleased());

        controller.resume();
        click(controller.get(), R.id.onOffBtn);
        Camera lit = camera();
        // Pausing while lit keeps that same camera open and previewing.
        controller.pause();
        assertFalse(shadowOf(lit).isReleased());
        assertTrue(shadowOf(lit).isPreviewing());

        controller.resume();
        selectMenu(controller.get(), R.id.thief_in_house);
        Thread.sleep(200);
        // The thread is captured before destroy so it can be checked after the activity is gone.
        Thread pattern = ReflectionHelpers.getField(Blink.getInstance(), "myThread");
        // Destroy must end the running pattern thread and release the camera.
        controller.pause().stop().destroy();
        assertFalse(pattern.isAlive());
        assertTrue(shadowOf(lit).isReleased());
    }

    @Test
    public void actionsAndPatternExceptionsAreTracked() throws InterruptedException {
        MainActivity activity = launch().get();
        // Clears the log so that only lines written after launch count.
        ShadowLog.clear();
        click(activity, R.id.onOffBtn);
        click(activity, R.id.sos_btn);
        selectMenu(activity, R.id.merry_me);
        Thread.sleep(200);
        click(activity, R.id.sos_btn); // stops the running SOS
        patternEnds();

        StringBuilder events = new StringBuilder();
        boolean interruptTracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApplication")) {
            events.append(item.msg).append('\n');
            interruptTracked |= item.type == Log.WARN && item.throwable instanceof InterruptedException;
        }
        // The tracked events must appear in this order: OnOff, S.O.S, merryMeItem, S.O.S. The (?s)
        // flag lets .* run across lines.
        assertTrue(events.toString(), events.toString().matches(
                "(?s).*OnOff.*\n.*S\\.O\\.S.*\n.*merryMeItem.*\n.*S\\.O\\.S.*"));
        // Stopping the running SOS must record an InterruptedException at warn level, as
        // trackException logs it.
        assertTrue(interruptTracked);
    }

    /**
     * The permission is granted before building, so launch skips the request flow.
     */
    private ActivityController<MainActivity> launch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void patternEnds() throws InterruptedException {
        Thread pattern = ReflectionHelpers.getField(Blink.getInstance(), "myThread");
        // Waits up to 20 s for the pattern thread, and returns at once if no thread was set.
        if (pattern != null) pattern.join(20000);
    }

    private static Camera camera() {
        return ReflectionHelpers.getField(CameraHelper.getInstance(), "camera");
    }

    private static void click(android.app.Activity activity, int id) {
        // performClick returns true only when a click listener ran, so a control with no listener
        // fails the test. Posted UI work then runs.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectMenu(MainActivity activity, int id) {
        // Idles first so work still posted to the main looper has run before the item is used.
        // performIdentifierAction returns false when no item with that id is found or it isn't
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    private static int background(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        // The resource id the background drawable was created from, as recorded by Robolectric's
        // drawable shadow.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String snackbar(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar text view is in the activity's views.
        return text == null ? null : text.getText().toString();
    }
}
