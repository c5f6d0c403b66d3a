package com.renterio.pl.econet;

/**
 * Callback for the login dialog to start the login action.
 */
public interface ILoginDialog {
    /**
     * Handle login action.
     */
    public void login();
}
