/*
 * Holds drawable-id arrays for intro and user-intro image sequences, a `ViewPager` field and a
 * `mTotalCount` counter, on top of `BaseActivity`. `onCreate` only calls through to
 * `BaseActivity`, and `init` and both key-event receiver overrides have empty bodies.
 */
package com.ui;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.brinevel.paiduiplus.R;

public class ViewPagerActivity extends BaseActivity {
    private ViewPager mViewPager;
    public int mTotalCount = 0;
    /**
     * The arrays hold 5, 6, 2, 1, 1 and 1 images, in declaration order.
     */
    public int[] introArray = {R.drawable.intro0, R.drawable.intro1, R.drawable.intro2, R.drawable.intro3, R.drawable.intro4};
    public int[] userIntro = {R.drawable.userintro0, R.drawable.userintro1,R.drawable.userintro2,R.drawable.userintro3,
        R.drawable.userintro4, R.drawable.userintro5};
    public int[] userIntro4 = {R.drawable.userintro6, R.drawable.userintro7};
    public int[] userIntro5 = {R.drawable.userintro8};
    public int[] userIntro6 = {R.drawable.userintro9};
    public int[] userIntro7 = {R.drawable.userintro10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void init() {

    }

    @Override
    public void settingKeyEventReceiver() {

    }

    @Override
    public void releaseKeyEventReceiver() {

    }

}
