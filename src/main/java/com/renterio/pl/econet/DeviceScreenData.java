/*
 * Holds the data behind one device screen: two maps of parameters (current readings and editable
 * settings) keyed by string, plus the screen key and the type code, index, title and icon name
 * derived from it. Parameters come in either as ready objects or as JSON objects that are parsed
 * here. Lookups by key always check currentParams before editableParams. Titles depend on
 * controllerType, customName and paramIndex together, so controllerType should be set before
 * setScreenKey, and setCustomName recomputes the title using the paramIndex that setScreenKey
 * parsed. Whether a parameter is being edited is read from a map shared from outside, keyed by
 * uid-prefixed keys.
 */
package com.renterio.pl.econet;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every field, including the param maps and the shared edition map, is expected
 * to be serializable for the instance to be written out.
 */
public class DeviceScreenData implements Serializable {

    /**
     * Stays empty until setScreenKey or setCustomName assigns it; a screen key that matches no
     * branch leaves it unchanged.
     */
    protected String title = "";
    protected String customName = "";
    protected String uid = "";
    protected String screenKey = "";
    /**
     * -1 means unset; while it is below 0, title computation for ecoSter keys and setCustomName is
     * skipped.
     */
    protected int controllerType = -1;
    protected byte type = -1;
    /**
     * -1 means no index; getParamNameByTag appends an index only when this is above -1.
     */
    protected byte paramIndex = -1;
    protected String iconName = "";
    protected String protocolType;
    protected String controllerId;


    /**
     * Not created here; it stays null until setInEditionHashmap is called, and null is treated as
     * nothing in edition.
     */
    private HashMap<String, ChangedParam> inEditionHashmap;

    /**
     * These are matched with contains, not equals, so a key with a numeric suffix such as an index
     * still matches.
     */
    static final String ECOSTER_FP = "ecoSterTemp";
    static final String ECOTRONIC_FP = "ecoTronicTemp";
    static final String CWU_FP = "tempCWU";
    static final String BOILER_FP = "tempCO";
    static final String B1_FP = "mixerTemp";

    /**
     * The same key may exist in both maps; every getter here prefers the entry in currentParams.
     */
    private HashMap<String, CurrentParam> currentParams = new HashMap<String, CurrentParam>();
    private HashMap<String, EditableParam> editableParams = new HashMap<String, EditableParam>();

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void addCurrentParam(String paramKey, CurrentParam cparam) {
        currentParams.put(paramKey, cparam);
    }

    public void addEditableParam(String paramKey, EditableParam eparam) {
        editableParams.put(paramKey, eparam);
    }

    /**
     * Input without both "value" and "unit" is silently ignored. A JSONException, for example a
     * non-integer "gmult", stores nothing, and an existing entry under the same key is kept; on
     * success the entry is replaced.
     */
    public void addEditableParamObject(String paramKey, JSONObject eparamobj) {
        if (!eparamobj.has("value") || !eparamobj.has("unit"))
            return;
        try {
            int minv = Tools.getSafeJSONInt(eparamobj,"minv");
            int maxv = Tools.getSafeJSONInt(eparamobj, "maxv");

            String mult = (eparamobj.has("mult")) ? eparamobj.getString("mult") : "";
            int unit = Tools.getSafeJSONInt(eparamobj,"unit");
            // Given the guard above, value is the raw JSON value, so it may be a number or a
            // string.
            Object value = (eparamobj.has("value")) ? eparamobj.get("value") : null;
            EditableParam eparam = new EditableParam(minv, maxv, mult, unit, value, (byte) -1, "");

            if (eparamobj.has("name")) eparam.setEparamname(eparamobj.getString("name"));
            // "valrules" is read only when "gmult" is present; on its own it is ignored.
            if (eparamobj.has("gmult")) {
                eparam.setGmultval(eparamobj.getInt("gmult"));
                eparam.setGmult(true);
                if (eparamobj.has("valrules")) eparam.setValrules(eparamobj.getString("valrules"));
            }

            editableParams.put(paramKey, eparam);

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Same rules as addEditableParamObject: both "value" and "unit" are required, and a
     * JSONException leaves the map unchanged.
     */
    public void addCurrentParamObject(String paramKey, JSONObject cparamobj) {
        if (!cparamobj.has("value") || !cparamobj.has("unit"))
            return;
        try {
            CurrentParam cparam = new CurrentParam(cparamobj.get("value"), (byte) -1, Tools.getSafeJSONInt(cparamobj,"unit"));

            if (cparamobj.has("gmult")) {
                cparam.setGmultval(cparamobj.getInt("gmult"));
                cparam.setGmult(true);
                if (cparamobj.has("valrules"))
                    cparam.setValrules(cparamobj.getString("valrules"));
            }
            currentParams.put(paramKey, cparam);

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void setInEditionHashmap(HashMap<String, ChangedParam> hashmap) {
        inEditionHashmap = hashmap;
    }

    /**
     * Example: uid "A1" and key "tempCO" give "A1_tempCO", so edits of the same key on different
     * devices stay apart in the shared map.
     */
    private String getDeviceBasedKey(String key) {
        return uid + "_" + key;
    }

    public boolean isParamInEdition(String key) {
        key = getDeviceBasedKey(key);
        return ((inEditionHashmap != null) && (inEditionHashmap.containsKey(key)));
    }

    /**
     * True if the key is in either map, not both.
     */
    public boolean isParamExists(String key) {
        return ((currentParams.containsKey(key)) || (editableParams.containsKey(key)));
    }

    /**
     * Only editableParams is touched; a current reading under the same key stays.
     */
    public void deleteParamIfExists(String key) {
        if (editableParams.containsKey(key)) {
            editableParams.remove(key);
        }
    }

    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }
    public void setControllerType(int type) {
        this.controllerType = type;
    }
    public int getControllerType() {
        return controllerType;
    }

    public String getControllerId() {
        return controllerId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * customName must not be null, since equals is called on it. With controllerType 1 the custom
     * name replaces the title outright; any other type keeps the indexed title and appends ": "
     * and the custom name. paramIndex is used as it stands, so calling this before setScreenKey
     * formats -1.
     */
    public void setCustomName(String customName, Context ctx) {
        this.customName = customName;
        if (controllerType > -1) {
            if (controllerType == 1) {
                if (!customName.equals("")) {
                    title = customName;
                } else {
                    title = String.format(ctx.getString(R.string.inst_ecoster_fragment_title), paramIndex);
                }
            } else {
                if (!customName.equals("")) {
                    title = String.format(ctx.getString(R.string.inst_ecoster_fragment_title), paramIndex) + ": " + customName;
                } else {
                    title = String.format(ctx.getString(R.string.ecoster_fragment_title), paramIndex);
                }
            }
        }
    }

    public String getCustomName() {
        return customName;
    }

    /**
     * Branches are tested in order and the first contains match wins, so a key matching several
     * tags gets the earlier one's type, title and icon.
     */
    @SuppressLint("StringFormatInvalid")
    public void setScreenKey(String screenKey, Context ctx) {

        this.screenKey = screenKey;
        String tempKey;

        if (screenKey.contains(ECOSTER_FP)) {
            type = 1;
            iconName = "home_icon";
            // Example: "ecoSterTemp3" is longer than the tag, so the suffix "3" is parsed and
            // paramIndex becomes 3; plain "ecoSterTemp" keeps the current index.
            if (screenKey.length() != ECOSTER_FP.length()) {
                // Byte.valueOf throws NumberFormatException if the suffix is not a whole number in
                // -128 to 127.
                paramIndex = Byte.valueOf(screenKey.substring(ECOSTER_FP.length()));
            }

            // Same title rules as setCustomName, using the customName already stored.
            if (controllerType > -1) {
                if (controllerType == 1) {
                    if (!customName.equals("")) {
                        title = customName;
                    } else {
                        title = String.format(ctx.getString(R.string.inst_ecoster_fragment_title), paramIndex);
                    }
                } else {
                    if (!customName.equals("")) {
                        title = String.format(ctx.getString(R.string.inst_ecoster_fragment_title), paramIndex) + ": " + customName;
                    } else {
                        title = String.format(ctx.getString(R.string.ecoster_fragment_title), paramIndex);
                    }
                }
            }
        } else if (screenKey.contains(CWU_FP)) {
            type = 2;
            title = ctx.getString(R.string.cwu_fragment_title);
            iconName = "cwu_icon";
        } else if (screenKey.contains(BOILER_FP)) {
            type = 3;
            title = ctx.getString(R.string.boiler_fragment_title);
            iconName = "boiler_icon";
        } else if (screenKey.contains("_b2")) {
            type = 6;
            tempKey = "_b2";
            // When the key is exactly the tag, only the type is set; index, title and icon are
            // left as they were.
            if (screenKey.length() != tempKey.length()) {
                paramIndex = Tools.getIndexFromKey(screenKey);
                if (!customName.equals("")) {
                    title = customName;
                } else {
                    title = String.format(ctx.getString(R.string.circuit_title), paramIndex);
                }
                iconName = "home_icon";
            }
        } else if (screenKey.contains("_b3")) {
            type = 7;
            tempKey = "_b3";
            if (screenKey.length() != tempKey.length()) {
                paramIndex = Tools.getIndexFromKey(screenKey);
                if (!customName.equals("")) {
                    title = customName;
                } else {
                    title = String.format(ctx.getString(R.string.circuit_title), paramIndex);
                }
                iconName = "home_icon";
            }
        }
       else if (screenKey.contains("_b4")) {
            // Uses the same type code 7 as the "_b3" branch.
            type = 7;
            tempKey = "_b4";
            if (screenKey.length() != tempKey.length()) {
                paramIndex = Tools.getIndexFromKey(screenKey);
                if (!customName.equals("")) {
                    title = customName;
                } else {
                    title = String.format(ctx.getString(R.string.circuit_title), paramIndex);
                }
                iconName = "home_icon";
            }
        }
        else if (screenKey.contains(B1_FP)) {
            type = 5;
            tempKey = B1_FP;
            if (screenKey.length() != tempKey.length()) {
                paramIndex = Tools.getIndexFromKey(screenKey);
                if (!customName.equals("")) {
                    title = customName;
                } else {
                    title = String.format(ctx.getString(R.string.circuit_title), paramIndex);
                }
                iconName = "home_icon";
            }
        } else if (screenKey.contains("regulationState")) {
            type = 8;
            title = ctx.getString(R.string.gmregulation_title);
            iconName = "vent_icon";
        } else if (screenKey.contains("gwcDataPanel")) {
            type = 9;
            title = ctx.getString(R.string.section_vent_gwc);
            iconName = "gwc_icon";
        } else if (screenKey.contains("bypassDataPanel")) {
            type = 10;
            title = ctx.getString(R.string.gmbypass_title_ventnew);
            iconName = "toaster_icon";
        } else if (screenKey.contains("cwuDataPanel")) {
            type = 11;
            title = ctx.getString(R.string.cwu_fragment_title);
            iconName = "cwu_icon";
        } else if (screenKey.contains("pumpDataPanel")) {
            type = 12;
            title = ctx.getString(R.string.gm_et_pump_fragment_title);
            iconName = "cwu_icon";
        } else if (screenKey.contains("bufferDataPanel")) {
            type = 13;
            title = ctx.getString(R.string.gm_et_buffer_fragment_title);
            iconName = "boiler_icon";
        } else if (screenKey.contains("h1DataPanel")) {
            type = 14;
            title = ctx.getString(R.string.gm_et_h2_fragment_title);
            iconName = "circ_icon";
        } else if (screenKey.contains("h2DataPanel")) {
            type = 15;
            title = ctx.getString(R.string.gm_et_h3_fragment_title);
            iconName = "circ_icon";
        }
    }

    public String getScreenKey() {
        return screenKey;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setParamIndex(byte paramIndex) {
        this.paramIndex = paramIndex;
    }

    public byte getParamIndex() {
        return paramIndex;
    }

    public HashMap<String, CurrentParam> getCurrentParams() {
        return currentParams;
    }

    public HashMap<String, EditableParam> getEditableParams() {
        return editableParams;
    }

    /**
     * A missing key returns the Integer -1, which callers cannot tell apart from a stored value of
     * -1.
     */
    public Object getParamValueByKey(String key) {
        if (currentParams.containsKey(key)) {
            return currentParams.get(key).getValue();
        } else if (editableParams.containsKey(key)) {
            return editableParams.get(key).getValue();
        }
        return -1;
    }

    /**
     * "-" is the placeholder shown when the key is in neither map.
     */
    public String getParamValueStringByKey(String key) {
        if (currentParams.containsKey(key)) {
            return currentParams.get(key).getDisplayValue();
        } else if (editableParams.containsKey(key)) {
            return editableParams.get(key).getDisplayValue();
        }

        return "-";
    }

    /**
     * Example: tag "tempCO" with paramIndex 2 gives "tempCO2". The tag becomes part of a format
     * string, so a '%' inside it is read as a format sign.
     */
    public String getParamNameByTag(String tag) {
        if (paramIndex > -1) {
            tag = String.format(tag + "%d", paramIndex);
        }
        return tag;
    }

    /**
     * Drops the first nine characters when the tag is longer than nine: "abcdefghiXYZ" gives
     * "XYZ"; null or shorter tags come back unchanged.
     */
    public String getParamNameByGmTag(String tag) {
        if ((tag != null) && (tag.length() > 9))
            return tag.substring(9);
        else
            return tag;
    }

    /**
     * Returns null when the key is in neither map.
     */
    public Param getDeviceParamByKey(String key) {
        Param param = null;
        if (currentParams.containsKey(key)) {
            param = currentParams.get(key);
        } else if (editableParams.containsKey(key)) {
            param = editableParams.get(key);
        }
        return param;
    }


    /**
     * Every key is suffixed with paramIndex first. Example with index 1: if "mode1" is not a
     * current param, "optA1" is returned; otherwise its display value is compared with editable
     * "optA1", then "optB1", and the first equal one is returned, falling back to "optA1".
     */
    public String paramValueIsSetBuCurrent(String key, String optionKey1, String optionKey2) {
        Object cvalue;

        key = String.format(key + "%d", paramIndex);
        if (!currentParams.containsKey(key)) {
            return String.format(optionKey1 + "%d", paramIndex);
        }

        cvalue = currentParams.get(key).getDisplayValue();

        String indexedOptionKey1 = String.format(optionKey1 + "%d", paramIndex);
        if (editableParams.containsKey(indexedOptionKey1) && cvalue.equals(editableParams.get(indexedOptionKey1).getDisplayValue())) {
            return indexedOptionKey1;
        }
        optionKey2 = String.format(optionKey2 + "%d", paramIndex);
        if (editableParams.containsKey(optionKey2) && cvalue.equals(editableParams.get(optionKey2).getDisplayValue())) {
            return optionKey2;
        }
        return String.format(optionKey1 + "%d", paramIndex);
    }

    public void setFragmentTypeIndex(String type, Context ctx) {
    }

    /**
     * Clears in place, so maps already returned by getEditableParams are emptied too.
     */
    public void removeEditParams() {
        if (editableParams != null) {
            editableParams.clear();
        }
    }

    public void removeCurrParams() {
        if (currentParams != null) {
            currentParams.clear();
        }
    }

}
