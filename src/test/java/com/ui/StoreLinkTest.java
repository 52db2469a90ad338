/*
 * Drives the store-link flow from a VIEW intent to a saved store. WebParseActivity reads the
 * link's uid and moves on to SplashActivity, which opens the Stores tab with the store id in the
 * "objid" extra. The tab then asks to add the store, and confirming adds a list row. A link
 * without uid shows Url_error and goes to the splash without an id, and opening a saved store's
 * link again shows the_store_already_exists. The QR path goes through the refresh button's
 * chooser: without camera permission only CAMERA is requested; with it, CaptureActivity decodes
 * preview frames and hands the decoded link to WebParseActivity.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ListView;

import com.brinevel.paiduiplus.AppHost;
import com.brinevel.paiduiplus.R;
import com.brinevel.paiduiplus.SplashActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding a store from its link: opened as a link or scanned as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    /**
     * The uid query parameter names the store, and the QR test encodes this same link.
     */
    private static final String LINK = "https://queue-app.example/store?uid=harbor-bank";

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    private Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup runs the activity's lifecycle on the VIEW intent, so the link is parsed before
        // idle returns.
        Activity webParse = Robolectric.buildActivity(WebParseActivity.class, view).setup().get();
        AppHost.idle(10);
        return webParse;
    }

    /** Follows WebParseActivity to SplashActivity and on to a new Stores tab, and confirms the add dialog. */
    private ListView confirmOnStores(Activity webParse) throws Exception {
        Activity splash = AppHost.follow(webParse).get();
        // The splash gets a longer idle than the other steps before its next screen is read.
        AppHost.idle(500);
        DeviceListActivity stores = AppHost.<DeviceListActivity>follow(splash).get();
        assertEquals("harbor-bank", stores.getIntent().getStringExtra("objid"));
        return confirm(stores);
    }

    /**
     * Follows WebParseActivity to SplashActivity, whose intent goes back to the stopped Stores tab
     * (singleTask) in the host's order, and confirms the add dialog.
     */
    private ListView returnToStores(ActivityController<DeviceListActivity> stores, Activity webParse) throws Exception {
        Activity splash = AppHost.follow(webParse).get();
        AppHost.idle(500);
        Intent toStores = AppHost.nextScreen(splash);
        assertEquals(DeviceListActivity.class.getName(), toStores.getComponent().getClassName());
        // restart, newIntent and resume run in this order on the same controller. This brings the
        // stopped tab back with the splash's intent, as the framework would.
        stores.restart().newIntent(toStores).resume();
        return confirm(stores.get());
    }

    private ListView confirm(DeviceListActivity stores) {
        AppHost.idle(10);
        // The newest dialog is the add-store confirmation, and its positive button saves the
        // store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        return stores.findViewById(R.id.store_list);
    }

    @Test
    public void aLinkWithAUidAddsTheStoreAndALinkWithoutOneSaysUrlError() throws Exception {
        ListView stores = confirmOnStores(openLink(LINK));
        assertEquals(1, stores.getAdapter().getCount());
        // The list's context is the Stores activity, so its visible texts include the new row.
        assertTrue(AppHost.visibleTexts((Activity) stores.getContext()).contains("Harbor Bank"));

        Activity webParse = openLink("https://queue-app.example/store");
        assertEquals(webParse.getString(R.string.Url_error), ShadowToast.getTextOfLatestToast());
        Intent splash = AppHost.nextScreen(webParse);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash intent must carry no objId extra when the link has no uid.
        assertFalse(splash.hasExtra("objId"));

        AppHost.follow(openLink(LINK));
        // The first step already saved harbor-bank, so the same link now gets the already-exists
        // toast.
        assertEquals(webParse.getString(R.string.the_store_already_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkOpenedWhileTheStoresTabIsInTheBackgroundAddsTheStore() throws Exception {
        ActivityController<DeviceListActivity> stores = Robolectric.buildActivity(DeviceListActivity.class).setup();
        AppHost.idle(10);
        // Pausing and stopping after setup leaves the tab in the background when the link arrives.
        stores.pause().stop();
        assertEquals(1, returnToStores(stores, openLink(LINK)).getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(stores.get()).contains("Harbor Bank"));
    }

    private ActivityController<DeviceListActivity> tapScanQr(boolean cameraAllowed) {
        if (cameraAllowed) {
            // The permission is granted before the activity is built, so the scan row's check
            // finds it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        ActivityController<DeviceListActivity> stores = Robolectric.buildActivity(DeviceListActivity.class).setup();
        AppHost.idle(10);
        // The refresh button opens a chooser dialog, and r_layout_suggestion is its scan row.
        stores.get().findViewById(com.mob.library.R.id.layout_refresh).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.r_layout_suggestion).performClick();
        AppHost.idle(10);
        return stores;
    }

    @Test
    public void withoutTheCameraPermissionScanQrAsksForItInstead() {
        DeviceListActivity stores = tapScanQr(false).get();
        // Without the permission no screen is started; the only request is for CAMERA.
        assertNull(AppHost.nextScreen(stores));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(stores).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void aScannedStoreQrCodeAddsTheStore() throws Exception {
        ActivityController<DeviceListActivity> stores = tapScanQr(true);
        // The Stores tab is stopped first, as it would be once the scanner covers it.
        stores.pause().stop();
        CaptureActivity scanner = AppHost.<CaptureActivity>follow(stores.get()).get();
        // The scanner keeps its Camera in the private mCamera field, which is read so its preview
        // callback can be driven.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 4:2:0 YUV preview frame holds width*height luminance bytes plus half that for chroma.
        // For example, 640 by 480 gives 307200 plus 153600, or 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all-white frame contains no code, so the scanner must stay open and start nothing.
        Arrays.fill(frame, (byte) 255);

        shadowOf(camera).invokePreviewCallback(frame);
        assertNull(AppHost.nextScreen(scanner));
        assertFalse(scanner.isFinishing());

        // The link is encoded at the preview size and written only into the luminance plane. Dark
        // modules become 0 and light modules become 255, which is what ZXing reads when it
        // decodes.
        BitMatrix code = new QRCodeWriter().encode(LINK, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode finishes the scanner and starts WebParseActivity with the link as
        // its data.
        assertTrue(scanner.isFinishing());
        Activity parse = AppHost.follow(scanner).get();
        assertEquals(Uri.parse(LINK), parse.getIntent().getData());
        AppHost.idle(10);
        assertEquals(1, returnToStores(stores, parse).getAdapter().getCount());
    }
}
