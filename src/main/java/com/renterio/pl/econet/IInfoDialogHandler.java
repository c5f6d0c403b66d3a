package com.renterio.pl.econet;

/**
 * Interface for handle actions in information dialog.
 */
public interface IInfoDialogHandler {
    /**
     * Handle user button press action in information dialog.
     * @param closing true if the notice closes the app
     */
    public void handleInfoDialogAction(boolean closing);
}
