/*
 * Shows the list of report tabs and collects the input each report needs, then asks the server for
 * the report and opens the print screen. Tabs come from the controller in onCreateView, and
 * onActivityCreated then puts a local tab at the front of that list. List position 0 prints a
 * stock count built from the local product database, and every later position is a server report.
 * Picking a server tab reads its first option type to fetch at once or to show a numeric keypad, a
 * text field or a calendar; confirming that input calls fetchReport, which logs in, requests the
 * report, reads the stored report string and passes it to printReport, which starts
 * PrintReportActivity. The fields startDate, endDate, reportId and selectedTabIndex carry the
 * choice between these steps, and "0" stands for an unused from or to value.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.stockclient.app.fragments.adapters.ReportRecyclerAdapter;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.ReportResult;
import services.web.myLibrary.library.webservices.SharedDefinitions.ReportsTab;

/**
 * Clicks from every keypad and text-panel button land in onClick, because setupButton registers
 * the fragment itself as their listener.
 */
public class ReportsFragment extends BaseFragment implements View.OnClickListener {

    private FragmentHost subFragmentListener;
    private RecyclerView reportsList;
    private ReportRecyclerAdapter tabAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView dateDisplay,inputDisplay;
    private EditText stringInputField;
    private ShadyButton buttonOne,buttonTwo,buttonThree,buttonFour,buttonFive,buttonSix,buttonSeven,buttonEight,
            buttonNine,buttonZero,buttonCancel,buttonDel,buttonOk,buttonCancelString, buttonOkString;
    private RelativeLayout keypadView,calendarLayout,stringLayout;
    private MaterialCalendarView calendarView;
    private ProgressDialog progressDialog;
    /**
     * reportsTitle labels the local tab and names the stock report in analytics; reportString
     * holds the last report read from preferences; selectedReportName is the picked tab's name
     * with spaces as underscores, sent with analytics.
     */
    private String reportsTitle = "", reportString,selectedReportName = "";
    /**
     * Index 0 is the local tab inserted by setupReportList, so once that insertion is done each
     * server tab sits one position later than the controller returned it.
     */
    private ArrayList<ReportsTab> reportTabs;
    /**
     * Sent as the tab id of each fetch. It is set from the first server tab in onCreateView and
     * from the picked tab afterwards, and it stays 0 if the controller returns no tabs.
     */
    private int reportId;
    /**
     * Compared in onRangeSelected; startDay is only ever set by onDateSelected.
     */
    private CalendarDay startDay,endDay;
    /**
     * Year-month-day strings without zero padding, or "0" when unused; appendToDisplay also writes
     * the keypad text into startDate.
     */
    private String startDate,endDate;
    /**
     * Adapter position of the last picked tab, read by isRangeSelection, so it must be set before
     * selectTab runs.
     */
    private int selectedTabIndex;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so reportsList, reportTabs and the panels already exist and
        // getView() returns the inflated layout for the key listener.
        setupReportList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_main_reports_layout, null);

        // Used as the local tab's label and as its report name in analytics.
        reportsTitle = getString(R.string.reportsfragmenttitle);
        dateDisplay = (TextView) view.findViewById(R.id.date_display);
        inputDisplay = (TextView) view.findViewById(R.id.inputDisplay);
        stringLayout = (RelativeLayout) view.findViewById(R.id.stringView);
        reportsList = (RecyclerView) view.findViewById(R.id.recyclerView);
        stringInputField = view.findViewById(R.id.inputDisplayString);
        // setup keyboard
        buttonOne = (ShadyButton) view.findViewById(R.id.one);
        buttonTwo = (ShadyButton) view.findViewById(R.id.two);
        buttonThree = (ShadyButton) view.findViewById(R.id.three);
        buttonFour = (ShadyButton) view.findViewById(R.id.four);
        buttonFive = (ShadyButton) view.findViewById(R.id.five);
        buttonSix = (ShadyButton) view.findViewById(R.id.six);
        buttonSeven = (ShadyButton) view.findViewById(R.id.seven);
        buttonEight = (ShadyButton) view.findViewById(R.id.eight);
        buttonNine = (ShadyButton) view.findViewById(R.id.nine);
        buttonZero = (ShadyButton) view.findViewById(R.id.zero);
        buttonCancel = (ShadyButton) view.findViewById(R.id.cancel);
        buttonDel = (ShadyButton) view.findViewById(R.id.del);
        buttonOk = (ShadyButton) view.findViewById(R.id.btnOk);
        buttonCancelString = (ShadyButton) view.findViewById(R.id.btnCancel);
        buttonOkString = (ShadyButton) view.findViewById(R.id.btnOkString);

        setupButton(buttonOne);
        setupButton(buttonTwo);
        setupButton(buttonThree);

        setupButton(buttonFour);
        setupButton(buttonFive);
        setupButton(buttonSix);

        setupButton(buttonSeven);
        setupButton(buttonEight);
        setupButton(buttonNine);

        setupButton(buttonZero);
        setupButton(buttonCancel);
        setupButton(buttonDel);
        setupButton(buttonOk);
        setupButton(buttonCancelString);
        setupButton(buttonOkString);

        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendar);

        if (calendarView != null) {
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                    calendarView.setDateSelected(date, true);
                    startDay = date;
                    // One is added to the month CalendarDay reports, so a getMonth of 2 with day 5
                    // gives year-3-5.
                    startDate = date.getYear()+"-"+(date.getMonth() + 1)+"-"+date.getDay();

                    boolean rangeSelection;
                    // isRangeSelection throws when selectedTabIndex is past the end of reportTabs;
                    // the tap is then dropped without a fetch.
                    try {
                        rangeSelection = isRangeSelection();
                    }catch (IndexOutOfBoundsException e){
                        return;
                    }

                    // In range mode the first tap only records the start and prompts for the end,
                    // and onRangeSelected does the fetch; in single mode endDate is normally the
                    // "0" left by selectTab.
                    if (rangeSelection){
                        dateDisplay.setText(getString(R.string.calender_report_end_date));
                    }else{
                        fetchReport(reportId,startDate,endDate);
                    }

                }

            });

            calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {

                @Override
                public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                    // An empty list leaves the selection and the display unchanged.
                    if (dates.size() > 0) {
                        // Whole dates are compared, so a range may cross a month or a year. The
                        // last day is taken as the end unless it is not after the start, and
                        // then the first one is used.
                        endDay = dates.get(dates.size()-1);

                        if (!endDay.isAfter(startDay)){
                            endDay = dates.get(0);
                        }

                        // If startDay is the last day of the list, the first day is tried instead,
                        // and if it is earlier the alert follows; a list whose only day equals
                        // startDay passes and fetches that one day.
                        if (!endDay.isBefore(startDay)){
                            endDate = endDay.getYear() + "-" + (endDay.getMonth() + 1) + "-" + endDay.getDay();

                            // formatDate expects months 1 to 12, hence the same plus one here.
                            String sDate = formatDate(startDay.getDay(), startDay.getMonth() + 1, startDay.getYear());
                            String eDate = formatDate(endDay.getDay(), endDay.getMonth() + 1, endDay.getYear());

                            dateDisplay.setText(sDate + " - " + eDate);
                            fetchReport(reportId,startDate,endDate);

                        }else{
                            calendarView.clearSelection();
                            dateDisplay.setText(getString(R.string.calender_report_start_date));
                            showAlert("Start date cannot be greater than end date","");
                        }


                    }
                }
            });


        }
        keypadView = (RelativeLayout) view.findViewById(R.id.keyPadView);
        calendarLayout = (RelativeLayout) view.findViewById(R.id.calendarView);

        // The list from the controller is kept as is and later has the local tab inserted into it.
        reportTabs = controller.getReportsTab(getActivity());
        if (reportTabs.size()>0) {
            // Read before setupReportList inserts the local tab, so this is the first server tab's
            // id.
            reportId = reportTabs.get(0).getRid();
        }

        hideReportViews();

        return view;
    }

    /**
     * Buttons missing from the layout come back null and are skipped.
     */
    private void setupButton(Button btn){
        if (btn == null){
            return;
        }

        btn.setOnClickListener(this);
    }

    private void setupReportList(){
        // Without a recycler view the local tab is not inserted and no key listener is set.
        if (reportsList == null) return;

        ReportsTab allTabItem = new ReportsTab();
        allTabItem.setName(reportsTitle);

        // Inserting at 0 shifts every server tab up by one, which lets selectTab and
        // isRangeSelection index reportTabs with the adapter position directly.
        reportTabs.add(0,allTabItem);

        tabAdapter = new ReportRecyclerAdapter(reportTabs, new ItemSelectListener<ReportsTab>() {

            @Override
            public void onItemSelected(ReportsTab item, int position) {
                // Stored before selectTab runs, because isRangeSelection inside it reads this
                // index.
                ReportsFragment.this.selectedTabIndex = position;

                // The local tab needs no input: it clears both dates and prints the stock report
                // straight away, without a server call.
                if (position == 0){
                    calendarLayout.setVisibility(View.GONE);
                    keypadView.setVisibility(View.GONE);
                    stringLayout.setVisibility(View.GONE);
                    startDate = "0";
                    endDate = "0";
                    printCurrentReport();
                }else if (position < reportTabs.size()){
                    ReportsTab tab = reportTabs.get(position);
                    // Spaces become underscores for the analytics event that printReport logs.
                    selectedReportName = tab.getName().replaceAll(" ", "_");
                    selectTab(position);
                    reportId = tab.getRid();
                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        reportsList.setLayoutManager(layoutManager);
        reportsList.setAdapter(tabAdapter);
        reportsList.setHasFixedSize(true);

        // The root view must be focusable and hold focus to receive key events, Back included.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back is consumed only while the calendar panel is shown; with the keypad or the
                // text panel open the key passes on.
                if( keyCode == KeyEvent.KEYCODE_BACK && calendarLayout.getVisibility() == View.VISIBLE)
                {
                    calendarLayout.setVisibility(View.GONE);
                    stringLayout.setVisibility(View.GONE);
                    reportsList.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }
        } );

    }

    /**
     * Sets the calendar mode and reportId for the tab at index, then shows the panel its first
     * option type calls for. Type 0 fetches at once with both values "0", type 1 shows the keypad,
     * type 2 shows an empty focused text field, and type 3 shows the calendar with a start-date
     * prompt in range mode or a single-date prompt otherwise. Each branch leaves startDate and
     * endDate at "0"; unknown types only close the panels.
     */
    private void selectTab(int index){
        if (index >= reportTabs.size()){
            hideReportViews();
            return;
        }

        boolean rangeSelection;
        ReportsTab tab = reportTabs.get(index);

        try {
            rangeSelection = isRangeSelection();
        }catch (IndexOutOfBoundsException e){
            return;
        }

        if (rangeSelection){
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        }else{
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        }

         int firstOptionType = tab.getF1Type();
         reportId = tab.getRid();

        switch (firstOptionType){
            default:
                hideReportViews();
                break;

            case 0:
                hideReportViews();
                fetchReport(reportId,"0","0");
                break;

            case 1:
                // Keypad and text input hide the list; Cancel or a finished report request brings
                // it back.
                reportsList.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
                keypadView.setVisibility(View.VISIBLE);
                stringLayout.setVisibility(View.GONE);

                startDate = "0";
                endDate = "0";
            break;

            case 2:
                reportsList.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
                stringLayout.setVisibility(View.VISIBLE);
                stringInputField.setText("");
                stringInputField.requestFocus();
                calendarView.clearSelection();
                startDate = "0";
                endDate = "0";

                break;

            case 3:
                reportsList.setVisibility(View.GONE);
                keypadView.setVisibility(View.GONE);
                stringLayout.setVisibility(View.GONE);
                // Clears keypad text left over from an earlier tab.
                inputDisplay.setText("");
                calendarLayout.setVisibility(View.VISIBLE);

                String s = rangeSelection ? getString(R.string.calender_report_start_date) : getString(R.string.calender_report_a_date);

                dateDisplay.setText(s);
                calendarView.clearSelection();
                startDate = "0";
                endDate = "0";

                break;
        }



    }

    /**
     * Builds a readable date from day with ordinal suffix, month name and year. Month 1 to 12
     * picks monthsArray at that same index, so entry 0 of the array is never read. For day 3 and
     * month 4 the result is "3rd ", then monthsArray[4], a space and the year.
     */
    private String formatDate(int day,int month,int year){
        String monthString = null;

        String[] monthsArray = getActivity().getResources().getStringArray(R.array.months);

        // A month outside 1 to 12 leaves monthString null, which the concatenation prints as
        // "null".
        switch (month) {

            case 1:
                monthString = monthsArray[1];
                break;
            case 2:
                monthString = monthsArray[2];
                break;
            case 3:
                monthString = monthsArray[3];
                break;
            case 4:
                monthString = monthsArray[4];
                break;
            case 5:
                monthString = monthsArray[5];
                break;
            case 6:
                monthString = monthsArray[6];
                break;
            case 7:
                monthString = monthsArray[7];
                break;
            case 8:
                monthString = monthsArray[8];
                break;
            case 9:
                monthString = monthsArray[9];
                break;
            case 10:
                monthString = monthsArray[10];
                break;
            case 11:
                monthString = monthsArray[11];
                break;
            case 12:
                monthString = monthsArray[12];
                break;

        }

        return day + ordinalSuffix(day) + " " + monthString + " " + year;
    }

    /**
     * Always runs on the UI thread, and does nothing while detached. The dialog is built once,
     * reused, and cannot be dismissed by the user.
     */
    protected void showProgress(final boolean show) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread( new Runnable() {

            @Override
            public void run() {
                if( show ){
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog( getActivity() );
                        progressDialog.setMessage( getActivity().getString(R.string.connectingDevice) );
                        progressDialog.setCancelable( false );
                    }
                    progressDialog.show();
                } else {
                    if( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();
                }
            }
        } );
    }

    /**
     * With printCurrent true the passed string is ignored and replaced by the locally built stock
     * report, logged under reportsTitle; otherwise the given server report is used and logged
     * under selectedReportName.
     */
    public void printReport(boolean printCurrent,String reportString){
        if (printCurrent) {

            Activity activity = getActivity();

            if (activity != null) {
                // While detached the event is skipped, but the report is still built;
                // startPrintActivity then returns without starting anything.
                FirebaseAnalytics mFirebaseAnalytics = ((StockClientApplication) activity.getApplication()).getFirebaseAnalytics();
                Bundle bundle = new Bundle();


                bundle.putString("report_name", reportsTitle.replaceAll(" ", "_"));
                bundle.putString("method", "On Screen");

                mFirebaseAnalytics.logEvent("print_report", bundle);
            }

            reportString = buildStockReport();

        }else{


            Activity activity = getActivity();

            if (activity != null) {

                FirebaseAnalytics mFirebaseAnalytics = ((StockClientApplication) activity.getApplication()).getFirebaseAnalytics();

                Bundle bundle = new Bundle();

                bundle.putString("report_name", selectedReportName);
                bundle.putString("method", "On Screen");

                mFirebaseAnalytics.logEvent("print_report", bundle);
            }
        }

        // Both the local and the server text go through the controller's ReportPrintFormat before
        // printing.
        startPrintActivity(Controller.getInstance().ReportPrintFormat(reportString));

    }

    /**
     * Used by the local tab; printReport replaces the null with the stock report.
     */
    public void printCurrentReport(){
        printReport(true,null);
    }

    /**
     * Pixel width of str drawn with the keypad display's paint; buildStockReport uses it to line
     * up the quantity column.
     */
    private int textWidth(String str) {
        Rect bounds = new Rect();
        final TextPaint textPaint = inputDisplay.getPaint();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        return (bounds.width());
    }

    /**
     * Builds the stock report: merchant name, date and time, device name and app version, a header
     * row, one row per local product with its stock quantity, and a final total. Returns an empty
     * string while detached.
     */
    private String buildStockReport() {
        Activity activity = getActivity();

        if (activity == null) {
            return "";
        }
        String merchantName = Controller.getInstance().getMerchantName(activity);
        StringBuilder string = new StringBuilder();
        string.append(merchantName);
        string.append("\n\n");
        String headerSeparator = "";
        // Month/day/two-digit year and a 12-hour time with AM/PM marker, both in the default
        // locale and time zone.
        DateFormat dateFormatOut = new SimpleDateFormat("MM/dd/yy");
        DateFormat dateFormatTime = new SimpleDateFormat("hh:mm a");
        Date dateToday = new Date();
        headerSeparator = headerSeparator + dateFormatOut.format(dateToday) + " " +
                dateFormatTime.format(dateToday) + " \n\n";
        string.append(headerSeparator);

        int grandTotal = 0;

        try {
            string.append(controller.getDeviceName(activity));
            string.append("\n\n");

            // If the package lookup fails, the device name stays but the version and the dashed
            // separator are left out.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String  version = pInfo.versionName;
            string.append(version);
            string.append("\n----------------------------------------\n");
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        string.append(getResources().getString(R.string.stockOnDevice));
        string.append("\n\n");

        StringBuilder stringBuilder1 = new StringBuilder();

        string.append("Description");
        stringBuilder1.append("Description");

        // The output gets spaces while the measured copy gets the letter j, so the column position
        // is set by the width of j characters rather than spaces.
        for (int i = 0; i < 15; i++) {
            string.append(" ");
            stringBuilder1.append("j");
        }

        // the quantity column starts at the measured width of the padded header
        int colWidth = textWidth(stringBuilder1.toString());

        string.append("Qty\n\n");

        ArrayList<Product> products = DBManager.getInstance(getActivity()).getProducts();

        for (Product product : products) {


            String name = product.getName();
            StringBuilder stringBuilder = new StringBuilder();
            string.append(name);

            // Short names get three extra spaces in the output only; they are not measured, so
            // they push that row's quantity further right.
            if (name.length()<=6) {
                string.append(" ");
                string.append(" ");
                string.append(" ");
            }

            stringBuilder.append(name);

            // One space goes into the output for each j the measured copy needs to reach colWidth;
            // a name already that wide gets no padding and its quantity follows at once.
            while (textWidth(stringBuilder.toString()) < colWidth) {
                string.append(" ");
                stringBuilder.append("j");
            }

            int stockQtyInt = DBManager.getInstance(getActivity()).getStockQty(product.getPid());
            string.append(stockQtyInt);
            // The total is an int sum of every quantity listed.
            grandTotal += stockQtyInt;
            string.append("\n");
            string.append("\n");

        }

        string.append("\n----------------------------------------\n");
        string.append("\n");

        StringBuilder stringBuilder = new StringBuilder();
        // The total row is padded like a product row, including the three extra spaces a name of
        // up to six characters gets, since "Total:" has six.
        string.append("Total:");
        string.append(" ");
        string.append(" ");
        string.append(" ");

        stringBuilder.append("Total:");

        while (textWidth(stringBuilder.toString()) < colWidth) {
            string.append(" ");
            stringBuilder.append("j");
        }
        string.append(grandTotal);

        return string.toString();
    }

    /**
     * j is the last digit and k the last two; k - j is 10 only when the tens digit is 1, so 11 to
     * 13 get "th". For 12: j = 2, k = 12, difference 10, so "th"; for 22: j = 2, k = 22,
     * difference 20, so the switch gives "nd".
     */
    public static String ordinalSuffix(int day) {
        int j = day % 10;
        int k = day % 100;

        if (k-j==10){
            return "th";
        }


        switch (j) {

            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";

        }
    }

    /**
     * Adds s to the view's text and keeps the result in startDate as well; btnOk reads the view
     * again rather than startDate.
     */
    private void appendToDisplay(TextView v,String s){
        startDate = v.getText().toString() + s;
        v.setText(startDate);
    }

    /**
     * Does nothing while detached; the report text travels in the extra named reportContents.
     */
    private void startPrintActivity(String content){
        if( getActivity() == null )
            return;

        Bundle dataObjects = new Bundle();
        dataObjects.putString( "reportContents", content );
        Intent printIntent = new Intent(getActivity(), PrintReportActivity.class);
        printIntent.putExtras(dataObjects);
        getActivity().startActivity(printIntent);
    }

    /**
     * Digit buttons build a number in inputDisplay; Cancel clears it and Del drops the last
     * character, doing nothing on empty text.
     */
    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.five:
               appendToDisplay(inputDisplay, getString(R.string.five));
                break;

            case R.id.four:
                appendToDisplay(inputDisplay, getString(R.string.four));
                break;

            case R.id.one:
                appendToDisplay(inputDisplay, getString(R.string.one));
                break;

            case R.id.three:
                appendToDisplay(inputDisplay, getString(R.string.three));
                break;

            case R.id.two:
                appendToDisplay(inputDisplay, getString(R.string.two));
                break;

            case R.id.eight:
                appendToDisplay(inputDisplay, getString(R.string.eight));
                break;

            case R.id.nine:
                appendToDisplay(inputDisplay, getString(R.string.nine));
                break;

            case R.id.seven:
                appendToDisplay(inputDisplay, getString(R.string.seven));
                break;

            case R.id.six:
                appendToDisplay(inputDisplay, getString(R.string.six));
                break;

            case R.id.zero:
                appendToDisplay(inputDisplay, getString(R.string.zero));
                break;

            case R.id.cancel:
                inputDisplay.setText("");
                break;

            case R.id.del:
                String current = inputDisplay.getText().toString();
                if (current.length() > 0) {
                    current = current.substring(0, current.length() - 1);
                    inputDisplay.setText(current);
                }
                break;

            // This cancel serves the keypad and the text panel alike, closing both and showing the
            // list without a fetch.
            case R.id.btnCancel:
                keypadView.setVisibility(View.GONE);
                stringLayout.setVisibility(View.GONE);
                reportsList.setVisibility(View.VISIBLE);
                break;

            case R.id.btnOkString:
                keypadView.setVisibility(View.GONE);
                reportsList.setVisibility(View.VISIBLE);
                stringLayout.setVisibility(View.GONE);

                // The trimmed text goes as the from value with "0" as the to value; empty text is
                // sent as an empty string, not "0".
                String inputValueString = stringInputField.getText().toString().trim();
                fetchReport(reportId,inputValueString,"0" );
                NetworkUtils.hideKeyboard(getActivity(), stringInputField);

                break;

            case R.id.btnOk:
                // The keypad stays visible here until the report callbacks close it on success or
                // failure. Empty input is sent as "0".
                String inputValue = inputDisplay.getText().toString().trim();
                inputValue = TextUtils.isEmpty(inputValue) ? "0" : inputValue;
                fetchReport(reportId,inputValue,"0" );
                break;

            default:
                break;
        }

    }

    /**
     * Leaves the report list's visibility alone; only the three input panels close.
     */
    private void hideReportViews(){
        calendarLayout.setVisibility(View.GONE);
        keypadView.setVisibility(View.GONE);
        stringLayout.setVisibility(View.GONE);
        startDate = "0";
        endDate = "0";

    }

    /**
     * Index 0 is the local tab and is never a range, and an index past the list throws, which both
     * callers catch and return on. A range needs both the first and the second option types to be
     * 3.
     */
    private boolean isRangeSelection(){
        if (selectedTabIndex<=0){
            return false;
        }

        if (selectedTabIndex>=reportTabs.size()){
            throw new IndexOutOfBoundsException("IndexOutOfBound");
        }
    ReportsTab tab = reportTabs.get(this.selectedTabIndex);

        return (tab.getF1Type() ==3 && tab.getF2Type() == 3 );
    }

    /**
     * Logs in with the IMEI stored in shared preferences, and only after a successful login asks
     * for the report with tabId and the two values at apiUrl. The progress dialog opens when login
     * starts and is dismissed on login failure, report failure and report success.
     */
    private void fetchReport(final int tabId, final String fromDate, final String toDate){
        try {
            final String imei = SharedPrefsUtils.getStringPreference(getActivity(),"KEY_IMEI");

            controller.ServerLogin(getActivity(),imei, new ServerLoginCallback() {
                @Override
                public void serverLoginComplete(boolean success, String message,  LoginResult loginResult) {
                    // A failed login is told as a failed report is, and no report is asked for.
                    if (!success) {
                        showProgress(false);
                        showToast(getActivity(), message);
                        return;
                    }

                    try {
                        controller.getReportV1( getActivity(), tabId, fromDate, toDate, apiUrl, new DefaultRequestCallback<ReportResult, String>() {

                            @Override
                            public void requestFailed(String errorMessage) {
                                showProgress(false);
                                showToast( getActivity(), errorMessage );

                                // The keypad text is cleared and all panels closed, so the next
                                // tab starts from the list.
                                inputDisplay.setText("");
                                calendarLayout.setVisibility(View.GONE);
                                keypadView.setVisibility(View.GONE);
                                reportsList.setVisibility(View.VISIBLE);
                                stringLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void requestSuccess(ReportResult reportResult) {
                                // A screen left while the report was fetched has nothing to show
                                // it on.
                                if (getActivity() == null) {
                                    return;
                                }
                                // The report text comes from the "REPORT STRING" entry of the
                                // "MyPrefs" preferences, not from reportResult.
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs",
                                        Context.MODE_PRIVATE);
                                reportString = sharedPreferences.getString("REPORT STRING", null);

                                // Printing starts only when a stored report string exists. The
                                // dialog is dismissed and the views return to the list either way.
                                showProgress(false);
                                if (reportString != null){
                                    printReport(false,reportString);
                                }

                                inputDisplay.setText("");
                                calendarLayout.setVisibility(View.GONE);
                                keypadView.setVisibility(View.GONE);
                                reportsList.setVisibility(View.VISIBLE);
                                stringLayout.setVisibility(View.GONE);
                            }
                        } );
                    } catch (Exception e) {

                        // If the request call itself throws, the views still return to the list.
                        calendarLayout.setVisibility(View.GONE);
                        keypadView.setVisibility(View.GONE);
                        reportsList.setVisibility(View.VISIBLE);
                        stringLayout.setVisibility(View.GONE);

                        e.printStackTrace();
                    }

                }

                @Override
                public void serverLoginReturnStock( final String updatedStock) {
                    // Posted to the main looper so the toast and the header refresh run on the UI
                    // thread.
                    new Handler( Looper.getMainLooper() ).post( new Runnable() {

                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                BaseFragment.showToast( getActivity(), updatedStock );
                                if( subFragmentListener != null )
                                    subFragmentListener.refreshHeader();
                            }
                        }
                    } );
                }

                @Override
                public void startingServerLogin() {
                    // The progress dialog opens as soon as login starts, before any report
                    // request.
                    showProgress( true );
                }
            }, getString(R.string.base_vend_api_url),  ((StockClientApplication)getActivity().getApplication()).getFirebaseAnalytics() );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host must implement FragmentHost; that reference refreshes the header when a stock
     * update arrives during login.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach( context );

        if( context instanceof FragmentHost )
            subFragmentListener = (FragmentHost) context;
        else
            throw new RuntimeException(context.toString() + " must implement FragmentHost");
    }
}
