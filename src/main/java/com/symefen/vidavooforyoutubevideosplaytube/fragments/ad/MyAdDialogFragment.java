/*
 * Shows a full-frame promotional dialog for one app ad taken from AdsManager. onCreate fetches the
 * ad, logs a display event and saves its id in preferences. onCreateView loads the ad image with
 * Glide and sends clicks on the image and the close button to onClick. Tapping the image logs a
 * click and opens the app's store page, with a web page as fallback. Either tap then dismisses the
 * dialog and clears MainActivity's exitRequested flag.
 */
package com.symefen.vidavooforyoutubevideosplaytube.fragments.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.symefen.vidavooforyoutubevideosplaytube.MainActivity;
import com.symefen.vidavooforyoutubevideosplaytube.R;
import com.symefen.vidavooforyoutubevideosplaytube.helpers.AnalyticsHelper;
import com.symefen.vidavooforyoutubevideosplaytube.models.PromoAd;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.AdsManager;

public class MyAdDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView adImageView;
    PromoAd adModel;
    private ImageButton closeButton;

    public static MyAdDialogFragment newInstance() {
        MyAdDialogFragment fragment = new MyAdDialogFragment();

        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view return without dismissing the dialog.
        switch (v.getId()) {
            case R.id.imageView:
                String app = adModel.getAdAppLink();
                AnalyticsHelper.getInstance().sendEvent(app, "AdClick");
                try {
                    // The market scheme opens a store app. If no app handles it,
                    // ActivityNotFoundException leads to the same listing as a web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app)));
                } catch (ActivityNotFoundException anfe) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ app)));
                }


                break;
            case R.id.closeButton2:
                break;
            default:
                return;
        }
        this.dismiss();
        // The cast requires the host activity to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.exitRequested = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        // The ad must be non-null here, because its fields are read just below and again in
        // onCreateView and onClick.
        adModel = AdsManager.getInstance().getAdBanner();
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        AnalyticsHelper.getInstance().sendEvent(adModel.getAdAppLink(), "AdDisplay");
        SharedPreferences.Editor editor = prefs.edit();
        //storing the last app id
        editor.putInt("GOLDEN_LAST_APP_ID", adModel.getId());
        // commit writes synchronously and returns a success flag, which is not checked.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.my_ad_layout, container, false);
        Typeface regularTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        TextView header = rootView.findViewById(R.id.header);
        header.setTypeface(regularTypeFace);
        adImageView = rootView.findViewById(R.id.imageView);
        closeButton = rootView.findViewById(R.id.closeButton2);

        // DiskCacheStrategy.ALL caches both the downloaded image and its resized form, so the ad
        // loads from disk when it is shown again.
        Glide.with(this)
                .load(adModel.getAdImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(adImageView);
        adImageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        return rootView;
    }


}
