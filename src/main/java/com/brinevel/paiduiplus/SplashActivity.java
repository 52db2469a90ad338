/*
 * Launch screen that shows the splash layout and reads an optional "objId" extra from the starting
 * intent. If that id is already stored in the local SQLIteCMD database, it shows a toast and drops
 * the id. After a 500 ms delay it opens DeviceListActivity, forwarding any remaining id, and then
 * finishes itself. The sqlIteCMD and objIdFromUrl fields carry state from onCreate to the delayed
 * runnable.
 */
package com.brinevel.paiduiplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.database.SQLIteCMD;
import com.melvenia.Const;
import com.ui.DeviceListActivity;

public class SplashActivity extends Activity {

    public SharedPreferences sharedPreferences;
    SQLIteCMD sqlIteCMD;
    String objIdFromUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getSharedPreferences().getBoolean(Const.PREFERENCE_START_PAGE_TAG, false);

        sqlIteCMD = new SQLIteCMD(this);

        try {
            // getExtras() returns null when the intent carries no extras, and the resulting
            // exception is caught below, leaving the id null.
            objIdFromUrl = this.getIntent().getExtras().getString("objId", "");
        } catch (Exception e) {
            objIdFromUrl = null;
        }

        // A null id and an empty id both mean there is no store to check or forward.
        if (objIdFromUrl != null && !objIdFromUrl.equals("")) {
            try {
                // check whether the store is already saved locally
                String id = (String) sqlIteCMD.mSearch("object_id",
                        objIdFromUrl, "object_id", 3);

                // A result of null, "none" or an empty string counts as not found; anything else
                // means the store exists.
                if (id != null && !id.equals("none") && !id.equals("")) {
                    Toast.makeText(SplashActivity.this, getString(R.string.the_store_already_exists), Toast.LENGTH_SHORT).show();
                    // Clearing the id here stops the delayed runnable from forwarding a store that
                    // is already saved.
                    objIdFromUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Handler is bound to the main thread's looper, so the runnable runs on the UI thread
        // about 500 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent i = new Intent(SplashActivity.this, DeviceListActivity.class);

                if (objIdFromUrl != null && !objIdFromUrl.equals("")) {
                    // The outgoing extra key is "objid" in lower case, unlike the incoming
                    // "objId".
                    i.putExtra("objid", objIdFromUrl);
                }
                startActivity(i);
                // Finishing here removes the splash from the back stack, so Back from the device
                // list does not return to it.
                finish();
            }
        }, 500);
    }

    /**
     * Fetches the default preferences on every call and also caches them in the public field.
     */
    public SharedPreferences getSharedPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences;
    }

    /**
     * Turns the launching intent into a URI string and reads its "objectid" query parameter; it
     * returns "" when parsing throws and null when the parameter is absent.
     */
    private String parseUrl() {
        String s = "";
        try {
            Uri uri = Uri.parse(this.getIntent().toURI());
            s = uri.getQueryParameter("objectid");
        } catch (Exception e) {
            return s;
        }
        return s;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, although no action is taken for
            // it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
