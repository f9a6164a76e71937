/*
 * Starts SplashActivity on differently prepared stores and checks, through nextActivity, which
 * screen it launches. The cases differ only in their setup: nothing beyond HostTest,
 * authoriseWithUser with a PIN, addUser with a password, or a user added and the first run updated
 * directly through the controller.
 */
package com.calbevio.stockclient.app;

import com.calbevio.stockclient.app.activities.LoginActivity;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.calbevio.stockclient.app.activities.RegisterActivity;
import com.calbevio.stockclient.app.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import services.web.myLibrary.library.controller.Controller;

/** Job 1: the launcher routes to registration, PIN login or password login. */
public class StartupRoutingTest extends HostTest {

    @Test
    public void firstRunOpensRegistration() {
        // With nothing prepared, the splash must take the registration route.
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

    /** A set-up device that has no last user name stored opens the password login. */
    @Test
    public void noLastUserOpensPasswordLogin() {
        // Unlike addUser, this path goes only through the controller calls, so it shows how the
        // splash routes when the stored state is exactly what these two calls leave.
        Controller.getInstance().addNewUser(app, "al", "secret");
        Controller.getInstance().updateFirstTimeRun(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextActivity(LoginActivity.class);
    }
}
