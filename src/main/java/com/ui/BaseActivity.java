/*
 * Serves as a base for the app's screens. onCreate sets up a local database helper, a Firestore
 * instance and the default preferences for subclasses to use. Helpers cover a wait dialog, a
 * progress overlay that blocks touches, a banner ad, saving stores, the exit time and an upgrade
 * prompt. Home-key detection rests on keyEventReceiver, which raises mIsHomeKeyPress;
 * getHomekeyFlag and setHomekeyFlag read and reset it, and the abstract settingKeyEventReceiver
 * and releaseKeyEventReceiver hooks are named for setting up and releasing that receiver. A static
 * helper converts nested maps into JSON.
 */
package com.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.database.SQLIteCMD;
import com.brinevel.paiduiplus.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends com.mob.library.ui.BaseActivity {
    /**
     * Set once in onCreate; it is separate from sharedPreferences, which is filled lazily by
     * getSharedPreferences and saveExitTime.
     */
    public SharedPreferences mPrefs;
    public static String TAG = "BASE_ACTIVITY";
    /**
     * These are the extra key and values carried by a close-system-dialogs broadcast; the receiver
     * compares only the home value.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_POWER_KEY = "lock";
    /**
     * setContentView shows the first entry, so the list must hold at least one window before it is
     * called.
     */
    List<PopUpWindow> windowList = new ArrayList<>();
    public ProgressDialog pDialog;
    PackageInfo pinfo;

    String mVersionName;
    int mVersionNumber;

    public FirebaseFirestore mDatabase;

    public SharedPreferences sharedPreferences;

    static final String AD_ID="YOUR_ADMOB_APP_ID";
    static final String AD_ID2="YOUR_ADMOB_BANNER_UNIT_ID";

    /**
     * Raised only by keyEventReceiver and cleared only through setHomekeyFlag, so it stays true
     * until a subclass resets it.
     */
    private boolean mIsHomeKeyPress = false;

    SQLIteCMD sqlIteCMD;

    RelativeLayout rl_progress;
    RelativeLayout pb_layout;

    @Override
    public void setHomekeyFlag(boolean keyFlag) {
        mIsHomeKeyPress = keyFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isAddStoreBefore depends on this helper, so it must not be called before onCreate.
        sqlIteCMD = new SQLIteCMD(this);

        mDatabase = FirebaseFirestore.getInstance();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void openWaitDialog(String msg) {
        try {
            // The final true makes the dialog indeterminate; if showing throws, the exception is
            // logged and pDialog keeps its previous value.
            pDialog = ProgressDialog.show(this, null, msg, true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeWaitDialog() {
        try {
            // The isShowing check skips dialogs that were never shown or are already dismissed.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isAddStoreBefore(String storeId) {
        // Any result that is neither null nor empty counts as the store having been saved before.
        String str_add_before = (String) sqlIteCMD.mSearch("object_id", storeId, "object_id", 3);
        if (str_add_before != null && !str_add_before.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public abstract void releaseKeyEventReceiver();



    public abstract void settingKeyEventReceiver();

    public boolean getHomekeyFlag() {
        return mIsHomeKeyPress;
    }

    /**
     * Turns a map of key to inner HashMap into a JSONObject of JSONObjects with trimmed outer
     * keys, e.g. {" r1 ": {"size": 4}} becomes {"r1": {"size": 4}}. Each value must be a HashMap
     * with String keys, or the casts throw ClassCastException. A put that throws JSONException,
     * such as one with a NaN value, is logged and skipped. If two keys trim to the same text, the
     * later one overwrites the earlier, and HashMap gives no order for which comes later.
     */
    public static JSONObject parseRoomtoJsonObject(HashMap<String, Object> rooms) {
        JSONObject roomsJson = new JSONObject();
        for (Map.Entry<String, Object> rl : rooms.entrySet()) {

            String key = rl.getKey();

            HashMap<String, Object> roomInfo = (HashMap<String, Object>) rl.getValue();
            Iterator it3 = roomInfo.entrySet().iterator();
            JSONObject room_info = new JSONObject();
            while (it3.hasNext()) {
                Map.Entry pair = (Map.Entry) it3.next();
                try {
                    room_info.put((String) pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                roomsJson.put(key.trim(), room_info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomsJson;
    }


    /**
     * openProgress and closeProgress do nothing until a layout is set here.
     */
    public void setProgressLayout(RelativeLayout progressLayout) {
        rl_progress = progressLayout;
        rl_progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches so views under the progress overlay stay inactive
                return true;
            }
        });
    }

    public void closeProgress(){
        if (rl_progress != null) {
            // Posting to the UI thread lets background callers toggle the overlay, since view
            // changes must run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_progress.setVisibility(View.GONE);
                }
            });

        }
    }

    public void openProgress(){
        if (rl_progress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_progress.setVisibility(View.VISIBLE);
                }
            });

        }
    }


    @Override
    public void initCheckEdition() {
        try {
            // On any failure the version fields keep their defaults, 0 and null.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionNumber = pinfo.versionCode;
            mVersionName = pinfo.versionName;
        } catch (Exception ignored) {

        }
    }

    @Override
    public void checkEdition() {
        isConnected(this);

    }

    @Override
    public boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which yields false; a
        // network that is still connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * @param state
     * PackageManager.COMPONENT_ENABLED_STATE_ENABLED = 1
     * PackageManager.COMPONENT_ENABLED_STATE_DISABLED = 2
     */
    public void setReceiverState(int state) {
        // Toggles the WiFiReceiver component's enabled state; DONT_KILL_APP keeps the app's
        // process alive when that state changes.
        ComponentName receiver = new ComponentName(this, WiFiReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                state,
                PackageManager.DONT_KILL_APP);
    }

    public void addAds(RelativeLayout layout_ads) {
        // The completion callback is empty and the ad request below does not wait for it.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = new AdView(this);
        // The banner wraps its content and centres horizontally; each call adds another AdView to
        // layout_ads.
        RelativeLayout.LayoutParams layoutParamsAds= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsAds.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AD_ID2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setLayoutParams(layoutParamsAds);

        layout_ads.addView(mAdView);


    }

    public SharedPreferences getSharedPreferences() {
        // This re-reads the default preferences on each call and caches them in the field that
        // saveExitTime reuses.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences;
    }

    public boolean saveExitTime() {
        try {
            if (sharedPreferences == null)
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // commit writes synchronously, but its boolean result is ignored, so true here means
            // only that nothing threw; the value stored is milliseconds since the epoch.
            sharedPreferences
                    .edit()
                    .putLong(
                            "preference_exit_time",
                            System.currentTimeMillis()).commit();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public void saveStoreToDb(String object_id,
                              String store_name,
                              String formatted_address,
                              String address_city,
                              String lat,
                              String place_id,
                              String phone,
                              String lng) {
        SQLIteCMD sqlCmd = new SQLIteCMD(this);
        // Arguments follow savaStore's order, not this method's: phone comes before an empty sixth
        // argument and place_id, with lat and lng last.
        sqlCmd.savaStore(object_id,
                store_name,
                formatted_address,
                address_city,
                phone,
                "",
                place_id,
                lat,
                lng);
    }


    public void setContentView() {

        View content = this.findViewById(android.R.id.content);
        // This shows the first popup over the content root, centred vertically with no offset.
        windowList.get(0).showAtLocation(content, Gravity.CENTER_VERTICAL, 0, 0);

    }

    public void openRenewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.New_Version_found);
        builder.setPositiveButton(R.string.Renew, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store-app link is tried first, with a web listing as fallback when no app
                // handles it.
                final String appName = getPackageName();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                    startActivity(i);
                }
            }
        });
        builder.setNegativeButton(R.string.Remind_Me_Later,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Being cancelable lets back or an outside tap close the prompt, just as "remind me later"
        // does.
        final AlertDialog alert = builder.show();
        alert.setCancelable(true);
    }

    public BroadcastReceiver keyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // A home press arrives as a close-system-dialogs broadcast whose reason extra is
            // "homekey"; other reasons and a missing extra leave the flag unchanged.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent
                        .getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        mIsHomeKeyPress = true;
                    }
                }

            }
        }
    };

}
