/*
 * Tests the store detail screen for the store saved at position 0. It shows the store name, then
 * the phone, address, web and note rows, then the rooms ordered by room id rather than by their
 * order in the saved JSON. Each row acts differently: an empty phone shows Phone_number_is_empty,
 * the address opens a geo: URI, the web row opens a VIEW intent, and a room row opens the queue
 * screen for that room.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {
    @Test
    public void showsTheStoreAndItsRoomsSortedByIdAndEachRowActs() throws Exception {
        AppHost.prepare();
        // Rooms are saved as b, a, c, and the expected display is Deposits, Loans, Exchange, which
        // is sorted by id.
        AppHost.saveStore("harbor-bank", "Harbor Bank", "3 Quay Street", "", "harbor-bank.example",
                "{\"harbor-b\":{\"name\":\"Loans\"},\"harbor-a\":{\"name\":\"Deposits\"},\"harbor-c\":{\"name\":\"Exchange\"}}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("position", 0);
        StoreDetailActivity activity = Robolectric.buildActivity(StoreDetailActivity.class, open).setup().get();

        // The sublist skips the first visible text on the screen.
        assertEquals(Arrays.asList("Harbor Bank", "Phone", "Address", "3 Quay Street", "Web", "harbor-bank.example",
                "Note", "Deposits", "Loans", "Exchange"), AppHost.visibleTexts(activity).subList(1, 11));

        activity.findViewById(R.id.r_layout_phone).performClick();
        assertEquals(activity.getString(R.string.Phone_number_is_empty), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.r_layout_addr).performClick();
        // The address becomes the geo: query text, with each space encoded as %20.
        assertEquals(Uri.parse("geo:0,0?q=3%20Quay%20Street"), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.r_layout_web).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://harbor-bank.example"), web.getData());

        RelativeLayout content = activity.findViewById(R.id.rl_content);
        // The assertions below show that the second-to-last child of rl_content is the harbor-b
        // row.
        content.getChildAt(content.getChildCount() - 2).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaitActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("harbor-b", room.getStringExtra(WaitActivity.ROOM_ID));
        assertEquals("Loans", room.getStringExtra(WaitActivity.ROOM_NAME));
        // -1 as the default makes a missing FROM extra fail this check.
        assertEquals(WaitActivity.FROM_DETAIL_ACTIVITY, room.getIntExtra(WaitActivity.FROM, -1));
    }
}
