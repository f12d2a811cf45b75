package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.symefen.vidavooforyoutubevideosplaytube.MainActivity;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.dialogs.AddToFavDialogFragment;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.util.ArrayList;

/**
 * The screens' common base: the host activity and the video actions every list offers.
 */
public class BaseFragment extends Fragment implements VideoActionListener {

    protected MainActivity activity;

    public BaseFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    public void closeFragment() {
        activity.popFragment();
    }

    /**
     * Called by MainActivity when the back key pops this screen.
     */
    public void onBackPressed() {
    }

    /**
     * Reloads what depends on the settings; screens override it.
     */
    public void refreshOnSettingsChange() {
    }

    public void playVideo(YoutubeVideo video) {
        ArrayList<YoutubeVideo> videos = new ArrayList<>();
        videos.add(video);
        activity.playVideoList(videos, 0);
    }

    public void addToFavorites(YoutubeVideo video) {
        AddToFavDialogFragment.newInstance(video).show(activity.getSupportFragmentManager(), "AddToFavDialogFragment");
    }

    public void addVideoToWatchLater(YoutubeVideo video) {
        activity.database.addVideo(video, 10002);
    }

    public void shareYoutubeVideo(YoutubeVideo video) {
        final String url = "http://www.youtube.com/watch?v=" + video.getmVideoId();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.getmTitle());
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.share_text)));
    }

    /**
     * True if a row of the list went.
     */
    public boolean removeFromPlaylist(YoutubeVideo video, int key) {
        return activity.database.removeVideo(video.getmVideoId(), key);
    }

    /**
     * The row's video menu has no action here; nothing happens.
     */
    public void showItemMenu(YoutubeVideo video) {
    }

    /**
     * Deleting a row has no action here (its caller is never called); nothing happens.
     */
    public void onDeleteVideo(YoutubeVideo video) {
    }
}
