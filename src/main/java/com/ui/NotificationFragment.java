/*
 * Lists the rooms the user has enabled notifications for, read from the local store database, and
 * lets each one be switched off. onCreateView wires the views and the adapter, then calls getList,
 * which rebuilds items through settingList. A row's delete button sends a request through
 * HttpsClient; only on an OK reply is the room's enable flag set to 0, the store's room JSON
 * written back through sqlCmd, and the row removed. The wait dialog in pDialog is opened before
 * each request and closed when its reply arrives.
 */
package com.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.database.SQLIteCMD;
import com.melvenia.Const;
import com.brinevel.paiduiplus.R;
import com.module.HttpsClient;
import com.module.ServerCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment  extends Fragment{
    TextView txt_title,txt_edit;
    RelativeLayout layout_back;
    RelativeLayout layout_refresh;
    ListView list_notification;
    SimpleAdapter sa;
    private LayoutInflater mInflater;
    SQLIteCMD sqlCmd;
    RelativeLayout layout_edit;
    /**
     * Backing list of the adapter; each map is one enabled room, holding its display names, its
     * ids, its notification values and the parsed room JSON of its store.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    ProgressDialog pDialog;

    /**
     * Starts true, so delete buttons are visible from the first draw and the edit label reads
     * "finish".
     */
    private boolean gl_isDeleteMode = true; // 是否為刪除模式
    public SharedPreferences mPrefs;

    private ServerCommand mServerCommand;

    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to an empty string if no token was saved; the same value goes both into the
        // request body and to HttpsClient.send.
        token = mPrefs.getString("PREFERENCE_MESSAGE_TOKEN", "");

        View view = inflater.inflate(R.layout.fragment_notification,null);
        sqlCmd = new SQLIteCMD(getActivity());
        mInflater = LayoutInflater.from(getContext());

        mServerCommand = new ServerCommand();

        layout_edit = view.findViewById(com.mob.library.R.id.layout_edit);
        layout_edit.setVisibility(View.GONE);
        txt_edit = view.findViewById(com.mob.library.R.id.txt_edit);

        list_notification=view.findViewById(R.id.list_notification);
        // txt_no_store is shown instead of the list whenever items is empty.
        list_notification.setEmptyView(view.findViewById(R.id.txt_no_store));

        txt_title = view.findViewById(com.mob.library.R.id.txt_title);//叫號清單
        txt_title.setText(getActivity().getString(R.string.notify_list));
        layout_back = view.findViewById(com.mob.library.R.id.layout_back);
        layout_refresh = view.findViewById(com.mob.library.R.id.layout_refresh);

        layout_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // notifyDataSetChanged makes getView run again for the visible rows, which shows
                // or hides each delete button from the new flag value.
                gl_isDeleteMode = !gl_isDeleteMode;

                sa.notifyDataSetChanged();
                if(gl_isDeleteMode)
                    txt_edit.setText(getString(R.string.finish));
                else
                    txt_edit.setText(getString(R.string.edit));
            }
        });

        layout_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The overridden getView never calls super, so rows are filled only through the ViewHolder
        // fields, not through the from/to arrays given here.
        sa = new SimpleAdapter(getActivity(),items, R.layout.notify_item_list, new String[]{"name","address"}, new int[]{R.id.txt_name,R.id.txt_add}){//實現自定義ListView樣式

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder;

                // A recycled row already carries its ViewHolder in its tag, so the child lookups
                // happen once per inflated view.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.notify_item_list, null);
                    viewHolder = new ViewHolder();
                    viewHolder.txt_room_name = convertView.findViewById(R.id.txt_room_name);
                    viewHolder.txt_store_name = convertView.findViewById(R.id.txt_store_name);
                    viewHolder.delete = convertView.findViewById(R.id.delete);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.txt_store_name.setText(String.valueOf(items.get(position).get("storeName")));
                viewHolder.txt_room_name.setText(String.valueOf(items.get(position).get("name")));

                if(gl_isDeleteMode)
                    viewHolder.delete.setVisibility(View.VISIBLE);
                else
                    viewHolder.delete.setVisibility(View.GONE);
                // Set again on every bind so that a recycled view's button uses the position it
                // now shows, not the one it was first built for.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWaitDialog(getString(R.string.please_wait));
                        // The reply may come after the user has left this screen, or after the
                        // list has been reloaded, so the activity and the row are kept from now.
                        final Activity activity = getActivity();
                        final Map<String, Object> row = items.get(position);
                        final String roomId = String.valueOf(row.get("objId"));
                        final String storeId = String.valueOf(row.get("storeId"));
                        // settingList stored these through getInt, so the cast unboxes an Integer
                        // for every row it built.
                        int notifyNumber = (Integer) row.get("notifyNumber");
                        int custom = (Integer) row.get("custom");

                        // The request carries the room id, the device's ANDROID_ID, 0, and the
                        // row's notifyNumber and custom; the database and list change only on an
                        // HTTP OK reply.
                        HttpsClient.send(Const.paiduiSubscribeNotification,
                                mServerCommand.paiduiSubscribeNotification(roomId, getDeviceId(), 0, notifyNumber, custom, token),
                                token, new HttpsClient.OnDataReceiveListener() {
                            @Override
                            public void ondataReceive(int code, String retJson) {
                                if (code == HttpsClient.HTTP_CODE_OK) {
                                    //更新db 並儲存
                                    JSONObject rooms = (JSONObject) row.get("rooms");
                                    try {
                                        JSONObject updateRoomObj = rooms.getJSONObject(roomId);
                                        updateRoomObj.put("enable", 0);
                                        rooms.put(roomId,updateRoomObj);
                                        // The whole room JSON of the store is written back, not
                                        // only the edited room.
                                        sqlCmd.updateStore(storeId, null, null, null, null, null, null, rooms.toString(), null);
                                        // The callback may arrive off the UI thread, so the row's
                                        // removal and the adapter refresh are posted to the UI
                                        // thread. It removes by the map itself rather than by
                                        // index.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                items.remove(row);
                                                sa.notifyDataSetChanged();

                                            }
                                        });

                                    } catch (JSONException e) {
                                        // On this path the row stays in the list and the database
                                        // is left as it was, but the dialog is still closed below.
                                        e.printStackTrace();
                                    }
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, R.string.Delete_fail, Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }
                                // Reached after both the OK and the failing branch, so the wait
                                // dialog never outlives the reply.
                                closeWaitDialog();

                            }
                        });
                    }
                });
                return convertView;
            }
        };
        list_notification.setAdapter(sa);

        // Sets the first label to match the flag, as the edit click handler does on each toggle.
        if(gl_isDeleteMode)
            txt_edit.setText(getString(R.string.finish));
        else
            txt_edit.setText(getString(R.string.edit));


        getList();

        return view;
    }



    class ViewHolder {
        TextView txt_store_name,txt_room_name,delete;
    }

    /**
     * If show throws, the error is printed and pDialog keeps whatever dialog it held before.
     */
    public void openWaitDialog(String title) {
        try {

            pDialog = ProgressDialog.show(getActivity(), null, title, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeWaitDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void settingList() {
        if (sqlCmd == null) {
            return;
        }
        // Each returned object carries the store's room, name and object_id columns.
        JSONObject[] objects = sqlCmd.getAllColumnInIndexJSon(
                "room", "name",
                "object_id");
        for (int i = 0; i < objects.length; i++) {

            try {
                // The room column is a JSON string whose keys are room ids and whose values are
                // room objects.
                JSONObject rooms = new JSONObject(objects[i]
                        .getString("room"));
                Iterator<String> iterator =  rooms.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    JSONObject room = rooms.getJSONObject(key);
                    // Rooms with no enable key or with enable other than 1 are skipped; a store
                    // with rooms a (enable 1) and b (enable 0) gives one row, for a.
                    if (room.has("enable")) {
                        if (room.getInt("enable") == 1) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", room.getString("name"));
                            map.put("address", "address");
                            map.put("objId", key);
                            map.put("storeName", objects[i].getString("name"));
                            map.put("storeId", objects[i].getString("object_id"));
                            map.put("enable", room.getInt("enable"));
                            map.put("notifyNumber", room.getInt("notifyNumber"));
                            map.put("custom", room.getInt("custom"));

                            // The same rooms object is shared by every row made from this store.
                            map.put("rooms",rooms);
                            items.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                // The catch sits outside the key loop, so a missing field ends this store's rooms,
                // while rows already added for it stay and later stores are still read.
                e.printStackTrace();
            }
        }
    }


    /**
     * Clearing first keeps repeated calls from adding duplicates; the null check covers a call
     * made before onCreateView has built the adapter.
     */
    public void getList() {
        items.clear();
        settingList();
        if(sa!=null)
            sa.notifyDataSetChanged();
    }

    /**
     * Returns the platform's ANDROID_ID for this device, sent with each unsubscribe request.
     */
    private String getDeviceId() {
        return Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


}
