package com.calbevio.stockclient.app.activities;

import android.widget.Toast;

//shows the returned message and then checks the account balance
class RetryLoginRunnable implements Runnable
{
    final String message;
    final LoginCallback loginCallback;

    RetryLoginRunnable(LoginCallback loginCallback, String message)
    {
        this.loginCallback = loginCallback;
        this.message = message;
    }

    @Override
    public void run()
    {
        // After the message, the account-balance check takes the user on to the next screen.
        Toast.makeText(loginCallback.activity, message, Toast.LENGTH_LONG).show();
        loginCallback.activity.checkAccountBalance();
    }
}
