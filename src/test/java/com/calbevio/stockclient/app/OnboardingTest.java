/*
 * Robolectric tests that walk a device through onboarding: registering a phone number, authorising
 * with the code from the registration page, creating the first user and PIN, logging in with a
 * password, and resetting a forgotten PIN. The tests drive the real activities and the test
 * VendServer. Robolectric records started activities instead of running them, so helpers take the
 * recorded intent and build the next screen from it. register() chains registrationPage, reads the
 * loaded page, saves its URL and code in fields, and clicks its continue link to return the
 * authorisation screen. choosePin performs the create-PIN round trip for any caller, and pickUser
 * picks a user from the picker dialog. dialogShowing matches the latest alert dialog by its
 * message or title.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.activities.AuthActivity;
import com.calbevio.stockclient.app.activities.CreatePinActivity;
import com.calbevio.stockclient.app.activities.CreateUserActivity;
import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.LoginActivity;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.calbevio.stockclient.app.activities.RegisterActivity;
import com.calbevio.stockclient.app.activities.RegisterDetailsWebActivity;
import com.calbevio.stockclient.app.activities.ResetPinActivity;
import com.calbevio.vend.ace.R;
import com.galbeto.pincode.IdResources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import vendserver.VendServer;

/** Jobs 2, 3, 4, 6 and 7: registration, authorisation, the first user, password login and PIN reset. */
public class OnboardingTest extends HostTest {

    /**
     * Set only by register(): pageUrl is the URL the registration web view loaded, and pageCode is
     * the authorisation code parsed from that page. Tests read them only after calling register().
     */
    private String pageUrl, pageCode;

    /** Job 2: a valid number opens the registration page; its continue link opens the authorisation screen. */
    @Test
    public void registrationPageLeadsToAuthorisation() throws Exception {
        register();
        String imei = SharedPrefsUtils.getStringPreference(app, "KEY_IMEI");
        // The stored IMEI is the controller's IMEI in upper case, and the same value must appear
        // in the registration URL.
        assertEquals(Controller.getInstance().getIMEI(app).toUpperCase(), imei);
        // The number typed as "7911 123456" must reach the page as msisdn=447911123456. The URL
        // must also start with the base UI URL, the registration path and the stored IMEI.
        assertTrue(pageUrl, pageUrl.startsWith(app.getString(R.string.base_vend_ui_url) + "registration?imei=" + imei + "&msisdn=447911123456&"));
    }

    @Test
    public void invalidPhoneNumberIsRefused() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // "12345" is too short to count as a phone number, so a toast is shown and no activity is
        // started.
        type(activity, R.id.mobilenumber, "12345");
        activity.findViewById(R.id.registerButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Job 3: the code the page issued logs in and stores what the server sends; create-user opens. */
    @Test
    public void authorisationStoresServerDataAndOpensCreateUser() throws Exception {
        AuthActivity auth = register();
        type(auth, R.id.authCode, pageCode);
        auth.findViewById(R.id.verifyButton).performClick();
        nextActivity(CreateUserActivity.class);

        DBManager db = DBManager.getInstance(app);
        Controller controller = Controller.getInstance();
        // A successful verify stores the code and a positive session id, then loads the merchant,
        // vendors, products, images and report tabs sent by the server.
        assertEquals(pageCode, db.getAuthCode());
        assertTrue(db.getSessionId() > 0);
        assertEquals(48, db.getEncryptKey().length());
        assertEquals("Corner Shop Traders", controller.getMerchantName(app));
        assertEquals(2, controller.getVendorList(app).size());
        assertEquals(7, controller.getProductList(app).size());
        assertNotNull(controller.getProductImageForDisplay(1, app));
        assertEquals(4, controller.getReportsTab(app).size());
        // This flag records that the device is authorised but has no user yet, which is the state
        // in which the create-user screen is opened.
        assertTrue(auth.getSharedPreferences("MyPrefs", 0).getBoolean("HasLoggedInButNotCreatedUser", false));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void authorisationRefusesShortOrWrongCode() throws Exception {
        AuthActivity auth = register();
        // Dropping the first digit makes the code one digit short. The app refuses it with a toast
        // right away, so a single idle is enough.
        type(auth, R.id.authCode, pageCode.substring(1));
        auth.findViewById(R.id.verifyButton).performClick();
        idle();
        assertEquals(auth.getString(R.string.authCodeError), ShadowToast.getTextOfLatestToast());

        // Swapping the first digit for 9, or for 1 if it is already 9, keeps the length but always
        // changes the code. For example, 912345 becomes 112345, so the server refuses it.
        String wrong = pageCode.startsWith("9") ? "1" + pageCode.substring(1) : "9" + pageCode.substring(1);
        type(auth, R.id.authCode, wrong);
        auth.findViewById(R.id.verifyButton).performClick();
        idleUntil("the server's refusal", () -> dialogShowing(auth.getString(R.string.serverError)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A refused code must not be stored, so the auth code is still null.
        assertNull(DBManager.getInstance(app).getAuthCode());
    }

    /** Job 4: the first user and PIN are created and the PIN login opens; an empty name is refused. */
    @Test
    public void firstUserAndPinOpenPinLogin() {
        CreateUserActivity createUser = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        // The username field is still empty here, so creating the user is refused with a toast.
        createUser.findViewById(R.id.createUserButton).performClick();
        assertEquals(createUser.getString(R.string.userNameEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(createUser, R.id.username, "amy");
        createUser.findViewById(R.id.createUserButton).performClick();
        // Pressing create with a name starts the create-PIN screen for a result; choosePin
        // completes it with 1357.
        choosePin(createUser, "1357");

        LoginWithPinActivity login = nextActivity(LoginWithPinActivity.class);
        assertEquals("amy", ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertEquals("1357", Controller.getInstance().getUserPin(app, "amy"));
        assertFalse(Controller.getInstance().isFirstTimeRun(app));
    }

    /** Job 6: a user without a PIN is picked, logs in with the password and chooses a PIN. */
    @Test
    public void passwordLoginThenPinCreation() {
        addUser("amy", "1234");
        addUser("bo", "pass");
        addUser("al", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Picking bo and logging in with the correct password leads to a create-PIN request, which
        // choosePin then completes.
        pickUser(login, "bo");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(login.getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(login, R.id.password, "pass");
        login.findViewById(R.id.loginButton).performClick();
        choosePin(login, "2468");
        assertTrue(login.isFinishing());
        LoginWithPinActivity pinLogin = nextActivity(LoginWithPinActivity.class);
        assertEquals("2468", Controller.getInstance().getUserPin(app, "bo"));
        assertEquals("bo", ((TextView) pinLogin.findViewById(R.id.username)).getText().toString());

        // A user who has a PIN, picked on the password screen, goes to the PIN login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Picking amy skips the password and goes straight to the PIN login. It also saves amy as
        // the last user name.
        pickUser(again, "amy");
        nextActivity(LoginWithPinActivity.class);
        assertEquals("amy", SharedPrefsUtils.getStringPreference(app, "LAST_USER_LOGIN_NAME"));
    }

    /** Job 7: a forgotten PIN is reset with the code the server sends, and the new PIN logs in. */
    @Test
    public void forgottenPinIsResetAndNewPinLogsIn() throws Exception {
        authoriseWithUser("amy", "1234");
        ActivityController<LoginWithPinActivity> screen = Robolectric.buildActivity(LoginWithPinActivity.class).setup();
        LoginWithPinActivity login = screen.get();
        // The PIN pad's left button starts the reset. The positive button of the dialog it shows
        // confirms the request, which has the server send an SMS.
        login.findViewById(IdResources.left_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String notice = login.getString(R.string.authNoticeMsg);
        idleUntil("the verification dialog", () -> dialogShowing(notice));
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        List<String> sms = VendServer.outbox();
        // The test server keeps sent SMS in an outbox. The last message holds amy's reset code,
        // sent to 447700900123.
        Matcher code = Pattern.compile("447700900123: The PIN reset code for amy is (\\d+)").matcher(sms.get(sms.size() - 1));
        assertTrue(code.find());

        EditText codeField = verify.findViewById(R.id.etVerificationCode);
        // The wrong code is 000000, or 111111 if the real code happens to be 000000, so it never
        // matches the real code.
        codeField.setText(code.group(1).equals("000000") ? "111111" : "000000");
        // The toast count taken before the click lets the wait detect the new refusal toast even
        // if an earlier toast had the same text.
        int toasts = ShadowToast.shownToastCount();
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertTrue(verify.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        codeField.setText(code.group(1));
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ResetPinActivity reset = nextActivity(ResetPinActivity.class);
        assertFalse(verify.isShowing());
        // The login screen is paused and stopped as it would be behind the reset screen, then
        // restarted and resumed below so the new PIN can be typed on it.
        screen.pause().stop();

        typePin(reset, "9753");
        reset.findViewById(R.id.createPinButton).performClick();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reset.getString(R.string.pin_reset_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(reset.isFinishing());

        screen.restart().resume();
        typePin(login, "9753");
        nextActivity(FragmentHolderActivity.class);
    }

    /** Job 2: an image on the registration page that fails to load leaves the page open, with no error. */
    @Test
    public void aMissingImageLeavesTheRegistrationPageOpen() {
        RegisterDetailsWebActivity web = registrationPage();
        WebView webView = web.findViewById(R.id.registerWebView);
        // A proxy WebResourceRequest whose isForMainFrame returns false, and every other method
        // null, makes the error look like a failed sub-resource such as an image rather than a
        // failed page.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? Boolean.FALSE : null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, null);
        idle();
        assertFalse(dialogShowing(web.getString(R.string.errorHeading)));
        assertFalse(web.isFinishing());
    }

    /** The registration page for a valid number, as the register button opens it. */
    private RegisterDetailsWebActivity registrationPage() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.mobilenumber, "7911 123456");
        activity.findViewById(R.id.registerButton).performClick();
        return nextActivity(RegisterDetailsWebActivity.class);
    }

    /** Registers through the screens: number, page, continue. Returns the authorisation screen. */
    private AuthActivity register() throws Exception {
        RegisterDetailsWebActivity web = registrationPage();
        WebView webView = web.findViewById(R.id.registerWebView);
        pageUrl = shadowOf(webView).getLastLoadedUrl();
        String page = fetch(pageUrl);
        pageCode = authCode(page);
        click(webView, link(page, "continue.aa"));
        assertTrue(web.isFinishing());
        return nextActivity(AuthActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The caller's create-PIN screen: four digits, the create button, and the result handed back. */
    private void choosePin(Activity caller, String pin) {
        // The caller's startActivityForResult is only recorded, so the create-PIN screen is built
        // from that intent to keep its extras.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        CreatePinActivity createPin = Robolectric.buildActivity(CreatePinActivity.class, request).setup().get();
        typePin(createPin, pin);
        createPin.findViewById(R.id.createPinButton).performClick();
        assertTrue(createPin.isFinishing());
        // Hands the create-PIN result code and intent back to the caller, as the system would on
        // return, and idles so the caller can act on it.
        shadowOf(caller).receiveResult(request, shadowOf(createPin).getResultCode(), shadowOf(createPin).getResultIntent());
        idle();
    }

    /** Taps the user name field and picks the user from the list it shows. */
    private static void pickUser(Activity activity, String name) {
        activity.findViewById(R.id.username).performClick();
        idle();
        // The picker is a framework DialogFragment tagged VendorPickerDialog, and its list of
        // users sits in the dialog's view.
        RecyclerView list = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("VendorPickerDialog"))
                .getDialog().findViewById(R.id.rvUsers);
        // A RecyclerView has no child rows until it is measured and laid out, so the loop only
        // sees rows laid out within this 500 by 1000 area.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvUser)).getText().toString().equals(name)) {
                row.findViewById(R.id.llUsername).performClick();
                idle();
                return;
            }
        }
        // Reached when no laid-out row shows the name, so the test fails with the missing user's
        // name.
        throw new AssertionError("no " + name + " in the user list");
    }

    private static boolean dialogShowing(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message or title into "null", so a dialog with only a title,
        // or only a message, can still match on the other field.
        return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getMessage()))
                || text.equals(String.valueOf(shadowOf(d).getTitle())));
    }
}
