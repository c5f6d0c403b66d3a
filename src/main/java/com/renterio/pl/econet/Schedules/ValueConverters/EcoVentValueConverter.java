/*
 * Holds a schedule as parallel arrays indexed by day and range: a start pair, an end pair and one
 * controller value per range. loadValues fills these arrays from nested JSON, and
 * prepareValuesToSend rebuilds the same nesting, so edits made through setUserMode, setRangeStart
 * or setRangeEnd between the two calls are what gets sent. The constructor builds a reverse of the
 * choices map, which turns controller values back into user modes. getUserMode, getValueIndex,
 * getValueLevelsForMode and shouldDraw all read through that reverse map.
 */
package com.renterio.pl.econet.Schedules.ValueConverters;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EcoVentValueConverter extends ScheduleValuesConverter {
    /**
     * Controller value per day and range, kept at the same indices as rangesStart and rangesEnd.
     */
    private int[][] rangeValues;
    private List<String> valuesLabels;
    /**
     * Maps a user mode to a controller value; its size is the value count reported to callers.
     */
    private HashMap<Integer,Integer> choices;
    private HashMap<Integer,Integer> choicesReverse;

    @Override
    protected void loadValues(JSONArray values) throws JSONException {

        // Exactly five ranges per day are read, so each day array must hold at least five entries
        // or getJSONArray throws; entries past the fifth are dropped.
        rangesStart = new int[values.length()][5][2];
        rangesEnd = new int[values.length()][5][2];
        rangeValues = new int[values.length()][5];

        for(int d = 0; d < values.length(); d ++){
            JSONArray dayRanges = values.getJSONArray(d);
            for(int r = 0; r < 5; r ++){
                JSONArray range = dayRanges.getJSONArray(r);
                // Each range has the form [[a,b],[c,d],value]: the first pair is the start, the
                // second pair is the end and the third element is the controller value.
                rangesStart[d][r] = new int[] {range.getJSONArray(0).getInt(0), range.getJSONArray(0).getInt(1)};
                rangesEnd[d][r] = new int[] {range.getJSONArray(1).getInt(0), range.getJSONArray(1).getInt(1)};
                rangeValues[d][r] = range.getInt(2);
            }
        }

    }

    @Override
    public JSONArray prepareValuesToSend() {
        JSONArray to = new JSONArray();

        for(int d=0; d<rangesEnd.length; d++){
            JSONArray dayRanges = new JSONArray();
            // The range count is taken from day 0, which holds because loadValues creates every
            // day with five ranges.
            for(int r=0; r<rangesEnd[0].length; r++){
                JSONArray newRng = new JSONArray();
                JSONArray newArrSt = new JSONArray();
                JSONArray newArrEn = new JSONArray();

                newArrSt.put(rangesStart[d][r][0]);
                newArrSt.put(rangesStart[d][r][1]);

                newArrEn.put(rangesEnd[d][r][0]);
                newArrEn.put(rangesEnd[d][r][1]);

                newRng.put(newArrSt);
                newRng.put(newArrEn);
                newRng.put(rangeValues[d][r]);

                dayRanges.put(newRng);
            }
            to.put(dayRanges);
        }

        return to;
    }

    @Override
    public int getValuesCount() {
        return choices.size();
    }

    @Override
    public int getValueIndex(int day, int range) {
        return getUserMode(day, range);
    }

    //return modes for day to present on the graph
    @Override
    public int[] getValueLevelsForMode(int day) {

        // One entry per range, so a loaded day yields five user modes.
        int[] result = new int[getSchedulesCount()];

        for (int i = 0; i < result.length; i++) {
            result[i] = getValueIndex(day, i);
        }

        return result;
    }

    @Override
    public void copyValuesForOtherDays(int sourceDay, List<Integer> daysDests) {
        for(Integer dayDest: daysDests){
            // clone copies only the day's outer array, so both days then share the per-range start
            // and end pair arrays until setRangeStart or setRangeEnd replaces one.
            rangesStart[dayDest] = rangesStart[sourceDay].clone();
            rangesEnd[dayDest] = rangesEnd[sourceDay].clone();
            // rangeValues rows are plain int arrays, so this clone is a full copy and later mode
            // changes on one day leave the other day alone.
            rangeValues[dayDest] = rangeValues[sourceDay].clone();
        }
    }

    @Override
    public Boolean[] shouldDraw(int day) {
        Boolean[] result = new Boolean[rangeValues[0].length];

        for(int r=0; r<result.length; r++){
            // A range is hidden when its mode is 0 or any start or end component is -1; a
            // controller value with no reverse mapping also reads as mode 0 through getUserMode.
            if(getUserMode(day, r) == 0
                    || rangesStart[day][r][0] == -1
                    || rangesStart[day][r][1] == -1
                    || rangesEnd[day][r][0] == -1
                    || rangesEnd[day][r][1] == -1){
                result[r] = false;
            }
            else{
                result[r] = true;
            }
        }

        return result;
    }

    @Override
    public List<String> getValuesLabels() {
        return valuesLabels;
    }

    public EcoVentValueConverter(HashMap<Integer,Integer> choices, List<String> valuesLabels){
        this.valuesLabels = valuesLabels;
        this.choices = choices;
        this.choicesReverse = new HashMap<>();

        // reverse lookup: controller value -> user mode (first mode wins)
        for(Integer key: choices.keySet()){
            Integer val = choices.get(key);
            if(!choicesReverse.containsKey(val)){
                choicesReverse.put(val, key);
            }
        }
    }

    public int getUserMode(int day, int range){
        int val = rangeValues[day][range];
        try{
            // get returns null for an unmapped value and unboxing it to int throws; the exception
            // is caught, printed and turned into mode 0.
            return choicesReverse.get(val);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public void setUserMode(int day, int range, int userMode){
        // userMode must be a key of choices; otherwise get returns null and unboxing it throws.
        rangeValues[day][range] = choices.get(userMode);
    }
}
