/*
 * Resolves a Firebase Dynamic Link from the launching intent, takes its "uid" query parameter as
 * an object id, and always opens SplashActivity before finishing. The id is passed as the "objId"
 * extra only when it is not empty; otherwise a URL error toast is shown. The key receiver and init
 * hooks are left empty.
 */
package com.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brinevel.paiduiplus.R;
import com.brinevel.paiduiplus.SplashActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class WebParseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                // The result data is null when the intent carries no link, so deepLink stays null
                // and parseUrl returns "".
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                }
                Intent intent = new Intent();
                intent.setClass(WebParseActivity.this, SplashActivity.class);
                String objId = parseUrl(deepLink);
                // Covers both failure outcomes: null when the link has no uid parameter, and ""
                // when there is no link at all.
                if (objId == null || objId.equals("")) {
                    Toast.makeText(mContext, R.string.Url_error, Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("objId", objId);
                }
                // SplashActivity is started in every case; only the objId extra differs.
                startActivity(intent);
                finish();
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure the error text is shown and SplashActivity opens without an objId.
                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(WebParseActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    /**
     * A null Uri throws inside the try, which leaves the "" default; a link without uid returns
     * null.
     */
    private String parseUrl(Uri url){
        String objId = "";
        try {
            objId = url.getQueryParameter("uid");
        } catch (Exception e) {

        }

        return objId;
    }

    @Override
    public void settingKeyEventReceiver() {

    }

    @Override
    public void releaseKeyEventReceiver() {

    }

    @Override
    public void init() {

    }
}
