package com.jalsavex.morse.flashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Toast;

import java.util.List;

/**
 * Singleton that owns the one Camera used for the torch. The activity must be set before
 * isFlashSupported, which uses it for the feature check and the toasts.
 */
public class CameraHelper {
    private static CameraHelper myInstance = null;
    private Activity activity;
    private Camera camera;
    private Camera.Parameters parameters;
    private List<String> flashModes;

    public static synchronized CameraHelper getInstance() {
        if (myInstance == null) {
            myInstance = new CameraHelper();
        }
        return myInstance;
    }

    private CameraHelper() {
    }

    public void setActivityForCamera(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the camera only when none is held. If opening fails, camera stays null and the
     * exception is only printed.
     */
    public void initCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    //---------To check the feature of camera  and LED -----------

    public boolean isFlashSupported() {

        // if the device has camera feature
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            initCamera();
            // The support check reads the parameters captured when the camera was opened. A camera
            // that could not be opened, such as one held by another app, gives no flash modes.
            flashModes = camera != null ? parameters.getSupportedFlashModes() : null;

            // if parameters returned null that means there is no flash modes
            // we cannot turn the flash on so no LED available
            if (flashModes == null) {
                // no LED flash lights available
                Toast.makeText(activity, activity.getString(R.string.led_not_available), Toast.LENGTH_LONG).show();
            }
        } else {
            // no camera features
            Toast.makeText(activity, activity.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
        }
        return flashModes != null;
    }

//-----------Turn on flash---------------

    public void turnOn() {
        // Reopens the camera if pauseCamera released it while the app was in the background.
        initCamera();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        if (camera != null) {
            camera.setParameters(parameters);
            camera.startPreview();
        }
    }

    /**
     * Restarts the output for the current strobe rate. A counter of 0 gives a steady light, and
     * any other value strobes at that many switches per second.
     */
    public void turnOnBtn() {
        // Stopping first keeps two pattern threads from driving the flash at once when the rate
        // changes.
        Blink.getInstance().stopThread();
        if (MainActivity.counter == 0) { // it means the strobe thread is disabled
            turnOn();
        } else {
            // it means the strobe thread is enabled
            // strobe method will turn the flash on
            Blink.getInstance().strobe(MainActivity.counter);
        }
    }

//-------------Method to turn off the flash---------------

    public void turnOff() {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (camera != null) {
            camera.setParameters(parameters);
            camera.stopPreview();
        }
    }

//-----------------To stop the camera in pause mode-------------

    public void pauseCamera() {
        // The camera is kept open while the steady light, a message or a strobe is running, so the
        // light continues after the activity pauses.
        if (!MainActivity.isBtnOn && !Blink.isBlinking && !Blink.isStrobing) // to not turn off camera while the flash is on
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
    }

//----------Stop camera onDestroy----------------

    public void stopCamera() {
        // Unlike pauseCamera, this releases the camera whatever is lit.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
