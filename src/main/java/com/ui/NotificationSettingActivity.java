/*
 * Edits the notification subscription for one room of a stored record. The launching intent gives
 * an object id and a room id, and that room's JSON is read from the local SQLite store. Its
 * enable, custom and notifyNumber fields drive a toggle, two choice rows and four digit pickers.
 * The Done row sends the chosen settings to the server, and only a 200 reply writes them back into
 * the room JSON and the database, returns them to the caller as result extras and finishes the
 * activity. The UI handlers and the save callback all update mIsEnable, mIsCustom and
 * mQueueNumber. onCreate uses views that init looks up, so init must have run before then.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.database.SQLIteCMD;
import com.melvenia.Const;
import com.brinevel.paiduiplus.R;
import com.module.HttpsClient;
import com.module.ServerCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity {
    SQLIteCMD sqlIteCMD;
    RelativeLayout layout_back, layout_subcribe, layout_ad;
    RelativeLayout r_layout_recevie_all, r_layout_recevie_custom;

    TextView txt_title, txt_subcribe;
    ImageView iv_notify_custome_check, iv_notify_all_check;
    RelativeLayout r_layout_5_number;
    TextView tv_yournumber, tv_receive_hint;
    ToggleButton tb_notify_switch;
    RelativeLayout r_layout_number_pick;
    NumberPicker np_user_number_thousand, np_user_number_hundred, np_user_number_tens, np_user_number_ones;

    int mIsEnable = 0; //0 is close , 1 is open
    int mIsCustom = 0; // 0 is all , 1 is custom Number
    int mQueueNumber = 0; // your Number
    ServerCommand cmd = new ServerCommand();

    String mToken;
    String mObjectId, mRoomId;
    /**
     * rooms is the whole room map of the record, keyed by room id. mRoomObject is the entry that
     * getJSONObject returned for mRoomId, so puts on it are also seen through rooms.
     */
    JSONObject mRoomObject, rooms;
    public static final int REQUEST_CODE = 1;
    /**
     * OBJECT_ID and ROOM_ID are read from the launching intent. The ENABLE, CUSTOM and NUMBER keys
     * carry the saved int values back in the result intent.
     */
    public static final String TAG_INTENT_ENABLE = "ENABLE";
    public static final String TAG_INTENT_CUSTOM = "CUSTOM";
    public static final String TAG_INTENT_NUMBER = "NUMBER";
    public static final String OBJECT_ID = "OBJECT_ID";
    public static final String ROOM_ID = "ROOM_ID";

    @Override
    protected void onRestart() {
        // The version check runs only when the home-key flag is set. The flag is cleared on every
        // restart, so one home press leads to at most one check.
        if (getHomekeyFlag()) {
            checkEdition();
        }
        setHomekeyFlag(false);
        super.onRestart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        initCheckEdition();
        sqlIteCMD = new SQLIteCMD(this);
        settingKeyEventReceiver();

        // getExtra must run before loadDb, because loadDb reads mRoomObject, which getExtra fills
        // from the database, and needs it non-null.
        getExtra();
        loadDb();
        addAds(layout_ad);

        // setChecked fires the change listener only when the state actually changes. That is why
        // notifySwitchUI is also called directly below, so the screen is set even if the toggle
        // already had the loaded state.
        if(mIsEnable==1){
            tb_notify_switch.setChecked(true);
        }else{
            tb_notify_switch.setChecked(false);
        }
        // The custom choice is applied before the switch. notifySwitchUI(0) then hides the number
        // views that notifyCustomUiSetting(1) may have shown, and notifySwitchUI(1) reads
        // mIsCustom to decide whether to fill the pickers from mQueueNumber.
        notifyCustomUiSetting(mIsCustom);
        notifySwitchUI(mIsEnable);
    }

    @Override
    protected void onStart() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // The token is read again on every start and passed to SaveData's request as a separate
        // token argument. SaveData also reads it once more for the command body.
        mToken = mPrefs.getString("PREFERENCE_MESSAGE_TOKEN", "");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        releaseKeyEventReceiver();
        super.onDestroy();
    }

    @Override
    public void init() {
        rl_progress = findViewById(R.id.rl_progress);
        setProgressLayout(rl_progress);

        txt_subcribe = findViewById(com.mob.library.R.id.txt_subcribe);
        // The library header's right-hand slot is shown and labelled Done, and acts as the save
        // button.
        layout_subcribe = findViewById(com.mob.library.R.id.layout_subcribe);
        layout_subcribe.setVisibility(View.VISIBLE);
        txt_subcribe.setText(R.string.Done);
        layout_subcribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWaitDialog(getString(R.string.please_wait));
                // mIsEnable and mIsCustom already hold the on-screen choices set by the toggle and
                // row handlers. The pickers are read only in custom mode; in all-numbers mode the
                // last loaded or saved mQueueNumber is sent unchanged.
                boolean isEnable = (mIsEnable == 1);
                boolean isCustom = false;
                if (mIsCustom == 1) {
                    mQueueNumber = getNumberfromPicker();
                    isCustom = true;
                }
                SaveData(mQueueNumber, isEnable, isCustom);
            }
        });
        iv_notify_custome_check = findViewById(R.id.iv_notify_custome_check);
        iv_notify_all_check = findViewById(R.id.iv_notify_all_check);
        r_layout_5_number = findViewById(R.id.r_layout_5_number);
        txt_title = findViewById(com.mob.library.R.id.txt_title);
        txt_title.setText(R.string.Number_Notify);

        layout_back = findViewById(com.mob.library.R.id.layout_back);
        // The back row is hidden, so this screen is left through the system back key or a
        // successful save.
        layout_back.setVisibility(View.GONE);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_yournumber = findViewById(R.id.tv_yournumber);
        layout_ad = findViewById(R.id.layout_ad);

        r_layout_number_pick = findViewById(R.id.r_layout_number_pick);
        np_user_number_thousand = findViewById(R.id.np_user_number_thousand);
        np_user_number_hundred = findViewById(R.id.np_user_number_hundred);
        np_user_number_tens = findViewById(R.id.np_user_number_tens);
        np_user_number_ones = findViewById(R.id.np_user_number_ones);

        // Each picker holds one decimal digit from 0 to 9, so together the four cover 0 to 9999.
        np_user_number_thousand.setMaxValue(9);
        np_user_number_thousand.setMinValue(0);
        np_user_number_hundred.setMaxValue(9);
        np_user_number_hundred.setMinValue(0);
        np_user_number_tens.setMaxValue(9);
        np_user_number_tens.setMinValue(0);
        np_user_number_ones.setMaxValue(9);
        np_user_number_ones.setMinValue(0);

        tv_receive_hint = findViewById(R.id.tv_receive_hint);
        tb_notify_switch = findViewById(R.id.tb_notify_switch);
        r_layout_recevie_all = findViewById(R.id.r_layout_recevie_all);
        r_layout_recevie_custom = findViewById(R.id.r_layout_recevie_custom);

        // Tapping either row changes only the UI and mIsCustom. Nothing is stored until Done
        // succeeds.
        r_layout_recevie_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyCustomUiSetting(0);
            }
        });

        r_layout_recevie_custom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyCustomUiSetting(1);
            }
        });

        // The toggle changes only mIsEnable and the visible rows through notifySwitchUI. Nothing
        // is stored until Done succeeds.
        tb_notify_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    notifySwitchUI(1);
                } else {
                    // The toggle is disabled
                    notifySwitchUI(0);
                }
            }
        });
    }

    /**
     * Builds a cancelable message dialog whose only OK button just dismisses it.
     */
    private void openPushIdErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.Please_readd_store);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * A missing key defaults to 0, so a room never saved before starts as disabled, all numbers,
     * number 0. A value that cannot be read as an int throws, and the remaining keys are skipped.
     */
    public void loadDb() {
        try {
            if (mRoomObject.has("enable")) {
                mIsEnable = mRoomObject.getInt("enable");
            } else {
                mIsEnable = 0;
            }
            if (mRoomObject.has("custom")) {
                mIsCustom = mRoomObject.getInt("custom");
            } else {
                mIsCustom = 0;
            }
            if (mRoomObject.has("notifyNumber")) {
                mQueueNumber = mRoomObject.getInt("notifyNumber");
            } else {
                mQueueNumber = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Booleans are sent as 1 or 0. Local fields, the database and the caller's result change only
     * after a 200 reply. A failed save leaves them as they were and keeps the screen open so the
     * user can retry.
     */
    public void SaveData(final int queueNumber, final boolean isEnable, final boolean isCustom) {
        final String token = mPrefs.getString("PREFERENCE_MESSAGE_TOKEN", "");
        HttpsClient.send(Const.paiduiSubscribeNotification,
                cmd.paiduiSubscribeNotification(mRoomId, getDeviceIdStr(), isEnable ? 1 : 0, queueNumber, isCustom ? 1 : 0, token), mToken, new HttpsClient.OnDataReceiveListener() {
                    @Override
                    public void ondataReceive(int resultCode, String resultMessage) {
                        if (resultCode == HttpsClient.HTTP_CODE_OK) {
                            //true is 1 , false is 0
                            mIsEnable = isEnable ? 1 : 0;
                            mIsCustom = isCustom ? 1 : 0;
                            mQueueNumber = queueNumber;
                            try {
                                // store the new settings in the local room record
                                mRoomObject.put("enable", mIsEnable);
                                mRoomObject.put("notifyNumber", queueNumber);
                                mRoomObject.put("custom", mIsCustom);
                                // This stores the same entry back under its room id. The whole
                                // rooms JSON string is written to the record's room data in
                                // updateStore, with null for every other argument.
                                rooms.put(mRoomId, mRoomObject);
                                sqlIteCMD.updateStore(mObjectId, null, null, null, null, null, null, rooms.toString(), null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d("devlog" , "enable=" + rooms.getJSONObject(mRoomId).getInt("enable"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    com.mob.library.ui.BaseActivity.toast(com.mob.library.ui.BaseActivity.mContext, 1000, getString(R.string.Save_success));
                                    closeWaitDialog();
                                    // The result is set before finish so the caller receives the
                                    // extras. RESULT_OK is set only on this path, so any other
                                    // exit leaves the default canceled result.
                                    returnNotifyStatus();
                                    finish();
                                }
                            });
                        } else {
                            // On a non-200 reply the code is appended to the failure message, the
                            // wait dialog closes and the activity stays open.
                            com.mob.library.ui.BaseActivity.toast(com.mob.library.ui.BaseActivity.mContext, 1000, getString(R.string.Save_fail) + resultCode);
                            closeWaitDialog();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        WiFiReceiver.setNetworkCheckFlag(false);
        super.onStop();
    }

    /**
     * 0 selects all numbers and hides every number-entry view; any other value counts as custom
     * and shows them. This method does not look at mIsEnable.
     */
    private void notifyCustomUiSetting(int custom) {
        if (custom == 0) {
            mIsCustom = 0;
            iv_notify_all_check.setVisibility(View.VISIBLE);
            iv_notify_custome_check.setVisibility(View.INVISIBLE);
            tv_yournumber.setVisibility(View.INVISIBLE);
            r_layout_number_pick.setVisibility(View.INVISIBLE);
            r_layout_5_number.setVisibility(View.INVISIBLE);
        } else {
            mIsCustom = 1;
            iv_notify_all_check.setVisibility(View.INVISIBLE);
            iv_notify_custome_check.setVisibility(View.VISIBLE);
            tv_yournumber.setVisibility(View.VISIBLE);
            r_layout_number_pick.setVisibility(View.VISIBLE);
            r_layout_5_number.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the room column of the record whose object_id matches, parses it as a JSON map and
     * takes the entry for the room id. If parsing fails or the room is missing, the room starts
     * from an empty entry, which loadDb reads as switched off, and a save adds it.
     */
    private void getExtra() {
        mObjectId = getIntent().getStringExtra(OBJECT_ID);
        mRoomId = getIntent().getStringExtra(ROOM_ID);
        String rtn = (String) sqlIteCMD.mSearch("object_id", mObjectId, "room", 3);
        try {
            rooms = new JSONObject(rtn);
            mRoomObject = rooms.getJSONObject(mRoomId);
        } catch (JSONException e) {
            e.printStackTrace();
            if (rooms == null)
                rooms = new JSONObject();
            mRoomObject = new JSONObject();
        }
    }

    /**
     * The ANDROID_ID secure setting identifies this device in the subscription request.
     */
    private String getDeviceIdStr() {
        return Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 0 hides the hint, both choice rows and the number views. Any other value shows the choice
     * rows, and shows the number views only when mIsCustom is 1, after loading the pickers from
     * mQueueNumber.
     */
    private void notifySwitchUI(int enable) {
        if (enable == 0) {
            mIsEnable = 0;
            tv_receive_hint.setVisibility(View.INVISIBLE);
            r_layout_recevie_all.setVisibility(View.INVISIBLE);
            r_layout_recevie_custom.setVisibility(View.INVISIBLE);
            tv_yournumber.setVisibility(View.INVISIBLE);
            r_layout_number_pick.setVisibility(View.INVISIBLE);
            r_layout_5_number.setVisibility(View.INVISIBLE);
        } else {
            mIsEnable = 1;
            tv_receive_hint.setVisibility(View.VISIBLE);
            r_layout_recevie_all.setVisibility(View.VISIBLE);
            r_layout_recevie_custom.setVisibility(View.VISIBLE);
            if(mIsCustom==1) {
                setNumberPicker();
                tv_yournumber.setVisibility(View.VISIBLE);
                r_layout_number_pick.setVisibility(View.VISIBLE);
                r_layout_5_number.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits mQueueNumber into decimal digits. For example, 3507 gives 3507/1000=3, 507/100=5,
     * 7/10=0 and 7.
     */
    private void setNumberPicker()
    {
        int userNum = mQueueNumber;
        int u = userNum / 1000;
        int h = (userNum % 1000) / 100;
        int t = (userNum % 100) / 10;
        int o = userNum % 10;

        np_user_number_thousand.setValue(u);
        np_user_number_hundred.setValue(h);
        np_user_number_tens.setValue(t);
        np_user_number_ones.setValue(o);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts the three current values as int extras with RESULT_OK. It is called only after a
     * successful save, so they match what the server and database now hold.
     */
    private void returnNotifyStatus() {
        Intent intent = new Intent();
        intent.putExtra(TAG_INTENT_ENABLE, mIsEnable);
        intent.putExtra(TAG_INTENT_CUSTOM, mIsCustom);
        intent.putExtra(TAG_INTENT_NUMBER, mQueueNumber);

        setResult(RESULT_OK, intent);
    }

    /**
     * This is the inverse of setNumberPicker: digits 3, 5, 0, 7 give 3000+500+0+7=3507.
     */
    private int getNumberfromPicker()
    {
        int i = np_user_number_thousand.getValue();
        int sum = i*1000;
        i = np_user_number_hundred.getValue();
        sum += i*100;
        i = np_user_number_tens.getValue();
        sum += i*10;
        i = np_user_number_ones.getValue();
        sum += i;
        return sum;
    }

    @Override
    public void settingKeyEventReceiver(){
        // The close-system-dialogs receiver is registered only at API 30 or lower. Release uses
        // the same condition, so unregisterReceiver is never called for an unregistered receiver,
        // which would throw IllegalArgumentException.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            registerReceiver(keyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void releaseKeyEventReceiver(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            unregisterReceiver(keyEventReceiver);
    }
}
