/*
 * Stateless static helpers used across the app: null and empty handling for strings, number
 * parsing that falls back to zero, display formatting of counts and durations, an expiry test on
 * stored timestamps, reading assets and streams as text, and small resource and view shortcuts. No
 * method keeps any state, so they can be called in any order.
 */
package com.symefen.vidavooforyoutubevideosplaytube.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class AppUtils {

    /**
     * Returns true only for null or ""; text of spaces is not trimmed and counts as non-empty.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Trims the text and decodes its HTML entities; null gives "".
     */
    public static String cleanText(String text) {
        if (text == null) {
            return "";
        }
        // fromHtml also drops tags, so "<b>a</b> " becomes "a". Trimming happens after decoding.
        return Html.fromHtml(text).toString().trim();
    }

    /**
     * If n is larger than the text, the whole text comes back: truncate(5, "abc") gives "abc". A
     * negative n or null text throws.
     */
    public static String truncate(int n, String text) {
        return text.substring(0, Math.min(n, text.length()));
    }

    public static int parseIntSafe(String text) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so null, "" and "x"
            // all give 0, the same as "0".
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLongSafe(Number number) {
        return number == null ? 0 : number.longValue();
    }

    /**
     * 999 stays "999"; larger counts become "1.2K", "3.4M", "5.6B".
     */
    public static String formatCount(long count) {
        // Negative counts also take this branch and print unchanged. Examples: 1234 gives "1.2K"
        // and 2500000 gives "2.5M".
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        } else if (count < 1000000000) {
            return String.format(Locale.US, "%.1fM", count / 1000000.0);
        }
        return String.format(Locale.US, "%.1fB", count / 1000000000.0);
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int ms) {
        // Integer division drops the milliseconds. For example, 3725999 becomes 3725 s, which is 1
        // h 2 min 5 s, giving "1:02:05"; 65000 gives "1:05".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * True when since is 0 (never stored) or at least the given hours lie between since and now.
     */
    public static boolean hasExpired(int hours, long since) {
        // The long literal makes the multiplication happen in long arithmetic, so large hour
        // counts do not overflow int; 24 hours is 86400000 ms.
        return since == 0 || System.currentTimeMillis() - since >= hours * 3600000L;
    }

    /**
     * The whole asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String readAssetText(Context context, String fileName) {
        try {
            // A missing asset also gives "", so callers cannot tell it apart from an empty file.
            return readText(context.getAssets().open(fileName));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Bytes are gathered in 4096-byte chunks and decoded only once at the end, so a multi-byte
        // UTF-8 character split across two chunks still decodes correctly.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getResourceId(Context context, String name, String type, String packageName) {
        // getIdentifier returns 0 when no resource matches the name, type and package.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getColorCompat(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static int dpToPx(Context context, int dp) {
        // For example, density 2.0 turns 16 dp into 32 px, and density 1.5 turns 3 dp into 4.5,
        // which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isScreenOn(Context context) {
        // Reports whether the device is interactive, which is what PowerManager exposes.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Position of the video with the same id, or -1.
     */
    public static int indexOfVideo(ArrayList<YoutubeVideo> videos, YoutubeVideo video) {
        for (int i = 0; i < videos.size(); i++) {
            // TextUtils.equals treats two null ids as equal. The first match wins, so for
            // duplicates the earliest index is returned.
            if (TextUtils.equals(videos.get(i).getmVideoId(), video.getmVideoId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the asset font on the text views among the toolbar's children (its title).
     */
    public static void applyToolbarFont(Toolbar toolbar, Context context, String fontPath) {
        // The typeface is created from the asset on every call. Only the toolbar's direct children
        // are checked, not nested views.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public static void expand(View view) {
        // Changes visibility at once, with no animation.
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        view.setVisibility(View.GONE);
    }
}
