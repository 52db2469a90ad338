/*
 * Hosts the main screen, where a bottom bar with three tabs swaps a store list, a notification
 * list and an about page into one content container, and a second back press within two seconds
 * closes the activity. When the launching intent or a new intent carries an "objid" extra, the
 * store is fetched from the "stores" Firestore collection. After the user confirms in a dialog,
 * the store is saved to the local SQLite database and the list is reloaded. currFragment and
 * gl_handler are shared state that onCreate and switchFragment set together. The lifecycle
 * callbacks pair receiver enabling with disabling, and key-event receiver registration with its
 * release.
 */
package com.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.database.SQLIteCMD;
import com.brinevel.paiduiplus.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.module.ServerCommand;

import java.util.HashMap;

public class DeviceListActivity extends BaseActivity {
    public static final int NOTIFICATION_RECEIVE = 1;
    SQLIteCMD sqlIteCMD;
    RelativeLayout layout_about, layout_list, layout_notify, layout_ad;
    ImageView about, list, notify;
    /**
     * Points at whichever of the three fragment fields is shown; the tab styling and the back key
     * compare it by identity, never by class.
     */
    Fragment currFragment;
    AboutFragment aboutFragment = new AboutFragment();
    /**
     * Created in onCreate rather than here, so it is null until onCreate reaches that assignment.
     */
    StoreListFragment storeListFragment;
    NotificationFragment notificationFragment = new NotificationFragment();
    WiFiReceiver wifiReceiver = new WiFiReceiver();

    TextView txt_more, txt_notify, txt_list;
    private boolean isBinded;
    Handler uiHandler;
    /**
     * Holds the store list fragment's handler while that tab is shown and null on the other tabs;
     * switchFragment keeps it in step with currFragment.
     */
    Handler gl_handler;
    ServerCommand serverCommand;
    TextView txt_notify_count;
    private SharedPreferences sp;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    /**
     * Kept as a field, so the asynchronous Firestore callback reads it when the fetch completes; a
     * later getExtra call made before then replaces the id that callback passes to the dialog.
     */
    String gl_objid;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_activity);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        settingKeyEventReceiver();
        isBinded = false;
        initCheckEdition();
        checkEdition();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        txt_notify_count = findViewById(R.id.txt_notify_count);

        uiHandler = new Handler();
        txt_more = findViewById(R.id.txt_more);
        txt_notify = findViewById(R.id.txt_notify);
        txt_list = findViewById(R.id.txt_list);

        sqlIteCMD = new SQLIteCMD(this);

        // layout_ad, like list, notify and about used below, is assigned in init, so init must
        // already have run by this point or these references are null.
        addAds(layout_ad);

        // The list tab is the starting tab; unlike later switches, this first replace is not added
        // to the back stack.
        currFragment = storeListFragment = new StoreListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_view, storeListFragment);
        gl_handler = storeListFragment.getHandler();
        transaction.commit();
        // Styles the bottom bar for the list tab: its selected icon and a black label, with the
        // other two labels gray (170, 170, 170).
        if (currFragment == storeListFragment) {
            list.setBackgroundResource(R.mipmap.listimageselected);
            txt_list.setTextColor(Color.rgb(0, 0, 0));
            txt_notify.setTextColor(Color.rgb(170, 170, 170));
            txt_more.setTextColor(Color.rgb(170, 170, 170));
            notify.setBackgroundResource(R.mipmap.notificationsimage);
            about.setBackgroundResource(R.mipmap.moreimage);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // onStart has already run for this return and read the old intent, so the new "objid" is read here.
        getExtra();
    }

    //For checking add store or not
    private void getExtra() {
        try {
            // Callers must pass extras, because with no extras the chain throws and the catch
            // below only prints the stack trace; an empty or missing id also stops here without
            // opening anything.
            gl_objid = getIntent().getExtras().getString("objid", "");
            if (gl_objid != null && !gl_objid.equals("")) {
                // Skip stores that were already added
                if (!isAddStoreBefore(gl_objid)) {
                    // onStart and onNewIntent both call getExtra, so the same id is fetched again
                    // on each start until isAddStoreBefore reports it as stored.
                    mDatabase.collection("stores").document(gl_objid)
                            .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                HashMap<String, Object> data = (HashMap<String, Object>) task.getResult().getData();
                                // getData returns null when the document does not exist, and then
                                // no dialog is shown.
                                if (data != null) {
                                    // start add store process
                                    openAddStoreDialog(data, gl_objid);

                                }
                            } else {
                                // A failed fetch only shows the error text; the id is not fetched
                                // again until getExtra runs on a later start.
                                Toast.makeText(mContext, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openAddStoreDialog(HashMap<String, Object> data, String objId) {
        // Each field is cast to String and rooms to a map; absent keys give null, which the OK
        // handler turns into empty values.
        String name_str = (String) data.get("name");
        String addr_str = (String) data.get("addr");
        String phone_str = (String) data.get("phone");
        String url_str = (String) data.get("url");
        String note_str = (String) data.get("note");
        String link_str = (String) data.get("link");
        HashMap map = (HashMap) data.get("rooms");
        AlertDialog.Builder alert_dlg;
        alert_dlg = new AlertDialog.Builder(this);
        alert_dlg.setMessage(getString(R.string.do_you_want_to_add) + " " + name_str + " " + getString(R.string.to_follow_list));
        alert_dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Checked again at confirmation time, because the store may have been saved
                // between the fetch and the tap; a non-empty saved name makes OK do nothing.
                String savedName = (String) sqlIteCMD.mSearch("object_id", objId, "name", 3);
                if (savedName == null || savedName.equals("")) {
                    String url = "";
                    String link = "";
                    String note = "";
                    String name = "";
                    String addr = "";
                    String phone = "";

                    // Null fields become empty strings, so the row is saved without nulls; for
                    // example, a document with no phone key stores phone as an empty string.
                    if (url_str != null && !url_str.equals("")) {
                        url = url_str;
                    }
                    if (link_str != null && !link_str.equals("")) {
                        link = link_str;
                    }
                    if (note_str != null && !note_str.equals("")) {
                        note = note_str;
                    }
                    if (name_str != null && !name_str.equals("")) {
                        name = name_str;
                    }
                    if (addr_str != null && !addr_str.equals("")) {
                        addr = addr_str;
                    }
                    if (phone_str != null && !phone_str.equals("")) {
                        phone = phone_str;
                    }
                    // Rooms are stored as the JSON text built by parseRoomtoJsonObject, or as an
                    // empty string when the document has no rooms map.
                    String rooms = "";
                    if (map != null) {
                        rooms = parseRoomtoJsonObject(map).toString();
                    }
                    saveStoreToDb(objId, name, addr, phone, link, url, note, rooms);
                    // The list is reloaded only when its tab is the one showing.
                    if (currFragment == storeListFragment) {
                        storeListFragment.loadDStoreList();
                    }
                }
            }
        });
        alert_dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back presses and outside touches cannot dismiss the dialog, so only OK or Cancel ends
        // it.
        alert_dlg.setCancelable(false);
        alert_dlg.show();
    }

    @Override
    protected void onRestart() {
        // Rechecks the edition only when the home-key flag was set, then clears the flag so an
        // ordinary restart skips the check.
        if (getHomekeyFlag()) {
            checkEdition();
        }
        setHomekeyFlag(false);
        super.onRestart();
        // Refreshes the notification list on every restart, whichever tab is showing.
        notificationFragment.getList();
    }

    @Override
    protected void onStart() {
        // The receiver is enabled in onStart and disabled in onStop, so the two calls always stay
        // paired over the visible lifetime.
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        super.onStart();
        NotificationManager manager
                = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Using version SDK is 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks again on every start while the permission is still not granted.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // start process for adding store if got obj id
        getExtra();

    }

    @Override
    protected void onStop() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // Clears WiFiReceiver's static network check flag together with disabling the receiver.
        WiFiReceiver.setNetworkCheckFlag(false);
        super.onStop();

        // Runs after super.onStop, each time the activity leaves the screen.
        saveExitTime();
    }

    @Override
    protected void onDestroy() {
        // Pairs with settingKeyEventReceiver in onCreate; both use the same version check, so the
        // receiver is only unregistered on versions where it was registered.
        releaseKeyEventReceiver();
        super.onDestroy();
    }


    private void switchFragment(Fragment targetFragment) {
        // currFragment and gl_handler change at once, even though commit applies the replace
        // later, so code that runs next already sees the new tab.
        currFragment = targetFragment;
        if (currFragment == storeListFragment) {
            gl_handler = storeListFragment.getHandler();
        } else {
            gl_handler = null;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_view, targetFragment);
        // Each switch is pushed to the back stack, but the back key is consumed in onKeyDown,
        // which switches to the list tab instead of popping the stack.
        transaction.addToBackStack(null);
        transaction.commit();
        // Only the chosen tab gets its selected icon and a black label; the other two get plain
        // icons and gray (170, 170, 170) labels.
        if (currFragment == storeListFragment) {
            list.setBackgroundResource(R.mipmap.listimageselected);
            notify.setBackgroundResource(R.mipmap.notificationsimage);
            about.setBackgroundResource(R.mipmap.moreimage);
            txt_list.setTextColor(Color.rgb(0, 0, 0));
            txt_notify.setTextColor(Color.rgb(170, 170, 170));
            txt_more.setTextColor(Color.rgb(170, 170, 170));
        } else if (currFragment == notificationFragment) {
            list.setBackgroundResource(R.mipmap.listimage);
            notify.setBackgroundResource(R.mipmap.notificationsimageselected);
            about.setBackgroundResource(R.mipmap.moreimage);
            txt_notify.setTextColor(Color.rgb(0, 0, 0));
            txt_list.setTextColor(Color.rgb(170, 170, 170));
            txt_more.setTextColor(Color.rgb(170, 170, 170));
        } else if (currFragment == aboutFragment) {
            list.setBackgroundResource(R.mipmap.listimage);
            notify.setBackgroundResource(R.mipmap.notificationsimage);
            about.setBackgroundResource(R.mipmap.moreimageselected);
            txt_more.setTextColor(Color.rgb(0, 0, 0));
            txt_list.setTextColor(Color.rgb(170, 170, 170));
            txt_notify.setTextColor(Color.rgb(170, 170, 170));
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started; onStart launches it.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The outcome is not acted on in either case.
                if (isGranted) {
                    // Notifications may be posted.
                } else {
                    return;
                }
            });

    /**
     * Binds the progress overlay, the tab bar views and the three tab click handlers; onCreate
     * styles the views bound here.
     */
    @Override
    public void init() {
        rl_progress = findViewById(R.id.rl_progress);
        setProgressLayout(rl_progress);
        layout_about = findViewById(R.id.layout_about);
        layout_list = findViewById(R.id.layout_list);
        layout_notify = findViewById(R.id.layout_notify);
        layout_ad = findViewById(R.id.layout_ad);
        list = findViewById(R.id.list);
        notify = findViewById(R.id.notify);
        about = findViewById(R.id.about);
        layout_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(notificationFragment);
            }
        });
        layout_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(storeListFragment);
            }
        });
        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(aboutFragment);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press going down is handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On another tab, back returns to the list tab, but the about tab first gets a chance
            // to close its web view; when closeWebView returns true the press is consumed and the
            // tab stays.
            if (currFragment != storeListFragment) {
                if (currFragment == aboutFragment && aboutFragment.closeWebView()) {
                    return true;
                }
                switchFragment(storeListFragment);
                return true;
            }
            // Two presses within 2000 ms exit: a press at t shows the toast and sets exitTime to
            // t, a press at t + 1500 gives 1500, not above 2000, so finish runs, while one at t +
            // 2500 shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {                    // System.currentTimeMillis()无论何时调用，肯定大于2000
                Toast.makeText(getApplicationContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        // Every other key, such as the volume keys, goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void settingKeyEventReceiver() {
        // Registers for ACTION_CLOSE_SYSTEM_DIALOGS only on Android 11 (API 30) and below.
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(keyEventReceiver, filter);
        }

    }

    @Override
    public void releaseKeyEventReceiver() {
        if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            unregisterReceiver(keyEventReceiver);
        }
    }
}
