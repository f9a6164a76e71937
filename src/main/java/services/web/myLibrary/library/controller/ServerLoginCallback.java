package services.web.myLibrary.library.controller;

import services.web.myLibrary.library.webservices.Rest.LoginResult;

/**
 * Told how an online login goes. The calls may come from a worker thread.
 */
public interface ServerLoginCallback {
    void startingServerLogin();

    void serverLoginComplete(boolean success, String message, LoginResult result);

    /**
     * The login succeeded and stock was returned to the server; message tells the user about it.
     */
    void serverLoginReturnStock(String message);
}
