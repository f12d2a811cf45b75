/*
 * Builds the home screen's mixed list from ListItem sections, each carrying a SectionType that
 * decides its layout, holder and binding. getItemViewType turns the type into its enum ordinal,
 * onCreateViewHolder maps the ordinal back to a layout and holder class, and onBindViewHolder
 * dispatches on the same type to a bind method that casts the holder. Headers, search rows and
 * lyrics rows span the full width of the staggered grid, while discover tiles take one column.
 * Clicks report the adapter position to the shared VideoActionListener, except on the image
 * header, which opens a web page.
 */
package com.symefen.vidavooforyoutubevideosplaytube.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.VideoActionListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.LyricsDetail;
import com.symefen.vidavooforyoutubevideosplaytube.models.ListItem;

import java.util.ArrayList;
import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is used as given, not copied, so changes the caller makes to it show up here once
     * the adapter is notified.
     */
    private List<ListItem> sections = new ArrayList<>();
    VideoActionListener listener;
    Context context;
    Typeface typeface;


    public HomeSectionAdapter(Context context, ArrayList<ListItem> sections, VideoActionListener listener) {
        this.sections = sections;
        this.listener = listener;
        this.context = context;
        // The font is loaded from assets once and shared by every bind method.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    /**
     * Reverses getItemViewType: the view type is a SectionType ordinal, so values()[viewType]
     * recovers the constant. For example, the ordinal of GENRE_SECTION leads back to GENRE_SECTION
     * and a DiscoverViewHolder. The four header types share one layout and holder, as do stations
     * and genre tiles.
     */
    public BaseViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {

        ListItem.SectionType sectionType = ListItem.SectionType.values()[viewType];
        View view;

        BaseViewHolder baseViewHolder = null;
        switch (sectionType) {
            case TOPIC_HEADER_SECTION:
            case LYRICS_HEADER_SECTION:
            case GENRE_HEADER_SECTION:
            case STATIONS_HEADER_SECTION:
                // Inflating against the parent with attachToRoot false gives the row layout params
                // that suit the parent without adding it; RecyclerView attaches the view itself.
                view = LayoutInflater.from(context).inflate(R.layout.title_header_item, parent, false);
                baseViewHolder = new HeaderViewHolder(context, view, listener);
                break;
            case STATIONS_SECTION:
            case GENRE_SECTION:
                view = LayoutInflater.from(context).inflate(R.layout.discover_item, parent, false);
                baseViewHolder = new DiscoverViewHolder(context, view, listener);
                break;

            case LYRICS_SECTION_DETAIL:
                view = LayoutInflater.from(context).inflate(R.layout.lyrics_list, parent, false);
                baseViewHolder = new LyricsViewHolder(context, view, listener);
                break;
            case LYRICS_SECTION:
                view = LayoutInflater.from(context).inflate(R.layout.search_lyrics_item, parent, false);
                baseViewHolder = new SearchLyricsViewHolder(context, view, listener);
                break;
            case COPYRIGHT_SECTION:
                view = LayoutInflater.from(context).inflate(R.layout.image_header_item, parent, false);
                baseViewHolder = new ImageHeaderViewHolder(context, view, listener);
                break;


        }
        return baseViewHolder;
    }

    public List<ListItem> getSections() {
        return sections;
    }

    /**
     * Fills one discover tile with its title and optional image. Only the image is clickable, and
     * the click reports the position captured at bind time.
     */
    public void bindDiscoverItem(final DiscoverViewHolder holder, final int position) {

        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        layoutParams.setFullSpan(false);

        ListItem listItem = sections.get(position);

        holder.titleView.setTypeface(this.typeface);
        holder.titleView.setText(listItem.getTitle());

        // -1 marks an item without an image. The image view is then cleared, so a recycled holder
        // shows no image of an earlier item.
        if(listItem.getImageResId() != -1){
            holder.imageView.setImageResource(listItem.getImageResId());
        } else {
            holder.imageView.setImageDrawable(null);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onItemClick(position);
            }
        });
    }

    /**
     * Makes the header span every grid column, then chooses its texts by header type.
     */
    public void bindHeader(final HeaderViewHolder holder, final int position) {

        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

        // Full span stretches the row across all columns of the StaggeredGridLayoutManager, and it
        // only takes effect once the params are set on itemView.
        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);

        holder.titleView.setTypeface(this.typeface);
        holder.subTitleView.setTypeface(this.typeface);

        ListItem listItem = sections.get(position);
        ListItem.SectionType dataType = listItem.getDataType();
        // Each case sets the subtitle's visibility explicitly, because a recycled holder may come
        // from a stations header whose subtitle was shown. Topic and genre headers use fixed
        // string resources, while lyrics and stations headers take the item's own title.
        switch (dataType) {
            case TOPIC_HEADER_SECTION:
                holder.subTitleView.setVisibility(View.GONE);
                holder.titleView.setText(context.getString(R.string.topic_genre_text));
                break;
            case LYRICS_HEADER_SECTION:
                holder.subTitleView.setVisibility(View.GONE);
                holder.titleView.setText(listItem.getTitle());
                break;
            case GENRE_HEADER_SECTION:
                holder.subTitleView.setVisibility(View.GONE);
                holder.titleView.setText(context.getString(R.string.music_genre_text));
                break;
            case STATIONS_HEADER_SECTION:
                holder.subTitleView.setVisibility(View.VISIBLE);

                holder.subTitleView.setText(listItem.getSubTitle());
                holder.titleView.setText(listItem.getTitle());
                break;
        }
    }

    /**
     * Sets the font and full span. The row gets no item data here, only a click that reports its
     * position.
     */
    public void bindSearchLyrics(final SearchLyricsViewHolder holder, final int position) {

        holder.textView.setTypeface(this.typeface);
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onItemClick(position);
            }
        });
    }

    /**
     * Ignores both the position and the listener. A tap on the image sends an ACTION_VIEW intent
     * for a fixed web address, which the system hands to an app that can show it.
     */
    private void bindImageHeader(ImageHeaderViewHolder holder, final int position) {

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.youtube.com"));
                context.startActivity(intent);
            }
        });

    }

    /**
     * Reads the item's payload as a LyricsDetail, so a LYRICS_SECTION_DETAIL item must carry one.
     * The read-more view gets the font but keeps the text from its layout.
     */
    private void bindLyricsDetail(final LyricsViewHolder holder, final int position) {

        LyricsDetail dataItem = sections.get(position).getPayload();

        holder.titleView.setTypeface(this.typeface);
        holder.publisherView.setTypeface(this.typeface);
        holder.lyricsView.setTypeface(this.typeface);
        holder.readMoreView.setTypeface(this.typeface);

        holder.publisherView.setText(dataItem.getPublisher());
        holder.titleView.setText(dataItem.getTitle());
        holder.lyricsView.setText(dataItem.getLyrics());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onItemClick(position);
            }
        });
    }

    /**
     * Swaps the backing list without notifying RecyclerView. The caller must follow with a notify
     * call before the new sections are drawn, yet counts and positions already come from the new
     * list.
     */
    public void setSections(List<ListItem> sections) {
        this.sections = sections;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Using the SectionType ordinal as the view type gives each section type its own holder pool
     * and lets createSectionViewHolder index SectionType.values() with it.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        return sections.get(position).getDataType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ListItem.SectionType sectionType = sections.get(position).getDataType();
        switch (sectionType) {

            case COPYRIGHT_SECTION:
                bindImageHeader((ImageHeaderViewHolder) holder, position);
                break;
            case LYRICS_SECTION:
                bindSearchLyrics((SearchLyricsViewHolder) holder, position);
                break;
            case LYRICS_SECTION_DETAIL:
                bindLyricsDetail((LyricsViewHolder) holder, position);
                break;
            case LYRICS_HEADER_SECTION:
            case TOPIC_HEADER_SECTION:
            case STATIONS_HEADER_SECTION:
            case GENRE_HEADER_SECTION:
                bindHeader((HeaderViewHolder) holder, position);
                break;
            case STATIONS_SECTION:
            case GENRE_SECTION:
                bindDiscoverItem((DiscoverViewHolder) holder, position);
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createSectionViewHolder(parent, viewType);
    }
}
