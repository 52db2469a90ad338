/*
 * Shows one locally saved store, chosen by the "position" intent extra, with its web address,
 * address, phone, note and rooms. init reads the extra, loads the SQLite row into mDBData, parses
 * its room JSON into items sorted by room id, binds the text fields, and then builds one row view
 * per room. Each room view is placed below the previous one inside rl_content through generated
 * view ids, and tapping it opens WaitActivity for that room. Tapping the phone, address or web row
 * dials the number, opens a map search or opens a browser.
 */
package com.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.database.SQLIteCMD;
import com.brinevel.paiduiplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity {
	RelativeLayout rl_content;
	TextView txt_title, txt_web, txt_addr, txt_phone, txt_note;
	RelativeLayout r_layout_web, r_layout_addr, r_layout_phone,layout_back, layout_ad;
	LayoutInflater inflater;
	JSONObject mRoomObject;

	/**
	 * One store row as strings, indexed by the SQLIteCMD column constants.
	 */
	String[] mDBData;
	SQLIteCMD sqlCMD;
	/**
	 * Row index taken from the intent; -1 when the extra is absent.
	 */
	private int mPosition;
	/**
	 * Same action string as Intent.ACTION_CALL, which places the call directly and needs the
	 * CALL_PHONE permission.
	 */
	private static final String CALL = "android.intent.action.CALL";
	/**
	 * Rooms as maps with roomId and name, kept in roomIdComparator order.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	RoomIdComparator roomIdComparator = new RoomIdComparator();
	/**
	 * Compares room ids as plain strings, so the comparison is case-sensitive and lexical: "10"
	 * sorts before "9".
	 */
	class RoomIdComparator implements Comparator<Map<String, Object>> {
		@Override
		public int compare(Map<String, Object> room1, Map<String, Object> room2) {
			// String.valueOf turns a missing id into "null" instead of throwing.
			return String.valueOf(room1.get("roomId")).compareTo(String.valueOf(room2.get("roomId")));
		}
	}
	/**
	 * Id of the last room view added, so the next one can be placed below it.
	 */
	int lastId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sqlCMD = new SQLIteCMD(this);
		this.setContentView(R.layout.activity_store_detail);

		this.addAds(this.layout_ad);

	}

	private void getExtraData() {
		this.mPosition = this.getIntent().getIntExtra("position", -1);
	}

	private void loadDatabase() {
		this.mDBData = this.sqlCMD.getAllRowsInIndex(this.mPosition);
		try {
			// If the room column is not valid JSON, items stays empty and no room rows are built;
			// the rest of init still runs.
			this.mRoomObject = new JSONObject(this.mDBData[SQLIteCMD.COLUMN_ROOM]);
			this.parseRoomObject(this.mRoomObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void init() {

		// The order matters: the extra picks the row, and the row must be loaded before the fields
		// below read mDBData.
		this.getExtraData();
		this.loadDatabase();
		
		this.r_layout_phone = this.findViewById(R.id.r_layout_phone);
		this.rl_content = this.findViewById(R.id.rl_content);
		this.layout_ad = this.findViewById(R.id.layout_ad);

		this.r_layout_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read from the view, so the number dialed is the one shown.
				String phoneNum = StoreDetailActivity.this.txt_phone.getText().toString();

				if ((phoneNum == null) || (phoneNum.equals(""))) {
					Toast.makeText(StoreDetailActivity.this, R.string.Phone_number_is_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				// Without CALL_PHONE the tap only requests the permission and returns.
				boolean hasPerm = StoreDetailActivity.this.hasPermission();
				if (!hasPerm) {
					StoreDetailActivity.this.requestPermission();
					return;
				}

				Intent call = new Intent(CALL, Uri.parse("tel:" + phoneNum));

				// Failures such as a missing handler are caught, so a failed call does not crash
				// the screen.
				try {
					StoreDetailActivity.this.startActivity(call);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.r_layout_addr = this.findViewById(R.id.r_layout_addr);
		this.r_layout_addr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String addr = StoreDetailActivity.this.txt_addr.getText().toString();

				if ((addr == null) || (addr.equals(""))) {
					Toast.makeText(StoreDetailActivity.this, R.string.Addr_is_empty, Toast.LENGTH_SHORT).show();
					return;
				}

				// The address is URL-encoded into a geo query, so "1 Main St" becomes
				// q=1%20Main%20St.
				Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(addr));
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

				try {
					StoreDetailActivity.this.startActivity(mapIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.r_layout_web = this.findViewById(R.id.r_layout_web);
		this.r_layout_web.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = StoreDetailActivity.this.txt_web.getText().toString();

				if ((url == null) || (url.equals(""))) {
					com.mob.library.ui.BaseActivity.toast(StoreDetailActivity.this, 700, StoreDetailActivity.this.getString(R.string.Url_is_empty));
					return;
				}
				if ((!url.startsWith("http://")) && (!url.startsWith("https://"))) {
					url = "http://" + url;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				StoreDetailActivity.this.startActivity(intent);
			}
		});

		this.layout_back = this.findViewById(com.mob.library.R.id.layout_back);
		this.layout_back.setVisibility(View.VISIBLE);
		this.layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreDetailActivity.this.finish();
			}
		});

		this.inflater = LayoutInflater.from(this);
		this.txt_title = this.findViewById(com.mob.library.R.id.txt_title);
		this.txt_title.setText(this.mDBData[SQLIteCMD.COLUMN_STORENAME]);

		this.txt_web = this.findViewById(R.id.txt_web);
		this.txt_web.setText((this.mDBData[SQLIteCMD.COLUMN_WEBURL] == null) ? "" : this.mDBData[SQLIteCMD.COLUMN_WEBURL]);

		this.txt_addr = this.findViewById(R.id.txt_addr);
		this.txt_addr.setText((this.mDBData[SQLIteCMD.COLUMN_ADDRESS] == null) ? "" : this.mDBData[SQLIteCMD.COLUMN_ADDRESS]);

		this.txt_phone = this.findViewById(R.id.txt_phone);
		this.txt_phone.setText((this.mDBData[SQLIteCMD.COLUMN_PHONENUMBER] == null) ? "" : this.mDBData[SQLIteCMD.COLUMN_PHONENUMBER]);

		this.txt_note = this.findViewById(R.id.txt_note);
		this.txt_note.setText((this.mDBData[SQLIteCMD.COLUMN_NOTE] == null) ? "" : this.mDBData[SQLIteCMD.COLUMN_NOTE]);

		this.showRoom();

	}
	/**
	 * Sets the list's height to the sum of its measured rows plus the dividers between them, so
	 * every row shows without scrolling the list itself. For example, three rows of 40 px with 1
	 * px dividers give 120 + 2 = 122.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);

		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back in as convertView, so the adapter may reuse it.
			view = listAdapter.getView(i, view, listView);

			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// A height spec of 0 is UNSPECIFIED with size 0, so each row takes its natural height.
			view.measure(desiredWidth, 0);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void parseRoomObject(JSONObject roomObject) {
		// Each key is a room id whose value must be an object with a name. An entry that fails
		// either test is skipped through the catch.
		for (Iterator<String> it = roomObject.keys(); it.hasNext(); ) {
			String key = it.next();
			try {
				JSONObject tempObj = roomObject.getJSONObject(key);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("roomId", key);
				item.put("name", tempObj.getString("name"));
				this.items.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(this.items, this.roomIdComparator);
	}
	private void showRoom() {
		for(int i = 0; i < this.items.size(); i++) {
			// Every room gets a freshly inflated row, because each one needs its own id and
			// placement rules.
			View room_list = LayoutInflater.from(this).inflate(R.layout.item_room_list, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			TextView room_name = room_list.findViewById(R.id.room_name);
			room_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the row's index in items, set when the row is built.
					int position = (int) v.getTag();
					Intent intent = new Intent(StoreDetailActivity.this, WaitActivity.class);
					intent.putExtra(WaitActivity.FROM, WaitActivity.FROM_DETAIL_ACTIVITY);
					String mRoomID = (String) items.get(position).get("roomId");
					String mRoomName = (String) items.get(position).get("name");
					intent.putExtra(WaitActivity.ROOM_ID, mRoomID.trim());
					intent.putExtra(WaitActivity.ROOM_NAME, mRoomName);
					intent.putExtra(WaitActivity.POSITION, mPosition);
					startActivity(intent);
				}
			});

			room_list.setTag(i);

			room_name.setText((String) this.items.get(i).get("name"));
			// A generated id is unique within the window, so the BELOW rule of the next row finds
			// this one.
			int id = View.generateViewId();
			room_list.setId(id);

			// The first row sits below the note row with a 50 px top margin, and later rows sit 2
			// px below the previous one. The last row also gets a 100 px bottom margin, so a
			// single room gets both margins.
			if(i == 0) {
				params.addRule(RelativeLayout.BELOW, R.id.r_layout_note);
				params.topMargin = 50;
			}
			else {
				params.topMargin = 2;
				params.addRule(RelativeLayout.BELOW, this.lastId);
			}
			if(i == this.items.size() -1) {
				params.bottomMargin = 100;
			}
			room_list.setLayoutParams(params);
			this.lastId = id;
			this.rl_content.addView(room_list);
		}
	}
	
	public boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }
	
	@Override
	public void requestPermission() {
		String[] permissions = { Manifest.permission.CALL_PHONE };
		// requestPermissions exists only from API level M. Below that nothing is requested, since
		// the permission is granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			this.requestPermissions(permissions, 103);
		}
	}
	/**
	 * This screen registers no receiver, so there is nothing to release.
	 */
	@Override
	public void releaseKeyEventReceiver() {
		
	}

	@Override
	public void settingKeyEventReceiver() {
		
	}
	class ListHolder {
		public TextView name;
	}
	
}
