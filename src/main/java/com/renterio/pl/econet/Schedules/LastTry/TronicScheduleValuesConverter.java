/*
 * Converts schedules whose ranges carry a number described by a minimum and a step, with three
 * ranges per mode. loadValues turns each [[h, m], [h, m], value] into half-hour slots and a step
 * index, and prepareAdditionalForSend turns the index back into a number for the payload built by
 * the base class. validateModeRanges flags pairs of non-empty ranges in a mode that overlap,
 * including ranges that run past midnight, and getRangesGroups numbers ranges that share a value
 * index.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TronicScheduleValuesConverter extends SchedulesValuesConverter {

    /**
     * Set from the type-0 settings in createConverter; minValue and step define the index scale.
     */
    private float minValue;
    private float maxValue;
    private float step;

    public float getMinValue()
    {
        return minValue;
    }

    public float getMaxValue()
    {
        return maxValue;
    }

    public float getStep()
    {
        return  step;
    }

    @Override
    public boolean supportsValues() {
        return true;
    }

    @Override
    public void loadValues(JSONArray values) throws JSONException
    {
//        build array of ranges

        ranges = new int[values.length()][3][3];

        errors = new boolean[values.length()][3];

        for(int i = 0; i < values.length(); i++)
        {
            JSONArray modeRanges = values.getJSONArray(i);

            for(int j = 0; j < 3; j++)
            {
                JSONArray schRange = modeRanges.getJSONArray(j);

                int[] combinedRange = new int[3];

//                copy range

                combinedRange[0] = schRange.getJSONArray(0).getInt(0) * 2;

//                 -1 hour stands for an empty range

                if(combinedRange[0] == -2)
                {
                    // An empty range gets value index 0, which getRangesGroups treats like any
                    // other index.
                    combinedRange[0] = -1;
                    combinedRange[1] = -1;
                    combinedRange[2] = 0;
                }
                else
                {

                    // Minutes round to the nearest half hour: 0–14 keep the hour, 15–44 add one
                    // slot and 45 and above add two, so 7:50 becomes slot 16 (08:00).
                    int timeMinutes = schRange.getJSONArray(0).getInt(1);

//                     if in 15 - 45 we have interval

                    if( timeMinutes >= 15 && timeMinutes < 45)
                        combinedRange[0]++;

//                     if more then we have next hour

                    else if(timeMinutes >= 45)
                        combinedRange[0] = combinedRange[0] + 2;



                    // The end time is rounded the same way, so 23:50 becomes slot 48, the end of
                    // the day.
                    combinedRange[1] = schRange.getJSONArray(1).getInt(0) * 2;

                    timeMinutes = schRange.getJSONArray(1).getInt(1);

                    if( timeMinutes >= 15 && timeMinutes < 45)
                        combinedRange[1]++;
                    else if(timeMinutes >= 45)
                        combinedRange[1] = combinedRange[1] + 2;

                    // The value is rounded to a step index; with min 10, step 0.5 and value
                    // 21.3, the index is 23.
                    combinedRange[2] = scaleValue((float) schRange.getDouble(2));
                }

                ranges[i][j] = combinedRange;
            }
        }
    }

    @Override
    protected void prepareAdditionalForSend(JSONArray range, int modeIndex, int schRange) throws JSONException
    {
        // The index turns back into a number: with min 10 and step 0.5, index 23 gives 21.5, so a
        // loaded 21.3 is sent as 21.5.
        range.put(scaleValueBack(ranges[modeIndex][schRange][2]));
    }

    @Override
    public void validateModeRanges(int modeIndex)
    {
        int[][] rangesToValidate = ranges[modeIndex];

        // The mode's flags are cleared first, so a range is flagged only by collisions found in
        // this pass; the last range has no later partner, so the outer loop stops one short.
        Arrays.fill(errors[modeIndex], false);

        for(int i =0; i < rangesToValidate.length - 1; i++)
        {
//            get range to compare with

            int [] rangeToCompare = rangesToValidate[i];

            int r1Start = rangeToCompare[0];
            int r1End = rangeToCompare[1];

            // A start after the end means the range runs past midnight, as {44, 4} does for
            // 22:00–02:00.
            if(r1Start > r1End)
            {
                for(int j = i + 1; j < rangesToValidate.length; j++)
                {
                    int[] rangeOriginal = rangesToValidate[j];

                    int r2Start = rangeOriginal[0];
                    // With r1 {44, 4} and r2 {10, 12} no clause holds, so the two do not collide.
                    int r2End = rangeOriginal[1];

//                    check collision; two ranges that both run past midnight always collide

                    if(r1Start < r2End || r1Start < r2Start || r1End > r2Start || r1End > r2End || r2Start > r2End)
                    {
                         // Empty ranges (-1) never count as colliding.
                         if(!(rangesToValidate[i][0] == -1 || rangesToValidate[j][0] == -1))
                         {
                             errors[modeIndex][i] = true;
                             errors[modeIndex][j] = true;
                             // Range i is already flagged, so its inner loop stops at its first
                             // collision.
                             break;
                         }
                    }
                }
            }
            else
            {
                for(int j = i + 1; j < rangesToValidate.length; j++)
                {
//                    check collision

                    int[] rangeOriginal = rangesToValidate[j];

                    // For ordinary ranges, {14, 18} and {16, 20} collide, while {14, 18} and {18,
                    // 20} only touch and pass; an empty r2 {-1, -1} makes neither clause true.
                    int r2Start = rangeOriginal[0];
                    int r2End = rangeOriginal[1];

                    // A later range that runs past midnight collides when this one starts before its
                    // end or ends after its start.
                    if(((r1Start >= r2End || r1End > r2Start) && (r1Start < r2End || r1End <= r2End))
                            || (r2Start > r2End && (r1Start < r2End || r1End > r2Start)))
                    {
//                        empty ranges (-1) are not checked

                        if(!(rangesToValidate[i][0] == -1 || rangesToValidate[j][0] == -1))
                        {
                            errors[modeIndex][i] = true;
                            errors[modeIndex][j] = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Map<Integer, Integer> getRangesGroups(int modeIndex) {


        Map<Integer,Integer> rangeGroups = new HashMap();

        Map<Integer,Set<Integer>> colorMap = new HashMap();

        int[][] rangesToGroup = this.ranges[modeIndex];

        // Group numbers follow the HashMap's iteration order, so they run 0, 1, 2… but not sorted
        // by value. Ranges with the same value index share a number, and empty ranges (index 0)
        // join any range with index 0.
        int currentGroup = 0;

        for (int i=0;i<rangesToGroup.length;i++){
            if (colorMap.containsKey(rangesToGroup[i][2])){
                colorMap.get(rangesToGroup[i][2]).add(i);
            } else {
                colorMap.put(rangesToGroup[i][2],new HashSet<Integer>());
                colorMap.get(rangesToGroup[i][2]).add(i);
            }
        }

        for (Set<Integer> group: colorMap.values()){
            for (Integer range: group)
                rangeGroups.put(range,currentGroup);
            currentGroup ++;
        }


        return rangeGroups;
    }

    public int scaleValue(float value)
    {
        // A step of 0 gives division by zero; the float result is rounded to the nearest step.
        return Math.round((value - minValue) / step);
    }

    private double scaleValueBack(int value)
    {
        // Computed in float and widened to double for the JSON payload.
        return minValue + (((float)value) * step);
    }

    public float getValue(int packedValue)
    {
        // Same formula as scaleValueBack, returned as float.
        return minValue + step * packedValue;
    }

    public TronicScheduleValuesConverter(float minValue, float maxValue, float step)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }
}
