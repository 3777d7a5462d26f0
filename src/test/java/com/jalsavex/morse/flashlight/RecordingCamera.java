/*
 * A Robolectric shadow for android.hardware.Camera, turned on by the tests' @Config. It records
 * the flash mode of every setParameters call in a static list before passing the call on to
 * ShadowCamera, and it can make open fail. The list is a CopyOnWriteArrayList because Blink's
 * pattern thread adds to it while the test thread reads it. led turns the list into a string of 1s
 * and 0s.
 */
package com.jalsavex.morse.flashlight;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's shadow camera, which can be held by another app, also keeping the LED's flash modes in the order the app set them.
 */
@Implements(Camera.class)
public class RecordingCamera extends ShadowCamera {
    /**
     * Static, so recordings persist across tests unless a test clears the list first.
     */
    static final List<String> flashModes = new CopyOnWriteArrayList<>();
    static boolean heldByAnotherApp;

    @Implementation
    protected static Camera open() {
        // A thrown open is how a camera held by another app shows itself to the code under test.
        if (heldByAnotherApp) throw new RuntimeException("Fail to connect to camera service");
        // Always opens camera id 0.
        return ShadowCamera.open(0);
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        flashModes.add(parameters.getFlashMode());
        super.setParameters(parameters);
    }

    /** The recorded modes as a pattern: '1' lit (torch), '0' dark. */
    static String led() {
        StringBuilder pattern = new StringBuilder();
        for (String mode : flashModes) {
            // Any mode other than torch, including null, counts as dark.
            pattern.append(Camera.Parameters.FLASH_MODE_TORCH.equals(mode) ? '1' : '0');
        }
        return pattern.toString();
    }
}
