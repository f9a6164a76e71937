package com.calbevio.stockclient.app.activities;

import android.widget.Toast;

//shows the message the server returned with the stock it took back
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
        Toast.makeText(loginCallback.activity, message, Toast.LENGTH_LONG).show();
    }
}
