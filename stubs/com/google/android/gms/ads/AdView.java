// Stand-in for the ad SDK's banner view: an ad service is not rebuilt here. It is a plain view that
// the layout holds; it contacts no ad network and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * These do nothing here, unlike the SDK's banner, where they pause, resume and release the ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
