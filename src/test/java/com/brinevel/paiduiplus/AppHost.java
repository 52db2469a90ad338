package com.brinevel.paiduiplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.FunctionsServer;

import com.database.SQLIteCMD;
import com.google.firebase.FirebaseApp;
import com.ui.WiFiReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part under Robolectric, for the start class and the tests: what a device gives
 * the app (an ANDROID_ID, Firebase started by its provider) and the stand-ins of stubs/ running.
 */
public final class AppHost {
    public static final String DEVICE_ID = "device-0001";
    public static FunctionsServer server;

    private AppHost() {
    }

    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // SQLIteCMD keeps its database in statics, and every test has a new database file.
        SQLIteCMD.db = null;
        SQLIteCMD.sqlHelper = null;
        SQLIteCMD.isOpen = false;
        WiFiReceiver.setNetworkCheckFlag(false);
        if (server == null) {
            server = FunctionsServer.start();
        }
        server.registrations.clear();
        server.subscriptions.clear();
        return app;
    }

    /** Runs the main looper for the given time, as the device's clock would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, as HttpsClient answers on its own thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        idle(10);
    }

    /** Saves a store locally, as the add-store dialogs do. */
    public static void saveStore(String id, String name, String address, String phone, String webUrl, String rooms) {
        new SQLIteCMD(RuntimeEnvironment.getApplication()).savaStore(id, name, address, phone, "", "", webUrl, "", rooms);
    }

    /** The next screen the activity asked for, passing over the system's permission requests. */
    public static Intent nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        Intent next = nextScreen(from);
        if (next == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
