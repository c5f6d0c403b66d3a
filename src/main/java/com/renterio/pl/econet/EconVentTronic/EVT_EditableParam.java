/*
 * Describes one editable parameter: the numeric limits, multiplier and value go to the
 * EditableParam superclass, with -1 for its other two arguments. This class adds a name,
 * description, edit type, display unit and optional value labels. parse builds one from a JSON
 * object and throws JSONException when the object has no "value". For edit types 1 and 2, parse
 * also reads value rules and labels, and it reads a non-empty "addInfo" list as extra edit info.
 */
package com.renterio.pl.econet.EconVentTronic;

import com.renterio.pl.econet.EditableParam;
import com.renterio.pl.econet.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_EditableParam extends EditableParam {
    /**
     * Same object that is also passed to the superclass constructor; getValue returns this field.
     */
    Object value;
    private String name;
    private String description;
    private byte   editType;
    private String[] valuesLabels;
    private String displayUnit;

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getDisplayValue() {
        // Text of the raw JSON value, so a number 21 shows as "21".
        return value.toString();
    }

    public String getDisplayUnit() { return displayUnit; }

    public String[] getValuesLabels() {
        return valuesLabels;
    }

    public void setValuesLabels(String[] valuesLabels) {
        this.valuesLabels = valuesLabels;
    }
	
    /**
     * A null array leaves the current labels unchanged. Each element is turned into text, so [1,
     * "a"] becomes {"1", "a"}.
     */
    public void setValuesLabels(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null)
        {
            int itemsCount = jsonArray.length();
            String[] valuesLabels = new String[itemsCount];
            for (int i = 0; i < itemsCount; ++i)
            {
                valuesLabels[i] = jsonArray.get(i).toString();
            }
            this.valuesLabels = valuesLabels;
        }
    }

    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public byte getEditType() {
        return editType;
    }

    public EVT_EditableParam(int minValue, int maxValue, String mult, String displayUnit, String name, String description, byte editType, Object value)
    {
        // The superclass gets -1 for the int and byte arguments that have no counterpart in this
        // class's constructor.
        super(minValue, maxValue, mult, -1, value, (byte)-1);
        this.name = name;
        this.editType = editType;
        this.displayUnit = displayUnit;
        this.value = value;
        this.description = description;
    }

    /**
     * "minv", "maxv" and "editType" are read with Tools.getSafeJSONInt, and "mult" and "unit"
     * default to empty strings. "name" and "description" are required, so a missing one throws a
     * JSONException out of parse.
     */
    public static EVT_EditableParam parse(JSONObject editParamObject) throws JSONException {
        if (editParamObject.has("value"))
        {
            int minVal = Tools.getSafeJSONInt(editParamObject, "minv");
            int maxVal = Tools.getSafeJSONInt(editParamObject, "maxv");
            String mult = editParamObject.has("mult") ? editParamObject.getString("mult") : "";
            String unit = editParamObject.has("unit") ? editParamObject.getString("unit") : "";
            String paramName = editParamObject.getString("name");
            String paramComment = editParamObject.getString("description");
            Object paramValue = editParamObject.has("value") ? editParamObject.get("value") : null;
            byte paramType = (byte)Tools.getSafeJSONInt(editParamObject, "editType");
            EVT_EditableParam editableParamObj = new EVT_EditableParam(minVal, maxVal, mult, unit, paramName, paramComment, paramType, paramValue);
            // Value rules and labels are read only for edit types 1 and 2.
            if (paramType == 1 || paramType == 2)
            {
                if (editParamObject.has("valrules"))
                    editableParamObj.setValrules(editParamObject.getString("valrules"));
                if (editParamObject.has("valuesStrings"))
                    editableParamObj.setValuesLabels(editParamObject.getJSONArray("valuesStrings"));
            }
            if (editParamObject.has("addInfo"))
            {
                JSONArray addInfo = editParamObject.getJSONArray("addInfo");
                ArrayList<String> additionalInfoList = new ArrayList<>();
                for (int i = 0; i < addInfo.length(); ++i)
                {
                    additionalInfoList.add(addInfo.getString(i));
                }
                // An empty "addInfo" array leaves the extra edit info unset.
                if (!additionalInfoList.isEmpty())
                    editableParamObj.setAdditionalEditInfo(additionalInfoList);
            }
            return editableParamObj;
        }
        // Reached only when "value" is absent, which is why EVT_DeviceMenu checks for "value"
        // before calling parse.
        throw new JSONException("couldn't find value and unit properties in JsonObject");
    }
}
