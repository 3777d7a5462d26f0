/*
 * Runs the main flashlight screen: a torch on/off button, a strobe rate from 0 to 15, an SOS
 * button, menu items that blink fixed messages, and a color picker that opens FrontFlash. The rear
 * LED is driven through the CameraHelper and Blink singletons, which get this activity in
 * initItems. The static isBtnOn and counter fields are shared with them: CameraHelper.turnOnBtn
 * reads counter, and pauseCamera reads isBtnOn. Camera permission is checked on every resume, and
 * the camera is released on pause only when no light is active.
 */
package com.jalsavex.morse.flashlight;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalsavex.morse.flashlight.adapters.GridAdapter;
import com.jalsavex.morse.flashlight.analytics.MyApplication;
import com.jalsavex.morse.flashlight.callback.OnPushBtn;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnPushBtn {

    /**
     * Static so CameraHelper.pauseCamera can read it and keep the camera open while the torch is
     * on. It is written only through isBtnOn(Boolean).
     */
    public static boolean isBtnOn;
    /**
     * Strobe rate in flashes per second. 0 means a steady torch. Any other value makes turnOnBtn
     * strobe at 1000 / counter ms per pattern character, so 5 gives 200 ms.
     */
    public static int counter = 0; // accessible from any place, CameraHelper
    private View parentView; // Snackbar action
    private Toolbar toolbar;
    private boolean isFlashSupported;
    private boolean isPermissionDenied; // a denied request is not asked again on resume
    private Button onOffBtn, sosBtn;
    private OnPushBtn pushOnOffBtn;
    private TextView strobeCounter, frontFlash;
    private ImageView leftArrow, rightArrow;
    /**
     * Limits for counter. At MAX, the integer division 1000 / 15 gives 66 ms per character.
     */
    private static final int MIN = 0, MAX = 15;
    private static final int PERMISSION_REQUEST_CAMERA = 0;
    private AdView myAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The listener is set before any click handler is wired, because every handler calls
        // pushOnOffBtn.
        setPushOnOffBtnListener(this);
        // This must run before the methods that follow, since it finds the views they use and
        // hands this activity to both singletons.
        initItems();
        setUpActionBar();
        OnOffBtnAction();
        frontFlashBtn();
        sosBtn();
        setArrowsActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, because onPause may have released the camera. isFlashSupported
        // reopens it through initCamera.
        checkCameraPermision();
        // A new ad request is built and loaded each time the activity resumes.
        initAds();
        myAdView.resume();
    }

    private void checkCameraPermision() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            CameraHelper.getInstance().initCamera();
            // isFlashSupported shows a toast itself when there is no camera or no flash mode. When
            // it returns false, the on/off, SOS and menu actions do nothing.
            isFlashSupported = CameraHelper.getInstance().isFlashSupported();
        }
    }

    private void initItems() {
        parentView = findViewById(R.id.parent);
        CameraHelper.getInstance().setActivityForCamera(this);
        Blink.getInstance().setActivityForBlink(this);
        toolbar = findViewById(R.id.toolbar);
        onOffBtn = findViewById(R.id.onOffBtn);
        sosBtn = findViewById(R.id.sos_btn);
        myAdView = findViewById(R.id.adView);
        strobeCounter = findViewById(R.id.strobe_counter);
        frontFlash = findViewById(R.id.front_flash);
        setUpArrows();
    }

    private void setUpArrows() {
        leftArrow = findViewById(R.id.left_arrow);
        leftArrow.setImageResource(R.drawable.left_arrow);
        leftArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        rightArrow = findViewById(R.id.right_arrow);
        // Both arrows use the left-arrow drawable. The right arrow is the same image turned 180
        // degrees.
        rightArrow.setImageResource(R.drawable.left_arrow);
        rightArrow.setRotation(180);
        rightArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    private void setArrowsActions() {
        setLeftArrowAction();
        setRightArrowAction();
    }

    private void setLeftArrowAction() {
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate never goes below MIN. When the torch is on, turnOnBtn stops the current
                // thread and restarts: going from 1 to 0 switches from strobing to a steady torch.
                if (counter > MIN) {
                    counter--;
                    strobeCounter.setText(String.valueOf(counter));
                    if (isBtnOn) { // if the flash is on, turn it on again to apply the new value
                        CameraHelper.getInstance().turnOnBtn();
                        Log.d("leftArrow: ", "isBtnOn= " + isBtnOn);
                    } else Log.d("leftArrow: ", "isBtnOn= " + isBtnOn);
                }
            }
        });
    }

    private void setRightArrowAction() {
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate never goes above MAX. Going from 0 to 1 while the torch is on turns the
                // steady torch into a strobe.
                if (counter < MAX) {
                    counter++;
                    strobeCounter.setText(String.valueOf(counter));
                    if (isBtnOn) // if the flash is on, turn it on again to apply the new value
                        CameraHelper.getInstance().turnOnBtn();
                }
            }
        });
    }


    private void setPushOnOffBtnListener(OnPushBtn onOffBtnListener) {
        pushOnOffBtn = onOffBtnListener;
    }

    private void setUpActionBar() {
        setSupportActionBar(toolbar);
    }

    //-------------- Button Switch ONOFF ------------------
    private void OnOffBtnAction() {
        onOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("OnOff", "OnOff", "OnOff");
                toggleFlashlight();
            }
        });
    }

    // toggle the flashlight
    // onOffBtn used to turn the flashlight on and shows the on background
    // clicking the onOffBtn when the flash is active will turn the flashlight off
    // and switch back to the off background
    private void toggleFlashlight() {
        // The else at the bottom belongs to the isBlinking check. A message that is blinking only
        // brings a toast, and an unsupported flash does nothing at all.
        if (isFlashSupported) {
            if (!Blink.isBlinking) // the button is ignored while a message is blinking
                if (!isBtnOn && !Blink.isStrobing) {
                    pushOnOffBtn.isBtnOn(true);
                    onOffBtn.setBackgroundResource(R.drawable.on_btn);
                    CameraHelper.getInstance().turnOnBtn();
                } else { // when the previous if condition is not valid, you want to turn the flashlight off
                    // The thread is stopped before turnOff, so a strobe thread cannot switch the
                    // LED back on after it has been turned off.
                    Blink.getInstance().stopThread();
                    pushOnOffBtn.isBtnOn(false);
                    onOffBtn.setBackgroundResource(R.drawable.off_btn);
                    CameraHelper.getInstance().turnOff();
                }
            else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //-------------- S.O.S ------------------
    private void sosBtn() {
        sosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().trackEvent("S.O.S", "s.o.s", "s.o.s");
                // Unlike the menu messages, SOS is never refused while a pattern runs. It stops
                // the current thread and starts the SOS pattern over.
                Blink.getInstance().stopThread();

                if (isFlashSupported) {
                    Toast.makeText(MainActivity.this, R.string.sos_started, Toast.LENGTH_SHORT).show();
                    onOffBtn.setBackgroundResource(R.drawable.off_btn);
                    pushOnOffBtn.isBtnOn(false);
                    sosBtn.setBackgroundResource(R.drawable.sosgr1);
                    Blink.getInstance().sos();

                    // The Handler posts to the main thread. After a fixed 4600 ms it restores the
                    // button image, whether or not the pattern has actually ended.
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sosBtn.setBackgroundResource(R.drawable.sosvv1);
                        }
                    }, 4600);
                }
            }
        });

    }


    // Main Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        // Each known menu id is handled here and returns true. Any other item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.cannot_move:
                cannotMove();
                toReturn = true;
                break;
            case R.id.thief_in_house:
                thiefInHouseMenuItem();
                toReturn = true;
                break;
            case R.id.stuck_here:
                stuckHereMenuItem();
                toReturn = true;
                break;
            case R.id.love_you:
                loveYouItem();
                toReturn = true;
                break;
            case R.id.need_you:
                needYouItem();
                toReturn = true;
                break;
            case R.id.merry_me:
                merryMeItem();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    private void cannotMove() {
        MyApplication.getInstance().trackEvent("cannotMove", "cannotMove", "cannotMove");
        if (isFlashSupported) {
            // A pattern or strobe already running refuses the message. A steady torch (isBtnOn
            // with counter 0) does not: the pattern's own turnOn and turnOff calls take over the
            // LED.
            if (!Blink.isBlinking && !Blink.isStrobing) {
                onOffBtn.setBackgroundResource(R.drawable.off_btn);
                pushOnOffBtn.isBtnOn(false);
                Blink.getInstance().cannotMove();
            } else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void thiefInHouseMenuItem() {
        MyApplication.getInstance().trackEvent("thiefInHouseMenuItem", "thiefInHouseMenuItem", "thiefInHouseMenuItem");
        if (isFlashSupported) {
            // Uses the same guard as cannotMove: it refuses only while blinking or strobing.
            if (!Blink.isBlinking && !Blink.isStrobing) {
                onOffBtn.setBackgroundResource(R.drawable.off_btn);
                pushOnOffBtn.isBtnOn(false);
                Blink.getInstance().thief();
            } else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void stuckHereMenuItem() {
        MyApplication.getInstance().trackEvent("stuckHereMenuItem", "stuckHereMenuItem", "stuckHereMenuItem");
        if (isFlashSupported) {
            // Uses the same guard as cannotMove: it refuses only while blinking or strobing.
            if (!Blink.isBlinking && !Blink.isStrobing) {
                onOffBtn.setBackgroundResource(R.drawable.off_btn);
                pushOnOffBtn.isBtnOn(false);
                Blink.getInstance().stuck();
            } else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loveYouItem() {
        MyApplication.getInstance().trackEvent("loveYouItem", "loveYouItem", "loveYouItem");
        if (isFlashSupported) {
            // Uses the same guard as cannotMove: it refuses only while blinking or strobing.
            if (!Blink.isBlinking && !Blink.isStrobing) {
                onOffBtn.setBackgroundResource(R.drawable.off_btn);
                pushOnOffBtn.isBtnOn(false);
                Blink.getInstance().loveYou();
            } else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void needYouItem() {
        MyApplication.getInstance().trackEvent("needYouItem", "needYouItem", "needYouItem");
        if (isFlashSupported) {
            // Uses the same guard as cannotMove: it refuses only while blinking or strobing.
            if (!Blink.isBlinking && !Blink.isStrobing) {
                onOffBtn.setBackgroundResource(R.drawable.off_btn);
                pushOnOffBtn.isBtnOn(false);
                Blink.getInstance().needYou();
            } else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void merryMeItem() {
        MyApplication.getInstance().trackEvent("merryMeItem", "merryMeItem", "merryMeItem");
        if (isFlashSupported) {
            // Uses the same guard as cannotMove: it refuses only while blinking or strobing.
            if (!Blink.isBlinking && !Blink.isStrobing) {
                onOffBtn.setBackgroundResource(R.drawable.off_btn);
                pushOnOffBtn.isBtnOn(false);
                Blink.getInstance().merryMe();
            } else {
                Toast.makeText(MainActivity.this, R.string.already_blinking, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void frontFlashBtn() {
        frontFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListDialog();
            }
        });
    }

    // build the AlertDialog that will hold the gridView
    private void showListDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent, because the dialog supplies the container once
        // setView is called.
        View alertLayout = inflater.inflate(R.layout.front_flash_dialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        final AlertDialog dialog = alert.create();
        dialog.show();
        // The grid is filled after the dialog is shown. The dialog is passed on so a pick can
        // dismiss it.
        initDialogList(alertLayout, dialog);
    }

    /**
     * show a list of colors
     * the colors are used in front flash light, what user get when he click one of the circles below
     *
     * @param alertLayout the layout holding the gridView
     */
    private void initDialogList(View alertLayout, final AlertDialog dialog) {
        // These are resolved color values, used only to draw the circles. Their order must match
        // the positions in listClick's switch: 15 entries, 0 to 14. Adding a color means changing
        // both places.
        ArrayList<Integer> colorListItems =
                new ArrayList<>(Arrays.asList(
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.blue_cyan),
                        getResources().getColor(R.color.purple),
                        getResources().getColor(R.color.lime),
                        getResources().getColor(R.color.yellow),
                        getResources().getColor(R.color.blue),
                        getResources().getColor(R.color.teal),
                        getResources().getColor(R.color.green),
                        getResources().getColor(R.color.pink),
                        getResources().getColor(R.color.deep_purple),
                        getResources().getColor(R.color.indigo),
                        getResources().getColor(R.color.blue_light),
                        getResources().getColor(R.color.green_light),
                        getResources().getColor(R.color.amber),
                        getResources().getColor(R.color.deep_orange)
                ));
        GridView gridView = alertLayout.findViewById(R.id.grid_view);
        GridAdapter adapter = new GridAdapter(MainActivity.this,
                colorListItems);

        gridView.setAdapter(adapter);
        listClick(gridView, dialog);

    }

    /**
     * when list is clicked we will be on the FrontFlash activity and the background color will be set accordingly
     *
     * @param gridView the gridView holding the colors list
     * @param dialog   param used on the openFrontFlash to dismiss the dialog
     */
    private void listClick(GridView gridView, final AlertDialog dialog) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position maps to the color resource id, not the value, because FrontFlash
                // resolves it. A position outside 0 to 14 does nothing.
                switch (position) {
                    case 0: // white
                        openFrontFlash(R.color.white, dialog);
                        break;
                    case 1: // blue cyan
                        openFrontFlash(R.color.blue_cyan, dialog);
                        break;
                    case 2: // purple
                        openFrontFlash(R.color.purple, dialog);
                        break;
                    case 3: // lime
                        openFrontFlash(R.color.lime, dialog);
                        break;
                    case 4: // yellow
                        openFrontFlash(R.color.yellow, dialog);
                        break;
                    case 5: // blue
                        openFrontFlash(R.color.blue, dialog);
                        break;
                    case 6: // teal
                        openFrontFlash(R.color.teal, dialog);
                        break;
                    case 7: // green
                        openFrontFlash(R.color.green, dialog);
                        break;
                    case 8: // pink
                        openFrontFlash(R.color.pink, dialog);
                        break;
                    case 9: // deep purple
                        openFrontFlash(R.color.deep_purple, dialog);
                        break;
                    case 10: // indigo
                        openFrontFlash(R.color.indigo, dialog);
                        break;
                    case 11: // blue light
                        openFrontFlash(R.color.blue_light, dialog);
                        break;
                    case 12: // green light
                        openFrontFlash(R.color.green_light, dialog);
                        break;
                    case 13: // amber
                        openFrontFlash(R.color.amber, dialog);
                        break;
                    case 14: // deep orange
                        openFrontFlash(R.color.deep_orange, dialog);
                        break;
                }
            }
        });
    }

    private void openFrontFlash(int color, AlertDialog dialog) {
        // turn off the strobe thread and the back flash if they are active before showing the front flash
        if (isBtnOn || Blink.isStrobing || Blink.isBlinking) {
            Blink.getInstance().stopThread();
            CameraHelper.getInstance().turnOff();
            onOffBtn.setBackgroundResource(R.drawable.off_btn);
            pushOnOffBtn.isBtnOn(false);
        }

        Intent intent = new Intent(MainActivity.this, FrontFlash.class);
        // FrontFlash reads this extra under the same key to choose its background.
        intent.putExtra(AppConstants.FRONT_FLASH_COLOR, color);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_left);
        // The dialog is dismissed only after the new activity has been started.
        dialog.dismiss();
    }

    // make the camera available to use based on the user's answer to the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The length check covers a cancelled request, which delivers empty arrays.
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Request for camera permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                CameraHelper.getInstance().initCamera();
                // This mirrors the granted path in checkCameraPermision.
                isFlashSupported = CameraHelper.getInstance().isFlashSupported();
            } else {
                // Permission request was denied.
                isPermissionDenied = true;
                // isPermissionDenied stops onResume from asking again. Resume runs again after the
                // permission dialog closes, so without the flag a denial would be asked over and
                // over.
                Snackbar.make(parentView, "Camera permission request was denied.", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    // showing rationale on demand
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // The rationale path does not look at isPermissionDenied. The request is sent only
            // when the user taps OK.
            Snackbar.make(parentView, getResources().getString(R.string.permission_camera_rationale), Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                }
            }).show();

        } else if (!isPermissionDenied) {
            // A plain request is made at most until one denial has been seen in this activity
            // instance.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }


    @Override
    public boolean isBtnOn(Boolean value) {
        // Writes the shared static field that CameraHelper reads, and returns the new value.
        isBtnOn = value;
        return isBtnOn;
    }


    private void initAds() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        myAdView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseCamera releases the camera only when the torch is off and nothing is blinking or
        // strobing. This lets an active light keep running while the activity is paused.
        CameraHelper.getInstance().pauseCamera();
        myAdView.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit animation for the activity being closed.
        overridePendingTransition(0, R.anim.slide_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread is stopped before the camera is released, because a running thread's turnOn
        // would reopen it through initCamera.
        Blink.getInstance().stopThread();
        CameraHelper.getInstance().stopCamera();
        myAdView.destroy();
    }

}
