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
    final FirebaseAnalytics val$firebaseAnalytics;
    final String val$baseUrl;
    final ServerLoginCallback val$callback;
    final Context val$context;
    final DBManager val$dbManager;
    final String val$imei;
    final WebServices val$webServices;
    
    OnlineLoginThread(final Controller controller, final FirebaseAnalytics val$firebaseAnalytics, final WebServices val$webServices, final String val$imei, final Context val$context, final String val$baseUrl, final ServerLoginCallback val$callback, final DBManager val$dbManager) {
        super();
        this.controller = controller;
        this.val$firebaseAnalytics = val$firebaseAnalytics;
        this.val$webServices = val$webServices;
        this.val$imei = val$imei;
        this.val$context = val$context;
        this.val$baseUrl = val$baseUrl;
        this.val$callback = val$callback;
        this.val$dbManager = val$dbManager;
    }
    
    @Override
    public void run() {
        // The Firebase instance id is sent with the login as the push token.
        final String firebaseInstanceId = this.val$firebaseAnalytics.getFirebaseInstanceId();
        Log.d("pushToken", "pushToken - " + firebaseInstanceId);
        try {
            // The login token is built from the stored auth code, and the language is sent as its
            // numeric value.
            this.val$webServices.login(this.val$imei, this.controller.setLoginToken(this.controller.getAuthCode(this.val$context)), this.controller.getAppVersionNumberWithBundle(this.val$context), Controller.getCurrentSystemLanguage(this.val$context).getNumVal(), this.val$baseUrl, this.val$context, firebaseInstanceId, new OnlineLoginCallback(this));
        }
        catch (InvalidKeyException ex) {
            // These exceptions are only printed, and none of them reaches val$callback, so on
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
