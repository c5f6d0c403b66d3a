/*
 * Base for schedule converters. createConverter reads the controller's choice settings, builds the
 * concrete converter and then has it load the ranges JSON, so callers get an object that is
 * already filled. This class holds the start and end pairs, indexed [day][range][0 or 1], and
 * offers accessors over them. Subclasses keep the per-range values themselves.
 */
package com.renterio.pl.econet.Schedules.ValueConverters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScheduleValuesConverter {

    protected int[][][] rangesStart;
    protected int[][][] rangesEnd;

    public static ScheduleValuesConverter createConverter(JSONObject controllerSchedulesJson, JSONArray rangesJson) throws JSONException {
        ScheduleValuesConverter converter = null;
        // Only the choices form is handled; without both keys a JSONException is thrown, as for
        // any other settings these editors can't read.
        if(controllerSchedulesJson.has("choices") && controllerSchedulesJson.has("choices_labels")){
            JSONArray labels = controllerSchedulesJson.getJSONArray("choices_labels");
            JSONObject choicesJson = controllerSchedulesJson.getJSONObject("choices");
            List<String> valuesLabels = new ArrayList<>();
            HashMap<Integer, Integer> choicesList = new HashMap<>();
            // Labels keep the order of the JSON array.
            for(int i=0; i<labels.length(); i++){
                valuesLabels.add(labels.getString(i));
            }

            Iterator<String> keys = choicesJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                int value = choicesJson.getInt(key);
                // Keys of the choices object must be integer strings, because Integer.parseInt
                // throws NumberFormatException, not JSONException, otherwise. For example, {"1":5}
                // maps mode 1 to controller value 5.
                choicesList.put(Integer.parseInt(key), value);
            }

            converter = new EcoVentValueConverter(choicesList, valuesLabels);
        } else {
            throw new JSONException("No choices or choices_labels");
        }
        // Loading comes after construction because loadValues fills the arrays that the
        // constructor leaves unset.
        converter.loadValues(rangesJson);

        return converter;
    }

    protected abstract void loadValues(JSONArray values) throws JSONException;

    public abstract JSONArray prepareValuesToSend();

    public abstract int getValuesCount();

    public abstract int getValueIndex(int day, int range);

    public abstract int[] getValueLevelsForMode(int day);

    public abstract Boolean[] shouldDraw(int day);

    abstract public List<String> getValuesLabels();

    public void copyValuesForOtherDays(int sourceDay, List<Integer> daysDests){
        for(Integer dayDest: daysDests){
            // Only starts and ends are copied here; EcoVentValueConverter overrides this method to
            // copy its controller values as well.
            rangesStart[dayDest] = rangesStart[sourceDay].clone();
            rangesEnd[dayDest] = rangesEnd[sourceDay].clone();
        }
    }

    public int getSchedulesCount() {
        // Reads day 0, so at least one loaded day is needed.
        return rangesStart[0].length;
    }

    public int[][] getModeRangesStarts(int day) {
        // These getters return the stored arrays themselves, so a caller that writes into them
        // changes the schedule directly.
        return rangesStart[day];
    }

    public int[][] getModeRangesEnds(int day) {
        return rangesEnd[day];
    }

    public int[] getRangeStart(int day, int range) {
        return rangesStart[day][range];
    }

    public int[] getRangeEnd(int day, int range) {
        return rangesEnd[day][range];
    }

    public void setRangeStart(int day, int range, int[] vals){
        // The array is stored as given and is later sent by prepareValuesToSend, so it must hold
        // two numbers like the loaded pairs.
        rangesStart[day][range] = vals;
    }

    public void setRangeEnd(int day, int range, int[] vals){
        rangesEnd[day][range] = vals;
    }
}
