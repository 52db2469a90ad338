/*
 * Checks the in-app web screen when it is opened with the store-web title constant and a URL. It
 * must show the url string as its title, load that URL into its WebView and show the back button.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceActivityTest {
    @Test
    public void showsTheStoreWebTitleAndLoadsTheUrl() throws Exception {
        AppHost.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenSourceActivity.class)
                .putExtra(OpenSourceActivity.WEB_TITLE, OpenSourceActivity.TITLE_STORE_WEB)
                .putExtra(OpenSourceActivity.WEB_URL, "https://harbor-bank.example");
        // setup runs create, start and resume, so the title and load are done before the checks.
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class, intent).setup().get();

        TextView title = activity.findViewById(com.mob.library.R.id.txt_title);
        assertEquals(activity.getString(R.string.url), title.getText().toString());
        // Robolectric's shadow WebView records the last URL passed to it instead of fetching it.
        assertEquals("https://harbor-bank.example", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(com.mob.library.R.id.layout_back).getVisibility());
    }
}
