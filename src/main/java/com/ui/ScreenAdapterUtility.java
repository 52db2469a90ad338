/*
 * Scales pixel sizes given for a 1080 by 1776 reference screen to the current display. The display
 * size is read once, in the constructor.
 */
package com.ui;

import android.content.Context;
import android.view.WindowManager;

public class ScreenAdapterUtility {
    private Context context;
    /**
     * Display height and width in pixels, taken at construction and never updated later.
     */
    private int maxHei;
    private int maxWid;

    // 1080 x 1776 for honor 6
    private static final int HONOR6_MAX_WIDTH = 1080;
    private static final int HONOR6_MAX_HEIGHT = 1776;


    public ScreenAdapterUtility(Context context) {
        super();
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        maxHei = windowManager.getDefaultDisplay().getHeight();
        maxWid = windowManager.getDefaultDisplay().getWidth();

    }
    /**
     * Multiplying before dividing keeps integer precision. On a 720-wide display, 540 gives
     * 720*540/1080 = 360.
     */
    public int getWidthAfterAdapt(int customerDefinedWidth)
    {
        return maxWid *customerDefinedWidth/HONOR6_MAX_WIDTH;
    }
    /**
     * Height scales against 1776 the same way. On a 1280-high display, 888 gives 1280*888/1776 =
     * 640.
     */
    public int getHeightAfterAdapt(int customerDefinedHeight)
    {
        return maxHei*customerDefinedHeight/HONOR6_MAX_HEIGHT;
    }

    public int getFullWidthAfterAdapt(int customerDefinedWidth)
    {
        return maxWid *customerDefinedWidth/HONOR6_MAX_HEIGHT;
    }

    public int getFullHeightAfterAdapt(int customerDefinedHeight)
    {
        return maxHei*customerDefinedHeight/HONOR6_MAX_WIDTH;
    }
}
