package com.calbevio.stockclient.app;

import com.calbevio.stockclient.app.activities.LoginActivity;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.calbevio.stockclient.app.activities.RegisterActivity;
import com.calbevio.stockclient.app.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher routes to registration, PIN login or password login. */
public class StartupRoutingTest extends HostTest {

    @Test
    public void firstRunOpensRegistration() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextActivity(RegisterActivity.class);
    }

    @Test
    public void userWithPinOpensPinLogin() throws Exception {
        authoriseWithUser("amy", "1234");
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextActivity(LoginWithPinActivity.class);
    }

    @Test
    public void userWithoutPinOpensPasswordLogin() {
        addUser("al", "secret");
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextActivity(LoginActivity.class);
    }
}
