/*
 * Shared base for fragments that picks up the controller singleton and API base URL when attached,
 * then gives subclasses UI helpers: toasts, alerts, focus styling, a print progress dialog, and
 * launching report or print-to-screen activities. holderActivity is set in onAttach and cleared in
 * onDetach, so it is non-null only while attached to a FragmentHolderActivity. The progress dialog
 * is built on the first show and reused by every later call.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.stockclient.app.activities.PrintToScreenActivity;
import com.calbevio.stockclient.app.printing.PrintReceiptTask;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;

public class BaseFragment extends Fragment {
    protected Controller controller;
    protected String apiUrl;
    protected FragmentHolderActivity holderActivity;
    private ProgressDialog progressDialog;

    /**
     * Posts to the main looper, so any thread may call it. A null or empty message, or a null
     * context, shows nothing.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                if (!TextUtils.isEmpty(message)) {
                    if (context != null) {
                        Toast t = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            }
        });
    }

    /**
     * Sets the input drawable on every focus change, both gaining and losing focus, so the field
     * looks the same either way.
     */
    protected void setFocusHighlight(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (v == editText) {
                    isJellyBeanOrLater();
                    editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.input));
                }
            }
        });
    }

    /**
     * Builds a dialog whose only button, OK, cancels it. Back also closes it because it is
     * cancelable. getActivity() must be non-null here, since it is the builder's context.
     */
    protected void showAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(true).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int wichButton) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Called when a fragment is first attached to its activity
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // These are filled here, not in the constructor, because getString needs an attached
        // context.
        controller = Controller.getInstance();
        apiUrl = getString(R.string.base_vend_api_url);

        // Any other host leaves holderActivity unchanged, which is null after a detach, so the
        // icon lookup below is skipped.
        if (activity instanceof FragmentHolderActivity) {
            holderActivity = (FragmentHolderActivity) activity;
        }
        if (holderActivity != null) {
            Controller.getInstance().getParamsIconId(holderActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the fragment keeps no reference to the activity it has left.
        holderActivity = null;
    }

    /*
     * Called when the Fragment is no longer resumed. This is generally tied to Activity.onPause of the containing Activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A true show displays the dialog, and a false one dismisses it if it is showing. The work
     * runs on the UI thread and is skipped when the fragment is detached. printTask is captured
     * only when the dialog is first built, so later calls with another task still cancel the first
     * one.
     */
    protected void showProgress(final boolean show, final PrintReceiptTask printTask) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (show) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(BaseFragment.this.getActivity());
                            progressDialog.setMessage(getActivity().getString(R.string.printingvouchers));
                            progressDialog.setCancelable(false);
                            progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                                        getActivity().getString(R.string.cancelPrint),
                                new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A null task just closes the dialog. Otherwise the task is
                                    // asked to cancel with cancel(true) first.
                                    if (printTask != null) {
                                        printTask.cancel(true);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                        progressDialog.show();
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    protected boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Sends the text under "reportContents" with PRINTER_REPORT_SHOW_BUTTON set to true. Nothing
     * happens while detached.
     */
    protected void showReport(String reportContents) {
        if (getActivity() != null) {
            Bundle b = new Bundle();
            b.putString("reportContents", reportContents);
            b.putBoolean("PRINTER_REPORT_SHOW_BUTTON", true);
            Intent i = new Intent(getActivity(), PrintReportActivity.class);
            i.putExtras(b);
            getActivity().startActivity(i);
        }
    }

    /**
     * Forwards the caller's bundle unchanged to PrintToScreenActivity, started from the activity's
     * base context. Nothing happens while detached.
     */
    protected void startPrintToScreen(Bundle b) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent i;
            if (Controller.isTablet(activity)) {
                i = new Intent(activity.getBaseContext(), PrintToScreenActivity.class);
            } else {
                i = new Intent(activity.getBaseContext(), PrintToScreenActivity.class);
            }
            i.putExtras(b);
            activity.startActivity(i);
        }
    }
}
