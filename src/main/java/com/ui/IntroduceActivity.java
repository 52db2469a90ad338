/*
 * Shows an image guide in a swipeable pager, choosing the image array, hint texts and close button
 * from the "from" int extra read once in onCreate. getCount, getViewForPage and setRadioButton map
 * each tag to the same array, so the dot row has one dot per page and a page change can check the
 * dot at the same index. A page change also updates the hint title and text for the guides that
 * have per-page texts. On the splash guide the close button is hidden. On that guide the last page
 * swaps the dots for a start button, which clears a stored preference flag and opens
 * DeviceListActivity.
 */
package com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinevel.paiduiplus.R;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class IntroduceActivity extends ViewPagerActivity {
    public String TAG = "IntroduceActivity";
    /**
     * Extra key whose int value selects the guide; the TAG values below are the values it is
     * compared against.
     */
    public static final String INTENT_TAG_FROM = "from";
    public static final int TAG_SPLASH = 0;
    public static final int TAG_ADD_STORE = 1;
    /**
     * TAG_SEARCH_STORE_NAME and TAG_SCAN_QR have no case in any switch, so for them getCount
     * returns 0, no dots are made and the hint texts stay as the layout sets them.
     */
    public static final int TAG_SEARCH_STORE_NAME = 2;
    public static final int TAG_SCAN_QR = 3;
    public static final int TAG_CHECK_STORE_NAME = 4;
    public static final int TAG_SUBSCRIPTION = 5;
    public static final int TAG_MANAGING_SUBSCRIPTION = 6;
    public static final int TAG_EDIT = 7;

    ImageView iv_close;
    Button btn_start_use;
    RadioGroup mRadiogroup;
    TextView tv_hint_title, tv_hint;
    ViewPager viewpager;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Set per tag in initUi; TAG_ADD_STORE and tags without a case leave it at 0.
     */
    int mTotalCount = 0;
    int mFrom = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        getIntentExtra();
        initUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getIntentExtra() {
        // Bundle.getInt returns 0 for a missing key, so an intent with extras but no "from" shows
        // the splash guide; getExtras must not be null here, so callers must pass at least one
        // extra.
        mFrom = getIntent().getExtras().getInt(INTENT_TAG_FROM);
    }

    /**
     * Only pages are drawn: the indicator is created with a null indicator view in initUi, and
     * getViewForTab returns null.
     */
    private IndicatorViewPager.IndicatorPagerAdapter adapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public int getCount() {
            // Uses the same tag-to-array mapping as getViewForPage and setRadioButton; a tag
            // without a case gives 0 pages.
            switch (mFrom) {
                case TAG_SPLASH:
                    return introArray.length;
                case TAG_ADD_STORE:
                    return userIntro.length;
                case TAG_CHECK_STORE_NAME:
                    return userIntro4.length;
                case TAG_SUBSCRIPTION:
                    return userIntro5.length;
                case TAG_MANAGING_SUBSCRIPTION:
                    return userIntro6.length;
                case TAG_EDIT:
                    return userIntro7.length;
            }
            return 0;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            return null;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // Reuses a recycled view when one is given; otherwise it creates a plain full-size
            // View whose only content is the page image set as its background.
            if (convertView == null) {
                convertView = new View(getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(params);
            }
            // position stays below the array length, because getCount returns that same length for
            // the tag.
            switch (mFrom) {
                case TAG_SPLASH:
                    convertView.setBackgroundResource(introArray[position]);
                    break;
                case TAG_ADD_STORE:
                    convertView.setBackgroundResource(userIntro[position]);
                    break;
                case TAG_CHECK_STORE_NAME:
                    convertView.setBackgroundResource(userIntro4[position]);
                    break;
                case TAG_SUBSCRIPTION:
                    convertView.setBackgroundResource(userIntro5[position]);
                    break;
                case TAG_MANAGING_SUBSCRIPTION:
                    convertView.setBackgroundResource(userIntro6[position]);
                    break;
                case TAG_EDIT:
                    convertView.setBackgroundResource(userIntro7[position]);
                    break;
            }
            return convertView;
        }

    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Runs on each page change; the dot at the page index exists because setRadioButton adds
        // one dot per page from the same array.
        @Override
        public void onPageSelected(int position) {
            ((RadioButton)mRadiogroup.getChildAt(position)).setChecked(true);
            // Only the splash, add-store and check-store guides change their texts per page; the
            // other guides keep the texts set in initUi.
            switch (mFrom) {
                case TAG_SPLASH:
                    switch (position) {
                        case 0:
                            tv_hint_title.setText(R.string.Add_Store);
                            tv_hint.setText(R.string.start_by_tap);
                            break;
                        case 1:
                            tv_hint_title.setText("");
                            tv_hint.setText(R.string.Choose_a_method_that_you_want_to_use);
                            break;
                        case 2:
                            tv_hint_title.setText(R.string.Search_Store_Name);
                            tv_hint.setText(R.string.the_store_name_in_the_field_then_select_a_store);
                            break;
                        case 3:
                            tv_hint_title.setText(R.string.Scan_QR_Code);
                            tv_hint.setText(R.string.Align_QR_Code_within_frame_to_scan);
                            break;
                        case 4:
                            tv_hint_title.setText(R.string.Check_a_Store_Number);
                            tv_hint.setText(R.string.Tap_a_store_to_see_the_current_number);
                            break;
                        case 5:
                            tv_hint_title.setText(R.string.Subscriptions);
                            tv_hint.setText(R.string.Tap_Subscribe_to_get_notification_about_all_updates);
                            break;
                        case 6:
                            tv_hint_title.setText(R.string.Managing_Subscriptions);
                            tv_hint.setText(R.string.Once_you_subscribe_to_a_notification_iT_ll_appear_in_Notifications);
                            break;
                        case 7:
                            tv_hint_title.setText(R.string.Edit);
                            tv_hint.setText(R.string.Tap_Edit_to_delete_any_stores_you_re_subscribed);
                            break;
                    }

                    // On the last splash page the dots give way to the start button; for example,
                    // with eight images page 7 shows the button and pages 0 to 6 show the dots,
                    // and swiping back restores the dots.
                    if (position == introArray.length - 1) {
                        mRadiogroup.setVisibility(View.GONE);
                        btn_start_use.setVisibility(View.VISIBLE);
                    } else {
                        mRadiogroup.setVisibility(View.VISIBLE);
                        btn_start_use.setVisibility(View.GONE);
                    }
                    break;
                case TAG_ADD_STORE:
                    switch (position) {
                        case 0:
                            tv_hint_title.setText(R.string.Add_Store);
                            tv_hint.setText(R.string.start_by_tap);
                            break;
                        case 1:
                            tv_hint_title.setText("");
                            tv_hint.setText(R.string.Choose_a_method_that_you_want_to_use);
                            break;
                        case 2:
                            tv_hint_title.setText(R.string.Search_Store_Name);
                            tv_hint.setText(R.string.Enter_the_store_name_in_the_field_then_select_a_store);
                            break;
                        case 3:
                            // Pages 3 and 5 follow the search and scan pages with the same save
                            // hint and an empty title.
                            tv_hint_title.setText("");
                            tv_hint.setText(R.string.Tap_OK_to_save);
                            break;
                        case 4:
                            tv_hint_title.setText(R.string.Scan_QR_Code);
                            tv_hint.setText(R.string.Align_QR_Code_within_frame_to_scan);
                            break;
                        case 5:
                            tv_hint_title.setText("");
                            tv_hint.setText(R.string.Tap_OK_to_save);
                            break;

                    }
                    break;
                case TAG_CHECK_STORE_NAME:
                    switch (position) {
                        case 0:
                            tv_hint_title.setText(R.string.Check_a_Store_Number);
                            tv_hint.setText(R.string.Tap_a_store_to_see_the_current_number);
                            break;
                        case 1:
                            tv_hint_title.setText("");
                            tv_hint.setText(R.string.The_store_screen_also_show_other_information_such_as_telephone_number_and_address);
                            break;

                    }
                    break;
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Creates one 20 by 20 dot per page with a 10 left margin, using the same tag-to-array mapping
     * as getCount so the dots match the pages, and checks the first dot of a guide that has pages.
     */
    private void setRadioButton() {

        int count = 0;
        switch (mFrom) {
            case TAG_SPLASH:
                count = introArray.length;
                break;
            case TAG_ADD_STORE:
                count = userIntro.length;
                break;
            case TAG_CHECK_STORE_NAME:
                count = userIntro4.length;
                break;
            case TAG_SUBSCRIPTION:
                count = userIntro5.length;
                break;
            case TAG_MANAGING_SUBSCRIPTION:
                count = userIntro6.length;
                break;
            case TAG_EDIT:
                count = userIntro7.length;
                break;
        }

        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(this);
            // The default button drawable is removed before the dot drawable is set, and
            // setClickable(false) leaves the dots moved only by page changes.
            radioButton.setButtonDrawable(null);
            radioButton.setClickable(false);
            radioButton.setButtonDrawable(R.drawable.radio_background);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20, 20);//定义按钮布局
            params.setMargins(10, 0, 0, 0);
            radioButton.setLayoutParams(params);//设置按钮间的横向间距
            mRadiogroup.addView(radioButton);//radiogroup是上面获取到的
        }
        if (count > 0)
            ((RadioButton)mRadiogroup.getChildAt(0)).setChecked(true);
    }

    private void initUi(){
        initCheckEdition();
        tv_hint = findViewById(R.id.tv_hint);
        tv_hint_title = findViewById(R.id.tv_hint_title);

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_start_use = findViewById(R.id.btn_start_use);
        btn_start_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously, so it is stored before DeviceListActivity
                // starts and this activity finishes.
                getSharedPreferences().edit().putBoolean("PREFERENCE_START_PAGE_TAG", false).commit();
                Intent intent = new Intent(IntroduceActivity.this, DeviceListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mRadiogroup = findViewById(R.id.radiogroup);
        viewpager = findViewById(R.id.viewpager);
        // No indicator view is passed, so the RadioGroup dots built by setRadioButton serve as the
        // page indicator.
        indicatorViewPager = new IndicatorViewPager(null, viewpager);
        indicatorViewPager.setAdapter(adapter);
        indicatorViewPager.setPageListener(onPageChangeListener);
        setRadioButton();
        // Sets the texts and the close button for the opening page of each tag; only the splash
        // guide hides the close button.
        switch (mFrom) {
            case TAG_SPLASH:
                iv_close.setVisibility(View.GONE);
                tv_hint_title.setText(R.string.Add_Store);
                tv_hint.setText(R.string.start_by_tap);
                mTotalCount = 8;
                break;
            case TAG_ADD_STORE:
                iv_close.setVisibility(View.VISIBLE);
                tv_hint_title.setText(R.string.Add_Store);
                tv_hint.setText(R.string.start_by_tap);
                break;
            case TAG_CHECK_STORE_NAME:
                mTotalCount = 2;
                iv_close.setVisibility(View.VISIBLE);
                tv_hint_title.setText(R.string.Check_a_Store_Number);
                tv_hint.setText(R.string.Tap_a_store_to_see_the_current_number);
                break;
            case TAG_SUBSCRIPTION:
                mTotalCount = 1;
                iv_close.setVisibility(View.VISIBLE);
                tv_hint_title.setText(R.string.Subscriptions);
                tv_hint.setText(R.string.Tap_Subscribe_to_get_notification_about_all_updates);
                break;
            case TAG_MANAGING_SUBSCRIPTION:
                mTotalCount = 1;
                iv_close.setVisibility(View.VISIBLE);
                tv_hint_title.setText(R.string.Managing_Subscriptions);
                tv_hint.setText(R.string.Once_you_subscribe_to_a_notification_iT_ll_appear_in_Notifications);
                break;
            case TAG_EDIT:
                mTotalCount = 1;
                iv_close.setVisibility(View.VISIBLE);
                tv_hint_title.setText(R.string.Edit);
                tv_hint.setText(R.string.Tap_Edit_to_delete_any_stores_you_re_subscribed);
                break;
        }
    }

}
