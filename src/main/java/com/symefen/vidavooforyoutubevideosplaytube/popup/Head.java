/*
 * A RelativeLayout base for the overlay head whose hooks all do nothing and whose getHeadText
 * returns null. Floaty calls these hooks on instance.head and uses iconResource as the
 * notification's small icon.
 */
package com.symefen.vidavooforyoutubevideosplaytube.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.util.ArrayList;

public class Head  extends RelativeLayout {
    public int iconResource;

    public Head(Context context) {
        super(context);
    }

    public Head(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Head(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset(){

    }
    public void onAttached(Context context){}
    public void setVideos(ArrayList<YoutubeVideo> videos, int index){}
    public void setExpanded(boolean expanded){}
    /**
     * playing is true for the screen-on, unlocked notification and false for the screen-off one.
     */
    public String getHeadText(boolean playing){return null;}
    public void hide(){}
}
