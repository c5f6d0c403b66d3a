/*
 * Converts schedules whose ranges each pick one of a fixed set of choices, with five ranges per
 * mode. choices maps a choice key to the value the device uses and choicesReverse maps back, so
 * loadValues stores keys in ranges and prepareAdditionalForSend sends device values. Validation
 * flags overlapping non-empty ranges in a mode, including ranges that run past midnight, and
 * getRangesGroups uses the choice key itself as the group number.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class VentSchedulesValuesConverter extends SchedulesValuesConverter
{
    /**
     * Maps a choice key to its device value, from the choices object of the type-2 settings;
     * ranges store the keys.
     */
    private HashMap<Integer, Integer> choices;
    private HashMap<Integer, Integer> choicesReverse;

    private List<String> valuesLabels;

    public VentSchedulesValuesConverter(HashMap<Integer, Integer> choices, List<String> valuesLabels)
    {
        this.valuesLabels = valuesLabels;

        this.choices = choices;


        // One selectable value per choice key.
        valuesCount = choices.size();

        choicesReverse = new HashMap<>();

        // When several keys share a device value, the key met first in the HashMap's iteration
        // order wins. Loading and then sending therefore returns each device value unchanged, but
        // the stored key may differ.
        for(Integer key: choices.keySet())
        {
            Integer value = choices.get(key);

            if(!choicesReverse.containsKey(value))
                choicesReverse.put(value, key);
        }
    }

    public List<String> getValuesLabels()
    {
        return  valuesLabels;
    }

    @Override
    public void loadValues(JSONArray values) throws JSONException
    {
//        build array of ranges

        ranges = new int[values.length()][5][3];

        errors = new boolean[values.length()][5];

        for(int i = 0; i < values.length(); i++)
        {
            JSONArray modeRanges = values.getJSONArray(i);

            for(int j = 0; j < 5; j++)
            {
                JSONArray schRange = modeRanges.getJSONArray(j);

                int[] combinedRange = new int[3];

//                copy range

                combinedRange[0] = schRange.getJSONArray(0).getInt(0) * 2;

//                 -1 hour stands for an empty range

                if(combinedRange[0] == -2)
                {
                    // An empty range stores key 0 as its value.
                    combinedRange[0] = -1;
                    combinedRange[1] = -1;
                    combinedRange[2] = 0;
                }
                else
                {



                    // Minutes round to the nearest half hour as in the Tronic converter, so 7:20
                    // becomes slot 15.
                    int timeMinutes = schRange.getJSONArray(0).getInt(1);

//                     if in 15 - 45 we have interval

                    if( timeMinutes >= 15 && timeMinutes < 45)
                        combinedRange[0]++;

//                     if more then we have next hour

                    else if(timeMinutes >= 45)
                       combinedRange[0] = combinedRange[0] + 2;



                    combinedRange[1] = schRange.getJSONArray(1).getInt(0) * 2;

                    timeMinutes = schRange.getJSONArray(1).getInt(1);

                    if( timeMinutes >= 15 && timeMinutes < 45)
                        combinedRange[1]++;
                    else if(timeMinutes >= 45)
                        combinedRange[1] = combinedRange[1] + 2;

                    // The device value is turned into its choice key, so each loaded value must
                    // appear among the values of choices.
                    combinedRange[2] = choicesReverse.get(schRange.getInt(2));
                }

                ranges[i][j] = combinedRange;
            }
        }
    }

    public int getValueForUserMode(int valIndex)
    {
        // Takes a choice key and returns its device value; the key must be present in choices.
        return choices.get(Integer.valueOf(valIndex));
    }

    @Override
    protected void prepareAdditionalForSend(JSONArray range, int modeIndex, int schRange)
    {
        // The stored key goes out as its device value, the reverse of loadValues.
        range.put(choices.get(ranges[modeIndex][schRange][2]).intValue());
    }

    @Override
    public void validateModeRanges(int modeIndex)
    {
        int[][] rangesToValidate = ranges[modeIndex];

        // Flags are cleared first, and an empty r1 is skipped, so an empty range is never flagged
        // in its own pass.
        Arrays.fill(errors[modeIndex], false);

        for(int i =0; i < rangesToValidate.length - 1; i++)
        {
//            get range to compare with

            int [] rangeToCompare = rangesToValidate[i];

            int r1Start = rangeToCompare[0];
            int r1End = rangeToCompare[1];

//            if there is no schedule for this interval - skip

            if(r1Start == -1 || r1End == -1)
                continue;

//            check for overlapping

            for(int j = i + 1; j < rangesToValidate.length; j++)
            {
//                    check collision

                int[] rangeOriginal = rangesToValidate[j];

                int r2Start = rangeOriginal[0];
                int r2End = rangeOriginal[1];

                // Ranges with equal start and end are left out, which also drops an empty partner
                // {-1, -1}. For ordinary ranges, {14, 18} and {16, 20} collide because 14 < 20 and
                // 16 < 18, while {14, 18} and {18, 20} only touch.
                if(r1Start != r1End && r2Start != r2End)
                {
                    // The first clause checks two ordinary ranges for overlap; the other two deal
                    // with a range that runs past midnight (two such ranges always collide).
                    if(
                            (r1Start < r1End && r2Start < r2End && (r1Start < r2End && r2Start < r1End)) ||
                            (r1Start > r1End && ((r2Start > r2End || r2Start > r1Start || r2Start < r1End || r2End > r1Start || r2End < r1End))) ||
                            (r2Start > r2End && ((r1Start > r2Start || r1Start < r2End || r1End > r2Start || r1End < r2End)))
                    )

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
    }

    @Override
    public Map<Integer, Integer> getRangesGroups(int modeIndex)
    {
        Map<Integer,Integer> rangeGroups = new HashMap();

        Map<Integer, Set<Integer>> colorMap = new HashMap();

        int[][] rangesToGroup = this.ranges[modeIndex];

        for (int i = 0; i < rangesToGroup.length; i++)
        {
            if (colorMap.containsKey(rangesToGroup[i][2]))
                colorMap.get(rangesToGroup[i][2]).add(i);
            else
            {
                colorMap.put(rangesToGroup[i][2], new HashSet<Integer>());
                colorMap.get(rangesToGroup[i][2]).add(i);
            }
        }

        // The Tronic converter numbers groups 0, 1, 2…, but here the group number is the choice
        // key itself, so ranges 0 and 3 both set to key 2 both map to 2.
        for (Integer group : colorMap.keySet())
            for (Integer range: colorMap.get(group))
                rangeGroups.put(range, group);


        return  rangeGroups;
    }

    @Override
    public boolean supportsValues()
    {
        return true;
    }
}
