/*
 * Checks and requests a fixed set of runtime permissions for an activity and reacts to the user's
 * answer. Below Android M every permission counts as granted and nothing is requested. The
 * activity must pass its onRequestPermissionsResult arguments to handlePermissionResult, which, on
 * the first denied permission whose rationale the system wants shown, opens a dialog that can only
 * be left by requesting again.
 */
package com.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Permission {
    String[] mPermissions;
    Activity mContext;
    /**
     * Ties results to requests made here; handlePermissionResult ignores any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    public Permission(Activity context, String[] permissions){
        mContext = context;
        mPermissions = permissions;
    }

    /**
     * Returns false at the first permission not yet granted.
     */
    public boolean arePermissionsEnabled(){
        for(String permission: mPermissions){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return  false;
        }
        return true;
    }
    public void requestMultiplePermissions(){
        List<String> reqNeedPermissions = new ArrayList<>();
        for(String permission: mPermissions){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                reqNeedPermissions.add(permission);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the missing permissions are asked for; when all are granted the array is empty.
            mContext.requestPermissions(reqNeedPermissions.toArray(new String[reqNeedPermissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }


    public void handlePermissionResult(int requestCode, final String permissions[], final int[] grantResults, String permissionLeakMessage){
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // Stops at the first denial; later denials in the same result are not looked at.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    // After "don't ask again" this is false, so no dialog appears and the method
                    // just returns.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.shouldShowRequestPermissionRationale(permissions[i]))
                    {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext).setMessage(permissionLeakMessage).setPositiveButton("Allow", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                requestMultiplePermissions();
                            }
                        });
                        dialogBuilder.create();
                        // With no cancel, tapping Allow is the only way out of the dialog, and it
                        // starts a fresh request.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();
                    }
                    return;
                }
            }
        }
    }

}
