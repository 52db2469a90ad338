/* Stand-in for ViewPagerIndicator's tab indicator (see IndicatorViewPager); the app passes none. */
package com.shizhefei.view.indicator;

public interface Indicator {
}
