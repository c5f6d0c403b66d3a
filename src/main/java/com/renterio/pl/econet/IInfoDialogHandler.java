package com.renterio.pl.econet;

/**
 * Interface for handle actions in information dialog.
 */
public interface IInfoDialogHandler {
    /**
     * Handle user button press action in information dialog.
     * @param isOkBtn true if the OK button was pressed
     */
    public void handleInfoDialogAction(boolean isOkBtn);
}
