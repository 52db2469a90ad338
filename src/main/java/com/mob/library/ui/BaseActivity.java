/*
 * Abstract FragmentActivity base for the app's screens. setContentView nests each subclass layout
 * inside the shared activity_base frame and then calls the subclass's init. A full wake lock is
 * held from onStart to onStop. The static mContext holds the most recently created instance and
 * lets the static toast helper post to a UI thread. Other helpers manage a progress dialog and a
 * progress overlay, check connectivity, validate email text, read the app's version and show a
 * blocking message dialog.
 */
package com.mob.library.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mob.library.R;

public abstract class BaseActivity extends FragmentActivity {
    public static String TAG;
    public SharedPreferences mPrefs;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Static and shared by all subclasses: it refers to the last activity whose onCreate ran, even
     * after that activity has finished.
     */
    public static Activity mContext;
    RelativeLayout rl_progress;
    /**
     * Changed only through setHomekeyFlag; nothing in this class sets it when a key is pressed.
     */
    private boolean mIsHomeKeyPress = false;
    public SharedPreferences sharedPreferences;
    private ProgressDialog pDialog;
    PackageInfo pinfo;
    String mVersionName;
    int mVersionNumber;
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_POWER_KEY = "lock";
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public void setContentView(int layoutResID) {
        // The base frame is inflated with no parent, and the subclass layout is then attached
        // inside its ll_base_content container.
        view = getLayoutInflater().inflate(R.layout.activity_base, null);
        RelativeLayout rl_base_content = view.findViewById(R.id.ll_base_content);
        getLayoutInflater().inflate(layoutResID, rl_base_content, true);
        super.setContentView(view);
        // init runs after the view tree is installed, so subclasses can look up their views in it;
        // calling setContentView again runs init again.
        init();
    }

    @Override
    protected void onStart() {

        // The lock is taken before super.onStart, and onStop releases it, so the screen is kept on
        // only while the activity is visible.
        acquireWakeLock();
        super.onStart();
    }

    @Override
    protected void onStop() {

        releaseWakeLock();
        super.onStop();
    }

    public abstract void settingKeyEventReceiver();

    public abstract void releaseKeyEventReceiver();

    public abstract void init();


    /**
     * Does nothing for a null or empty msg. Otherwise it posts to mContext's UI thread, so some
     * BaseActivity must have been created first or this throws. The toastString argument is not
     * read.
     */
    public static void toast(final Context context, int toastString, final String msg) {
        if (msg != null && !msg.equals("")) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The dialog is created only when pDialog is null, and ProgressDialog.show displays it. Later
     * calls show the existing dialog again, so a new message is ignored until closeWaitDialog
     * clears pDialog.
     */
    public void openWaitDialog(final Context context, final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pDialog == null) {
                        pDialog = ProgressDialog.show(context, null, message, true);
                    }
                    pDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing a dialog whose activity is finishing or destroyed can throw because its window is
     * gone, so such a dialog is left alone. The reference is cleared in every case, so the next
     * openWaitDialog builds a fresh dialog.
     */
    public void closeWaitDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                Context context = ((ContextWrapper) pDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        pDialog.dismiss();
                    }
                } else {
                    pDialog.dismiss();
                }
            }
            pDialog = null;
        }
    }


    /**
     * Has no effect until setProgressLayout has supplied the overlay.
     */
    public void closeProgress() {
        if (rl_progress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_progress.setVisibility(View.GONE);
                }
            });
        }
    }

    private void acquireWakeLock() {
        // The null check keeps a second onStart from taking another lock. The release path nulls
        // the field, so the next onStart creates a new lock.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen and keyboard lit. The lock is acquired with no
            // timeout, so it is held until releaseWakeLock runs.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                    getClass().getCanonicalName());
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // isHeld guards against releasing a lock that is no longer held, which would throw.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    public void openProgress() {
        if (rl_progress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_progress.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * rl must be non-null, because a listener is set on it at once.
     */
    public void setProgressLayout(RelativeLayout rl) {

        rl_progress = rl;

        // swallow touches so views under the progress overlay stay inactive
        rl_progress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event that reaches the overlay.
                return true;
            }
        });
    }

    public boolean isConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is reported as
        // not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public int findViewByString(String string) {
        // Looks up a drawable, not a view, by resource name in this app's package and returns 0
        // when no drawable has that name.
        return getResources().getIdentifier(string, "drawable", getPackageName());
    }

    public boolean getHomekeyFlag() {
        return mIsHomeKeyPress;
    }

    public void setHomekeyFlag(boolean keyPress) {
        mIsHomeKeyPress = keyPress;
    }

    public void requestPermission() {
    }

    public void checkEdition() {
        isConnected(this);
    }

    public boolean isVaildEmailFormat(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Any lookup failure is swallowed, so mVersionNumber and mVersionName keep their earlier
     * values, which are 0 and null before the first successful call.
     */
    public void initCheckEdition() {
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionNumber = pinfo.versionCode;
            mVersionName = pinfo.versionName;
        } catch (Exception e) {
        }
    }

    public void setMainLayout(View view) {
        try {

            // Reads the same version fields as initCheckEdition, with the same silent handling of
            // failures; the view argument is not used.
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionNumber = pinfo.versionCode;
            mVersionName = pinfo.versionName;
        } catch (Exception e) {
        }
    }


    public void openMsgDialog(int title, int msg) {
        // Resolves both string resources and delegates to the String overload.
        openMsgDialog(getString(title), getString(msg));
    }

    public void openMsgDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing OK closes the whole activity, not just the dialog.
                finish();
            }
        });
        // setCancelable(false) is applied to the dialog that was just shown, so Back and taps
        // outside it do not dismiss it and OK is the only way out.
        builder.show().setCancelable(false);
    }

    public SharedPreferences getSharedPreferences() {
        // Reloads the default preferences and caches them in the public field on every call.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences;
    }
}
