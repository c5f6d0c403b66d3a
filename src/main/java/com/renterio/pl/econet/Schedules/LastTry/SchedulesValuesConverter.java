/*
 * Holds schedule ranges per mode as half-hour slot numbers and converts them to and from the
 * server's JSON form. ranges[mode][range] is {start slot, end slot, value index}, with slots
 * counting half hours from midnight, and errors[mode][range] flags colliding ranges. Subclasses
 * fill both in loadValues and supply validation, the extra send entries and colour grouping.
 * createConverter picks the subclass from the type field of dInfo and loads the values, so every
 * converter it returns already has ranges. The base class builds the send payload and 48-slot
 * views of a mode's day.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SchedulesValuesConverter {

    protected int[][][] ranges;
    protected boolean[][] errors;
    /**
     * Number of selectable values; stays 0 unless a subclass sets it.
     */
    protected int valuesCount;

//    values converter can hold values for each schedule range

    public boolean supportsValues()
    {
        // The base answer is false; subclasses whose ranges carry a value return true.
        return false;
    }

    public int getValuesCount()
    {
        return  valuesCount;
    }

    public int getSchedulesCount()
    {
        // Number of ranges in one mode, read from the first mode, so loadValues must have built at
        // least one mode.
        return ranges[0].length;
    }

//     prepare json array to send on server

    public final JSONArray prepareValuesToSend() throws JSONException
    {
        // The output holds one array per mode, each an array of ranges, and each range is
        // [[startHour, startMin], [endHour, endMin], extra...]; an empty range is [-1, -1,
        // extra...].
        JSONArray allValues = new JSONArray();

//        go through all values to send

        for(int i = 0; i < ranges.length; i++)
        {
            JSONArray modeRanges = new JSONArray();

            for(int j = 0; j < ranges[0].length; j++)
            {
                JSONArray range = new JSONArray();
                JSONArray startTimes = new JSONArray();
                JSONArray endTimes = new JSONArray();

                int startHlf = ranges[i][j][0];
                int endHlf = ranges[i][j][1];

                // Either bound at -1 marks the range empty.
                if(startHlf != -1 && endHlf != -1)
                {
                    // Slot numbers go back to hour and minute: slot 15 gives [7, 30] and slot 16
                    // gives [8, 0].
                    startTimes.put(startHlf / 2);
                    startTimes.put((startHlf % 2) * 30);

                    endTimes.put(endHlf / 2);
                    endTimes.put((endHlf % 2) * 30);

                    range.put(startTimes);
                    range.put(endTimes);
                }
                else
                {
                    range.put(-1);
                    range.put(-1);
                }

                // The subclass appends its own entries after the two time parts, for empty ranges
                // too.
                prepareAdditionalForSend(range, i, j);

                modeRanges.put(range);
            }

            allValues.put(modeRanges);
        }

        return allValues;
    }

    public abstract void loadValues(JSONArray values) throws JSONException;

    protected abstract void validateModeRanges(int modeIndex);

    protected abstract void prepareAdditionalForSend(JSONArray range, int modeIndex, int schRange) throws JSONException;

//    map of ranges, that must be written with one color

    public abstract Map<Integer, Integer> getRangesGroups(int modeIndex);


//    static factory method

    public static SchedulesValuesConverter createConverter(JSONObject dInfo, JSONArray values) throws JSONException
    {
        SchedulesValuesConverter converter = null;

        if(!dInfo.has("type"))
            throw new JSONException("Schedule has no type property");

        // Type 0 needs min, max and step, type 1 needs nothing more, and type 2 needs choices and
        // choices_labels.
        switch (dInfo.getInt("type"))
        {

            case 0:
            {
//                        tronic schedule
                
                if(dInfo.has("min") && dInfo.has("max") && dInfo.has("step"))
                {
                    float minValue = (float)dInfo.getDouble("min");
                    float maxValue = (float)dInfo.getDouble("max");
                    float step = (float)dInfo.getDouble("step");

                    converter = new TronicScheduleValuesConverter(minValue, maxValue, step);
                }

                break;
            }
            case 1:
            {

//                ON OFF

                converter = new ScheduleOnOffConverter();

                break;
            }
            case 2:
            {
//                schedule with labelled choices

                if(dInfo.has("choices") && dInfo.has("choices_labels"))
                {
                    JSONArray choicesLabels = dInfo.getJSONArray("choices_labels");

                    JSONObject choices = dInfo.getJSONObject("choices");

                    List<String> choicesLabelsKeyed = new ArrayList<>();

                    HashMap<Integer, Integer> choicesKeyed = new HashMap<>();


                    for(int i = 0; i < choicesLabels.length(); i++)
                        choicesLabelsKeyed.add(choicesLabels.getString(i));

                    // Keys of the choices object are numbers in text form; each becomes an Integer
                    // key mapped to its integer value, so {"1": 20} gives 1 → 20.
                    Iterator<String> keysIterator = choices.keys();

                    while (keysIterator.hasNext())
                    {
                        String key = keysIterator.next();

                        Integer choice = choices.getInt(key);

                        choicesKeyed.put(Integer.parseInt(key), choice);
                    }

                    converter = new VentSchedulesValuesConverter(choicesKeyed, choicesLabelsKeyed);

                }

                break;
            }
        }

        // For an unknown type, or when the needed keys are missing, converter is still null here:
        // that is reported as the JSONException the callers handle.
        if(converter == null)
            throw new JSONException("Schedule settings do not fit their type");
        // Values are loaded before returning, so ranges and errors exist for every getter.
        converter.loadValues(values);

        return converter;
    }

    public int[] getRangeValue(int modeIndex, int rangeIndex)
    {
        // Returns the stored array itself, so a caller's changes to it change the converter.
        return ranges[modeIndex][rangeIndex];
    }

    public void setRangeValue(int modeIndex, int rangeIndex, int[] newRange)
    {
        // Stores the caller's array as is; the error flags keep their old values until
        // validateModeRanges runs for this mode.
        ranges[modeIndex][rangeIndex] = newRange;
    }

    public void copyForOtherModes(int modeIndex, List<Integer> destinationIndexes)
    {
        // Copies element by element into the destination's own arrays instead of assigning
        // origin's arrays, so the copy creates no shared arrays and later edits to one mode stay
        // in that mode. The source index is skipped, and a repeated destination is simply copied
        // again.
        final int[][] origin = ranges[modeIndex];

        for(Integer index: destinationIndexes)
        {
            if(index.intValue() == modeIndex)
                continue;

            for(int i = 0; i < ranges[index.intValue()].length; i++)
            {
                System.arraycopy(origin[i], 0, ranges[index.intValue()][i], 0, origin[i].length);
            }
        }
    }


    protected void validateAllRanges()
    {
        for(int i =0; i < ranges.length; i++)
        {
            validateModeRanges(i);
        }
    }

    public boolean[] getInvalidModeRanges(int modeIndex)
    {
        // Returns the live flag array of the mode, so later validations show through it.
        return errors[modeIndex];
    }

    public  boolean isWholeScheduleValid()
    {
        // An empty errors array counts as valid, and any single flag makes the whole schedule
        // invalid.
        for(int i = 0; i < errors.length; i++)
        {
            for(int j = 0; j < errors[i].length; j++)
            {
                if(errors[i][j] == true)
                    return false;
            }
        }

        return true;
    }


    public int getRangesCount()
    {
        return ranges[0].length;
    }

//    return schedule values in 30 minutes steps

    public int[] getRangesValues(int modeIndex)
    {
        // 48 half-hour slots cover a day; slots that no range covers stay -1.
        int[] ranges30Mins = new int[48];

        Arrays.fill(ranges30Mins, -1);

        for(int i =0; i < ranges[modeIndex].length; i++)
        {
            // A range fills its slots from start up to but not including end with its value index,
            // so {14, 18, 3} sets slots 14–17 (07:00–09:00) to 3; where ranges meet, a later range
            // overwrites an earlier one.
            if(ranges[modeIndex][i][0] == -1 && ranges[modeIndex][i][1] == -1)
                continue;
            else
            Arrays.fill(ranges30Mins, ranges[modeIndex][i][0], ranges[modeIndex][i][1], ranges[modeIndex][i][2]);
        }

        return ranges30Mins;
    }

//    get values with corresponding color pairs

    public int[][] getRangesValuesWithColorMapping(int modeIndex)
    {
        // Every unfilled slot refers to one shared {-1, -1} array, and all slots of a range share
        // one pair, so callers must read the pairs and not change them in place.
        int[][] ranges30MinsWithColors = new int[48][2];

        Arrays.fill(ranges30MinsWithColors, new int[]{-1, -1});

        int[] rangesValues = getRangesValues(modeIndex);
        Map<Integer, Integer> mappings = getRangesGroups(modeIndex);

        for(int i = 0; i < ranges[modeIndex].length; i++)
        {
            // Each covered slot gets {value index, group of range i}; mappings.get(i) is unboxed,
            // so the group map needs an entry for every non-empty range.
            if(ranges[modeIndex][i][0] == -1 && ranges[modeIndex][i][1] == -1)
                continue;
            else
            Arrays.fill(ranges30MinsWithColors, ranges[modeIndex][i][0], ranges[modeIndex][i][1], new int[]{ranges[modeIndex][i][2], mappings.get(i)});
        }

        return ranges30MinsWithColors;
    }



}
