/*
 * Holds one video's metadata: id, text, thumbnails, counts, duration and playlist links. It can be
 * built from a database row, a JSON object, or YouTube Data API SearchResult, PlaylistItem and
 * Video models, and it is passed between Android components as a Parcelable. The API constructors
 * copy only the parts that are present. An object made from a search result or playlist item can
 * therefore be filled in later with completeData (a Video) and completeChannelData (a Channel).
 * The Parcel format carries only some fields, so values outside it come back as defaults after
 * unparceling.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideo implements Parcelable {

    @Expose
    long mViewCount;
    @Expose
    long mNumLikes;
    @Expose
    long mNumDislikes;
    /**
     * Milliseconds when set from parseYTDuration. For example, PT3S is stored as 3000.
     */
    @Expose
    long mDuration;



    @Expose
    String mVideoId;
    @Expose
    String mTitle;
    @Expose
    String mSummary;
    @Expose
    String mAuthorName;
    @Expose
    String mPublished;
    @Expose
    String mThumbnail;
    @Expose
    String mSmallThumbnail;
    /**
     * The two format fields and mHighQualityUrl are set only from the cursor, the setters or a
     * Parcel. No API constructor fills them.
     */
    String mVideoFormat1;
    String mVideoFormat6;
    String mHighQualityUrl = null;
    /**
     * Set only by the Video constructor and left false elsewhere. It is not written to the Parcel.
     */
    private boolean embeddable;
    /**
     * Filled only through setNextPageToken or a Parcel.
     */
    String nextPageToken;


    /**
     * playlistId and playlistKey are filled by the PlaylistItem constructor or the setters.
     * Neither is parceled.
     */
    String playlistId;
    long playlistKey;
    @Expose
    String mChannelThumbnail;

    /**
     * Leaves every field at its Java default (null, 0 or false) so that callers or Gson can fill
     * it.
     */
    public YoutubeVideo() {
    }


    /**
     * Every column named here must be in the cursor's query. mHighQualityUrl starts as "" here,
     * but as null on the other paths.
     */
    public YoutubeVideo(Cursor c) {
        mVideoId = c.getString(c.getColumnIndex("video_id"));
        mTitle = c.getString(c.getColumnIndex("title"));
        mThumbnail = c.getString(c.getColumnIndex("thumbnail"));
        mSmallThumbnail = c.getString(c.getColumnIndex("thumbnail_small"));
        mPublished = c.getString(c.getColumnIndex("publish_date"));
        mAuthorName = c.getString(c.getColumnIndex("author_name"));

        mSummary = c.getString(c.getColumnIndex("summary"));
        mVideoFormat1 = c.getString(c.getColumnIndex("video_format_1"));
        mVideoFormat6 = c.getString(c.getColumnIndex("video_format_6"));
        mHighQualityUrl = "";
        mViewCount = c.getLong(c.getColumnIndex("view_count"));
        mNumLikes = c.getLong(c.getColumnIndex("numlikes"));
        mNumDislikes = c.getLong(c.getColumnIndex("numdislikes"));
        mDuration = c.getLong(c.getColumnIndex("duration"));


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getmViewCount() {
        return mViewCount;
    }

    public long getmNumLikes() {
        return mNumLikes;
    }

    public long getmNumDislikes() {
        return mNumDislikes;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public long getmDuration() {
        return mDuration;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmSummary() {
        return mSummary;
    }

    public String getmAuthorName() {
        return mAuthorName;
    }

    public String getmPublished() {
        return mPublished;
    }

    public String getmThumbnail() {
        return mThumbnail;
    }

    public String getmSmallThumbnail() {
        return mSmallThumbnail;
    }

    public String getmVideoFormat1() {
        return mVideoFormat1;
    }

    public String getmVideoFormat6() {
        return mVideoFormat6;
    }

    public String getmHighQualityUrl() {
        return mHighQualityUrl;
    }

    public void setmViewCount(long mViewCount) {
        this.mViewCount = mViewCount;
    }

    public void setmNumLikes(long mNumLikes) {
        this.mNumLikes = mNumLikes;
    }

    public void setmNumDislikes(long mNumDislikes) {
        this.mNumDislikes = mNumDislikes;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setmVideoId(String mVideoId) {
        this.mVideoId = mVideoId;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public void setmAuthorName(String mAuthorName) {
        this.mAuthorName = mAuthorName;
    }

    public void setmPublished(String mPublished) {
        this.mPublished = mPublished;
    }

    public void setmThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public void setmSmallThumbnail(String mSmallThumbnail) {
        this.mSmallThumbnail = mSmallThumbnail;
    }

    public void setmVideoFormat1(String mVideoFormat1) {
        this.mVideoFormat1 = mVideoFormat1;
    }

    public void setmVideoFormat6(String mVideoFormat6) {
        this.mVideoFormat6 = mVideoFormat6;
    }

    public void setmHighQualityUrl(String mHighQualityUrl) {
        this.mHighQualityUrl = mHighQualityUrl;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public long getPlaylistKey() {
        return playlistKey;
    }

    public void setPlaylistKey(long playlistKey) {
        this.playlistKey = playlistKey;
    }

    public String getmChannelThumbnail() {
        return mChannelThumbnail;
    }

    public void setmChannelThumbnail(String mChannelThumbnail) {
        this.mChannelThumbnail = mChannelThumbnail;
    }

    public boolean isEmbeddable() {
        return embeddable;
    }

    public YoutubeVideo(JSONObject jo) {
        try {
            this.mVideoId = jo.getString("mVideoId");
            this.mTitle = jo.getString("mTitle");
            this.mSummary = jo.getString("mSummary");
            this.mAuthorName = jo.getString("mAuthorName");
            this.mPublished = jo.getString("mPublished");
            this.mViewCount = jo.getLong("mViewCount");
            this.mNumLikes = jo.getLong("mNumLikes");
            this.mNumDislikes = jo.getLong("mNumDislikes");
            this.mDuration = jo.getLong("mDuration");
            this.mThumbnail = jo.getString("mThumbnail");
            this.mSmallThumbnail = jo.getString("mSmallThumbnail");
            this.mChannelThumbnail = jo.getString("mChannelThumbnail");
        } catch (JSONException je) {
            this.mTitle = "";
        }

    }

    /**
     * Fields are copied only when the result's kind is "youtube#video". A channel or playlist
     * result leaves every field null or 0. getId() and its kind must be non-null, or this throws
     * NullPointerException.
     */
    public YoutubeVideo(SearchResult searchResult) {
        ResourceId res = searchResult.getId();
        if (res.getKind().equals("youtube#video")) {
            this.mVideoId = res.getVideoId();
            if (searchResult.getSnippet() != null) {
                if(searchResult.getSnippet().getThumbnails()!=null) {
                    // The medium thumbnail becomes mThumbnail and the default (smallest) one
                    // becomes mSmallThumbnail. Each is set only if the API supplied it.
                    Thumbnail thumbnail = searchResult.getSnippet().getThumbnails().getMedium();
                    Thumbnail smallThumbnail = searchResult.getSnippet().getThumbnails().getDefault();

                    if (thumbnail != null) mThumbnail = thumbnail.getUrl();
                    if (smallThumbnail != null) mSmallThumbnail = smallThumbnail.getUrl();
                }
                this.mTitle = AppUtils.nullToEmpty(searchResult.getSnippet().getTitle());
                this.mSummary = AppUtils.nullToEmpty(searchResult.getSnippet().getDescription());
                // The publish date is stored as the API DateTime's toString text. It stays null
                // when absent.
                if (searchResult.getSnippet().getPublishedAt() != null)
                    this.mPublished = AppUtils.nullToEmpty(searchResult.getSnippet().getPublishedAt().toString());

                this.mAuthorName = AppUtils.nullToEmpty(searchResult.getSnippet().getChannelTitle());
            }
        }
    }

    /**
     * playlistKey is the caller's local playlist key and is not read from the API item.
     */
    public YoutubeVideo(PlaylistItem playlistItem, long playlistKey) {


        // Everything, including playlistKey, is stored only when getSnippet() is non-null; otherwise the
        // object keeps all defaults and playlistKey stays 0.
        if (playlistItem.getSnippet() != null) {
            if(playlistItem.getSnippet().getThumbnails()!=null) {
                Thumbnail thumbnail = playlistItem.getSnippet().getThumbnails().getMedium();
                Thumbnail smallThumbnail = playlistItem.getSnippet().getThumbnails().getDefault();
                if (thumbnail != null) mThumbnail = thumbnail.getUrl();
                if (smallThumbnail != null) mSmallThumbnail = smallThumbnail.getUrl();
            }
            this.mTitle = AppUtils.nullToEmpty(playlistItem.getSnippet().getTitle());
            this.mSummary = AppUtils.nullToEmpty(playlistItem.getSnippet().getDescription());
            if (playlistItem.getSnippet().getPublishedAt() != null)
                this.mPublished = AppUtils.nullToEmpty(playlistItem.getSnippet().getPublishedAt().toString());
            this.mAuthorName = AppUtils.nullToEmpty(playlistItem.getSnippet().getChannelTitle());
            this.playlistId = AppUtils.nullToEmpty(playlistItem.getSnippet().getPlaylistId());
            this.playlistKey = playlistKey;
            // The video id comes from the snippet's resourceId, not from the item's own id. It
            // stays null if that resourceId is missing or points at a non-video kind.
            ResourceId res = playlistItem.getSnippet().getResourceId();
            if (res != null)
                if (res.getKind().equals("youtube#video")) {
                    this.mVideoId = res.getVideoId();
                }
        }
    }


    /**
     * Copies id, embed flag, snippet text and thumbnails, duration and statistics. Each group is
     * read only when its part of the response is non-null.
     */
    public YoutubeVideo(Video videoItem) {
        this.mVideoId = videoItem.getId();
        // embeddable stays false when getStatus() is null.
        if (videoItem.getStatus() != null) {

            this.embeddable = videoItem.getStatus().getEmbeddable();
        }
        if (videoItem.getSnippet() != null) {
            if(videoItem.getSnippet().getThumbnails() !=null) {
                Thumbnail thumbnail = videoItem.getSnippet().getThumbnails().getMedium();
                Thumbnail smallThumbnail = videoItem.getSnippet().getThumbnails().getDefault();
                if (thumbnail != null) mThumbnail = thumbnail.getUrl();
                if (smallThumbnail != null) mSmallThumbnail = smallThumbnail.getUrl();

            }
                this.mTitle = AppUtils.nullToEmpty(videoItem.getSnippet().getTitle());
            this.mSummary = AppUtils.nullToEmpty(videoItem.getSnippet().getDescription());
            if (videoItem.getSnippet().getPublishedAt() != null)
                this.mPublished = AppUtils.nullToEmpty(videoItem.getSnippet().getPublishedAt().toString());
            this.mAuthorName = AppUtils.nullToEmpty(videoItem.getSnippet().getChannelTitle());

        }

        if (videoItem.getContentDetails() != null) {
            // A null duration string would throw NullPointerException inside parseYTDuration.
            this.mDuration = parseYTDuration(videoItem.getContentDetails().getDuration());
        }
        if (videoItem.getStatistics() != null) {
            // The counts stay 0 when getStatistics() is null.
            this.mViewCount = AppUtils.toLongSafe(videoItem.getStatistics().getViewCount());
            this.mNumLikes = AppUtils.toLongSafe(videoItem.getStatistics().getLikeCount());
            this.mNumDislikes = AppUtils.toLongSafe(videoItem.getStatistics().getDislikeCount());
        }
    }

    /**
     * Updates an existing object with the same fields as the Video constructor. mVideoId, embeddable
     * and the playlist fields are left untouched, so a video built from a search result or
     * playlist item keeps its id. Parts that are null keep their current values.
     */
    public void completeData(Video videoItem) {

        if (videoItem.getSnippet() != null) {

            if (videoItem.getSnippet().getThumbnails() != null) {
                Thumbnail thumbnail = videoItem.getSnippet().getThumbnails().getMedium();
                Thumbnail smallThumbnail = videoItem.getSnippet().getThumbnails().getDefault();
                if (thumbnail != null) mThumbnail = thumbnail.getUrl();
                if (smallThumbnail != null) mSmallThumbnail = smallThumbnail.getUrl();
            }
            this.mTitle = AppUtils.nullToEmpty(videoItem.getSnippet().getTitle());
            this.mSummary = AppUtils.nullToEmpty(videoItem.getSnippet().getDescription());
            if (videoItem.getSnippet().getPublishedAt() != null)
                this.mPublished = AppUtils.nullToEmpty(videoItem.getSnippet().getPublishedAt().toString());
            this.mAuthorName = AppUtils.nullToEmpty(videoItem.getSnippet().getChannelTitle());

        }

        if (videoItem.getContentDetails() != null) {

            // Same duration parsing as the constructor, so the same input rules apply.
            this.mDuration = parseYTDuration(videoItem.getContentDetails().getDuration());
        }
        if (videoItem.getStatistics() != null) {
            this.mViewCount = AppUtils.toLongSafe(videoItem.getStatistics().getViewCount());
            this.mNumLikes = AppUtils.toLongSafe(videoItem.getStatistics().getLikeCount());
            this.mNumDislikes = AppUtils.toLongSafe(videoItem.getStatistics().getDislikeCount());
        }
    }

    /**
     * Only mChannelThumbnail changes: it takes the channel's medium thumbnail URL. If the snippet,
     * the thumbnails or the medium entry is missing, the current value stays.
     */
    public void completeChannelData(Channel channelItem) {

        if (channelItem.getSnippet() != null)
            if (channelItem.getSnippet().getThumbnails() != null) {

                Thumbnail thumbnail = channelItem.getSnippet().getThumbnails().getMedium();

                if (thumbnail != null) mChannelThumbnail = thumbnail.getUrl();


            }
    }

    // Converts an ISO 8601 duration such as "PT1H2M3S" into milliseconds.
    Integer parseYTDuration(final String input) {
        // Walks the characters. On a digit, it gathers the whole digit run and then checks the
        // letter right after it: H adds amount*3600, M adds amount*60, and any other letter adds
        // amount. Letters without a number before them, such as P and T, are skipped. Trace for
        // "PT1H2M3S": 3600 + 120 + 3 = 3723 seconds, returned as 3723000.
        Integer seconds = 0;
        String temp = "";
        char ch[] = input.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (Character.isDigit(ch[i])) {
                temp = temp + ch[i];
                // The pre-increment leaves i on the unit letter, which the outer loop's i++ then
                // skips. Input ending in a digit reads past the array and throws
                // ArrayIndexOutOfBoundsException.
                while (Character.isDigit(ch[++i])) {
                    temp = temp + ch[i];
                }
                Integer amount = Integer.valueOf(temp);
                if (ch[i] == 'H') {
                    seconds += amount * 60 * 60;

                } else if (ch[i] == 'M') {
                    seconds += amount * 60;
                } else {
                    seconds += amount;
                }
                temp = "";
            }
        }
        // The int multiply overflows above 2147483 seconds, which is about 596 hours. The result
        // widens to long when stored in mDuration.
        return seconds * 1000;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: four longs, then eleven strings. It must match the Parcel constructor exactly.
        // embeddable, playlistId, playlistKey and mChannelThumbnail are not written, so they read
        // back as false, null, 0 and null.
        dest.writeLong(this.mViewCount);
        dest.writeLong(this.mNumLikes);
        dest.writeLong(this.mNumDislikes);
        dest.writeLong(this.mDuration);

        dest.writeString(this.mVideoId);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSummary);
        dest.writeString(this.mAuthorName);
        dest.writeString(this.mPublished);
        dest.writeString(this.mThumbnail);
        dest.writeString(this.mSmallThumbnail);
        dest.writeString(this.mVideoFormat1);
        dest.writeString(this.mVideoFormat6);
        dest.writeString(this.mHighQualityUrl);
        dest.writeString(this.nextPageToken);

    }

    /**
     * Reads the values in the same order writeToParcel wrote them. Any change on one side must be
     * mirrored on the other.
     */
    private YoutubeVideo(Parcel in) {
        this.mViewCount = in.readLong();
        this.mNumLikes = in.readLong();
        this.mNumDislikes = in.readLong();
        this.mDuration = in.readLong();

        this.mVideoId = in.readString();
        this.mTitle = in.readString();
        this.mSummary = in.readString();
        this.mAuthorName = in.readString();
        this.mPublished = in.readString();
        this.mThumbnail = in.readString();
        this.mSmallThumbnail = in.readString();
        this.mVideoFormat1 = in.readString();
        this.mVideoFormat6 = in.readString();
        this.mHighQualityUrl = in.readString();
        this.nextPageToken = in.readString();
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild YoutubeVideo objects
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<YoutubeVideo> CREATOR = new Parcelable.Creator<YoutubeVideo>() {
        public YoutubeVideo createFromParcel(Parcel source) {
            return new YoutubeVideo(source);
        }

        public YoutubeVideo[] newArray(int size) {
            return new YoutubeVideo[size];
        }
    };


}
