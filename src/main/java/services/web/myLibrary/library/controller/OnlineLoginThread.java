/*
 * Sends the login request from a separate thread. run reads the Firebase instance id, builds the
 * login token from the stored auth code, and passes it to webServices.login together with imei,
 * the app version, the numeric system language and the base URL. The fields are stored so that
 * OnlineLoginCallback, reaching them through its parent link, can continue or end the login.
 */
package services.web.myLibrary.library.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;

/**
 * Runs the online login on its own thread, and OnlineLoginCallback handles the response.
 */
class OnlineLoginThread extends Thread {
    final Controller controller;
    final FirebaseAnalytics firebaseAnalytics;
    final String baseUrl;
    final ServerLoginCallback callback;
    final Context context;
    final DBManager dbManager;
    final String imei;
    final WebServices webServices;
    
    OnlineLoginThread(final Controller controller, final FirebaseAnalytics firebaseAnalytics, final WebServices webServices, final String imei, final Context context, final String baseUrl, final ServerLoginCallback callback, final DBManager dbManager) {
        super();
        this.controller = controller;
        this.firebaseAnalytics = firebaseAnalytics;
        this.webServices = webServices;
        this.imei = imei;
        this.context = context;
        this.baseUrl = baseUrl;
        this.callback = callback;
        this.dbManager = dbManager;
    }
    
    @Override
    public void run() {
        // The instance id is logged under the pushToken tag and passed as an argument to login.
        final String firebaseInstanceId = this.firebaseAnalytics.getFirebaseInstanceId();
        Log.d("pushToken", "pushToken - " + firebaseInstanceId);
        try {
            // The arguments are evaluated before login is called. If setLoginToken or
            // getAppVersionNumberWithBundle throws, no request is sent and OnlineLoginCallback is
            // never created.
            this.webServices.login(this.imei, this.controller.setLoginToken(this.controller.getAuthCode(this.context)), this.controller.getAppVersionNumberWithBundle(this.context), Controller.getCurrentSystemLanguage(this.context).getNumVal(), this.baseUrl, this.context, firebaseInstanceId, new OnlineLoginCallback(this));
        }
        catch (InvalidKeyException ex) {
            // These exceptions are only printed, and none of them reaches callback, so on
            // these errors no completion is reported from this thread.
            ex.printStackTrace();
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
