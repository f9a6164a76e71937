/*
 * Receives the events of a server login started for a PIN reset, using the activity, controller
 * and username it was built with. A completed login is handed to LoginResultRunnable and a
 * returned-stock message to RetryLoginRunnable, each run on the activity's UI thread; the starting
 * event does nothing.
 */
package com.calbevio.stockclient.app.activities;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

//login callback used when resetting a user's PIN
class LoginCallback implements ServerLoginCallback
{
    final LoginWithPinActivity activity;
    final Controller controller;
    final String username;

    LoginCallback(LoginWithPinActivity activity, Controller controller, String username)
    {
        this.activity = activity;
        this.controller = controller;
        this.username = username;
    }

    @Override
    public void startingServerLogin()
    {
    }

    @Override
    public void serverLoginComplete(boolean success, String message, LoginResult result)
    {
        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise, so the Toasts and dialogs it builds are created on the main thread.
        activity.runOnUiThread(new LoginResultRunnable(this, success, message, result));
    }

    @Override
    public void serverLoginReturnStock(String message)
    {
        // RetryLoginRunnable shows the server message; serverLoginComplete follows.
        activity.runOnUiThread(new RetryLoginRunnable(this, message));
    }
}
