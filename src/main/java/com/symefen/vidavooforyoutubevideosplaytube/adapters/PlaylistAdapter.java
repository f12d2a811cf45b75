/*
 * Lists playlists as radio buttons, checking the one whose key equals selectedKey, and reports a
 * newly checked row's position to the PlaylistListener. The setters replace the key or the list
 * without refreshing, so a caller must notify the adapter afterwards for the rows to rebind.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.PlaylistListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    ArrayList<Playlist> playlists = new ArrayList<>();

    /**
     * Key of the playlist shown as checked. A row is checked only when its playlist key equals
     * this value exactly, and the constructor overwrites the -1 default.
     */
    long selectedKey = -1;
    PlaylistListener listener;
    Context context;
    Typeface typeface;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists,
                           long selectedKey, PlaylistListener listener){
        this.playlists = playlists;
        this.selectedKey = selectedKey;
        this.listener = listener;
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    public void setSelectedKey(long selectedKey) {
        this.selectedKey = selectedKey;
    }

    public void setPlaylists(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so setPlaylists(null) shows no rows instead of failing
        // here.
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PlaylistViewHolder choiceViewHolder = (PlaylistViewHolder) holder;

        Playlist item = playlists.get(position);

        choiceViewHolder.radioButton.setTypeface(typeface);
        choiceViewHolder.radioButton.setText(item.getPlaylistName());

        // The checked state is reset on every bind because recycled holders keep their previous
        // state; the old row's listener is dropped first so the reset reports no click.
        choiceViewHolder.radioButton.setOnCheckedChangeListener(null);
        // Example: with selectedKey 7, only the row whose playlist key is 7 is checked and every
        // other row is cleared.
        choiceViewHolder.radioButton.setChecked(item.getPlaylistKey() == selectedKey ? true : false);
        choiceViewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the change to checked is reported. Tapping a radio button that is already
                // checked does not change its state, so it sends nothing.
                if(isChecked){
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutId = R.layout.fav_dialog_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PlaylistViewHolder(context, view, listener);
    }


    /**
     * Holds the radio button found once per inflated row, so binding only updates its text, font,
     * checked state and listener.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        Context context;
        PlaylistListener listener;
        public AppCompatRadioButton radioButton;
        public PlaylistViewHolder(Context context, View view, PlaylistListener listener) {
            super(view);

            this.context = context;
            this.listener = listener;

            radioButton = view.findViewById(R.id.defaultRadioButton);

        }
    }
}
