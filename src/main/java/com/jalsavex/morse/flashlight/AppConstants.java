package com.jalsavex.morse.flashlight;

/**
 * Shared keys for extras passed between the activities of this app.
 */
public class AppConstants {

    public static final String FRONT_FLASH_COLOR = "FRONT_FLASH_COLOR"; // the key used to pass the background color resource of the front flash layout

}
