/*
 * Stand-in for ViewPagerIndicator's IndicatorViewPager (not served here): shows the adapter's
 * pages in the ViewPager, handing each page a view that an earlier page gave up, and reports page
 * changes to the page listener.
 */
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedList;

public class IndicatorViewPager {
    private final ViewPager viewPager;

    /**
     * The indicator is ignored here and getViewForTab is never called, so no tabs are built, while
     * the library's IndicatorViewPager puts tab views in its indicator.
     */
    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        viewPager.setAdapter(adapter.getPagerAdapter());
    }

    public void setPageListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public interface IndicatorPagerAdapter {
        PagerAdapter getPagerAdapter();
    }

    public abstract static class IndicatorViewPagerAdapter implements IndicatorPagerAdapter {
        private final LinkedList<View> recycled = new LinkedList<>();

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        @Override
        public PagerAdapter getPagerAdapter() {
            return new PagerAdapter() {
                @Override
                public int getCount() {
                    return IndicatorViewPagerAdapter.this.getCount();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View page = getViewForPage(position, recycled.poll(), container);
                    container.addView(page);
                    return page;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                    recycled.add((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
        }
    }
}
