package com.renterio.pl.econet;

/**
 * Callback an activity implements to receive edited values for saving.
 */
public interface IActivityEdit {
    /**
     * Handle saving of a new param value.
     * @param param_name - name of edited param
     * @param new_value - new param value in string format
     */
    public void saveDevEditData(String hw_adress, String pane_name, int tile_type, String param_name, String new_value, String system_id);

}
