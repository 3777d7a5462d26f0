package com.jalsavex.morse.flashlight;

import android.app.Activity;

import com.jalsavex.morse.flashlight.analytics.MyApplication;

/**
 * Singleton that plays a pattern of '0' and '1' characters on the camera flash from a background
 * thread. isBlinking and isStrobing are static so activities can read them without the instance.
 */
public class Blink {
    private Thread myThread;
    private static Blink myInstance = null;
    public static volatile boolean isBlinking, isStrobing;
    private Activity activity;

    public static synchronized Blink getInstance() {
        if (myInstance == null) {
            myInstance = new Blink();
        }
        return myInstance;
    }

    private Blink() {
    }

    public void setActivityForBlink(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each character lasts delay milliseconds: '1' lights the flash and '0' turns it off. An empty
     * myString throws on charAt(0) inside the thread, where the exception is only tracked and
     * printed.
     */
    public void blinkTask(final int delay, final String myString) {
        // run the pattern on a background thread
        myThread = new Thread() {
            @Override
            public void run() {
                try { // Run a loop till the end of the string
                    isBlinking = true;
                    // When the pattern starts lit, the flash is first forced off for 600 ms, so
                    // the first '1' starts from a dark flash instead of continuing a lit one.
                    if (myString.charAt(0) == '1') {
                        CameraHelper.getInstance().turnOff();
                        Thread.sleep(600);
                    }
                    for (int i = 0; i < myString.length(); i++) {
                        //if character is '0' then the flash is off for delay time
                        if (myString.charAt(i) == '0') {
                            CameraHelper.getInstance().turnOff();
                            Thread.sleep(delay);
                        } else {
                            //if character is '1' then the flash is on for delay time
                            CameraHelper.getInstance().turnOn();
                            Thread.sleep(delay); // Control time in milliseconds
                        }
                        // The flag drops only after the last character's sleep, so callers see the
                        // pattern as busy for its whole length. The flash keeps the state the last
                        // character set.
                        if (i == myString.length() - 1) {
                            // blinking done
                            isBlinking = false;
                        } else {
                            isBlinking = true;
                        }
                    }
                } catch (Exception e) {
                    // An interrupt from stopThread arrives here as InterruptedException and ends
                    // the loop, leaving the flash as the last step set it.
                    MyApplication.getInstance().trackException(e);
                    e.printStackTrace();
                }
            }
        };

        myThread.start(); //Start the thread
    }

    /**
     * Same steps as blinkTask, but reports through isStrobing, which the on/off button treats as
     * the light being on.
     */
    public void strobeTask(final int delay, final String myString) {
        // run the pattern on a background thread
        myThread = new Thread() {
            @Override
            public void run() {
                try { // Run a loop till the end of the string
                    isStrobing = true;
                    if (myString.charAt(0) == '1') {
                        CameraHelper.getInstance().turnOff();
                        Thread.sleep(600);
                    }
                    for (int i = 0; i < myString.length(); i++) {
                        //if character is '0' then the flash is off for delay time
                        if (myString.charAt(i) == '0') {
                            CameraHelper.getInstance().turnOff();
                            Thread.sleep(delay);
                        } else {
                            //if character is '1' then the flash is on for delay time
                            CameraHelper.getInstance().turnOn();
                            Thread.sleep(delay); // Control time in milliseconds
                        }
                        if (i == myString.length() - 1) {
                            // strobing done
                            isStrobing = false;
                        } else {
                            isStrobing = true;
                        }
                    }
                } catch (Exception e) {
                    MyApplication.getInstance().trackException(e);
                    e.printStackTrace();
                }
            }
        };

        myThread.start(); //Start the thread
    }

    public void sos() {
        // Every message pattern uses 75 ms per character.
        blinkTask(75, activity.getResources().getString(R.string.sos_morse));
    }

    // counter: how many times a second the flash switches
    // delay is in milliseconds, so 1 second is divided by the counter
    // like, 1 second / 2 =  500 milliseconds for 2 times a second
    // like, 1 second / 5 =  200 milliseconds for 5 times a second
    public void strobe(int counter) { // counter must not be 0
        // This is integer division, so at the top rate of 15 the step is 1000 / 15 = 66 ms.
        strobeTask(1000 / counter, activity.getResources().getString(R.string.indeterminate_morse));
    }

    public void cannotMove() {
        blinkTask(75, activity.getResources().getString(R.string.cannot_move_morse));
    }

    public void thief() {
        blinkTask(75, activity.getResources().getString(R.string.thief_morse));
    }

    public void stuck() {
        blinkTask(75, activity.getResources().getString(R.string.stuck_morse));
    }

    public void loveYou() {
        blinkTask(75, activity.getResources().getString(R.string.love_you_morse));
    }

    public void needYou() {
        blinkTask(75, activity.getResources().getString(R.string.need_you_morse));
    }

    public void merryMe() {
        blinkTask(75, activity.getResources().getString(R.string.merry_me_morse));
    }

    // stop the blinking or strobing thread
    public void stopThread() {
        // This interrupts the thread and waits for it to end, so it sets no flag afterwards. It does
        // not switch the flash off. Callers that need it dark call CameraHelper.turnOff afterwards.
        if (myThread != null) {
            myThread.interrupt();
            try {
                myThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // flash is not blinking or strobing
            isBlinking = false;
            isStrobing = false;
        }
    }
}
