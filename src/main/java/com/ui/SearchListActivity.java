/*
 * Lets the user search stores listed in the Firestore "indexes" collection and add a chosen store
 * to the local SQLite store list. Each onStart reloads the index entries whose lastModified is at
 * or after a stored time stamp into items, keeping only the searchable ones. mSearchItems is the
 * filtered subset that the SimpleAdapter shows, so every change to it is followed by
 * notifyDataSetChanged. Tapping a row asks for confirmation, fetches the full document from
 * "stores", saves it locally unless it is already there, and finishes the activity.
 */
package com.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.database.SQLIteCMD;
import com.brinevel.paiduiplus.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.module.ServerCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListActivity extends BaseActivity {
	AlertDialog aDialog;
	ListView search_list;
	SearchView search_bar;
	/**
	 * Searchable entries from the last successful index load, each a map with object_id,
	 * lastModified, searchable and name.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Rows the list shows. The adapter holds this same list object, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	List<Map<String, Object>> mSearchItems = new ArrayList<Map<String, Object>>();
	RelativeLayout layout_ad, layout_refresh, layout_back;
	TextView txt_title;
	SQLIteCMD sqlCMD;
	TextView no_content;
	ProgressDialog pDialog;
	ServerCommand sCommand;
	public FirebaseFirestore mDatabase;
	SimpleAdapter sa;
	/**
	 * Query that showSearchList last applied.
	 */
	String gl_query_string;
	/**
	 * Position of the row whose store is being added, set just before its document is fetched.
	 */
	private int gl_storePosition = -1;
	/**
	 * True only after a successful index load. While it is false, a submitted query starts a new
	 * load instead of filtering items, which may still be empty.
	 */
	boolean mIsGetStoreData = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serarch);
		// Set here because getStoreData, called from onStart, reads mDatabase.
		mDatabase = FirebaseFirestore.getInstance();
		this.initCheckEdition();
		this.findViews();
		this.addAds(this.layout_ad);
		this.sqlCMD = new SQLIteCMD(this);
		// Registered under the same API-level check that releaseKeyEventReceiver uses in
		// onDestroy.
		this.settingKeyEventReceiver();
	}

	@Override
	public void init() {

	}

	@Override
	protected void onDestroy() {
		this.releaseKeyEventReceiver();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Disables the receiver component while the screen is not visible; onStart enables it
		// again.
		super.setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		WiFiReceiver.setNetworkCheckFlag(false);
		super.onStop();
		this.saveExitTime();
	}
	@Override
	protected void onStart() {
		super.setReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
		super.onStart();
		// Reloads the index with no query on every start, so the list goes back to all searchable
		// entries.
		this.getStoreData(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// The flag is cleared after each restart, so the check runs at most once each time the
		// flag is set.
		if (this.getHomekeyFlag()) this.checkEdition();
		this.setHomekeyFlag(false);
		super.onRestart();
	}
	private void openAddDialog(String name, final int position) {
		
		// Ignores repeated taps while a dialog is still open, so dialogs do not stack.
		if ((this.aDialog != null) && (this.aDialog.isShowing())) {
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setMessage(this.getString(R.string.do_you_want_to_add) + " " + name + " " + this.getString(R.string.to_follow_list));

		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openProgress();
				// The id comes from the tapped row's entry in mSearchItems, the same list the
				// adapter shows.
				String objectId = (String) mSearchItems.get(position).get("object_id");

				// A non-empty local name for this object_id means the store is already saved. The
				// add stops here, which keeps duplicates out of the local list.
				String check_name = (String) sqlCMD.mSearch("object_id", objectId, "name", 3);
				if ((check_name != null) && (!check_name.equals(""))) {
					closeProgress();
					return ;
				}
				gl_storePosition = position;
				// Fetches the full store document, because an index entry carries only its name,
				// date and searchable flag.
				mDatabase.collection("stores").document(objectId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
					@Override
					public void onComplete(@NonNull Task<DocumentSnapshot> task) {
						// The result is only acted on when the task succeeds and the store still
						// exists; otherwise the progress indicator opened above is left to the
						// base class.
						closeWaitDialog();
						if (task.isSuccessful()) {
							DocumentSnapshot document = task.getResult();
							HashMap<String, Object> document_data = (HashMap<String, Object>) document.getData();
							if (document_data != null)
								addStore(document_data, objectId);
						}
					}
				});
			}
		});

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				aDialog.dismiss();
			}
		});

		// show returns the dialog, which is kept so the guard above can tell whether it is still
		// showing.
		this.aDialog = dialog.show();
	}
	private void addStore(HashMap<String, Object> document_data, String objectId) {
		String name = (String) document_data.get("name");
		String addr = (String) document_data.get("addr");
		String phone = (String) document_data.get("phone");
		String webUrl = (String) document_data.get("url");
		String note = (String) document_data.get("note");
		HashMap<String, Object> rooms = (HashMap<String, Object>) document_data.get("rooms");

		// Null becomes the empty string, so every text field passed on is non-null.
		name = (name == null || name.equals("")) ? "" : name;
		addr = (addr == null || addr.equals("")) ? "" : addr;
		phone = (phone == null || phone.equals("")) ? "" : phone;
		webUrl = (webUrl == null || webUrl.equals("")) ? "" : webUrl;
		note = (note == null || note.equals("")) ? "" : note;

		// The rooms map is stored as JSON text. A store without rooms is saved with an empty
		// string.
		String mRoomString = (rooms != null) ? this.parseRoomtoJsonObject(rooms).toString() : "";
		this.saveStoreToDb(objectId, name, addr, phone, "", webUrl, note, mRoomString);
		this.closeProgress();
		// Finishing after the save returns the user to the previous screen.
		this.finish();
	}
	private void findViews() {

		this.rl_progress = this.findViewById(R.id.rl_progress);
		// Brought to the front so the progress layout draws above the list.
		this.rl_progress.bringToFront();
		this.setProgressLayout(this.rl_progress);

		this.initCheckEdition();
		this.layout_ad = this.findViewById(R.id.layout_ad);

		this.txt_title = this.findViewById(com.mob.library.R.id.txt_title);
		this.layout_refresh = this.findViewById(com.mob.library.R.id.layout_refresh);
		this.layout_back = this.findViewById(com.mob.library.R.id.layout_back);
		this.search_bar = this.findViewById(com.mob.library.R.id.search_bar);
		this.search_list = this.findViewById(R.id.search_list);
		this.no_content = this.findViewById(R.id.no_content);

		this.layout_back.setVisibility(View.VISIBLE);
		this.layout_refresh.setVisibility(View.GONE);
		this.txt_title.setText(this.getString(R.string.search_store_name));
		
		// Shows the search field expanded from the start instead of as an icon.
		this.search_bar.setIconifiedByDefault(false);

		this.search_bar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String keywords) {
				// 當輸入字串長度為0
				if (keywords.length() == 0) {
					// 設定listview資料項目為未搜尋狀態
					setWholeSearchList();
				}
				// Returning false leaves SearchView's default handling in place.
				return false;
			}
			@Override
			public boolean onQueryTextSubmit(String keywords) {
				// Before any successful load, items may be empty, so the query goes to
				// getStoreData, which filters once the data arrives.
				if(!mIsGetStoreData) {
					getStoreData(keywords);
					return false;
				}
				showSearchList(keywords);
				return false;
			}
		});

		this.layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchListActivity.this.finish();
			}
		});

		// The ListView shows no_content whenever the adapter is empty.
		this.search_list.setEmptyView(this.no_content);

		// simpleadapter 顯示 mSearchItems的內容
		sa = new SimpleAdapter(this, this.mSearchItems, R.layout.item_search_list, new String[]{"name", "lastModified"},
				new int[]{R.id.store_name, R.id.store_address});

		// 设置适配器
		this.search_list.setAdapter(sa);

		this.search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match the list shown, because the adapter and this lookup use the same
				// mSearchItems.
				String name = (String) mSearchItems.get(position).get("name");
				SearchListActivity.this.openAddDialog(name, position);
			}
		});
	}

	
	@Override
	public void settingKeyEventReceiver() {
		// The receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered only up to API level R. The
		// release below uses the same check, so it never unregisters a receiver that was not
		// registered.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			this.registerReceiver(this.keyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}
	
	@Override
	public void releaseKeyEventReceiver() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			this.unregisterReceiver(this.keyEventReceiver);
		}
	}
	private void showSearchList(String keywords) {
		// Matching is a case-sensitive substring test: "Tea" matches "Milk Tea House" but not
		// "milk tea". The loop keeps each searchable entry that contains the keywords.
		this.no_content.setText("");

		this.mSearchItems.clear();

		for (Map<String, Object> itemData : this.items) {
			String name = (String) itemData.get("name");
			// getStoreData stores a Boolean searchable in every entry it adds, so this unboxing
			// always has a value.
			boolean searchable = (Boolean) itemData.get("searchable");

			if (!searchable) {
				continue;
			}
			// An entry without a name matches no query.
			if (name == null || !name.contains(keywords)) {
				continue;
			}
			this.mSearchItems.add(itemData);
		}
		// When nothing matches, the list is still refreshed so the cleared list shows as empty.
		if(this.mSearchItems.size() == 0) {
			toast(SearchListActivity.this, 1000, "\""+keywords+"\""+getString(R.string.Search_not_found));
		}
		sa.notifyDataSetChanged();
		this.gl_query_string = keywords;
	}
	private void setWholeSearchList() {
		// Shows every searchable entry. Runs when the query text is cleared and after a load made
		// without a query.
		this.mSearchItems.clear();

		for (Map<String, Object> itemData : this.items) {
			boolean searchable = (Boolean) itemData.get("searchable");
			if (searchable) this.mSearchItems.add(itemData);
		}
		sa.notifyDataSetChanged();
	}
	private void getStoreData(final String query) {
		// The wait dialog is closed once the listener has run, or at once if the stored time stamp
		// cannot be parsed.
		openWaitDialog(getString(R.string.please_wait));
		// Cleared for the length of the load, so a submit made meanwhile starts its own load.
		mIsGetStoreData = false;
		CollectionReference collection = mDatabase.collection("indexes");
		// Only entries modified at or after this stored time stamp are requested; the pattern
		// below must match its form.
		String mLastUpdateTime = mPrefs.getString("PREFERENCE_LAST_UPDATETIME", "2017/10/31 23:59:59");
		// Parsed in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date mLastUpdateDate = sdf.parse(mLastUpdateTime);
			// Query objects are immutable, so the filter and the ordering are chained into the get.
			collection.whereGreaterThanOrEqualTo("lastModified", mLastUpdateDate)
					.orderBy("indexes", Query.Direction.ASCENDING)
					.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(@NonNull Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						// Cleared as each load arrives, so a submit made during the first load
						// does not list its entries twice.
						items.clear();
						for (DocumentSnapshot doc_snapshot : task.getResult().getDocuments()) {
							System.out.println(doc_snapshot.getId());
							HashMap<String, Object> document_data = (HashMap<String, Object>) doc_snapshot.getData();
							// An entry without the searchable field is not listed.
							boolean searchable = Boolean.TRUE.equals(doc_snapshot.getBoolean("searchable"));
							if(!searchable) continue;
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("object_id", doc_snapshot.getId());
							data.put("lastModified", doc_snapshot.getDate("lastModified"));
							data.put("searchable", searchable);
							data.put("name", doc_snapshot.getString("name"));
							items.add(data);
						}
						// Set only after items is refilled, so a submit that sees true filters
						// complete data.
						mIsGetStoreData = true;
						// query is non-null only when the load was started by a submit.
						if(query != null)	showSearchList(query);
						else setWholeSearchList();
					} else {
						// A failed load keeps the earlier items. The error is shown only for a
						// submitted query, so a failed onStart load stays silent.
						if (query != null) toast(SearchListActivity.this, 700, task.getException().getLocalizedMessage());
					}
					closeWaitDialog();
				}
			});
		} catch (ParseException e) {
			// On a parse failure nothing is loaded and mIsGetStoreData stays false.
			e.printStackTrace();
			closeWaitDialog();
		}
	}
}
