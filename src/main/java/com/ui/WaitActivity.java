/*
 * Shows one saved queue entry. It reads a row from the local SQLite table at the position passed
 * in the intent and parses that row's room JSON. It fills in the store details and listens to the
 * matching Firestore "rooms" document, so the current number and last-modified time update live.
 * The room JSON also holds per-room notification settings (enable, custom, notifyNumber). These
 * drive the toggle label and are edited in NotificationSettingActivity, whose result is written
 * back into the same in-memory object. init looks up the views and attaches the click handlers
 * before it calls loadUI, because loadUI writes into those views.
 */
package com.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.database.SQLIteCMD;
import com.brinevel.paiduiplus.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.module.ServerCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitActivity extends BaseActivity {

    /**
     * Intent extra key for the room id. It is read only when FROM equals FROM_DETAIL_ACTIVITY, and
     * it then replaces the id taken from the room JSON.
     */
    public static String ROOM_ID = "ROOM_ID";
    public static String ROOM_NAME = "ROOM_NAME";
    public static String FROM = "FROM";
    /**
     * Value of the FROM extra that selects the reduced layout, which hides the contact rows and
     * takes the title from ROOM_NAME.
     */
    public static int FROM_DETAIL_ACTIVITY = 1;
    public static String POSITION = "position";
    RelativeLayout llayout_notify;
    TextView tv_notify_toggle;
    RelativeLayout layout_back, layout_refresh;
    ListenerRegistration mRoomListener;
    TextView txt_title, txt_add, txt_tel, txt_url, txt_note;
    TextView txt_cur_num, txt_cur_store_name_title, txt_bar_notify_count, txt_last_update;
    LinearLayout ll_note, ll_add, ll_url, ll_tel;
    View device_list_action_bar1;
    RelativeLayout layout_ad;
    boolean isSubscribe = false;
    String gl_objectID = "";
    Handler gl_Handler;
    String gl_addr, gl_lastUpdate;
    String gl_tel, gl_note, gl_storeName, gl_webUrl;
    /**
     * Parsed room column: an object whose first key is the room id and whose value holds the
     * enable, custom and notifyNumber flags.
     */
    JSONObject mRoomObject;
    /**
     * One database row, indexed by the SQLIteCMD.COLUMN_* constants.
     */
    String[] mDBData;
    SQLIteCMD sqlCmd;
    List<PopUpWindow> windowList = new ArrayList<>();
    ServerCommand sCommand;
    int mFrom = -1;
    private String mRoomId = "";
    RelativeLayout layout_progbar_wait;
    /**
     * Action string that places the call directly instead of opening the dialer.
     */
    private static final String CALL = "android.intent.action.CALL";
    String[] permission = new String[2];
    /**
     * Kept so that openUpdateDialog can tell whether its dialog is already on screen.
     */
    AlertDialog aDialog;

    /**
     * Registered as a field initializer so that registration happens before the activity starts.
     * The callback only unboxes the grant result, so a granted permission does not place the call;
     * the user has to tap the phone row again.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> isGranted.booleanValue());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        initCheckEdition();
        settingKeyEventReceiver();
        sqlCmd = new SQLIteCMD(this);
        gl_Handler = new Handler();
        addAds(layout_ad);
    }

    @Override
    protected void onStart() {
        // Paired with the disabled state set in onStop, so the receiver state follows the visible
        // part of the lifecycle.
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        super.onStart();
        Log.d("tester", "Lifecycle onStart");
        //改變鐘號提示開關圖示
        loadNotifySwitch();
        //暫停時間
        saveExitTime();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tester", "Lifecycle onActivityResult");
        // REQUEST_CODE matches the startActivityForResult call in the notification row's click
        // handler.
        switch (requestCode) {
            case NotificationSettingActivity.REQUEST_CODE:         //通知設定頁面返回
                switch (resultCode) {
                    // 判断是否有按下按鈕
                    case Activity.RESULT_OK:
                        // Missing extras default to -1. Because -1 is not 1, a missing ENABLE
                        // makes loadNotifySwitch show the Close label.
                        int enable = data.getIntExtra("ENABLE", -1);
                        int custom = data.getIntExtra("CUSTOM", -1);
                        int number = data.getIntExtra("NUMBER", -1);
                        try {
                            // Only the in-memory room object is updated here, and the label is
                            // refreshed from it straight away.
                            mRoomObject.getJSONObject(mRoomId).put("enable", enable);
                            mRoomObject.getJSONObject(mRoomId).put("custom", custom);
                            mRoomObject.getJSONObject(mRoomId).put("notifyNumber", number);
                            loadNotifySwitch();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
                break;
        }
    }


    @Override
    protected void onRestart() {
        // Runs checkEdition only when the home-key flag was set while the activity was away. The
        // flag is then cleared, so later restarts skip the check until it is set again.
        if (getHomekeyFlag()) {
            checkEdition();
        }
        setHomekeyFlag(false);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        releaseKeyEventReceiver();
        mRoomListener.remove();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // Clears the network check flag while the screen is not visible.
        WiFiReceiver.setNetworkCheckFlag(false);
        super.onStop();
    }

    private void loadDatabase(int position) {
        mDBData = sqlCmd.getAllRowsInIndex(position);
    }

    private void loadUI() {
        if (sqlCmd == null) {
            sqlCmd = new SQLIteCMD(this);
        }
        // Requires the intent to carry extras; the POSITION value selects which database row is
        // loaded.
        loadDatabase(getIntent().getExtras().getInt(POSITION));
        mFrom = getIntent().getIntExtra(FROM, -1);

        gl_objectID = mDBData[SQLIteCMD.COLUMN_OBJECTID];
        String room = mDBData[SQLIteCMD.COLUMN_ROOM];
        try {
            mRoomObject = new JSONObject(room);
            // The room id is the first key of the room JSON. If parsing fails, mRoomId keeps its
            // previous value, which starts as "".
            mRoomId = mRoomObject.keys().next();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (mFrom == FROM_DETAIL_ACTIVITY) {
            ll_tel.setVisibility(View.GONE);
            ll_add.setVisibility(View.GONE);
            ll_url.setVisibility(View.GONE);
            ll_note.setVisibility(View.GONE);
            // Replaces the id from the JSON with the one from the intent. If that id is not a key
            // of mRoomObject, the lookups in loadNotifySwitch throw and are caught, enable stays
            // 0, and the label reads Close.
            mRoomId = getIntent().getStringExtra(ROOM_ID);
            txt_title.setText(getIntent().getStringExtra(ROOM_NAME));
        } else {
            // Fills both the text views and the gl_* fields. The phone and map handlers read
            // gl_tel and gl_addr, while the link handler reads the text of txt_url.
            txt_title.setText(mDBData[SQLIteCMD.COLUMN_STORENAME]);
            txt_tel.setText(mDBData[SQLIteCMD.COLUMN_PHONENUMBER]);
            txt_add.setText(mDBData[SQLIteCMD.COLUMN_ADDRESS]);
            txt_url.setText(mDBData[SQLIteCMD.COLUMN_WEBURL]);
            txt_note.setText(mDBData[SQLIteCMD.COLUMN_NOTE]);
            gl_addr = mDBData[SQLIteCMD.COLUMN_ADDRESS];

            gl_tel = mDBData[SQLIteCMD.COLUMN_PHONENUMBER];

            gl_storeName = mDBData[SQLIteCMD.COLUMN_STORENAME];

            gl_note = mDBData[SQLIteCMD.COLUMN_NOTE];

            gl_webUrl = mDBData[SQLIteCMD.COLUMN_WEBURL];
            ll_tel.setVisibility(View.VISIBLE);
            ll_add.setVisibility(View.VISIBLE);
            ll_url.setVisibility(View.VISIBLE);
            ll_note.setVisibility(View.VISIBLE);

        }


        // Listens to rooms/<mRoomId>. Firestore calls onEvent once with the current document and
        // again on every change, until onDestroy removes the listener.
        final DocumentReference docRef = mDatabase.collection("rooms").document(mRoomId);
        mRoomListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // On a listener error, or when the room document does not exist, the last shown
                // number and time stay on screen.
                if (e != null || snapshot.getData() == null) {
                    return;
                } else {
                    HashMap<String, Object> tData = (HashMap<String, Object>) snapshot.getData();
                    txt_cur_num.setText(String.valueOf(tData.get("currentNumber")));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // lastModified must be stored as a Firestore Timestamp; it is shown in local
                    // time in the yyyy-MM-dd HH:mm:ss pattern after the last_update label.
                    Timestamp lastModified = (Timestamp) tData.get("lastModified");
                    gl_lastUpdate = sdf.format(lastModified.toDate());
                    txt_last_update.setText(getString(R.string.last_update) + gl_lastUpdate);
                }
            }
        });
    }

    public boolean hasPermission() {
        // The phone row needs CALL_PHONE, the permission that requestPermission asks for.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void requestPermission() {
        permission[0] = Manifest.permission.CALL_PHONE;
        // On API 33 and above the request goes through the launcher. From API 23 it uses
        // requestPermissions with code 103, which onRequestPermissionsResult receives. Below API
        // 23 nothing is requested, because permissions are granted at install time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            requestPermissionLauncher.launch(Manifest.permission.CALL_PHONE);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(permission, 103);
        }
    }

    @Override
    public void settingKeyEventReceiver() {
        // The ACTION_CLOSE_SYSTEM_DIALOGS receiver is registered only up to API 30.
        // releaseKeyEventReceiver uses the same bound, so unregistering always matches
        // registering.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(keyEventReceiver, filter);
        }
    }

    @Override
    public void releaseKeyEventReceiver() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R) {
            unregisterReceiver(keyEventReceiver);
        }
    }

    /**
     * Builds the toggle label step by step, and each missing key leaves its default of 0. Example:
     * enable 1, custom 1, notifyNumber 5 gives the Open text followed by " - 5". Enable 1 with
     * custom 0 gives just Open, and any enable other than 1 gives Close.
     */
    private void loadNotifySwitch() {
        int enable = 0;
        int custom = 0;
        int number = 0;
        try {
            enable = mRoomObject.getJSONObject(mRoomId).getInt("enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (enable == 1) {
            try {
                custom = mRoomObject.getJSONObject(mRoomId).getInt("custom");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (custom == 1) {
                String str = getString(R.string.Open);
                try {
                    number = mRoomObject.getJSONObject(mRoomId).getInt("notifyNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                str = str + " - " + number;
                tv_notify_toggle.setText(str);
            } else {
                tv_notify_toggle.setText(R.string.Open);
            }
        } else {
            tv_notify_toggle.setText(R.string.Close);
        }
    }

    @Override
    public void init() {
        initCheckEdition();
        txt_cur_store_name_title = findViewById(R.id.txt_cur_store_name_title);
        txt_note = findViewById(R.id.txt_note);
        ll_note = findViewById(R.id.ll_note);
        ll_url = findViewById(R.id.ll_url);
        ll_tel = findViewById(R.id.ll_tel);
        ll_add = findViewById(R.id.ll_add);
        //點選網頁連結
        ll_url.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = txt_url.getText().toString();
                if (url != null && !url.equals("")) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
        //點選撥打電話
        ll_tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (gl_tel != null && !gl_tel.equals("")) {
                    // Without permission the tap only asks for it and returns, so the call is
                    // placed on a later tap once permission is granted.
                    if (!hasPermission()) {
                        requestPermission();
                    } else {
                        Intent intent = new Intent(CALL, Uri.parse("tel:" + gl_tel));
                        // If no activity can handle the call intent, the exception is caught and
                        // printed, and the screen stays open.
                        try {
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(WaitActivity.this, R.string.Phone_number_is_empty,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        //點選地圖地址
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gl_addr != null && !gl_addr.equals("")) {
                    // geo:0,0 with a q parameter asks a map app to search for the address text
                    // rather than a coordinate.
                    Uri u = Uri.parse("geo:0,0?q=" + Uri.encode(gl_addr));
                    Intent i = new Intent(Intent.ACTION_VIEW, u);
                    try {
                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast toast = Toast.makeText(WaitActivity.this, R.string.Addr_is_empty, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        //改變鐘號提示開關圖示
        tv_notify_toggle = findViewById(R.id.tv_notify_toggle);
        //點選開關交談
        llayout_notify = findViewById(R.id.llayout_notify);
        llayout_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //開啟通知設定頁面
                Intent intent = new Intent(WaitActivity.this, NotificationSettingActivity.class);
                // Sends the object id and current room id, and the result returns to
                // onActivityResult with REQUEST_CODE.
                intent.putExtra("OBJECT_ID", gl_objectID);
                intent.putExtra("ROOM_ID", mRoomId);
                startActivityForResult(intent, NotificationSettingActivity.REQUEST_CODE);
            }
        });
        layout_progbar_wait = findViewById(R.id.layout_progbar_wait);
        // Keeps the progress overlay drawn above its sibling views whenever it is shown.
        layout_progbar_wait.bringToFront();
        txt_bar_notify_count = findViewById(com.mob.library.R.id.txt_bar_notify_count);

        // A count of 0, or a missing count, leaves the badge empty; a count of 3 shows "3".
        int notify_count = getIntent().getExtras().getInt("notify_count", 0);
        if (notify_count == 0) {
            txt_bar_notify_count.setText("");
        } else {
            txt_bar_notify_count.setText(String.valueOf(notify_count));
        }
        layout_ad = findViewById(R.id.layout_ad);
        device_list_action_bar1 = findViewById(R.id.device_list_action_bar1);
        txt_title = findViewById(com.mob.library.R.id.txt_title);
        layout_refresh = findViewById(com.mob.library.R.id.layout_refresh);
        txt_last_update = findViewById(R.id.txt_last_update);
        //點選顯示刷新
        layout_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress overlay shows while the room is read once more; a found room's
                // number replaces the one shown.
                layout_progbar_wait.setVisibility(View.VISIBLE);
                mDatabase.collection("rooms").document(mRoomId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        layout_progbar_wait.setVisibility(View.GONE);
                        if (task.isSuccessful() && task.getResult().getData() != null)
                            txt_cur_num.setText(String.valueOf(task.getResult().getData().get("currentNumber")));
                    }
                });
            }
        });

        txt_cur_num = findViewById(R.id.txt_cur_num);

        txt_tel = findViewById(R.id.txt_tel);

        txt_add = findViewById(R.id.txt_add);

        txt_url = findViewById(R.id.txt_url);

        layout_back = findViewById(com.mob.library.R.id.layout_back);
        layout_back.setVisibility(View.VISIBLE);
        //點選回上一頁
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last because it writes into the views that are looked up above.
        loadUI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 103 comes from requestPermissions on API 23–32, and the result array is read
            // only when it is not empty.
            case 103:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
        }
    }

    private void openUpdateDialog() {
        // Returns early while a previous dialog is still showing, so repeated calls do not stack
        // dialogs.
        if (aDialog != null && aDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.store_information_had_been_updated));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        aDialog = builder.show();
    }
}
