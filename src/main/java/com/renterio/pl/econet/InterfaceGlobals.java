package com.renterio.pl.econet;

import java.util.HashMap;

/**
 * Texts of the interface by the codes the service sends: units by unit code, parameter names by
 * section and position, section names by section id, and the value dictionaries.
 */
public class InterfaceGlobals {

    /** Unit texts by unit code; unit 31 (0x1F) marks a dictionary value instead. */
    public static final int[] PARAMS_UNITS = {
            R.string.unit_celsius,  //0
            R.string.unit_percent,  //1
            R.string.unit_seconds,  //2
            R.string.unit_minutes,  //3
            R.string.unit_hours,    //4
            R.string.unit_days,     //5
            R.string.unit_kw,       //6
            R.string.unit_bar       //7
    };

    /**
     * This is the same array object as CustomizationGlobals.HEAT_NOHEAT.
     */
    public static final int[] HEAT_NOHEAT = CustomizationGlobals.HEAT_NOHEAT;

    /** Value dictionaries (string arrays) of parameters with unit 31, by their "mult". */
    public static final int[] PARAMS_VALUES_DICTS = {
            R.array.onoffe,         //0
            R.array.cwu_modes,      //1
            R.array.ecoster_modes,  //2
            R.array.panel_modes     //3
    };

    /** Label dictionaries of ecoTRONIC parameters by "gmult", with the values each label stands for (null: the value is the label's index). */
    public static final int[] GMET_PARAMS_LABELS_DICTS = {
            R.array.onoffe,
            R.array.gm_et_work_modes
    };
    /**
     * Indexed in step with GMET_PARAMS_LABELS_DICTS; any entry added there needs one here.
     */
    public static final int[][] GMET_PARAMS_VALUES_DICTS = {null, null};

    /** The same for ecoVENT parameters. */
    public static final int[] GMVENT_PARAMS_LABELS_DICTS = {
            R.array.onoffe,
            R.array.gm_vent_bypass_modes,
            R.array.gm_vent_gwc_modes,
            R.array.gm_vent_work_modes
    };
    /**
     * Indexed in step with GMVENT_PARAMS_LABELS_DICTS.
     */
    public static final int[][] GMVENT_PARAMS_VALUES_DICTS = {null, null, null, null};

    /**
     * The order of each labels array is the parameter position within the section, so reordering
     * changes the name shown at each position.
     */
    private static final int[] BOILER_LABELS = {R.string.label_work_mode, R.string.label_weather_control, R.string.label_boiler_temp,
            R.string.label_temp_min, R.string.label_temp_max, R.string.label_schedule};
    private static final int[] CWU_LABELS = {R.string.label_schedule, R.string.label_cwu_temp, R.string.label_hysteresis, R.string.label_cwu_mode};
    private static final int[] CIRCUIT_LABELS = {R.string.label_work_mode, R.string.label_mixer_temp, R.string.label_temp_min,
            R.string.label_temp_max, R.string.label_schedule};
    private static final int[] THERMOSTAT_LABELS = {R.string.label_schedule, R.string.label_set_temp, R.string.label_day_temp,
            R.string.label_thermostat_mode, R.string.label_night_temp};
    private static final int[] VENT_INFO_LABELS = {R.string.label_work_mode, R.string.label_fan_speed};
    private static final int[] VENT_FANS_LABELS = {R.string.label_fan_speed, R.string.label_temp_min, R.string.label_temp_max};
    private static final int[] VENT_BYPASS_LABELS = {R.string.label_work_mode, R.string.label_bypass_mode, R.string.label_bypass_temp};
    private static final int[] VENT_GWC_LABELS = {R.string.label_gwc_mode, R.string.label_temp_min, R.string.label_temp_max};
    private static final int[] ET_CWU_LABELS = {R.string.label_cwu_mode, R.string.label_cwu_temp, R.string.label_hysteresis};
    private static final int[] ET_PUMP_LABELS = {R.string.label_work_mode, R.string.label_temp_min, R.string.label_temp_max};
    private static final int[] ET_BUFFER_LABELS = {R.string.label_set_temp, R.string.label_hysteresis};

    /** Parameter names by [section id][position]; a row for every section id of ServicesGlobals. */
    public static final int[][] PARAMS_LABELS = new int[216][];

    /** Section names by section id. */
    public static final int[] SECTIONS_LABELS = new int[216];

    static {
        // Every section id must be below 216, or the class fails to initialize. A section id in
        // two lists takes the labels of the later call. An id in no list keeps a null row and a
        // name of 0.
        setSections(ServicesGlobals.BOILER_SECTIONS, BOILER_LABELS, R.string.section_boiler);
        setSections(ServicesGlobals.CWU_SECTIONS, CWU_LABELS, R.string.section_cwu);
        setSections(ServicesGlobals.CIRCUITS_SECTIONS, CIRCUIT_LABELS, R.string.section_circuit);
        setSections(ServicesGlobals.THERMOSTATS_SECTIONS, THERMOSTAT_LABELS, R.string.section_thermostat);
        // Panel sections reuse the thermostat's labels.
        setSections(ServicesGlobals.PANELS_850I_SECTIONS, THERMOSTAT_LABELS, R.string.section_panel);
        setSections(ServicesGlobals.GM3_VENT_INFO_SECTIONS, VENT_INFO_LABELS, R.string.section_vent_info);
        setSections(ServicesGlobals.GM3_VENT_FANSETT_SECTIONS, VENT_FANS_LABELS, R.string.section_vent_fans);
        setSections(ServicesGlobals.GM3_VENT_BYPASS_SECTIONS, VENT_BYPASS_LABELS, R.string.section_vent_bypass);
        setSections(ServicesGlobals.GM3_VENT_GWC_SECTIONS, VENT_GWC_LABELS, R.string.section_vent_gwc);
        setSections(ServicesGlobals.GM3_ET_CWU_SECTIONS, ET_CWU_LABELS, R.string.section_et_cwu);
        setSections(ServicesGlobals.GM3_ET_PUMP_SECTIONS, ET_PUMP_LABELS, R.string.section_et_pump);
        // ecoTRONIC circuits use the same labels as heating circuits.
        setSections(ServicesGlobals.GM3_ET_CIRCS_SECTIONS, CIRCUIT_LABELS, R.string.section_et_circuit);
        setSections(ServicesGlobals.GM3_ET_BUFFER_SECTIONS, ET_BUFFER_LABELS, R.string.section_et_buffer);

        // Work modes: [0] the ground exchanger mode, [25] the ventilation work mode.
        int[] workModes = new int[26];
        // Positions 1 to 24 all read as a ventilation setting.
        java.util.Arrays.fill(workModes, R.string.label_vent_setting);
        workModes[0] = R.string.label_gwc_mode;
        workModes[25] = R.string.label_vent_work_mode;
        setSections(ServicesGlobals.GM3_VENT_WMODES_SECTIONS, workModes, R.string.section_vent_modes);
    }

    private static void setSections(int[] sections, int[] labels, int sectionLabel) {
        for (int section : sections) {
            // Sections share a single labels array, so changing one element changes every section
            // that uses it.
            PARAMS_LABELS[section] = labels;
            SECTIONS_LABELS[section] = sectionLabel;
        }
    }

    /** On ecoMAX installations the panel's mode shows in the thermostat's mode view. */
    private static final HashMap<String, String> ECOMAX_INST_TAGS = new HashMap<String, String>();
    private static final HashMap<String, String> ECOMAX_INST_KEYS = new HashMap<String, String>();

    static {
        // The two maps are each other's inverse; an entry added to one needs its reverse in the
        // other.
        ECOMAX_INST_TAGS.put("panelMode", "ecoSterMode");
        ECOMAX_INST_KEYS.put("ecoSterMode", "panelMode");
    }

    /**
     * Keys with no entry are returned unchanged.
     */
    public static String getTagForEcoMaxInstIfExists(String key) {
        return ECOMAX_INST_TAGS.containsKey(key) ? ECOMAX_INST_TAGS.get(key) : key;
    }

    public static String getKeyForEcoMaxInstIfExists(String tag) {
        return ECOMAX_INST_KEYS.containsKey(tag) ? ECOMAX_INST_KEYS.get(tag) : tag;
    }
}
