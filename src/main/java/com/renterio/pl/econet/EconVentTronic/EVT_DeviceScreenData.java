/*
 * Holds the data of one device screen: a grid size, tile structure JSON, title, icon name and
 * screen key. It also keeps two maps keyed by parameter key, one of current parameters and one of
 * editable parameters. A third map, set from outside, marks parameters in edition with keys of the
 * form deviceUID + "_" + paramKey. addEditableParamObject builds editable parameters the way
 * EVT_EditableParam.parse does, but reads "additionalInfo" rather than "addInfo" and applies
 * "valrules" and "valuesStrings" only for editType 1.
 */
package com.renterio.pl.econet.EconVentTronic;

import com.renterio.pl.econet.ChangedParam;
import com.renterio.pl.econet.Tools;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_DeviceScreenData implements Serializable {

    /**
     * Row and column counts of the screen grid, 0 until set.
     */
    protected int             rowCount;
    protected int             colCount;
    protected String          title = "";
    protected String          iconName;
    protected String          screenKey = "";
    protected byte            paramIndex = -1;
    protected JSONObject      tilesStructure;
    protected String          controllerId;
    protected String          deviceUID;
    /**
     * Current parameters keyed by parameter key; addCurrentParam replaces any entry with the same
     * key.
     */
    private HashMap<String, EVT_CurrentParam> currentParams = new HashMap<>();
    private HashMap<String, EVT_EditableParam> editableParams = new HashMap<>();
    /**
     * Keys take the form deviceUID + "_" + paramKey, which isParamInEdition builds to look them
     * up.
     */
    private HashMap<String, ChangedParam> inEditionHashmap = new HashMap<>();

    public EVT_DeviceScreenData(String deviceUID) {
        this.deviceUID = deviceUID;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public JSONObject getTilesStructure() {
        return tilesStructure;
    }

    public void setTilesStructure(JSONObject tilesStructure) {
        this.tilesStructure = tilesStructure;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addCurrentParam(String paramKey, EVT_CurrentParam currentParam) {
        currentParams.put(paramKey, currentParam);
    }

    public void setScreenIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getScreenIconName() {
        return iconName;
    }

    public void setScreenKey(String screenKey) {
        this.screenKey = screenKey;
    }

    public String getScreenKey() {
        return screenKey;
    }

    /**
     * Returns -1 in place of a size only when the map is null.
     */
    public int getCurrentParamsCount() {
        return currentParams != null ? currentParams.size() : -1;
    }

    public HashMap<String, EVT_CurrentParam> getCurrentParams() {
        return currentParams;
    }

    public HashMap<String, EVT_EditableParam> getEditableParams() {
        return editableParams;
    }


    public void setInEditionHashmap(HashMap<String, ChangedParam> map) {
        // Keeps the passed map itself, so later changes the caller makes to it show in
        // isParamInEdition.
        inEditionHashmap = map;
    }


    public void removeEditParams() {
        if (editableParams != null)
            editableParams.clear();
    }
    public void removeCurrParams() {
        if (currentParams != null)
            currentParams.clear();
    }

    /**
     * Dodaje parametr edytowalny do listy na podstawie przekazanego obiektu Json.
     * @param paramKey - klucz parametru
     * @param obj - obiekt Json - jeśli nie zawiera "value" zostanie zignorowany
     */
    public void addEditableParamObject(String paramKey, JSONObject obj) {
        // An object without "value" adds nothing, and any existing entry for the key stays.
        if (obj.has("value"))
        {
            try {
                int minVal = Tools.getSafeJSONInt(obj, "minv");
                int maxVal = Tools.getSafeJSONInt(obj, "maxv");
                // "mult" and "unit" default to empty strings, while "minv", "maxv" and "editType"
                // are read with Tools.getSafeJSONInt.
                String mult = obj.has("mult") ? obj.getString("mult") : "";
                String unit = obj.has("unit") ? obj.getString("unit") : "";
                // "name" and "description" are required: if either is missing, the JSONException
                // is caught and nothing is stored for this key.
                String paramName = obj.getString("name");
                String paramComment = obj.getString("description");
                Object paramValue = obj.has("value") ? obj.get("value") : null;
                // editType is narrowed to a byte, so only values in -128..127 keep their number.
                byte paramType = (byte)Tools.getSafeJSONInt(obj, "editType");
                EVT_EditableParam editableParamObj = new EVT_EditableParam(minVal, maxVal, mult, unit, paramName, paramComment, paramType, paramValue);
                // Unlike EVT_EditableParam.parse, value rules and labels are read only for
                // editType 1, not for 2.
                if (paramType == 1)
                {
                    if (obj.has("valrules"))
                        editableParamObj.setValrules(obj.getString("valrules"));
                    if (obj.has("valuesStrings"))
                        editableParamObj.setValuesLabels(obj.getJSONArray("valuesStrings"));
                }
                if (obj.has("additionalInfo")) {
                    JSONArray additionalInfoJSONArray = obj.getJSONArray("additionalInfo");
                    ArrayList<String> additionalInfo = new ArrayList<>();
                    for (int i = 0; i < additionalInfoJSONArray.length(); ++i) {
                        additionalInfo.add(additionalInfoJSONArray.getString(i));
                    }
                    // An empty "additionalInfo" array leaves the extra edit info unset.
                    if(!additionalInfo.isEmpty()) {
                        editableParamObj.setAdditionalEditInfo(additionalInfo);
                    }
                }
                // Replaces any earlier editable parameter with the same key.
                editableParams.put(paramKey, editableParamObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wyszukuje parametr edytowalny w liście na podstawie klucza.
     * @param paramKey - klucz parametru
     * @return Istniejący obiekt EVT_EditableParam o kluczu paramKey albo null, jeśli go nie ma w liście.
     */
    public EVT_EditableParam getEditableParamByKey(String paramKey) {
        if (editableParams != null && editableParams.containsKey(paramKey))
            return editableParams.get(paramKey);
        return null;
    }

    /**
     * Wyszukuje parametr bieżący w liście parametrów bieżących na podstawie klucza.
     * @param paramKey - klucz parametru
     * @return Istniejący obiekt EVT_CurrentParam o kluczu paramKey albo null, jeśli go nie ma w liście.
     */
    public EVT_CurrentParam getCurrentParamByKey(String paramKey) {
        if (currentParams != null && currentParams.containsKey(paramKey))
            return currentParams.get(paramKey);
        return null;
    }


    public boolean isParamInEdition(String paramKey) {
        // With deviceUID "A1" and paramKey "p5", the key looked up is "A1_p5".
        return inEditionHashmap != null && inEditionHashmap.containsKey(this.deviceUID + "_" + paramKey);
    }

    /**
     * Zwraca nazwę i wartość parametru o kluczu paramKey albo null, jeśli brak parametru edytowalnego lub bieżącego.
     */
    public Map.Entry<String, String> getEditionCheckPair(String paramKey) {
        // Both maps must hold the key; the entry pairs the editable parameter's name with the
        // current parameter's value.
        if (editableParams.containsKey(paramKey) && currentParams.containsKey(paramKey)) {
            return new AbstractMap.SimpleEntry<>(editableParams.get(paramKey).getName(), currentParams.get(paramKey).getValue());
        }
        return null;
    }
}
