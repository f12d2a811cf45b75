/*
 * Shows the add-to-favorites dialog over an empty layout for a video passed in the launching
 * intent. The inherited database field is opened in onCreate and closed in onDestroy, so both
 * happen once per activity instance.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import android.os.Bundle;

import com.symefen.vidavooforyoutubevideosplaytube.data.LibraryStore;
import com.symefen.vidavooforyoutubevideosplaytube.dialogs.AddToFavDialogFragment;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

public class AddToFavoriteActivity extends MainActivity {
    YoutubeVideo video;

    public void showFavoriteDialog(final YoutubeVideo video) {
        AddToFavDialogFragment.newInstance(video).show(getSupportFragmentManager().beginTransaction(), "AddToFavDialogFragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        database = new LibraryStore(this);
        database.open();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra is read under the key "video_extra". If that key is absent or holds no
            // video, the activity finishes without showing a dialog.
            video = getIntent().getExtras().getParcelable("video_extra");
            if (video != null) {
                showFavoriteDialog(video);
            } else finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate assigned the store.
        if (database != null) database.close();
    }
}
