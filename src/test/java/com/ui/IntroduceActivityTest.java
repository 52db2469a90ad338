/*
 * Checks the guides opened from IntroduceSelectActivity: each row starts IntroduceActivity with
 * its own pages, one radio dot per page, and a title and hint for the current page. Guides with
 * six, one and zero pages are tried.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {
    private IntroduceSelectActivity help;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        help = Robolectric.buildActivity(IntroduceSelectActivity.class).setup().get();
    }

    /**
     * Tapping a row asks for IntroduceActivity; follow builds and sets it up with that intent,
     * which selects the guide.
     */
    private IntroduceActivity open(int row) throws Exception {
        help.findViewById(row).performClick();
        return AppHost.<IntroduceActivity>follow(help).get();
    }

    private static String text(IntroduceActivity guide, int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    @Test
    public void theAddStoreGuideShowsItsSixPagesWithDotsAndHints() throws Exception {
        IntroduceActivity guide = open(R.id.r_layout_add_store);
        ViewPager pages = guide.findViewById(R.id.viewpager);
        RadioGroup dots = guide.findViewById(R.id.radiogroup);
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        // Page 0 shows the start hint.
        assertEquals(guide.getString(R.string.start_by_tap), text(guide, R.id.tv_hint));

        // Moving to page 4 checks the fifth dot and switches the title and hint to the QR scan
        // ones.
        pages.setCurrentItem(4);
        assertTrue(((RadioButton) dots.getChildAt(4)).isChecked());
        assertEquals(guide.getString(R.string.Scan_QR_Code), text(guide, R.id.tv_hint_title));
        assertEquals(guide.getString(R.string.Align_QR_Code_within_frame_to_scan), text(guide, R.id.tv_hint));

        // The close button finishes the guide.
        guide.findViewById(R.id.iv_close).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aOnePageGuideShowsItsHint() throws Exception {
        IntroduceActivity guide = open(R.id.r_layout_managing_subscription);
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(guide.getString(R.string.Managing_Subscriptions), text(guide, R.id.tv_hint_title));
        assertEquals(guide.getString(R.string.Once_you_subscribe_to_a_notification_iT_ll_appear_in_Notifications),
                text(guide, R.id.tv_hint));
    }

    @Test
    public void aGuideWithoutPagesOpensEmpty() throws Exception {
        IntroduceActivity guide = open(R.id.r_layout_search_store_name);
        // This guide has no pages, so the adapter and the dot group are both empty.
        assertEquals(0, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(0, ((RadioGroup) guide.findViewById(R.id.radiogroup)).getChildCount());
    }
}
