package com.renterio.pl.econet;

/**
 * Callback an activity implements to receive edited values for saving.
 */
public interface IActivityEdit {
    /**
     * Handle saving of a new param value.
     * @param paramName - name of edited param
     * @param selectedValue - new param value in string format
     */
    public void saveDevEditData(String paramName, String selectedValue, int spinSelectedPos, String previousValue, String rmParamKey, String newParamName);

}
