/*
 * Runs the settings screen: buildSettingsItems fills one list of Setting rows that a
 * SettingsAdapter draws in a RecyclerView. onItemClick dispatches on the clicked row's type to a
 * feedback email, the country picker, an external page, web content fragments or confirm dialogs
 * that clear stored data. The country picker is given this fragment as its target.
 * onCountrySelected stores the choice, sets a change flag, and rebuilds the same list so the
 * adapter shows the new country.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.adapters.SettingsAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.dialogs.CountryChoseDialogFragment;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.PrefsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AnalyticsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.Setting;
import com.symefen.vidavooforyoutubevideosplaytube.models.Setting.SettingType;
import com.symefen.vidavooforyoutubevideosplaytube.widget.DialogHelper;

import java.util.ArrayList;

@SuppressWarnings({"ConstantConditions", "PointlessBooleanExpression"})
public class SettingsFragment extends ToolbarFragment 
        implements View.OnClickListener {

    RecyclerView settingsList;
    SettingsAdapter settingsAdapter;
    // The same list object is given to the adapter, and rebuilding clears and refills it in place,
    // so positions in onItemClick stay aligned with the rows shown.
    ArrayList<Setting> settingsItems = new ArrayList<>();
    AppCompatTextView titleView;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    // The subject carries "v" plus the version name, e.g. version name 2.1 gives "v2.1"; if the
    // package lookup fails the version part is empty. A mailto ACTION_SENDTO limits the chooser to
    // apps that handle that scheme.
    private void sendFeedback() {
        String version = "";

        try {
            version = "v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "PlayOver Feedback " + version);
        startActivity(Intent.createChooser(intent, getString(R.string.feedkack_settings)));
    }


    // Clearing first lets onCountrySelected call this again without duplicating rows; the order of
    // additions is the row order on screen.
    private void buildSettingsItems() {
        settingsItems.clear();
        settingsItems.add(new Setting(this.activity, null, getString(R.string.video_settings), null, null, SettingType.SETTINGS_HEADER));
        settingsItems.add(new Setting(this.activity, "music_only_pref_key",
                getString(R.string.music_only_settings), getString(R.string.hint_music_only_settings),
                null, SettingType.SETTINGS_MUSIC_ONLY));
        settingsItems.add(new Setting(this.activity, "loop_pref_key",
                getString(R.string.loop_setting), getString(R.string.hint_loop_setting),
                null, SettingType.SETTINGS_LOOP));
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.clear_recently_watched_cache_settings), null,
                null, SettingType.SETTINGS_CLEAR_RECENTLY_WATCHED));
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.clear_search_history_settings), null,
                null, SettingType.SETTINGS_SEARCH_HISTROY));
        // The stored country is passed as the row's value so the country row can show the current
        // choice.
        String selectedCountry = PrefsHelper.getString(this.activity, "country_pref_key");
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.country_settings), getString(R.string.hint_country_settings),
                selectedCountry, SettingType.SETTINGS_COUNTRY));
        settingsItems.add(new Setting(this.activity, null, getString(R.string.application_settings), null, null, SettingType.SETTINGS_HEADER));

        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.support_settings), getString(R.string.hint_support_settings),
                null, SettingType.SETTINGS_HELP));
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.feedkack_settings), getString(R.string.hint_feedkack_settings),
                null, SettingType.SETTINGS_FEEDBACK));
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.facebook_settings), getString(R.string.hint_facebook_settings), null, SettingType.SETTINGS_FACEBOOK));
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.credit_settings), null, null, SettingType.SETTINGS_CREDIT));
        settingsItems.add(new Setting(this.activity, null,
                getString(R.string.privacy_policy), null, null, SettingType.SETTINGS_PRIVACY));
        String version = "";
        try {
            version = this.activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String copyright = String.format(getString(R.string.copyright_settings), version);
        settingsItems.add(new Setting(this.activity, null, copyright, null, null, SettingType.SETTINGS_COPYRIGHT));
    }

    // Chooses the app link when the package lookup succeeds and the web address when it throws;
    // any exception, not only a missing package, leads to the web address.
    private void openFacebook() {
        Intent intent = null;

        try {
            // Throws when the Facebook app is not installed
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/sampleapp"));
        }

        startActivity(Intent.createChooser(intent, getString(R.string.facebook_settings)));
    }

    // Clears list 10000, the list SearchFragment adds played videos to; the toast appears only
    // when clearPlaylist reports success, and cancelling does nothing.
    private void confirmClearRecentlyWatched() {
        DialogHelper.showConfirmDialog(activity, getString(R.string.remove_all_recent_video_text_dialog),
                getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (activity.database.clearPlaylist(10000L)) {
                            Toast.makeText(activity, getString(R.string.remove_all_recent_cleared), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel(String reason) {

                    }
                });
    }

    // Confirms first; the success toast is shown only when clearSearchHistory returns true.
    private void confirmClearSearchHistory() {
        DialogHelper.showConfirmDialog(activity, getString(R.string.remove_search_history_text_dialog),
                getString(R.string.yes_text), getString(R.string.no_text), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (activity.database.clearSearchHistory()) {
                            Toast.makeText(activity, getString(R.string.remove_search_history_cleared), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel(String reason) {

                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        Setting item = this.settingsItems.get(position);
        switch (item.getType()) {
            case SETTINGS_FEEDBACK:
                sendFeedback();
                break;
            case SETTINGS_COUNTRY:
                showCountryDialog();
                break;
            case SETTINGS_FACEBOOK:
                openFacebook();
                break;
            case SETTINGS_HELP:
                activity.openFragment(WebFragment.newInstance(item.getType()), true, true);
                break;
            case SETTINGS_CLEAR_RECENTLY_WATCHED:
                confirmClearRecentlyWatched();
                break;
            case SETTINGS_SEARCH_HISTROY:
                confirmClearSearchHistory();
                break;
            case SETTINGS_CREDIT:
                activity.openFragment(WebFragment.newInstance(item.getType()), true, true);
                break;
            case SETTINGS_PRIVACY:
                activity.openFragment(WebFragment.newInstance(item.getType()), true, true);
                break;
        }
    }

    // Saves the country, raises the settings-changed flag, and rebuilds the rows so the country
    // row shows the new value.
    public void onCountrySelected(String country) {
        PrefsHelper.putString(this.activity, "country_pref_key", country);
        PrefsHelper.putBoolean(activity, "settings_did_change_pref_key", true);
        buildSettingsItems();
        this.settingsAdapter.setMenuItems(settingsItems);
        settingsAdapter.notifyDataSetChanged();
    }

    // The current choice is passed to the picker, and the target fragment links the picker back to
    // this fragment.
    public void showCountryDialog() {
        String selectedCountry = PrefsHelper.getString(this.activity, "country_pref_key");
        CountryChoseDialogFragment picker = CountryChoseDialogFragment.newInstance(selectedCountry);
        picker.setTargetFragment(this, 0);
        picker.show(this.activity.getSupportFragmentManager().beginTransaction(), "CountryChoseDialogFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                closeFragment();
                break;
        }
    }

    // The rows are built before the adapter is created, so the first bind already has every item;
    // the toolbar and title use the same font asset.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        titleView = rootView.findViewById(R.id.titleTextView);
        settingsList = rootView.findViewById(R.id.recyclerView);
        toolbar = rootView.findViewById(R.id.toolbar);
        AppUtils.applyToolbarFont(this.toolbar, this.activity, "fonts/Rubik-Light.ttf");
        Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Rubik-Light.ttf");
        this.titleView.setTypeface(typeface);
        titleView.setText(R.string.settings_text);
        settingsList.setItemAnimator(new DefaultItemAnimator());
        settingsList.setLayoutManager(new LinearLayoutManager(this.activity));
        buildSettingsItems();
        settingsAdapter = new SettingsAdapter(activity, settingsItems, this);
        settingsList.setAdapter(settingsAdapter);
        backButton.setOnClickListener(this);
        setAnimatedView(this.settingsList);
        AnalyticsHelper.getInstance().sendScreen("Settings");
        return rootView;
    }
}
