/*
 * Base for screens with a toolbar that can slide out and an optional list of videos. closeFragment
 * either pops at once when slideOutEnabled is false, or fades animatedView and slides the toolbar
 * out, popping only when the slide ends. With slide-out enabled but no toolbar or animated view
 * set, it does nothing. The position-based callbacks look the video up in listView's
 * VideoListViewAdapter and hand it to the overloads that take a video object.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListViewAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

public class ToolbarFragment extends BaseFragment {

    /**
     * When false, closeFragment pops immediately with no exit animation.
     */
    protected boolean slideOutEnabled = true;
    SearchView searchView;
    Toolbar toolbar;
    ListView listView;
    PopupWindow popupWindow;
    View anchorView;
    private View animatedView;

    public ToolbarFragment() {
    }

    /**
     * Also records the view that closeFragment fades out, so it must run before closeFragment for
     * the slide-out path to work.
     */
    public void setAnimatedView(View view) {
        animatedView = view;
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        animatedView.startAnimation(anim);
    }

    @Override
    public void playVideo(int pos) {
        // Acts only when the list is backed by VideoListViewAdapter; pos indexes its video list.
        if (listView != null && listView.getAdapter() instanceof VideoListViewAdapter) {
            VideoListViewAdapter listAdapter = (VideoListViewAdapter) listView.getAdapter();
            YoutubeVideo video = listAdapter.getVideos().get(pos);
            playVideo(video);
        }
    }

    @Override
    public void closeFragment() {
        if (!slideOutEnabled) {
            activity.popFragment();
        }
        else if (toolbar != null && animatedView != null) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            animatedView.startAnimation(anim);

            Animation slide = AnimationUtils.loadAnimation(activity, R.anim.anim_out);
            slide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Popping only after the slide ends keeps the fragment visible until its exit
                    // animation has finished.
                    activity.popFragment();
                }
            });
            toolbar.startAnimation(slide);
        }
    }

    @Override
    public void addToFavorites(int pos) {
        // Adding to favorites also requires a database on the activity; otherwise the menu action
        // does nothing.
        if (listView != null && listView.getAdapter() instanceof VideoListViewAdapter && activity.database != null) {
            VideoListViewAdapter listAdapter = (VideoListViewAdapter) listView.getAdapter();
            YoutubeVideo video = listAdapter.getVideos().get(pos);
            addToFavorites(video);
        }
    }

    @Override
    public void onItemMenu(int pos) {
        // Same lookup as playVideo; pos must index the adapter's video list.
        if (listView != null && listView.getAdapter() instanceof VideoListViewAdapter) {
            VideoListViewAdapter listAdapter = (VideoListViewAdapter) listView.getAdapter();
            YoutubeVideo video = listAdapter.getVideos().get(pos);

            showItemMenu(video);
        }
    }
}
