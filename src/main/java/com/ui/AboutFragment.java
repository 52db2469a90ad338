/*
 * Builds the app's "more" screen. onCreateView inflates the layout and wires each row to an
 * outside action: an intro activity, a licenses page, the store listing and a contact dialog. It
 * also shows the installed version name. That version is kept in versionName so openEmail can add
 * it to support emails, and openEmail runs only from the dialog that openAddDialog builds after
 * the view exists. closeWebView restores the title, hides the back row and tears down any web view
 * the fragment still holds.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevel.paiduiplus.R;
import com.mob.library.ui.BaseFragment;
import com.squareup.picasso.Picasso;

public class AboutFragment extends BaseFragment {
    View gl_root;
    RelativeLayout layout_back, r_user_instruct, r_layout_contact_us, r_layout_rate_us, r_layout_licenses;
    TextView txt_title, txt_version;
    ImageView title_refresh;
    WebView web_view;
    String versionName = "";
    /**
     * Kept so openAddDialog can refuse to stack a second contact dialog while one is still
     * showing.
     */
    AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Picasso.Builder builder = new Picasso.Builder(getActivity());
        // Inflating with a null root means the layout's root parameters are not resolved against
        // container; the fragment host attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_about, null);
        r_user_instruct = view.findViewById(R.id.r_user_instruct);
        r_user_instruct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), IntroduceSelectActivity.class);
                AboutFragment.this.startActivity(intent);
            }
        });
        layout_back = view.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back row restores the title and hides itself; its return value is not needed
                // here.
                closeWebView();
            }
        });
        title_refresh = view.findViewById(R.id.title_refresh);
        txt_title = view.findViewById(R.id.txt_title);
        txt_version = view.findViewById(R.id.txt_version);
        layout_back = view.findViewById(R.id.layout_back);
        r_layout_contact_us = view.findViewById(R.id.r_layout_contact_us);
        r_layout_rate_us = view.findViewById(R.id.r_layout_rate_us);
        r_layout_licenses = view.findViewById(R.id.r_layout_licenses);
        r_layout_licenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.queue-app.example/android/license.html"));
                startActivity(intent);
            }
        });

        r_layout_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme targets an installed store app; when nothing can handle it,
                // startActivity throws ActivityNotFoundException and the catch opens the same
                // listing as a web page.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store screen out of the back stack, while MULTIPLE_TASK
                // with NEW_DOCUMENT (API 21 and up) or CLEAR_WHEN_TASK_RESET (older releases)
                // opens it apart from this app's task.
                int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                else
                    //noinspection deprecation
                    flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;

                rateIntent.addFlags(flags);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    // This fallback is not guarded, so if no app handles the web address either,
                    // the exception propagates.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }


            }
        });

        r_layout_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddDialog();

            }
        });
        txt_title.setText(getString(R.string.more));
        gl_root = view;
        try {
            // Flag 0 requests no extra package details; if the lookup fails, the catch leaves an
            // empty version shown.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName ="";
        }
        txt_version.setText(versionName);


        return view;
    }

    private void openEmail(String where) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The rfc822 MIME type narrows the chooser to apps registered for that type, typically
        // mail clients.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "support@queue-app.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, where);
        // The leading blank lines leave room for the user's own text above the device details
        // appended below.
        i.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n" +
                "Device :" + Build.DEVICE + "\n" +
                "Android Version :" + Build.VERSION.SDK_INT + "\n" +
                "App Name :" + getString(R.string.app_name) + "\n" +
                "App Version :" + versionName + "\n");

        startActivity(Intent.createChooser(i, "Send Email"));
    }

    /**
     * Returns true only when a web view was held and torn down, so a caller can tell whether back
     * was consumed.
     */
    public boolean closeWebView() {
        txt_title.setText(getString(R.string.more));
        layout_back.setVisibility(View.GONE);
        if (web_view != null) {
            web_view.setVisibility(View.GONE);
            web_view.clearCache(true);
            web_view.clearHistory();
            // Dropping the reference makes a repeat call return false.
            web_view = null;
            return true;
        }
        return false;
    }

    private void openAddDialog() {
        // A dialog that was dismissed stays stored, but isShowing is false, so a new one is built.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_contact_us, null);
            builder.setView(view);
            RelativeLayout r_layout_problem = view.findViewById(R.id.r_layout_problem);
            RelativeLayout r_layout_suggestion = view.findViewById(R.id.r_layout_suggestion);
            r_layout_problem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEmail(getString(R.string.report_problem));
                }
            });
            r_layout_suggestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEmail(getString(R.string.suggestions));
                }
            });

            // show() creates and displays the dialog in one step; the stored reference feeds the
            // guard above.
            alertDialog = builder.show();
        }
    }
}
