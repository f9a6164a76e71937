/*
 * Shows archived stock records, lets the user select several of them, and reprints the selection
 * on the printer or on screen. onCreateView loads the archive list, sorts it, and puts it in an
 * adapter. The adapter is attached to the list view only when the get-archives button is pressed,
 * and item taps toggle selection in that adapter. Both print buttons go through onClick, which
 * copies the selected items into the archiveList field before printArchives builds a
 * PrintReceiptTask whose callbacks drive the progress display, on-screen output and adapter
 * updates. The host activity must implement ResultListener, which receives back-key presses.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.stockclient.app.fragments.adapters.ArchiveStockAdapter;
import com.calbevio.stockclient.app.printing.PrintReceiptTask;
import com.calbevio.vend.ace.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.webservices.SharedDefinitions.ArchiveStock;

public class ArchiveReprintFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set from the host activity in onAttach and invoked when the back key goes down.
     */
    ResultListener backCallback;
    private ArchiveStockAdapter archiveAdapter;
    /**
     * Holds the items selected at the last print-button press; this is the list handed to the
     * print task.
     */
    private ArrayList<ArchiveStock> archiveList;
    /**
     * Kept between clicks so that no second task is started while the previous one is still
     * running.
     */
    private PrintReceiptTask printTask;

    /**
     * Stops with an alert when the database has no encryption key. Otherwise it builds a print
     * task from the application's PrinterManager and starts the reprint. A task is started only
     * while it is still PENDING, so a click during a running print creates no task and reprints
     * nothing.
     */
    private void printArchives(boolean printOnScreen) throws IOException, ParseException {

        FragmentActivity activity = getActivity();

        // Without the key the archived stock cannot be decrypted, so the user is told and no task
        // is made; when the activity is null this check is passed over.
        if (activity != null && DBManager.getInstance(activity).getEncryptKey() == null) {
            AlertDialog.Builder editalert = new AlertDialog.Builder(getActivity());
            editalert.setMessage(getString(R.string.stock_decryption_error));
            editalert.setPositiveButton(getString(R.string.changeprinterpokbutton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            editalert.show();
            return;
        }




        PrinterManager printerManager;
        StockClientApplication application = (StockClientApplication) getActivity().getApplication();
        if (application != null) {

            printerManager = application.getPrinterManager();

            // A new task replaces the old one unless the old one is RUNNING, because a FINISHED
            // AsyncTask cannot be executed again.
            if (printerManager != null && (printTask == null || printTask.getStatus() != AsyncTask.Status.RUNNING)) {
                printTask = new PrintReceiptTask(getActivity(), printerManager, new PrintReceiptTask.PrintCallback() {
                    @Override
                    public void onPrinterReady() {
                        // The callback can arrive after the fragment is detached, when showing
                        // progress would fail.
                        if (!isAdded()) {
                            return;
                        }
                        showProgress(true, printTask);


                    }

                    @Override
                    public void onPrintComplete(boolean success, Bundle returnedObject) {
                        // A non-null bundle carries the on-screen print output; the progress
                        // indicator is hidden below whether or not the print succeeded.
                        if (success) {
                            if (returnedObject != null) {
                                startPrintToScreen(returnedObject);
                                archiveAdapter.notifyDataSetChanged();
                            }

                        }

                        showProgress(false, printTask);
                        archiveAdapter.notifyDataSetChanged();


                    }


                    @Override
                    public void onArchiveItemRemoved(final ArchiveStock archive) {
                        FragmentActivity hostActivity = getActivity();
                        if (hostActivity != null) {
                            // Adapter changes must happen on the UI thread, so the removal is
                            // posted there; nothing is done once the fragment has no activity.
                            hostActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    archiveAdapter.remove(archive);
                                    archiveAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

            }
        }

        // Only a freshly created task is PENDING, so a task that is already running is left alone
        // here.
        if (printTask != null && printTask.getStatus() == AsyncTask.Status.PENDING) {
            printTask.reprintArchiveStock(archiveList, printOnScreen);
        }
    }


    /**
     * Sorts the given list in place and returns the same list. The comparator's parameters are
     * named in reverse, so the order is descending: receipt numbers 3, 7, 5 end up as 7, 5, 3.
     */
    private ArrayList<ArchiveStock> sortByReceiptNumber(ArrayList<ArchiveStock> archiveArrayList) {
        Collections.sort(archiveArrayList, new Comparator<ArchiveStock>() {
            @Override
            public int compare(ArchiveStock o2, ArchiveStock o1) {
                return o1.getReceiptNumber() - o2.getReceiptNumber();
            }
        });
        return archiveArrayList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBackKeyListener();
    }

    /**
     * Gives the root view focus so its key listener receives the back key, which is passed to the
     * host through backCallback.
     */
    public void setupBackKeyListener() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down event is handled, so one back tap calls onResult once and not
                // again on release.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backCallback.onResult();

                    return true;

                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrown with a message naming the activity, so a host without ResultListener fails
            // as soon as the fragment is attached.
            backCallback = (ResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ResultListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_reprint_layout, null);
        final ListView archiveListView = root.findViewById(R.id.archiveList);
        Button printButton = (ShadyButton) root.findViewById(R.id.printArchives);
        Button printScreenButton = (ShadyButton) root.findViewById(R.id.print_on_screen);
        Button getArchivesButton = (ShadyButton) root.findViewById(R.id.getArchives);

        FragmentActivity hostActivity = getActivity();

        // This local list is separate from the archiveList field; the field is filled from the
        // adapter's selection in onClick.
        ArrayList<ArchiveStock> archiveList = controller.getArchiveList(getActivity());
        archiveList = sortByReceiptNumber(archiveList);
        archiveAdapter = new ArchiveStockAdapter(hostActivity, archiveList);

        printButton.setOnClickListener(this);
        printScreenButton.setOnClickListener(this);
        getArchivesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view stays empty until this button is pressed; multiple choice mode
                // lets several archives be selected together.
                archiveListView.setAdapter(archiveAdapter);
                archiveListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
        });


        archiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is held in the adapter and read back through getSelectedItems when a
                // print button is clicked.
                archiveAdapter.toggleSelection(position);

                archiveAdapter.notifyDataSetChanged();
            }

        });

        TextView textView = root.findViewById(R.id.date);
        // M gives the month without a leading zero, and hh is the 12-hour field with no AM/PM
        // marker, so a time of 14:05:09 is shown as 02:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");
        textView.setText(sdf.format(new Date()));

        return root;
    }

    @Override
    public void onClick(View v) {

        boolean printOnScreen = false;
        // Taken before printing so the task receives the current selection.
        archiveList = archiveAdapter.getSelectedItems();

        // The plain print button leaves printOnScreen false.
        if (v.getId() == R.id.print_on_screen) {
            printOnScreen = true;
        }
        try {
            printArchives(printOnScreen);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Logged after printArchives returns, using the selection taken above.
        Log.i("ARCHIVE LIST SIZE: ", String.valueOf(archiveList.size()));

        for (int t = 0; t < archiveList.size(); t++) {
            Log.i("SERIAL NUMBER: ", String.valueOf(archiveList.get(t).getSerialnumber()));
        }


    }
}
