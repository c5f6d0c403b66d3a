/*
 * Holds the edit settings, the time-range values and the enabled and active flags of a device's
 * schedules, each stored by schedule index. The maps are filled from JSON objects whose keys are
 * the indices written as decimal strings. Each parse method clears its maps first and then copies
 * every key of the given object, and the lookups answer false or null for indices that were never
 * parsed. The class is Parcelable: JSON is written as text and rebuilt when read back, and the
 * four maps are written and read in one fixed order.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_SchedulesData implements Parcelable {
    /**
     * Keys are schedule indices. Each map is filled by its own parse method, so an index may be
     * present in one map and absent from another.
     */
    protected HashMap<Integer, JSONObject> schedulesEditSettings;
    protected HashMap<Integer, JSONArray> schedulesValues;
    protected HashMap<Integer, Boolean> enabledSchedules;
    protected HashMap<Integer, Boolean> activeSchedules;

    public EVT_SchedulesData() {
        schedulesEditSettings = new HashMap<>();
        schedulesValues = new HashMap<>();
        enabledSchedules = new HashMap<>();
        activeSchedules = new HashMap<>();
    }


    /**
     * The maps read back are unchecked, and stored JSON text that no longer parses throws
     * JSONException here.
     */
    private EVT_SchedulesData(Parcel in) throws JSONException {
        HashMap<Integer, String> editSettingsProxy = in.readHashMap(String.class.getClassLoader());
        HashMap<Integer, String> valuesProxy = in.readHashMap(String.class.getClassLoader());
        enabledSchedules = in.readHashMap(Boolean.class.getClassLoader());
        activeSchedules = in.readHashMap(Boolean.class.getClassLoader());

        schedulesValues = new HashMap<>();
        schedulesEditSettings = new HashMap<>();
        for (Map.Entry<Integer, String> val : valuesProxy.entrySet()) {
            schedulesValues.put(val.getKey(), new JSONArray(val.getValue()));
        }
        for (Map.Entry<Integer, String> sett : editSettingsProxy.entrySet()) {
            schedulesEditSettings.put(sett.getKey(), new JSONObject(sett.getValue()));
        }
    }

    public void parseSchedulesEditSettings(JSONObject edits) throws JSONException {
        schedulesEditSettings.clear();
        Iterator<String> keys = edits.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key that is not a decimal integer makes parseInt throw NumberFormatException,
            // which is not declared here. The map then holds only the keys read so far.
            Integer idx = Integer.parseInt(key);
            schedulesEditSettings.put(idx, edits.getJSONObject(key));
        }
    }

    public void parseSchedulesValues(JSONObject values) throws JSONException {
        schedulesValues.clear();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Integer idx = Integer.parseInt(key);
            schedulesValues.put(idx, values.getJSONArray(key));
        }
    }

    public void parseSchedulesState(JSONObject active, JSONObject enabled) throws JSONException {
        activeSchedules.clear();
        enabledSchedules.clear();

        // Keys come only from active. Each key must also exist in enabled, or getBoolean throws
        // JSONException after some entries were already stored. Keys present only in enabled are
        // ignored.
        Iterator<String> keys = active.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Integer idx = Integer.parseInt(key);
            activeSchedules.put(idx, active.getBoolean(key));
            enabledSchedules.put(idx, enabled.getBoolean(key));
        }
    }

    public boolean isScheduleEnabled(int idx) {
        // Gives false both for an index whose flag is false and for an index that was never
        // parsed.
        return enabledSchedules != null && enabledSchedules.containsKey(idx) && enabledSchedules.get(idx);
    }

    public boolean isScheduleActive(int idx) {
        return activeSchedules != null && activeSchedules.containsKey(idx) && activeSchedules.get(idx);
    }

    /**
     * True only when both values and edit settings were parsed for the same index.
     */
    public boolean containsAllDataAbout(int key) {
        return schedulesValues.containsKey(key) && schedulesEditSettings.containsKey(key);
    }

    public JSONObject getEditSettings(int key) {
        if (schedulesEditSettings.containsKey(key)) {
            return schedulesEditSettings.get(key);
        }
        return null;
    }

    public JSONArray getValues(int key) {
        if (schedulesValues.containsKey(key)) {
            return schedulesValues.get(key);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // JSONObject and JSONArray are not Parcelable, so each is written as its JSON text and
        // parsed again by the private constructor.
        HashMap<Integer, String> valuesProxy = new HashMap<>();
        HashMap<Integer, String> editSettingsProxy = new HashMap<>();

        for (Map.Entry<Integer, JSONObject> set : schedulesEditSettings.entrySet()) {
            editSettingsProxy.put(set.getKey(), set.getValue().toString());
        }

        for (Map.Entry<Integer, JSONArray> set : schedulesValues.entrySet()) {
            valuesProxy.put(set.getKey(), set.getValue().toString());
        }

        // The write order must match the read order in the private constructor: edit settings,
        // values, enabled, then active. Changing one order without the other mixes up the maps.
        out.writeMap(editSettingsProxy);
        out.writeMap(valuesProxy);
        out.writeMap(enabledSchedules);
        out.writeMap(activeSchedules);
    }

    public static final Parcelable.Creator<EVT_SchedulesData> CREATOR = new Parcelable.Creator<EVT_SchedulesData>() {
        @Override
        public EVT_SchedulesData createFromParcel(Parcel in) {
            // A parcel with unparsable JSON yields null instead of an object, so a caller has to
            // handle a null result.
            try {
                return new EVT_SchedulesData(in);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public EVT_SchedulesData[] newArray(int size) {
            return new EVT_SchedulesData[size];
        }
    };
}
