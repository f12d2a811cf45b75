/*
 * Displays one bundled HTML page, either help, the privacy policy or credits, in a WebView under a
 * toolbar with a back button. newInstance stores the page type's ordinal in the arguments, and
 * onCreateView maps it back through values() to choose the title and the asset path. The help and
 * credit pages come from a folder named by the lang string resource, and the privacy page always
 * comes from the en folder.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AppUtils;
import com.symefen.vidavooforyoutubevideosplaytube.models.Setting;

public class WebFragment extends ToolbarFragment implements View.OnClickListener {
    WebView webView;
    AppCompatTextView titleTextView;
    Setting.SettingType pageType;

    public WebFragment() {
        // Required empty public constructor
    }

    public static WebFragment newInstance(Setting.SettingType pageType) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        // Only the ordinal is stored, so reordering SettingType's constants would change which
        // page saved arguments open.
        args.putInt("bundle_key_data_type", pageType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the back button closes the fragment; other clicks do nothing.
        if (v.getId() == R.id.backButton)
            closeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_fragment, container, false);
        ImageButton backButton = rootView.findViewById(R.id.backButton);
        titleTextView = rootView.findViewById(R.id.titleTextView);
        toolbar = rootView.findViewById(R.id.toolbar);
        this.slideOutEnabled = false;
        // When the view is recreated, the previous WebView is destroyed before the new one
        // replaces it.
        if (webView != null) webView.destroy();
        webView = rootView.findViewById(R.id.webView1);
        AppUtils.applyToolbarFont(toolbar, activity, "fonts/Rubik-Light.ttf");
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
        titleTextView.setTypeface(face);

        backButton.setOnClickListener(this);
        String language = getString(R.string.lang);
        if (getArguments() != null) {
            int index = getArguments().getInt("bundle_key_data_type");
            pageType = Setting.SettingType.values()[index];
            // Any other setting type leaves the title unchanged and the WebView blank.
            switch (pageType) {
                case SETTINGS_HELP:
                    titleTextView.setText(R.string.support_settings);
                    webView.loadUrl("file:///android_asset/" + language + "/support.html");
                    break;
                case SETTINGS_PRIVACY:
                    titleTextView.setText(R.string.privacy_policy);
                    webView.loadUrl("file:///android_asset/en/policy.html");
                    break;
                case SETTINGS_CREDIT:
                    titleTextView.setText(R.string.credit_settings);
                    webView.loadUrl("file:///android_asset/" + language + "/credit.html");
                    break;
            }
        }
        // The WebView, not the whole root view, is the one animated.
        setAnimatedView(webView);
        return rootView;
    }

}
