package com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevel.paiduiplus.R;

/**
 * 幫助中心
 */
public class IntroduceSelectActivity extends BaseActivity {

	// OTHER
	TextView txt_title;
	RelativeLayout layout_back;
	
	RelativeLayout r_layout_add_store; // RelativeLayout 新增店家頁面
	RelativeLayout r_layout_search_store_name; // RelativeLayout 搜尋店家名稱
	RelativeLayout r_layout_scan_qr; // RelativeLayout 掃描QR CODE
	RelativeLayout r_layout_check_store_name; // RelativeLayout 手機名稱檢查
	RelativeLayout r_layout_subscription; // RelativeLayout 關於公示
	RelativeLayout r_layout_managing_subscription; // RelativeLayout 排隊公示
	RelativeLayout r_layout_edit; // RelativeLayout 清除過期店家
	
	/**
	 * Shared by all seven help rows. It turns the clicked row's id into one of IntroduceActivity's
	 * TAG_ codes and passes it to openIntroduce.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stays 0 if the view id matches none of the cases, and openIntroduce is still called
			// with 0.
			int from = 0;
			
			switch ( v.getId() ) {
				case R.id.r_layout_add_store: // RelativeLayout 新增店家頁面
					from = IntroduceActivity.TAG_ADD_STORE;
					break;
	
				case R.id.r_layout_search_store_name: // RelativeLayout 搜尋店家名稱
					from = IntroduceActivity.TAG_SEARCH_STORE_NAME;
					break;
				case R.id.r_layout_scan_qr: // RelativeLayout 掃描QR CODE
					from = IntroduceActivity.TAG_SCAN_QR;
					break;
				case R.id.r_layout_check_store_name: // RelativeLayout 手機名稱檢查
					from = IntroduceActivity.TAG_CHECK_STORE_NAME;
					break;
				case R.id.r_layout_subscription: // RelativeLayout 關於公示
					from = IntroduceActivity.TAG_SUBSCRIPTION;
					break;
				case R.id.r_layout_managing_subscription: // RelativeLayout 排隊公示
					from = IntroduceActivity.TAG_MANAGING_SUBSCRIPTION;
					break;
				case R.id.r_layout_edit: // RelativeLayout 清除過期店家
					from = IntroduceActivity.TAG_EDIT;
					break;
			}
			
			openIntroduce(from);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce_select);

	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void init() {
		
		initCheckEdition();
		
		txt_title = findViewById(com.mob.library.R.id.txt_title);
		txt_title.setText(R.string.Help_Center); // TextView 幫助中心
		layout_back = findViewById(com.mob.library.R.id.layout_back);// 返回鈕
		layout_back.setVisibility(View.VISIBLE);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The order of these lookups does not matter, but every row must be found before its
		// listener is set.
		r_layout_add_store = findViewById(R.id.r_layout_add_store); // RelativeLayout 新增店家頁面
		r_layout_search_store_name = findViewById(R.id.r_layout_search_store_name); // RelativeLayout 搜尋店家名稱
		r_layout_scan_qr = findViewById(R.id.r_layout_scan_qr); // RelativeLayout 掃描QR CODE
		r_layout_check_store_name = findViewById(R.id.r_layout_check_store_name); // RelativeLayout 手機名稱檢查
		r_layout_subscription = findViewById(R.id.r_layout_subscription); // RelativeLayout 關於公示
		r_layout_managing_subscription = findViewById(R.id.r_layout_managing_subscription); // RelativeLayout 排隊公示
		r_layout_edit = findViewById(R.id.r_layout_edit);	// RelativeLayout 清除過期店家
		
		r_layout_add_store.setOnClickListener(clickListener); // RelativeLayout 新增店家頁面
		r_layout_search_store_name.setOnClickListener(clickListener); // RelativeLayout 搜尋店家名稱
		r_layout_scan_qr.setOnClickListener(clickListener); // RelativeLayout 掃描QR CODE
		r_layout_check_store_name.setOnClickListener(clickListener); // RelativeLayout 手機名稱檢查
		r_layout_subscription.setOnClickListener(clickListener); // RelativeLayout 關於公示
		r_layout_managing_subscription.setOnClickListener(clickListener); // RelativeLayout 排隊公示
		r_layout_edit.setOnClickListener(clickListener); // RelativeLayout 清除過期店家
		
		layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	// 開啟詳細說明頁面
	private void openIntroduce(int from) {
		Intent intent = new Intent(this , IntroduceActivity.class);
		intent.putExtra("from", from);
		startActivity(intent);
	}
	
	@Override
	public void settingKeyEventReceiver() {
		
	}

	@Override
	public void releaseKeyEventReceiver() {
		
	}

}
