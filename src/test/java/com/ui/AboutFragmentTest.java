/*
 * Checks the About tab of DeviceListActivity: the version label, the guide row, the licence and
 * rating links, and the contact dialog's two mail subjects. setUp opens the tab by its bottom-bar
 * button before each test.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    private DeviceListActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.findViewById(R.id.layout_about).performClick();
        // Idling lets the click's fragment change take effect before the tab's views are looked
        // up.
        AppHost.idle(10);
    }

    /** The next intent the screen started with the given action, passing over the others. */
    private Intent started(String action) {
        // Started intents come back oldest first; any with another action are passed over.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (!action.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void showsTheVersionAndOpensTheGuideLicencesAndRating() {
        assertEquals("2.4", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());

        activity.findViewById(R.id.r_user_instruct).performClick();
        // nextScreen skips intents without a component, so the guide screen is found even after
        // permission requests.
        assertEquals(IntroduceSelectActivity.class.getName(), AppHost.nextScreen(activity).getComponent().getClassName());
        activity.findViewById(R.id.r_layout_licenses).performClick();
        // Licences and rating open as ACTION_VIEW intents with the link as data.
        assertEquals(Uri.parse("https://www.queue-app.example/android/license.html"), started(Intent.ACTION_VIEW).getData());
        activity.findViewById(R.id.r_layout_rate_us).performClick();
        assertEquals(Uri.parse("market://details?id=com.brinevel.paiduiplus"), started(Intent.ACTION_VIEW).getData());
    }

    @Test
    public void contactUsOffersTheTwoMailSubjectsWithTheDeviceDetails() {
        activity.findViewById(R.id.r_layout_contact_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.r_layout_problem).performClick();
        // The mail goes out wrapped in a chooser; the mail intent itself is the chooser's
        // EXTRA_INTENT.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.report_problem), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries device details, including the app version 2.4 shown on the tab.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version :2.4"));

        // getLatestDialog returns the contact dialog again, so the second subject is picked from
        // it too.
        ShadowDialog.getLatestDialog().findViewById(R.id.r_layout_suggestion).performClick();
        mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.suggestions), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
