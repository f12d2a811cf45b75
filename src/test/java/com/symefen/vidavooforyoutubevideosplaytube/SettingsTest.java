/*
 * Robolectric tests for the settings screen. They cover its rows, the switches stored in the
 * default SharedPreferences and their effect on the top chart and on search, and the country
 * dialog's prefix filter and its effect on the chart region. They also cover clearing history
 * behind a confirmation, the mail, social and web-page rows, and the survival of settings across a
 * reopen and an activity recreate. Each test starts the main activity, opens settings from the
 * toolbar, and finds rows by fixed positions after laying the list out in full. The chart and
 * country helpers read the live fragment views each time, so they stay valid after screens change.
 */
package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.adapters.VideoListAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SettingsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.TopChartFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.WebFragment;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SettingsTest extends AppTestBase {
    // Row positions as SettingsFragment builds them.
    static final int MUSIC_ONLY = 1, LOOP = 2, CLEAR_RECENT = 3, CLEAR_SEARCH = 4, COUNTRY = 5, HELP = 7,
            FEEDBACK = 8, FACEBOOK = 9, CREDIT = 10, PRIVACY = 11, COPYRIGHT = 12;

    /**
     * The same default preferences the app reads: country_pref_key, music_only_pref_key,
     * loop_pref_key and settings_did_change_pref_key.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private Fragment top() {
        // The fragment currently shown in the main container, where settings, web pages and other
        // pushed screens appear.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private SettingsFragment openSettings() {
        // performClick returns true only if a click listener handled it, so the assert fails if
        // the settings action has no listener.
        assertTrue(activity.findViewById(R.id.action_settings).performClick());
        idle();
        // The cast fails with ClassCastException if something other than settings ends up on top.
        return (SettingsFragment) top();
    }

    /** Lays the list out tall enough for every row and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // An exact 480 by 5000 measure binds every row, so all thirteen settings rows and all
        // countries can be fetched; without it findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private View settingsRow(int position) {
        // The current top fragment's list is looked up on each call, so this keeps working after
        // settings is reopened or the activity is recreated.
        return row((RecyclerView) top().getView().findViewById(R.id.recyclerView), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> topChartIds() {
        List<String> ids = new ArrayList<>();
        // Every TopChartFragment with a view is read, and each one's ids are appended; before the
        // chart has a view, the result is empty.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopChartFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                for (YoutubeVideo v : ((VideoListAdapter) list.getAdapter()).getVideos()) ids.add(v.getmVideoId());
            }
        }
        return ids;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private RecyclerView openCountryDialog() {
        settingsRow(COUNTRY).performClick();
        idle();
        // The country dialog is found by its tag; its view exists only after the idle above has
        // committed the dialog transaction.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CountryChoseDialogFragment");
        return dialog.getView().findViewById(R.id.recyclerView);
    }

    /**
     * The search box sits in the list's parent view; setting its text triggers the country filter.
     */
    private static void type(RecyclerView list, String typed) {
        ((EditText) ((View) list.getParent()).findViewById(R.id.searchEditText)).setText(typed);
    }

    /** Waits for the filter (it runs on its own thread) to show exactly these names. */
    private static void waitForCountries(RecyclerView list, List<String> expected) {
        waitFor(() -> {
            List<String> shown = new ArrayList<>();
            // Each row's radio button carries the country name, so the shown names are read from
            // it in row order.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) shown.add(text(row(list, i), R.id.defaultRadioButton));
            return shown.equals(expected);
        });
    }

    private static YoutubeVideo video(String id) {
        // Only the id is set; that is all the database calls in these tests need.
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId(id);
        return video;
    }

    private int count(android.database.Cursor c) {
        // The cursor is closed after counting so that repeated checks do not leak cursors.
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void settingsListShowsItsRowsVersionAndCountry() {
        startMain();
        // commit writes at once, before settings opens and builds its rows, so the country row
        // reads DE.
        prefs().edit().putString("country_pref_key", "DE").commit();
        openSettings();
        RecyclerView list = top().getView().findViewById(R.id.recyclerView);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.video_settings), text(row(list, 0), R.id.titleTextView));
        assertEquals(activity.getString(R.string.application_settings), text(row(list, 6), R.id.titleTextView));
        assertEquals(View.VISIBLE, row(list, MUSIC_ONLY).findViewById(R.id.settingSwitch).getVisibility());
        assertFalse(((CompoundButton) row(list, MUSIC_ONLY).findViewById(R.id.settingSwitch)).isChecked());
        assertTrue(((CompoundButton) row(list, LOOP).findViewById(R.id.settingSwitch)).isChecked());
        assertEquals(View.GONE, row(list, CLEAR_RECENT).findViewById(R.id.settingSwitch).getVisibility());
        assertEquals("DE", text(row(list, COUNTRY), R.id.subtitleTextView));
        assertEquals(String.format(activity.getString(R.string.copyright_settings), "1.0"), text(row(list, COPYRIGHT), R.id.titleTextView));
    }

    @Test
    public void musicOnlySwitchIsStoredAndReloadsTopChartAndSearch() {
        startMain();
        // The chart must already hold the non-music video standin0011 before the switch; otherwise
        // its disappearance later would prove nothing.
        waitFor(() -> topChartIds().contains("standin0011"));
        openSettings();
        // Each click flips a switch: music-only goes from off to on and loop from on to off, and
        // both are written straight away.
        settingsRow(MUSIC_ONLY).findViewById(R.id.settingSwitch).performClick();
        settingsRow(LOOP).findViewById(R.id.settingSwitch).performClick();
        assertTrue(prefs().getBoolean("music_only_pref_key", false));
        assertFalse(prefs().getBoolean("loop_pref_key", true));
        // Changing a switch also raises the change flag, which leaving settings must act on.
        assertTrue(prefs().getBoolean("settings_did_change_pref_key", false));
        activity.onBackPressed();
        // Only music (category 10) comes back: the cooking video is gone from the reloaded chart.
        waitFor(() -> !topChartIds().isEmpty() && !topChartIds().contains("standin0011"));
        assertTrue(topChartIds().contains("standin0001"));
        assertFalse(prefs().getBoolean("settings_did_change_pref_key", true));

        assertTrue(activity.findViewById(R.id.action_search).performClick());
        idle();
        // The search screen's options popup starts with its music-only box matching the stored
        // setting.
        top().getView().findViewById(R.id.moreOptionsButton).performClick();
        idle();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(((CompoundButton) popup.findViewById(R.id.music_only_search)).isChecked());
    }

    @Test
    public void chosenCountryIsSavedShownAndSentAsRegion() {
        startMain();
        waitFor(() -> topChartIds().contains("standin0010"));
        openSettings();
        RecyclerView countries = openCountryDialog();
        // The country list holds 41 entries before any filter is applied.
        assertEquals(41, countries.getAdapter().getItemCount());
        type(countries, "Ger");
        waitForCountries(countries, Arrays.asList("Germany"));
        // Tapping the only filtered row saves its code, DE, closes the dialog and updates the
        // settings row's subtitle.
        row(countries, 0).findViewById(R.id.defaultRadioButton).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CountryChoseDialogFragment"));
        assertEquals("DE", prefs().getString("country_pref_key", null));
        assertEquals("DE", text(settingsRow(COUNTRY), R.id.subtitleTextView));
        // Going back reloads the chart for region DE: standin0007 must appear and the earlier
        // standin0010 must be gone.
        activity.onBackPressed();
        // The chart of region DE holds the German-only video and not the US-only one.
        waitFor(() -> topChartIds().contains("standin0007"));
        assertFalse(topChartIds().contains("standin0010"));
    }

    @Test
    public void clearRecentlyWatchedAndSearchHistoryAfterConfirm() {
        startMain();
        // One watched video and one saved search give both clear rows something to remove.
        activity.database.addVideo(video("v1"), 10000);
        activity.database.saveSearch("harbor lights");
        openSettings();
        settingsRow(CLEAR_RECENT).performClick();
        idle();
        // Each clear row asks first; only after the positive answer is the data removed and the
        // matching toast shown.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(activity.database.getVideos(10000, -1)));
        assertEquals(activity.getString(R.string.remove_all_recent_cleared), ShadowToast.getTextOfLatestToast());
        settingsRow(CLEAR_SEARCH).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(activity.database.getSearchHistory()));
        assertEquals(activity.getString(R.string.remove_search_history_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFacebookAndWebPagesOpen() throws Exception {
        startMain();
        openSettings();
        settingsRow(FEEDBACK).performClick();
        // The feedback row starts a chooser wrapping an ACTION_SENDTO mailto intent whose subject
        // carries the version "1.0".
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("PlayOver Feedback v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settingsRow(FACEBOOK).performClick();
        // The social row also goes through a chooser, with an https ACTION_VIEW intent inside.
        Intent page = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https", page.getData().getScheme());

        // Parallel arrays: index i pairs a settings row with its asset page and title, for example
        // HELP with en/support.html and support_settings.
        int[] rows = {HELP, CREDIT, PRIVACY};
        String[] pages = {"en/support.html", "en/credit.html", "en/policy.html"};
        int[] titles = {R.string.support_settings, R.string.credit_settings, R.string.privacy_policy};
        // The pages live under the folder named by the lang string, so the loop only holds for
        // "en".
        assertEquals("en", activity.getString(R.string.lang));
        for (int i = 0; i < rows.length; i++) {
            settingsRow(rows[i]).performClick();
            idle();
            assertTrue(top() instanceof WebFragment);
            WebView web = top().getView().findViewById(R.id.webView1);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset throws IOException if the page is not packaged, which fails the
            // test through its throws clause.
            activity.getAssets().open(pages[i]).close();
            assertEquals(activity.getString(titles[i]), text(top().getView(), R.id.titleTextView));
            // The page's own back button must return to settings, so the next row in the loop can
            // be clicked.
            top().getView().findViewById(R.id.backButton).performClick();
            idle();
            assertTrue(top() instanceof SettingsFragment);
        }
    }

    @Test
    public void countryFilterMatchesTypedPrefixIgnoringCaseAndMarksTheSavedOne() {
        startMain();
        prefs().edit().putString("country_pref_key", "US").commit();
        openSettings();
        RecyclerView countries = openCountryDialog();
        type(countries, "UN");
        waitForCountries(countries, Arrays.asList("United Kingdom", "United States"));
        // The saved code US marks United States, row 1, and leaves row 0 unmarked.
        assertTrue(((CompoundButton) row(countries, 1).findViewById(R.id.defaultRadioButton)).isChecked());
        assertFalse(((CompoundButton) row(countries, 0).findViewById(R.id.defaultRadioButton)).isChecked());
        type(countries, "kingdom");
        waitForCountries(countries, Collections.<String>emptyList());
        type(countries, "");
        waitFor(() -> countries.getAdapter().getItemCount() == 41);
        // The tapped row indexes the filtered list: row 0 is now United Kingdom, not Argentina.
        type(countries, "un");
        waitFor(() -> countries.getAdapter().getItemCount() == 2);
        // With "un" typed, row 0 is United Kingdom, so the saved code must be GB and not the code
        // of the full list's first country.
        row(countries, 0).findViewById(R.id.defaultRadioButton).performClick();
        idle();
        assertEquals("GB", prefs().getString("country_pref_key", null));
    }

    @Test
    public void switchesSurviveReopeningSettingsAndARestart() {
        startMain();
        openSettings();
        // Loop is clicked once, ending off. Music-only is clicked twice, ending off again, so the
        // stored value matches the default.
        settingsRow(LOOP).findViewById(R.id.settingSwitch).performClick();
        settingsRow(MUSIC_ONLY).findViewById(R.id.settingSwitch).performClick();
        settingsRow(MUSIC_ONLY).findViewById(R.id.settingSwitch).performClick();
        activity.onBackPressed();
        idle();
        openSettings();
        assertFalse(((CompoundButton) settingsRow(LOOP).findViewById(R.id.settingSwitch)).isChecked());
        assertFalse(((CompoundButton) settingsRow(MUSIC_ONLY).findViewById(R.id.settingSwitch)).isChecked());
        // Music-only is turned on just before the recreate, so only the stored preference can
        // carry it into the new activity.
        settingsRow(MUSIC_ONLY).findViewById(R.id.settingSwitch).performClick();
        controller.recreate();
        // recreate replaces the activity instance, so the field is pointed at the new one before
        // it is used.
        activity = controller.get();
        idle();
        openSettings();
        assertTrue(((CompoundButton) settingsRow(MUSIC_ONLY).findViewById(R.id.settingSwitch)).isChecked());
        assertFalse(((CompoundButton) settingsRow(LOOP).findViewById(R.id.settingSwitch)).isChecked());
    }

    @Test
    public void clearingOneListLeavesTheOthersAndNoLeavesAll() {
        startMain();
        activity.database.addVideo(video("v1"), 10000);
        activity.database.addVideo(video("v2"), 10002);
        activity.database.addVideo(video("v3"), 10003);
        activity.database.saveSearch("harbor lights");
        openSettings();
        settingsRow(CLEAR_SEARCH).performClick();
        idle();
        // A negative answer leaves the search history untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(activity.database.getSearchHistory()));
        settingsRow(CLEAR_RECENT).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(activity.database.getVideos(10000, -1)));
        assertEquals(1, count(activity.database.getVideos(10002, -1)));
        assertEquals(1, count(activity.database.getVideos(10003, -1)));
        assertEquals(1, count(activity.database.getSearchHistory()));
        // An empty history reports nothing cleared: no second toast.
        ShadowToast.reset();
        // A second clear of the now empty list still shows and confirms the dialog, but it must
        // post no toast.
        settingsRow(CLEAR_RECENT).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowToast.getLatestToast());
    }
}
