/*
 * Runs the app's main screen: a header with title, subtitle, back button, balance with an optional
 * top-up link and a logout link, above one fragment container and a tab bar whose positions 0 to 3
 * open sales, reports, stock and settings. Picking a tab clears the back stack and swaps the
 * container's fragment without adding a back stack entry. Deeper screens opened through
 * showFragment go onto the back stack and keep the previous title in the back button's tag, which
 * restoreTitle reads after a pop. The balance is always read from a cached preference and shown
 * again after a balance request or a background login, which an intent extra starts.
 */
package com.calbevio.stockclient.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calbevio.stockclient.app.ButtonVisibilityConfig;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.fragments.DynamicProductFragment;
import com.calbevio.stockclient.app.fragments.LoginFragment;
import com.calbevio.stockclient.app.fragments.ReportsFragment;
import com.calbevio.stockclient.app.fragments.ResultListener;
import com.calbevio.stockclient.app.fragments.VendorListFragment;
import com.calbevio.stockclient.app.fragments.stock.StockSettingsFragment;
import com.calbevio.stockclient.app.fragments.tabs.SettingsTabsFragment;
import com.calbevio.vend.ace.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.SharedDefinitions.SystemParams;

public class FragmentHolderActivity extends BaseActivity implements ResultListener, FragmentHost {

    private static final String TAG = FragmentHolderActivity.class.getSimpleName();
    /**
     * Tag given to the vendor list fragment that onCreate puts into the container first.
     */
    private static final String SALES_TAG = VendorListFragment.class.getSimpleName();
    private LinearLayout logoutLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView balanceView;
    private TextView topUpView;
    private RelativeLayout balanceTopUpLayout;
    private String currencySymbol;
    /**
     * Last balance read from the KEY_BALANCE_VALUE preference, or -1 when none is stored; every
     * showBalance call in this class passes this field.
     */
    float balanceValue;
    /**
     * Kept so logoutWithError can tell whether its dialog is already showing and avoid stacking a
     * second one.
     */
    private AlertDialog errorDialog;
    /**
     * Tab visibility flags filled from ButtonVisibilityConfig in onCreate and applied to the tab
     * views once the tab bar has been laid out.
     */
    private boolean tabZeroVisible;
    private boolean tabOneVisible;
    private boolean tabTwoVisible;
    private FrameLayout invTabsContainer;
    private FragmentManager fragmentManager;
    private ImageView backButton;
    /**
     * Position of the tab whose screen is showing; it starts at 0 because onCreate opens the sales
     * list first, and onTabSelected skips a tab that is already current.
     */
    private int selectedTab = 0;
    private boolean tabThreeVisible = true;

    /**
     * Hides the back button first. The title changes only when showFragment stored a previous
     * title in the button's tag; with no tag the current title stays. Back on the stock screen,
     * its tab bar container is shown again.
     */
    private void restoreTitle() {
        backButton.setVisibility(View.GONE);
        String tag = (String) backButton.getTag();
        if (tag != null) {
            // showFragment overwrote the subtitle, so going back to sales also puts back the
            // vendor selection hint.
            if (tag.equals(getString(R.string.sales))) {
                titleView.setText(getString(R.string.sales));
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(getString(R.string.select_vendor));
            } else {
                titleView.setText(tag);
                // showFragment hides the stock tab bar, so it has to be shown again when the stock
                // title comes back.
                if (tag.equals(getString(R.string.stock))) {
                    invTabsContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadCachedBalance() {
        // The default -1 stands for no cached balance; the value is shown as it is, with no
        // special case.
        balanceValue = SharedPrefsUtils.getFloatPreference(this,
                "KEY_BALANCE_VALUE", -1f);
    }

    private void showBalance(float availableBalance,
                             String currencySymbol) {
        // The symbol comes first and the amount follows, formatted from the float's string form;
        // 12.5f, for example, reaches formatAmount as the text "12.5".
        String balanceText = currencySymbol + "";
        balanceText += NetworkUtils.formatAmount(String
                .valueOf(availableBalance));
        balanceView.setText(balanceText);
    }

    /**
     * Tabs 1 to 3 get the inactive tint at start-up, and tab 0 keeps its own colour because the
     * sales screen is opened first. This needs at least four tabs, each with an icon.
     */
    private void tintInactiveTabs(TabLayout tabLayout) {
        for (int pos=1; pos<4; pos++) {
            tabLayout.getTabAt(pos).getIcon()
                    .setColorFilter(ContextCompat.getColor(this, R.color.tab_text_inactive_color),
                            PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Asks for confirmation before leaving a product screen. Yes pops two back stack entries, the
     * product screen and the screen that opened it, and then restores the header. No only closes
     * the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_message));
        builder.setPositiveButton(getString(R.string.exit_yes),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().popBackStack();
                restoreTitle();
            }
        });
        builder.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * When the back stack is empty the method returns without doing anything. Otherwise it pops
     * every entry down to the root, so a newly selected tab starts from an empty stack.
     */
    private void popToRootFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count < 1) {
            count = getSupportFragmentManager().getBackStackEntryCount();
            if (count < 2) {
                return;
            }
            getSupportFragmentManager().popBackStack();
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The result object is not read on success. The header is redrawn from the cached
     * KEY_BALANCE_VALUE preference, and a failure is only logged.
     */
    private void refreshBalance() {
        Controller.getInstance().getAccountBalanceV1(this, getString(R.string.base_vend_api_url),
                new DefaultRequestCallback<AccountBalanceResult, String>() {
                    @Override
                    public void requestFailed(String error) {
                        Log.e(TAG, error.toString());
                    }

                    @Override
                    public void requestSuccess(AccountBalanceResult result) {
                        loadCachedBalance();
                        showBalance(balanceValue, currencySymbol);
                    }
                }
        );
    }

    /**
     * Logs in again in the background with the device identifier stored under KEY_IMEI, and only
     * when a network is available. On success the balance is refreshed. On failure the user is
     * forced out only when the BLOCKING_LOGIN preference is true; otherwise the failure is
     * ignored. Exceptions thrown while the login starts are printed and dropped.
     */
    private void loginQuietly(){
        Log.d("bug", "FragmentHolderActivity loginQuietly()");
        if(NetworkUtils.isNetworkAvailable(this)){
            try {
                String deviceImei = SharedPrefsUtils.getStringPreference(FragmentHolderActivity.this, "KEY_IMEI");
                Controller.getInstance().ServerLogin(this,deviceImei,new ServerLoginCallback() {
                    @Override
                    public void startingServerLogin() {

                    }

                    @Override
                    public void serverLoginComplete(boolean success, String
                        errorMessage, LoginResult result) {
                        if (success) {
                            Log.d("bug", "FragmentHolderActivity loginQuietly() success");
                            refreshBalance();
                        } else {
                            Log.d("bug", "FragmentHolderActivity loginQuietly() fail");
                            boolean blockingLogin = SharedPrefsUtils.getBooleanPreference(FragmentHolderActivity.this, "BLOCKING_LOGIN", false);
                            if (blockingLogin) {
                                Log.d("bug", "FragmentHolderActivity loginQuietly() blocking");
                                logoutWithError(errorMessage);
                            }
                        }
                    }

                    @Override
                    public void serverLoginReturnStock(String eMessage) {
                        // The toast and the refresh are posted to the UI thread, because this
                        // callback is not assumed to run on it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FragmentHolderActivity.this, eMessage,Toast.LENGTH_LONG).show();
                                refreshBalance();
                            }
                        });

                    }
                }, getString(R.string.base_vend_api_url), ((StockClientApplication) getApplication()).getFirebaseAnalytics());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void logoutUser(){
        getAppInstance().logout();
    }
    /**
     * Shows a dialog that cannot be cancelled, so the user has to press OK, and OK logs out
     * through the application instance. Because it runs through runOnUiThread, login callbacks on
     * any thread may call it.
     */
    private void logoutWithError(final String errorMessage){
        Log.d("bug", "FragmentHolderActivity logoutWithError()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A dialog that is already showing is left alone, so repeated failures produce
                    // one dialog, not a stack of them.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        AlertDialog.Builder builder;
                        // Code to display dialog
                        builder = new AlertDialog.Builder(FragmentHolderActivity.this);
                        builder.setTitle(getString(R.string.errorHeading))
                                .setMessage(errorMessage).setCancelable(false)
                                .setNegativeButton(getString(R.string.dialogOk),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                logoutUser();
                                            }
                                        });
                        errorDialog = builder.create();
                        errorDialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Replaces whatever is in the container and uses the same slide animations for entering,
     * leaving and popping. The tag is used only when backStack is true; tab switches pass false,
     * so the tags they pass have no effect.
     */
    protected void openFragment(Fragment fragment, String tag, boolean backStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left_slide_in, R.anim.left_to_right_slide_out,
                R.anim.right_to_left_slide_in,
                R.anim.left_to_right_slide_out);
        if (backStack) {
            ft.replace(R.id.container3, fragment, tag);
            ft.addToBackStack(tag);
        } else {
            ft.replace(R.id.container3, fragment);
        }
        ft.commit();
    }

    @Override
    public void onResult() {
        if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
            if (getSupportFragmentManager().findFragmentById(R.id.container3) instanceof DynamicProductFragment) {
                showExitDialog();
                return;
            }
            getSupportFragmentManager().popBackStack();
        }
        getSupportFragmentManager().popBackStack();
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            restoreTitle();
        }
    }

    @Override
    public String getHeaderTitle() {
        return titleView.getText().toString();
    }

    @Override
    public void clearFragments() {
        refreshBalance();
    }

    @Override
    public void showFragment(String previousTitle, Fragment fragment, String title, String subtitle) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setTag(previousTitle);
        invTabsContainer.setVisibility(View.GONE);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        openFragment(fragment, "", true);
    }

    @Override
    public void refreshHeader() {
        loadCachedBalance();
        showBalance(balanceValue, currencySymbol);
    }

    /**
     * System Back with entries on the back stack (BaseActivity.onBackPressed): goes back the way
     * the header's back button does.
     */
    void popFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.container3) instanceof DynamicProductFragment) {
            showExitDialog();
        } else {
            getSupportFragmentManager().popBackStack();
            restoreTitle();
        }
    }

    @Override
    public void onCancel() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder_layout);
        // Makes sure no progress indicator carries over onto this screen.
        showProgress(false, null);

        ArrayList<SystemParams> params;

        backButton = (ImageView)findViewById(R.id.ivBack);
        logoutLayout = (LinearLayout) findViewById(R.id.llLogout);
        titleView = (TextView)findViewById(R.id.tvTitle);
        subtitleView = (TextView)findViewById(R.id.tvSubtitle);
        topUpView = (TextView)findViewById(R.id.tvTopUp);
        balanceTopUpLayout = (RelativeLayout)findViewById(R.id.balanceTopUp);
        ButtonVisibilityConfig config = ((StockClientApplication) getApplication()).getButtonVisibilityConfig();

        // Top-up can be turned off by configuration. When it is on, tapping the balance area opens
        // LoginFragment as a deeper screen titled with the top-up text, unless that fragment is
        // already in the container.
        if (config.isTopUpEnabled()) {
            topUpView.setVisibility(View.VISIBLE);
            balanceTopUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment current = getSupportFragmentManager().findFragmentById(R.id.container3);
                    if (current != null && !(current instanceof LoginFragment)) {
                        subtitleView.setVisibility(View.GONE);
                        showFragment(titleView.getText().toString(),
                                new LoginFragment(),
                                getString(R.string.top_up_text),
                                "");
                    }
                }
            });
        } else {
            topUpView.setVisibility(View.GONE);
        }
        balanceView = (TextView)findViewById(R.id.tvBalance);
        titleView.setText(getString(R.string.sales));
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(getString(R.string.select_vendor));
        logoutLayout.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header's back button goes through the same confirmation as popFragment
                // whenever a product screen is on top; on any other screen it is the system back
                // followed by a title restore.
                if (getSupportFragmentManager().findFragmentById(R.id.container3) instanceof DynamicProductFragment) {
                    showExitDialog();
                } else {
                    onBackPressed();
                    restoreTitle();
                }
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutConfirmation();
            }
        });

        // The config flags line up with tab positions in this order: sales 0, reports 1, stock 2,
        // settings 3.
        tabOneVisible = config.isReportsTabVisible();
        tabZeroVisible = config.isSalesTabVisible();
        tabThreeVisible = config.isSettingsTabVisible();
        tabTwoVisible = config.isStockTabVisible();

        fragmentManager = getSupportFragmentManager();

        // The first sales screen is committed without a back stack entry, so the stack starts
        // empty and back navigation cannot remove it.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container3, VendorListFragment.newInstance(), SALES_TAG);
        ft.commit();

        invTabsContainer = (FrameLayout) findViewById(R.id.inv_tabs_container);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tintInactiveTabs(tabLayout);
        loadCachedBalance();

        // Loads the system parameters for this device's identifier. The currency symbol shown in
        // the header comes from getCurrencySymbol below.
        params = Controller.getInstance().getParams(this, Controller.getInstance().getIMEI(this));
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getCurrency() != null) {
                params.get(i).getCurrency();
                break;
            }
        }
        currencySymbol = Controller.getInstance().getCurrencySymbol(this);
        showBalance(balanceValue, currencySymbol);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // Shared by selecting tab 0 from another tab and by reselecting tab 0. Either way it
            // clears the stack, opens a new vendor list and resets the header to the sales layout.
            private void resetToSalesTab() {
                selectedTab = 0;
                popToRootFragment();
                backButton.setVisibility(View.GONE);
                VendorListFragment salesFragment = (VendorListFragment) VendorListFragment.newInstance();
                openFragment(salesFragment, salesFragment.getTag(), false);
                invTabsContainer.setVisibility(View.GONE);
                titleView.setText(getString(R.string.sales));
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(getString(R.string.select_vendor));
                balanceTopUpLayout.setVisibility(View.VISIBLE);
                logoutLayout.setVisibility(View.GONE);
                showBalance(balanceValue, currencySymbol);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Each case first checks selectedTab, so a tab that is already current is not
                // rebuilt here. Reselection is handled separately in onTabReselected, and only for
                // tab 0.
                switch (tab.getPosition()) {
                    case 0:
                        if (selectedTab != 0) {
                            resetToSalesTab();
                        }
                        break;
                    case 1:
                        if (selectedTab != 1) {
                            selectedTab = 1;
                            popToRootFragment();
                            backButton.setVisibility(View.GONE);
                            ReportsFragment reportFragment = new ReportsFragment();
                            openFragment(reportFragment, reportFragment.getTag(), false);
                            invTabsContainer.setVisibility(View.GONE);
                            titleView.setText(getString(R.string.reports));
                            subtitleView.setVisibility(View.GONE);
                            balanceTopUpLayout.setVisibility(View.VISIBLE);
                            logoutLayout.setVisibility(View.GONE);
                            showBalance(balanceValue, currencySymbol);
                        }
                        break;
                    case 2:
                        if (selectedTab != 2) {
                            selectedTab = 2;
                            popToRootFragment();
                            backButton.setVisibility(View.GONE);
                            StockSettingsFragment invSettingsFragment = new StockSettingsFragment();
                            openFragment(invSettingsFragment, invSettingsFragment.getTag(), false);
                            invTabsContainer.setVisibility(View.VISIBLE);
                            titleView.setText(getString(R.string.stock));
                            subtitleView.setVisibility(View.GONE);
                            balanceTopUpLayout.setVisibility(View.VISIBLE);
                            logoutLayout.setVisibility(View.GONE);
                            showBalance(balanceValue, currencySymbol);
                        }
                        break;
                    case 3:
                        if (selectedTab != 3) {
                            selectedTab = 3;
                            popToRootFragment();
                            backButton.setVisibility(View.GONE);
                            SettingsTabsFragment settingsTabsFragment = new SettingsTabsFragment();
                            openFragment(settingsTabsFragment, settingsTabsFragment.getTag(), false);
                            invTabsContainer.setVisibility(View.GONE);
                            titleView.setText(getString(R.string.settings));
                            // If the package lookup fails, the subtitle stays empty and is still
                            // shown.
                            String versionNo = "";
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionNo = pInfo.versionName;
                                versionNo = getResources().getString(R.string.app_version, versionNo);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            subtitleView.setVisibility(View.VISIBLE);
                            subtitleView.setText(versionNo);
                            // The settings screen hides the balance and top-up area and shows the
                            // logout link instead; the other tabs do the opposite.
                            balanceTopUpLayout.setVisibility(View.GONE);
                            logoutLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // The selected tab's icon turns white. onTabUnselected gives it the inactive tint
                // again when another tab is chosen.
                tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    resetToSalesTab();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon()
                        .setColorFilter(ContextCompat.getColor(FragmentHolderActivity.this, R.color.tab_text_inactive_color),
                                PorterDuff.Mode.SRC_IN);
            }
        });

        // A launch intent carrying SHOULDPERFORMBACKGROUNDLOGIN set to true starts a quiet login;
        // an intent without it, or with it false, skips the login.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("SHOULDPERFORMBACKGROUNDLOGIN")) {
                loginQuietly();
            }
        }
        // Show or hide each tab according to the configuration
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that it runs after the tab bar has built its views. The first child of
                // the TabLayout is expected to hold one view per tab in position order. Hiding a
                // view with GONE leaves the tab itself in the TabLayout.
                int tabOneViewsVisibility = tabOneVisible ? View.VISIBLE : View.GONE;
                int tabZeroViewsVisibility = tabZeroVisible ? View.VISIBLE : View.GONE;
                int tabThreeViewsVisibility = tabThreeVisible ? View.VISIBLE : View.GONE;
                int tabTwoViewsVisibility = tabTwoVisible ? View.VISIBLE : View.GONE;
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).setVisibility(tabZeroViewsVisibility);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1).setVisibility(tabOneViewsVisibility);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2).setVisibility(tabTwoViewsVisibility);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(3).setVisibility(tabThreeViewsVisibility);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("SHOULDPERFORMBACKGROUNDLOGIN")) {
                loginQuietly();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
