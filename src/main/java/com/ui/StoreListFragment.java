/*
 * Shows the stores saved in the local SQLite table as a list, and lets the user open, add or
 * delete them. The `items` list backs the adapter. `loadDStoreList` rebuilds it from `SQLIteCMD`
 * on resume, after a QR scan, after a delete, and when a message with `what` 1 reaches `handler`.
 * Tapping a row fetches its Firestore `stores` document, updates the local row, then opens either
 * the detail or the wait screen. The edit toggle switches rows to delete mode, and deletion goes
 * through an HTTPS request before the local row is removed. The refresh button opens a chooser for
 * store search or QR scanning, asking for the camera permission first if it is missing.
 */
package com.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.database.SQLIteCMD;
import com.melvenia.Const;
import com.brinevel.paiduiplus.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.module.HttpsClient;
import com.module.ServerCommand;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoreListFragment extends Fragment {
	/**
	 * Backing data for `adapter`: one map per store with the keys `name`, `address` and
	 * `objectId`. List positions index straight into it, and it is cleared and refilled in place
	 * so the adapter keeps the same reference.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	SQLIteCMD sqlCMD;
	public FirebaseFirestore mDatabase;
	/**
	 * Kept on the fragment rather than the view, so a recreated view restores the header to the
	 * current mode. `getView` reads it on every redraw.
	 */
	private boolean gl_isDeleteMode = false;
	TextView txt_title;
	TextView txt_edit;
	RelativeLayout layout_refresh;
	RelativeLayout layout_edit;
	ProgressDialog pDialog;
	SimpleAdapter adapter;
	ImageView img_icon;
	ServerCommand mServerCommand = new ServerCommand();
	AlertDialog aDialog;
	ListView store_list;
	Dialog dialog;

	/**
	 * A message with `what` 1 reloads the list; any other value is ignored. The no-argument
	 * constructor binds the handler to the looper of the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				loadDStoreList();
			}
		}
	};

	/**
	 * Lets other components ask this fragment to reload its list by sending a message with `what`
	 * 1.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_listview, null);
		mDatabase = FirebaseFirestore.getInstance();
		txt_title = v.findViewById(com.mob.library.R.id.txt_title);
		txt_title.setText(getActivity().getString(R.string.stores));

		layout_refresh = v.findViewById(com.mob.library.R.id.layout_refresh);
		layout_edit = v.findViewById(com.mob.library.R.id.layout_edit);
		layout_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		store_list = v.findViewById(R.id.store_list);
		store_list.setEmptyView(v.findViewById(R.id.txt_no_store));
		txt_edit = v.findViewById(com.mob.library.R.id.txt_edit);
		sqlCMD = new SQLIteCMD(getActivity());
		// Brings the header in line with the current mode: in delete mode the refresh button is
		// hidden and the label reads "finish".
		if (gl_isDeleteMode) {
			layout_refresh.setVisibility(View.GONE);
			txt_edit.setText(getString(R.string.finish));
		} else {
			layout_refresh.setVisibility(View.VISIBLE);
			txt_edit.setText(getString(R.string.edit));
		}
		img_icon = v.findViewById(com.mob.library.R.id.img_icon);
		img_icon.setBackgroundResource(R.mipmap.addimage);

		layout_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are only redrawn through `notifyDataSetChanged`, so without that call the
				// delete buttons would not appear or disappear.
				gl_isDeleteMode = !gl_isDeleteMode;
				adapter.notifyDataSetChanged();
				if (gl_isDeleteMode) {
					txt_edit.setText(getString(R.string.finish));
					layout_refresh.setVisibility(View.GONE);
				} else {
					txt_edit.setText(getString(R.string.edit));
					layout_refresh.setVisibility(View.VISIBLE);
				}

			}
		});
		layout_edit.setVisibility(View.VISIBLE);

		// Rows are bound by hand in `getView`, so the from/to mapping here is not what fills them.
		// Each call inflates a fresh row and ignores the recycled view.
		adapter = new SimpleAdapter(getActivity(), items, R.layout.item_list,
				new String[] { "name", "address" }, new int[] {
						R.id.store_name, R.id.store_address }) {

			public View getView(final int position, View view, ViewGroup parent) {
				View listView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_list, null);
				TextView name = listView.findViewById(R.id.store_name);
				TextView text = listView.findViewById(R.id.store_address);
				TextView notify_status = listView.findViewById(R.id.txt_notify_status);
				name.setText((String) items.get(position).get("name"));
				text.setText((String) items.get(position).get("address"));

				ImageView arrow = listView.findViewById(R.id.arrow);
				TextView delete = listView.findViewById(R.id.delete);
				// Captures the row's position at bind time; `deleteStore` reads the `objectId` at
				// that position in `items` when the button is pressed.
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openWaitDialog(getString(R.string.please_wait));
						deleteStore(position, 0 );
					}
				});
				// In normal mode `notify_status` keeps whatever visibility the layout inflated it
				// with.
				if (gl_isDeleteMode) {
					arrow.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					notify_status.setVisibility(View.GONE);
				} else {
					arrow.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
				}
				return listView;
			}

		};

		store_list.setAdapter(adapter);
		store_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// Taps are ignored in delete mode, so only the delete buttons act.
				if (gl_isDeleteMode) {
					return;
				}
				openWaitDialog(getString(R.string.please_wait));
				final String objectId = (String) items.get(position).get("objectId");

				mDatabase.collection("stores").document(objectId).get()
						.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(Task<DocumentSnapshot> task) {
						closeWaitDialog();
						if (task.isSuccessful()) {
							DocumentSnapshot document = task.getResult();
							// `rooms` is read as a map and turned into JSON, and the number of
							// keys in that JSON picks the next screen.
							HashMap<String,Object> rooms = (HashMap<String,Object>)document.get("rooms");
							String name = (String)document.get("name");
							String addr = (String)document.get("addr");
							String phone = (String)document.get("phone");
							String url = (String)document.get("url");
							String note = (String)document.get("note");
							JSONObject jsonObject = BaseActivity.parseRoomtoJsonObject(rooms);
							// `str` stays null unless the local `room` column is null or empty. So
							// the rooms from Firestore are written to the local row only when it
							// has none yet.
							String str = null;
							String room = (String)sqlCMD.mSearch("object_id", objectId, "room", 3);
							if (room == null || room.equals("")) {
								str = jsonObject.toString();
							}
							sqlCMD.updateStore(objectId, addr, phone, url, null, null, note, str, name);
							// Two or more keys, for example two rooms, open the detail list; zero
							// or one opens the wait queue. Both screens receive the list position,
							// not the `objectId`.
							if (jsonObject.length() > 1) {
								//the list page
								Intent intent = new Intent(getActivity(),StoreDetailActivity.class);
								intent.putExtra("position", position);
								startActivity(intent);
							}else {
								//the wait queue page
								Intent intent = new Intent(getActivity(),WaitActivity.class);
								intent.putExtra(WaitActivity.POSITION, position);
								startActivity(intent);
							}
						} else {
							// Any failed fetch, whatever its cause, is reported as being offline.
							Toast.makeText(getActivity(), R.string.Internet_connection_appears_to_be_offline, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		});
		store_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				openDeleteDialog((String) items.get(position).get("name"), (String) items.get(position).get("objectId"),position);
				return true;
			}
		});
		return v;
	}
	
	/**
	 * Shows an indeterminate, non-cancelable progress dialog. If showing it throws, the exception
	 * is printed and `pDialog` keeps its previous value.
	 */
	public void openWaitDialog(String message){
		try{
			pDialog = ProgressDialog.show(getActivity(), null,
				message, true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no dialog is open, so every reply path can call it without checking.
	 */
	public void closeWaitDialog() {
		try{
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * `how` is only logged: 0 comes from a row's delete button and 1 from the long-press dialog.
	 * Only the button path opens a wait dialog, so for `how` 1 the `closeWaitDialog` call in the
	 * reply does nothing.
	 */
	private void deleteStore(final int position, int how) {

		Log.d("Morgan", "deleteStore= " + how);
		// The reply may come after a reload or after the user has left this screen, so the store
		// and the activity are kept from now.
		final String objectId = (String)items.get(position).get("objectId");
		final Activity activity = getActivity();
		// The device's `ANDROID_ID` and the store's `objectId` make up the request body built by
		// `ServerCommand`.
		String deviceID = Settings.Secure.getString(activity
				.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String url = Const.paiduiDeleteNotification;
		JSONObject json = mServerCommand.paiduiDeleteNotification(deviceID, objectId);
		HttpsClient.send(url, json, null, new HttpsClient.OnDataReceiveListener() {
			
			@Override
			public void ondataReceive(int state, String json_result) {
				closeWaitDialog();
				// Only on success are the local row deleted, the deletion broadcast and the list
				// reloaded. Any other state leaves local data untouched.
				if (state == HttpsClient.HTTP_CODE_OK) {
					Log.d("Morgan", "deleteStore http request =" + json_result);
					sqlCMD.deleteRowInObjectId(objectId);
					Intent intent = new Intent(Const.BROADCAST_DELETE_STORE);
					activity.sendBroadcast(intent);
					// A screen that is gone has no list to reload.
					if (getActivity() != null)
						loadDStoreList();
				} else {
					// The listener runs on HttpsClient's thread, so the toast is posted to the UI
					// thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity,R.string.Delete_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} );
	}

	/**
	 * Row `i` is built from `names[i]`, `addresses[i]` and `objectids[i]`. This relies on the
	 * three column arrays sharing one order and each holding at least `getCount()` entries.
	 */
	public void loadDStoreList() {
		int storeCount  = sqlCMD.getCount();
		items.clear();
		String[] names = sqlCMD.getAllColumnInIndex("name");
		String[] addresses = sqlCMD.getAllColumnInIndex("address");
		String[] objectids = sqlCMD.getAllColumnInIndex("object_id");
		for(int i = 0; i < storeCount; ++i){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", names[i]);
			map.put("address", addresses[i]);
			map.put("objectId", objectids[i]);
			items.add(map);
		}
		 // The list is refilled on the calling thread, but the adapter is notified on the UI
		 // thread. `runOnUiThread` runs the notification at once when the caller is already on it.
		 this.getActivity().runOnUiThread(new Runnable() {

	            @Override
	            public void run() {
	            	adapter.notifyDataSetChanged();
	            	
	            }
		 });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up stores added or removed on other screens.
		loadDStoreList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 103 matches REQUEST_CAMERA_PERM in requestPermission; on grant the scanner opens with
		// QRCODE_RETURN_CODE2, as in showDialog.
		if (requestCode == 103) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent, Const.QRCODE_RETURN_CODE2);
			}
		}
	}

	/**
	 * The early return stops a second chooser from stacking on an open one. The dialog reuses the
	 * contact-us layout, with its upper row turned into store search and its lower row into QR
	 * scanning.
	 */
	private void showDialog() {
		if(dialog != null && dialog.isShowing())
			return ;
		final AlertDialog.Builder mbuilder = new AlertDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_contact_us, null);
		mbuilder.setView(v);

		RelativeLayout search_store = v.findViewById(R.id.r_layout_problem);
		RelativeLayout scan_qr = v.findViewById(R.id.r_layout_suggestion);

		TextView tv_search_store = v.findViewById(R.id.tv_up);
		TextView tv_scan_qr = v.findViewById(R.id.tv_down);

		tv_search_store.setText(R.string.search_store_name);
		tv_scan_qr.setText(R.string.scan_qr_code);

		search_store.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), SearchListActivity.class);
                            dialog.dismiss();
                            startActivity(intent);
			}
		});
		scan_qr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the permission, the scanner is opened later by
				// `onRequestPermissionsResult` if the user grants it.
				if(hasPermission()) {
					Intent intent = new Intent(getActivity(), CaptureActivity.class);
					startActivityForResult(intent, Const.QRCODE_RETURN_CODE2);
				} else {
					requestPermission();
				}
				// The chooser closes whichever branch ran.
				dialog.dismiss();
			}
		});
		// `show` returns the dialog; storing it lets the guard above and both click handlers reach
		// it.
		dialog = mbuilder.show();
	}

	public boolean hasPermission(){
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}

	public void requestPermission(){
		int REQUEST_CAMERA_PERM = 103;
		String[] permissions = {Manifest.permission.CAMERA};
		// The fragment's own `requestPermissions` is used so the result comes back to this
		// fragment's `onRequestPermissionsResult`.
		requestPermissions(permissions,REQUEST_CAMERA_PERM);

	}

	private void openDeleteDialog(String name, final String objectId,final int position) {
		// Stops a second confirmation dialog from opening while one is showing.
		if (aDialog != null && aDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
		aBuilder.setMessage(getString(R.string.do_you_want_to_delete) + " "
				+ name);
		aBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The positive button closes the dialog by itself. Deletion uses the
						// position captured when the long press happened.
						deleteStore(position, 1);
					}
				});
		aBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						aDialog.dismiss();
					}
				});
		aDialog = aBuilder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QRCODE_RETURN_CODE2 is the scanner; the list reloads whatever the result code, since a scan may have
		// added a store.
		switch (requestCode) {
			case Const.QRCODE_RETURN_CODE2: {
				loadDStoreList();
				break;
			}
		}
	}

}
