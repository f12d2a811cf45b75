/*
 * A RelativeLayout with the three standard view constructors and an empty onAttached hook. Floaty
 * places it below the head in its overlay and passes playlists to it when it is a PlayerBodyView.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Body extends RelativeLayout {
    public Body(Context context) {
        super(context);
    }

    public Body(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Body(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onAttached(Context context) {
    }
}
