/*
 * Shows a full-screen activity whose whole background is one color, lighting the user's face from
 * the screen. onCreate sets up the window, finds the views, reads the color resource id that
 * MainActivity.openFrontFlash puts in the intent, and paints the parent layout with it. The screen
 * stays on until the off button finishes the activity.
 */
package com.jalsavex.morse.flashlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Full screen activity that lights the screen with the chosen color,
 * used as a front flash.
 */
public class FrontFlash extends AppCompatActivity {
    FrameLayout parent;
    private Button offBtn;
    private int colorResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.front_flash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initItems has to run first, because setBackgroundColor paints the parent view that it
        // finds.
        initItems();
        getBundleExtra();
        setBackgroundColor();
        offBtnClickAction();
    }

    private void initItems() {
        parent = findViewById(R.id.parent);
        offBtn = findViewById(R.id.offBtn);
    }

    /**
     * The extra is a color resource id, not a color value. If the intent carries no extras,
     * colorResource keeps its default of 0.
     */
    private void getBundleExtra() {
        Bundle bnd = getIntent().getExtras();
        if (bnd != null) colorResource = bnd.getInt(AppConstants.FRONT_FLASH_COLOR);
    }

    private void setBackgroundColor() {
        // The id is resolved to an actual color only here, through the resources.
        parent.setBackgroundColor(getResources().getColor(colorResource));
    }

    private void offBtnClickAction() {
        offBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is set right after finish, so closing this screen slides it
                // away.
                overridePendingTransition(0, R.anim.slide_right);
            }
        });
    }

    // the back button is ignored; the off button closes this screen
    @Override
    public void onBackPressed() {
    }
}
