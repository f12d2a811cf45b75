package com.symefen.vidavooforyoutubevideosplaytube;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symefen.vidavooforyoutubevideosplaytube.adapters.PlaylistChooserAdapter;
import com.symefen.vidavooforyoutubevideosplaytube.data.LibraryStore;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.BaseFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.MyProfileFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SearchFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.SettingsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.StationsFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.TopChartFragment;
import com.symefen.vidavooforyoutubevideosplaytube.fragments.ad.MyAdDialogFragment;
import com.symefen.vidavooforyoutubevideosplaytube.listeners.PlaylistClickListener;
import com.symefen.vidavooforyoutubevideosplaytube.models.Playlist;
import com.symefen.vidavooforyoutubevideosplaytube.models.Station;
import com.symefen.vidavooforyoutubevideosplaytube.models.YoutubeVideo;
import com.symefen.vidavooforyoutubevideosplaytube.popup.FloatingPlayerPresenter;
import com.symefen.vidavooforyoutubevideosplaytube.radioplayer.RadioController;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.AdsManager;
import com.symefen.vidavooforyoutubevideosplaytube.youtube.YoutubeService;

import java.util.ArrayList;

/**
 * The launcher screen: a toolbar with Search and Settings, the three tab screens in a pager, and
 * a container over them for the screens pushed with openFragment.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set when back on the main screen shows the promo ad; the ad dialog clears it.
     */
    public boolean exitRequested;
    FloatingPlayerPresenter floatingPlayerPresenter;
    RadioController radioController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new LibraryStore(this);
        database.open();
        setContentView(R.layout.activity_main);
        YoutubeService.getInstance().init(this);
        AdsManager.getInstance().startAdFetch(this);
        // No screen reacts to the player closing, so no close listener is passed.
        floatingPlayerPresenter = FloatingPlayerPresenter.create(this, null);
        radioController = RadioController.create(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    openFragment(SearchFragment.newInstance(), true, true);
                } else {
                    openFragment(SettingsFragment.newInstance(), true, true);
                }
                return true;
            }
        });

        // The tabs use setUserVisibleHint to reload when shown.
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return TopChartFragment.newInstance();
                if (position == 1) return MyProfileFragment.newInstance();
                return StationsFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int[] titles = {R.string.tab_top_chart, R.string.tab_library, R.string.tab_radio};
                return getString(titles[position]);
            }
        });
    }

    public void playVideoList(ArrayList<YoutubeVideo> videos, int index) {
        floatingPlayerPresenter.start(videos, index, 0);
    }

    public void playStation(Station station) {
        radioController.startRadio(station);
    }

    public void stopPlayback() {
        radioController.stopRadio();
    }

    /**
     * Pushes the screen over the tabs. The two flags are kept from the callers; every screen is
     * pushed the same way.
     */
    public void openFragment(Fragment fragment, boolean animate, boolean addToBackStack) {
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
        // The tabs stay resumed under a pushed screen, so a change made in Settings or in a list
        // reaches them here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) ((BaseFragment) fragment).refreshOnSettingsChange();
        }
        onDataChanged();
    }

    /** The stored lists may have changed: the screens reload what they show of them. */
    public void onDataChanged() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) ((BaseFragment) fragment).onDataChanged();
        }
    }

    public void hidePopup() {
        floatingPlayerPresenter.stop();
    }

    /**
     * Plain stand-in: no ad network is part of the app, so nothing is shown.
     */
    public void showInterstitialAd() {
    }

    /**
     * Lists the account's playlists; the chosen one is saved by the fragment.
     */
    public void showPlaylistChooser(final ArrayList<Playlist> playlists, final MyProfileFragment fragment) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.add_youtube_playlist).setView(recyclerView).create();
        recyclerView.setAdapter(new PlaylistChooserAdapter(this, playlists, new PlaylistClickListener() {
            @Override
            public void onPlaylistClick(int position) {
                fragment.savePlaylist(playlists.get(position));
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * A pushed screen gets its back hook, then closes the way its back button closes it (one slide
     * out and one pop, even while that button's close runs). On the main screen a held promo ad is
     * shown once before the app closes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            Fragment top = manager.findFragmentById(R.id.container);
            if (top instanceof BaseFragment) {
                ((BaseFragment) top).onBackPressed();
                ((BaseFragment) top).closeFragment();
            } else {
                popFragment();
            }
        } else if (AdsManager.getInstance().getAdBanner() != null && !exitRequested) {
            exitRequested = true;
            MyAdDialogFragment.newInstance().show(manager, "MyAdDialogFragment");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request 16 is the overlay permission of the floating player; 0 is the Play services dialog
     * MyProfileFragment opens with this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            floatingPlayerPresenter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyProfileFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
