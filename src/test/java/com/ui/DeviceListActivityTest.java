/*
 * Checks DeviceListActivity's three bottom tabs: tapping one shows its fragment, colours its label
 * black and the others grey, and swaps its icon. Back from another tab returns to Stores, and on
 * Stores the first back keeps the screen while a second finishes it.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private static final int BLACK = Color.rgb(0, 0, 0);
    private static final int GREY = Color.rgb(170, 170, 170);
    private DeviceListActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    }

    /**
     * Each tap is followed by a short idle so fragment changes posted to the main looper have run.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        AppHost.idle(10);
    }

    private void back() {
        // Back goes through onKeyDown, where the activity handles the key.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.idle(10);
    }

    /**
     * Only the selected label is black, and the chosen icon's background must come from its
     * selected picture resource.
     */
    private void assertSelected(int label, int picture, int selectedPicture) {
        for (int id : new int[] {R.id.txt_list, R.id.txt_notify, R.id.txt_more}) {
            assertEquals(id == label ? BLACK : GREY, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(selectedPicture, shadowOf(activity.findViewById(picture).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tabsSwitchAndBackReturnsToStoresThenTwoBacksExit() {
        tap(R.id.layout_notify);
        assertSame(activity.notificationFragment, activity.currFragment);
        assertTrue(activity.notificationFragment.isVisible());
        assertSelected(R.id.txt_notify, R.id.notify, R.mipmap.notificationsimageselected);
        // The Stores icon falls back to its unselected picture.
        assertEquals(R.mipmap.listimage, shadowOf(activity.findViewById(R.id.list).getBackground()).getCreatedFromResId());

        back();
        assertSame(activity.storeListFragment, activity.currFragment);
        assertSelected(R.id.txt_list, R.id.list, R.mipmap.listimageselected);

        tap(R.id.layout_about);
        assertTrue(activity.aboutFragment.isVisible());
        assertSelected(R.id.txt_more, R.id.about, R.mipmap.moreimageselected);
        back();
        assertTrue(activity.storeListFragment.isVisible());

        // Keys other than back are not consumed: onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // On the Stores tab the first back does not finish the screen; the second does.
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
