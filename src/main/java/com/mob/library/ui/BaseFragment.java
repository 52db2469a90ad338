/*
 * Fragment base that gives subclasses a shared default SharedPreferences handle and helpers for
 * one blocking progress dialog. openWaitDialog posts to the host activity's UI thread, closes any
 * dialog still tracked in pDialog and shows a new one. closeWaitDialog dismisses the dialog only
 * while its owning activity is still alive, and it always clears the reference.
 */
package com.mob.library.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public SharedPreferences mPrefs;
    public ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defers to Fragment's default, so subclasses supply their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void openWaitDialog(final String message) {
        // getActivity() is null once detached, which would throw here. An earlier dialog that is
        // still open is closed before the new one is shown.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeWaitDialog();
                // getActivity() is called again inside the runnable, so it must still be attached
                // when the runnable runs.
                pDialog = ProgressDialog.show(getActivity(), null, message, true);
            }
        });
    }

    public void closeWaitDialog() {
        if (pDialog != null) {
            if(pDialog.isShowing()) {
                Context context = ((ContextWrapper)pDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    // On releases older than API 17 the activity-state check is skipped, so a
                    // dialog owned by an activity is not dismissed there, but the reference is
                    // still cleared.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                            pDialog.dismiss();
                        }
                    }
                } else {
                    pDialog.dismiss();
                }
            }
            // Clearing the reference lets the next openWaitDialog build a new dialog.
            pDialog = null;
        }
    }

    @Override
    public void onStart() {

        // mPrefs is null until the first onStart, so subclasses must not read it before then.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        super.onStart();
    }
}
