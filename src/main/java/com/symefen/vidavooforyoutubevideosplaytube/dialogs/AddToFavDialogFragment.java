/*
 * Builds a list of favourite groups from the store, lets the user pick one row or create a new
 * group by name, and on OK adds the video to the picked group. The list and selectedKey are shared
 * by every handler. loadPlaylists clears and refills the same list object that was given to the
 * adapter, and each change to selectedKey is passed to the adapter before it redraws. onCreateView
 * sets video, database, adapter and nameField, so it has to run before any click arrives.
 */
package com.symefen.vidavooforyoutubevideosplaytube.dialogs;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.AddToFavoriteActivity;
import com.symefen.vidavooforyoutubevideosplaytube.BaseActivity;
import com.symefen.vidavooforyoutubevideosplaytube.MainActivity;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.PlaylistAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.data.LibraryStore;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.PlaylistListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.util.ArrayList;

/**
 * Picks a favourite group (the built-in 10003 first, then the user's groups, or a new one) and adds
 * the video to it. Over AddToFavoriteActivity, dismissing ends the activity.
 */
public class AddToFavDialogFragment extends DialogFragment implements PlaylistListener, View.OnClickListener {
    /**
     * Read from the arguments in onCreateView; this is the video the OK button stores.
     */
    YoutubeVideo video;
    /**
     * Taken from the host activity, so this dialog neither opens nor closes it.
     */
    LibraryStore database;
    /**
     * Index 0 holds group 10003 and the rows from getAllPlaylists follow it, so a tapped position
     * indexes straight into this list.
     */
    ArrayList<Playlist> playlists = new ArrayList<>();
    PlaylistAdapter adapter;
    /**
     * Starts at 10003, so pressing OK without tapping a row adds the video to the first row's
     * group.
     */
    long selectedKey = 10003;
    EditText nameField;

    /**
     * The video goes into the arguments bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static AddToFavDialogFragment newInstance(YoutubeVideo video) {
        AddToFavDialogFragment fragment = new AddToFavDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_extra", video);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears first, so calling this again after an insert gives a fresh list with no duplicate
     * rows.
     */
    private void loadPlaylists() {
        playlists.clear();
        // getPlaylist leaves its cursor on the group row.
        Cursor group = database.getPlaylist(10003);
        playlists.add(new Playlist(group));
        // Each cursor is closed as soon as its rows are copied into Playlist objects.
        group.close();
        Cursor groups = database.getAllPlaylists();
        // The cursor starts before its first row. If it is empty, the loop adds nothing and only
        // the 10003 row remains.
        while (groups.moveToNext()) {
            playlists.add(new Playlist(groups));
        }
        groups.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_add_to_fav, container, false);
        video = getArguments().getParcelable("video_extra");
        // The host has to be a BaseActivity; the dialog uses the store that activity owns.
        database = ((BaseActivity) getActivity()).database;
        loadPlaylists();
        // Gets the current selectedKey, so the highlighted row matches the group OK will use.
        adapter = new PlaylistAdapter(getActivity(), playlists, selectedKey, this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        nameField = rootView.findViewById(R.id.nameEditText);
        rootView.findViewById(R.id.addGroupButton).setOnClickListener(this);
        rootView.findViewById(R.id.okButton).setOnClickListener(this);
        rootView.findViewById(R.id.cancelButton).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        // After this, OK uses the tapped row's key instead of the default one.
        selectedKey = playlists.get(position).getPlaylistKey();
        adapter.setSelectedKey(selectedKey);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addGroupButton:
                // The name is trimmed, so a field holding only spaces creates nothing. For
                // example, "  Road trip " is inserted as "Road trip".
                String name = nameField.getText().toString().trim();
                if (name.length() == 0) {
                    return;
                }
                // The new group's key becomes the selection, so OK adds the video to the group
                // just created without a further tap.
                selectedKey = database.insertPlaylist(name, "");
                nameField.setText("");
                // Reloads so the new row appears. The selection is sent again after the reload so
                // the highlight lands on that row.
                loadPlaylists();
                adapter.setSelectedKey(selectedKey);
                adapter.notifyDataSetChanged();
                break;
            case R.id.okButton:
                // Stores the video under the selected key, then tells the host so its screens
                // reload.
                database.addVideo(video, selectedKey);
                ((MainActivity) getActivity()).onDataChanged();
                Toast.makeText(getActivity(), R.string.video_added_text, Toast.LENGTH_SHORT).show();
                dismiss();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only when the host is AddToFavoriteActivity does the activity close along with the
        // dialog; any other host stays open.
        if (getActivity() instanceof AddToFavoriteActivity) {
            getActivity().finish();
        }
    }
}
