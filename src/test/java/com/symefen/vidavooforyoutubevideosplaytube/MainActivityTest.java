package com.symefen.vidavooforyoutubevideosplaytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symefen.vidavooforyoutubevideosplaytube.fragments.SettingsFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithThreeTabsAndOpensAndClosesSettings() {
        startMain();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.action_settings).performClick());
        idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(top instanceof SettingsFragment);
        top.getView().findViewById(R.id.backButton).performClick();
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
