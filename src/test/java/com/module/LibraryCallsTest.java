/*
 * Tests helpers against Robolectric's shadows: BluetoothUtil's BLE scan start and stop,
 * Permission's request and reply handling, ScreenAdapterUtility's scaling, HttpsClient's failure
 * reporting and BaseActivity's room-to-JSON conversion. Each test gets a freshly prepared
 * Application from AppHost.
 */
package com.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.brinevel.paiduiplus.AppHost;
import com.ui.BaseActivity;
import com.ui.ScreenAdapterUtility;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
    }

    @Test
    public void aBleScanStartsOnceAndStops() {
        // An empty ScanCallback is enough, since the checks count callbacks registered on the
        // shadow LE scanner rather than scan results.
        BluetoothUtil bluetooth = new BluetoothUtil(app, new ScanCallback() { });
        bluetooth.scanBLEDevice(0);
        // A second request while scanning registers no second callback: the count below stays at
        // 1.
        bluetooth.scanBLEDevice(0);
        assertTrue(bluetooth.mBTAdapter.isEnabled());
        assertEquals(1, shadowOf(bluetooth.mBTAdapter.getBluetoothLeScanner()).getScanCallbacks().size());
        bluetooth.stopScanBleDevice();
        assertEquals(0, shadowOf(bluetooth.mBTAdapter.getBluetoothLeScanner()).getScanCallbacks().size());
        // After a stop, a scan can start again.
        bluetooth.scanBLEDevice(0);
        assertEquals(1, shadowOf(bluetooth.mBTAdapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    /** A radio that enable() only starts turning on, as on a device. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowRadioTurningOn extends ShadowBluetoothAdapter {
        /**
         * Moves only to STATE_TURNING_ON and never reaches STATE_ON, so a scan asked for right
         * after enabling meets a radio that is not yet on.
         */
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowRadioTurningOn.class)
    public void aScanAskedForWhileTheRadioTurnsOnStartsNothingAndCanBeAskedAgain() {
        BluetoothUtil bluetooth = new BluetoothUtil(app, new ScanCallback() { });
        // With BLE scanning not always available and the radio off, the scan has to turn the radio
        // on first.
        shadowOf(bluetooth.mBTAdapter).setBleScanAlwaysAvailable(false);
        shadowOf(bluetooth.mBTAdapter).setState(BluetoothAdapter.STATE_OFF);
        // This request meets a radio that is only turning on; together with the stop it must not
        // keep the later scan from registering.
        bluetooth.scanBLEDevice(0);
        bluetooth.stopScanBleDevice();
        shadowOf(bluetooth.mBTAdapter).setState(BluetoothAdapter.STATE_ON);
        bluetooth.scanBLEDevice(0);
        // Exactly one callback shows the earlier request neither left a scan behind nor blocked
        // this one.
        assertEquals(1, shadowOf(bluetooth.mBTAdapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void permissionAsksOnlyForWhatIsMissingAndHandlesOnlyItsOwnReply() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only CAMERA is granted, so CALL_PHONE is the one missing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE};
        Permission permission = new Permission(activity, both);
        assertFalse(permission.arePermissionsEnabled());
        // The request lists only CALL_PHONE, since CAMERA is already granted.
        permission.requestMultiplePermissions();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With a rationale available for CALL_PHONE, a denied reply to Permission's own request
        // shows a dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // Request code 7 is not Permission's, so the reply is ignored and no dialog appears.
        permission.handlePermissionResult(7, both, denied, "Needed to call the store");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Code 101 is Permission's request, and the denied CALL_PHONE brings up the dialog.
        permission.handlePermissionResult(101, both, denied, "Needed to call the store");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // arePermissionsEnabled reads the current grants, so it turns true once both are granted.
        assertTrue(permission.arePermissionsEnabled());
    }

    @Test
    public void screenSizesScaleFromTheReferenceScreenToTheDisplay() {
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        ScreenAdapterUtility screen = new ScreenAdapterUtility(app);
        // Sizes scale from a 1080 x 1776 reference: 540 is half the reference width, so it becomes
        // half of widthPixels, and 888 half of heightPixels; the expected values multiply before
        // dividing, as integer pixels.
        assertEquals(display.widthPixels * 540 / 1080, screen.getWidthAfterAdapt(540));
        assertEquals(display.heightPixels * 888 / 1776, screen.getHeightAfterAdapt(888));
    }

    @Test
    public void httpsClientSendsNothingWithoutAPathOrBodyAndReportsAFailedConnectionAsCode0() throws Exception {
        // The latch and the one-element array carry the listener's answer back from HttpsClient's
        // own thread.
        CountDownLatch answered = new CountDownLatch(1);
        int[] code = {-1};
        HttpsClient.OnDataReceiveListener listener = (state, data) -> {
            code[0] = state;
            answered.countDown();
        };
        // An empty URL is not sent.
        HttpsClient.send("", new JSONObject(), null, listener);
        // A null body is not sent either.
        HttpsClient.send("https://localhost:18443/paiduiRegisterNotification", null, null, listener);
        // Neither call answers within 300 ms, so neither reached the listener.
        assertFalse(answered.await(300, TimeUnit.MILLISECONDS));

        // The connection to port 1 on localhost fails, and the listener hears state 0.
        HttpsClient.send("https://localhost:1/paiduiRegisterNotification", new JSONObject(), null, listener);
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(0, code[0]);
    }

    @Test
    public void roomsBecomeNestedJsonWithTrimmedKeys() throws Exception {
        HashMap<String, Object> room = new HashMap<>();
        room.put("name", "Reception");
        HashMap<String, Object> rooms = new HashMap<>();
        // The outer key has spaces around it; the JSON key comes out trimmed, with the inner map
        // as a nested object.
        rooms.put(" sunrise-reception ", room);
        JSONObject json = BaseActivity.parseRoomtoJsonObject(rooms);
        assertEquals("Reception", json.getJSONObject("sunrise-reception").getString("name"));
    }
}
