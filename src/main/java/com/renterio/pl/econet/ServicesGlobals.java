/*
 * Holds the shared constants for talking to the heating service: host and scheme, request-type
 * tags, response keys, relative service paths, arrays that group those paths, numeric section ids
 * and parameter-name prefixes. Nothing here runs any logic, and other classes read the fields
 * directly. Tools.deviceSupported compares device types against the base regulator type defined
 * below. The host and the two request-type tags are not final, so any code can reassign them at
 * runtime, and every later reader sees the new value.
 */
package com.renterio.pl.econet;

public class ServicesGlobals
{
    /**
     * Not final, unlike the scheme below, so the target host can be changed while the app runs.
     * The value is a bare host name with no scheme or path.
     */
    public static String ECOSRV_HOST = "heating-service.example";
    public static final String ECOSRV_PROTOCOL = "https";

    //ERROR DEFINITIONS
    public static final String ECOSRV_ERROR_METHOD = "error_method";
    /**
     * Like the host, these two tags lack final, so they are not compile-time constants and cannot
     * be used as case labels in a switch statement.
     */
    public static String REQUEST_TYPE_TOKEN = "TOKEN";
    public static String REQUEST_TYPE_DATA = "DATA";

    public static final String PAGENAME_KEY = "pageName";
    public static final String ECOSRV_RESPONSE = "com.renterio.pl.econet.ECOSRV_RESPONSE";
    public static final String ECOSRV_RESPONSECODE = "ecosrv_responsecode";
    public static final String ECOSRV_RESPONSEMETHOD = "ecosrv_responsemethod";


    /**
     * Every path starts with a slash, so it joins a host without an extra separator.
     * GETTOKENSERVICE below is the only path outside /service.
     */
    public static final String DEV_PING_SERVICE = "/service/mobilePingDeviceUsage";
    public static final String CURRSTATE_SERVICE = "/service/getCurrentState";
    public static final String CHECK_STARTUP_INFO = "/service/checkStartupInfo";
    public static final String CURRMOBILESTATE_SERVICE = "/service/getMobileCurrentState";
    public static final String DEVALARMLIST_SERVICE = "/service/getMobileDeviceAlarms";
    public static final String DEVEDITPARAMS_SERVICE = "/service/getMobileDeviceEditableParams";
    public static final String DEVSAVESCHEDULES_SERVICE = "/service/setMobileSchedules";
    public static final String DEVSCHEDULES_SERVICE = "/service/getMobileSchedules";
    public static final String DEVALLCURRENTPARAMS_SERVICE = "/service/getMobileDeviceAllCurrentParams";
    public static final String DEVSYSPARAMS_SERVICE = "/service/getMobileDeviceSysParams";
    public static final String DEVLIST_SERVICE = "/service/getMobileDevices";
    public static final String DEVALARMS_NAMES = "/service/mobileRmAlarmsNames";
    public static final String DEVALLPARAMS_SERVICE = "/service/getMobileDeviceAllParams";
    public static final String DEVPARAMS_SERVICE = "/service/getMobileDeviceParams";
    public static final String DEVNEWPARAM_SERVICE = "/service/setMobileNewParam";
    public static final String DEVRMNEWPARAM_SERVICE = "/service/setMobileRmCurrNewParam";
    public static final String DEVALLEDITABLEPARAMS_SERVICE = "/service/getMobileDeviceAllEditableParams";
    /**
     * Unlike the neighbouring entries, these two have no leading slash, so they are plain names
     * rather than service paths.
     */
    public static final String SCHEDULE_ECOMAX = "ecomaxSchedules";
    public static final String SCHEDULE_ECOSTER = "ecosterThermostats";

    //WiFi Control services
    public static final String DEVSYSPARAMS_ET_SERVICE = "/service/getDeviceSysParams";
    public static final String DEVPARAMS_ET_SERVICE = "/service/getDeviceParams";
    public static final String DEVEDITPARAMS_ET_SERVICE = "/service/getDeviceEditableParams";

    //advanced ecomax menu services
    public static final String DEV_MENU_CURRPARAMS = "/service/getETMobileMenuCurrParams";
    public static final String DEV_MENU_EDITPARAMS = "/service/getETMobileMenuEditParams";
    public static final String DEV_MENU_SCHEDIT_SETT = "/service/getETMobileSchedulesEditSett";
    public static final String DEV_MENU_SCHVALUES = "/service/getETMobileSchedulesValues";
    public static final String DEV_MENU_SCHSTATE = "/service/getETMobileSchedulesState";
    public static final String DEV_MENU_SCHSAVE = "/service/setETMobileSchedules";
    public static final String DEV_MENU_STRUCTURE = "/service/getETMobileMenuStructure";

    public static final String DEVDATAVERSIONS_SERVICE = "/service/getMobileDeviceVersions";
    public static final String DEV_YIELD_HEATS = "/service/getMobileYieldHeats";
    public static final String GETTOKENSERVICE = "/token/new.json";

    /**
     * final fixes only the array reference in each group below. An element overwritten by any
     * caller changes that group for every other reader.
     */
    public static final String[] MAIN_SERVICES =
            {
                    CURRMOBILESTATE_SERVICE,
                    DEVLIST_SERVICE
            };

    public static final String[] ALARMS_SERVICES =
            {
                    DEVALARMLIST_SERVICE,
                    DEVALARMS_NAMES,
                    DEVDATAVERSIONS_SERVICE
            };

    public static final String[] DEVICE_SERVICES =
            {
                    DEVSYSPARAMS_SERVICE,
                    DEVPARAMS_SERVICE,
                    DEVEDITPARAMS_SERVICE
            };

    public static final String[] DEVICEMENU_SERVICES =
            {
                    DEVALLPARAMS_SERVICE,
                    DEVALLCURRENTPARAMS_SERVICE,
                    DEVSCHEDULES_SERVICE
            };

    /**
     * Same as DEVICEMENU_SERVICES without the schedules path. DEVICEPARAMSVIEWVENT_SERVICES below
     * likewise drops schedules from DEVICEPARAMSVIEW_SERVICES.
     */
    public static final String[] DEVICEVENTMENU_SERVICES =
            {
                    DEVALLPARAMS_SERVICE,
                    DEVALLCURRENTPARAMS_SERVICE
            };

    public static final String[] DEVICEPARAMSVIEW_SERVICES =
            {
                    DEVALLCURRENTPARAMS_SERVICE,
                    DEVALLEDITABLEPARAMS_SERVICE,
                    DEVALLPARAMS_SERVICE,
                    DEVSCHEDULES_SERVICE
            };

    public static final String[] DEVICEPARAMSVIEWVENT_SERVICES =
            {
                    DEVALLCURRENTPARAMS_SERVICE,
                    DEVALLEDITABLEPARAMS_SERVICE,
                    DEVALLPARAMS_SERVICE
            };

    /**
     * Holds only the system and editable ET paths; DEVPARAMS_ET_SERVICE is not part of this group.
     */
    public static final String[] DEVICE_ET_SERVICES =
            {
                    DEVSYSPARAMS_ET_SERVICE,
                    DEVEDITPARAMS_ET_SERVICE
            };

    public static final String[] DEVICE_EVT_SCHEDULES =
            {
                    DEV_MENU_SCHSTATE,
                    DEV_MENU_SCHVALUES,
                    DEV_MENU_SCHEDIT_SETT
            };

    //sections id definitions
    public static final String GM3 = "gm3";
    public static final String GM3_ECOTRONIC_ID_LABEL = "ecoTRONIC";
    public static final String GM3_ECOVENT_ID_LABEL = "ecoVENT";
    /**
     * Tools.deviceSupported checks against this value both when the versions array is too short
     * and when it chooses the firmware check, so changing it changes which devices pass.
     */
    public static final int ECOMAX850I_BASE_REGULATOR_TYPE = 1;

    /**
     * The arrays overlap. This one contains all of PANELS_850I_SECTIONS (14 to 20).
     * CIRCUITS_SECTIONS contains all of CIRCUITS_850I_SERVICE_SECTIONS (140 to 146) and
     * CIRCUITS_850I_SECTIONS (21 to 27). Editing one of the smaller arrays alone leaves the larger
     * one out of step.
     */
    public static final int[] THERMOSTATS_SECTIONS = {14, 15, 16, 17, 18, 19, 20, 36, 37, 38, 130, 131, 132, 133, 134, 135, 136};
    public static final int[] CWU_SECTIONS = {4};
    public static final int[] CIRCUITS_SECTIONS = {6,7,8,9,10, 140, 141, 142, 143, 144, 145, 146, 21, 22, 23, 24, 25, 26, 27};
    public static final int[] BOILER_SECTIONS = {0};

    /**
     * Each GM3 group here holds a single id; GM3_ET_CIRCS_SECTIONS below is the only GM3 group
     * with two.
     */
    public static final int[] GM3_VENT_INFO_SECTIONS = {200};
    public static final int[] GM3_VENT_FANSETT_SECTIONS = {201};
    public static final int[] GM3_VENT_BYPASS_SECTIONS = {202};
    public static final int[] GM3_VENT_GWC_SECTIONS = {203};
    public static final int[] GM3_VENT_WMODES_SECTIONS = {204};

    public static final int[] GM3_ET_CWU_SECTIONS = {211};
    public static final int[] GM3_ET_PUMP_SECTIONS = {212};
    public static final int[] GM3_ET_CIRCS_SECTIONS = {213, 214};
    public static final int[] GM3_ET_BUFFER_SECTIONS = {215};

    public static final int[] CIRCUITS_850I_SERVICE_SECTIONS = {140, 141, 142, 143, 144, 145, 146};

    public static final int[] PANELS_850I_SECTIONS = {14, 15, 16, 17, 18, 19, 20};
    public static final int[] CIRCUITS_850I_SECTIONS = {21, 22, 23, 24, 25, 26, 27};

    public static final String[] DEVICE_WSTER_PARAMS = {"PROGRAM_CONTROL_CO","CTRL_WEATHER_MIX_1","CTRL_WEATHER_MIX_2","CTRL_WEATHER_MIX_3","CTRL_WEATHER_MIX_4","CTRL_WEATHER_MIX_5"};


    public static final String ACCESS_NOT_ALLOWED = "controller_view_not_allowed";
    public static final String CONNECTION_ERROR = "CONNECTION_ERROR";

    public static final String PARAM_PANEL_PREFIX = "ecoSterTemp";
    public static final String PARAM_CIRC_PREFIX = "mixerTemp";
    public static final String GM3_POMP_PROTOCOL = "gm3_pomp";
    /**
     * A key made of this prefix and an index, such as number_5, is split on the underscore by
     * Tools.getETParamIndex, which returns 5.
     */
    public static final String GM3_PROTOCOL_PARAM_TAG_PREFIX = "number_";
}
