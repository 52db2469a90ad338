package com.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.brinevel.paiduiplus.R;

/**
 * Manifest receiver for connectivity changes, enabled only while a screen is visible
 * (BaseActivity.setReceiverState). A change that leaves no connection shows the offline toast once,
 * until a screen's onStop clears the flag through setNetworkCheckFlag(false).
 */
public class WiFiReceiver extends BroadcastReceiver {
    private static boolean mNetworkCheckFlag = false;

    public static void setNetworkCheckFlag(boolean flag) {
        mNetworkCheckFlag = flag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return;
        }
        if (!mNetworkCheckFlag) {
            mNetworkCheckFlag = true;
            Toast.makeText(context, R.string.Internet_connection_appears_to_be_offline, Toast.LENGTH_SHORT).show();
        }
    }
}
