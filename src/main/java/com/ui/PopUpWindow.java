/*
 * A PopupWindow that also carries an object id string, which stays empty until setObjectId is
 * called.
 */
package com.ui;

import android.content.Context;
import android.widget.PopupWindow;

public class PopUpWindow extends PopupWindow {
    private String objectId = "";
    public PopUpWindow(Context context) {
        super(context);
    }

    public void setObjectId(String oId){
        objectId = oId;
    }

    public String getObjectId(){
        return objectId;
    }
}
