/*
 * Adapts a cursor of search suggestions for a list. Each row shows the name column in the bundled
 * font, with an icon chosen by the rtype column. History rows keep a remove button that passes the
 * row's _id to the listener's onHistoryItemRemove. A tap on any row passes its cursor position to
 * onItemClick. The cursor must supply name, rtype and _id columns, and getSearchText lets callers
 * read the name back for a position.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;

public class SearchSuggestionAdapter extends SimpleCursorAdapter {
    private Context context;
    private int layoutId;
    VideoActionListener listener;
    Typeface typeface;
    LayoutInflater inflater;

    public SearchSuggestionAdapter(Context context, int layout, Cursor c,
                                   String[] from, int[] to, VideoActionListener listener) {
        super(context, layout, c, from, to);
        this.context = context;
        this.layoutId = layout;
        this.listener = listener;
        // The font is loaded from assets once per adapter and reused for every bound row.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/QuattrocentoSans-Regular.ttf");
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * getItem moves the adapter's cursor to position and returns it, so the name is read from that
     * row.
     */
    public String getSearchText(int position) {
        Cursor cursor = (Cursor) getItem(position);
        String name = cursor.getString(cursor.getColumnIndex("name"));
        return name;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super.bindView first fills the views mapped by from and to; the lines below then
        // override the text, font, icon and click handlers.
        super.bindView(view, context, cursor);
        int nameindex = cursor.getColumnIndex("name");
        int rtypeindex = cursor.getColumnIndex("rtype");
        String name = cursor.getString(nameindex);
        final String rtype = cursor.getString(rtypeindex);
        // The id, rtype and position are copied into finals now because the click handlers run
        // later, when the shared cursor may sit on another row.
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));

        TextView textView = view.findViewById(R.id.searchTextView1);
        ImageButton img = view.findViewById(R.id.removeImageButton);

        if (textView != null) {
            textView.setText(name);
            textView.setTypeface(typeface);
        }

        ImageView iconView = view.findViewById(R.id.searchImageView1);
        // The remove button is reset to visible first because views are reused, and only rows
        // whose rtype is "history" (in any case) keep it.
        img.setVisibility(View.VISIBLE);
        if (rtype.equalsIgnoreCase("history")) {
            iconView.setImageResource(R.drawable.history_button);
        } else {
            img.setVisibility(View.GONE);
            iconView.setImageResource(R.drawable.ic_search_lyrics);
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHistoryItemRemove(id);
            }
        });

        final int pos = cursor.getPosition();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layoutId, null);
    }
}
