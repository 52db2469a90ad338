/*
 * Receives push messages and token updates. A message with a notification payload becomes a local
 * notification titled with the app name that opens SplashActivity when tapped and is removed three
 * seconds later; data-only messages are dropped. A new token is registered with the server through
 * ServerCommand and HttpsClient, and only a 200 reply stores the token and clears the first-launch
 * flag in the default shared preferences.
 */
package com.server;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brinevel.paiduiplus.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvenia.Const;
import com.mob.library.R;
import com.module.HttpsClient;
import com.module.ServerCommand;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public SharedPreferences mPrefs;
    private  static final String CHANNEL_ID = "com.brinevel.paidui";
    /**
     * Static and raised per notification, so each gets its own id and none replaces another before
     * its timer removes it.
     */
    private static int notificationId = 0;
    /**
     * Bound to the looper of the thread that first initializes this class; the removal tasks below
     * run there.
     */
    private static Handler mHandler = new Handler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null)
            return;
        String body = remoteMessage.getNotification().getBody();
        showNotification(getString(R.string.app_name), body);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        registerNotification(token);

    }

    void showNotification(String title, String content){
        Log.d("Darcy", "showNotification tst "+ title + " content=" + content);


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Recreating a channel with an existing id does not fail, so this runs on every
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Channel is only available in OREO
            NotificationChannel channel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            mNotificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = null;
        // Android 12 and later demand an explicit mutability flag; older versions get a one-shot
        // intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_MUTABLE);
        else
            contentIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);

        // "default" matches the channel id created above.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "default")
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setFullScreenIntent(contentIntent, true);
        }

        notificationId++;
        final int id = notificationId;

        // The id is copied into a final local so the delayed task removes exactly this
        // notification.
        mNotificationManager.notify(id , mBuilder.build());

        // Removes the notification after 3000 ms whether or not it was seen: one posted as id 4
        // disappears three seconds later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mNotificationManager.cancel(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }
    private void registerNotification(String token){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stays true until a registration returns 200, so each failed attempt is retried with
        // firstLaunch true.
        boolean firstLaunch = mPrefs.getBoolean("PREFERENCE_FIRST_LUNCH", true);
        String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String path = Const.paiduiRegisterNotification;
        // deviceType is always "Client" and deviceOS "android"; the device model and ANDROID_ID
        // identify the device.
        JSONObject json = new ServerCommand().paiduiRegisterNotification(Build.MODEL, deviceId, "Client", "android", token, firstLaunch);
        HttpsClient.send(path, json, token, new HttpsClient.OnDataReceiveListener() {
            @Override
            public void ondataReceive(int state, String data) {
                // The callback runs on HttpsClient's worker thread, so these synchronous commits
                // write to disk there, not on the main thread.
                if(state == HttpsClient.HTTP_CODE_OK){
                    mPrefs.edit().putBoolean("PREFERENCE_FIRST_LUNCH", false).commit();
                    mPrefs.edit().putString("PREFERENCE_MESSAGE_TOKEN", token).commit();
                }
            }
        });
    }
}
