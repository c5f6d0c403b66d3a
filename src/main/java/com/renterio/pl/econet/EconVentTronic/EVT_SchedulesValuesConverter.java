/*
 * Converts a schedule's time ranges from the device JSON form into int arrays of half-hour slots
 * plus a level, and back again for sending. createConverter picks one of three subclasses from the
 * edit settings: numeric min/max/step values, a fixed list of labelled choices, or plain on/off
 * ranges with no value. The shared code walks the nesting of days and ranges in getAllRanges and
 * prepareValuesToSend. Each subclass decodes and encodes a single range and reports its levels and
 * labels. An unused range is a null element on the int side and a placeholder range on the JSON
 * side.
 */
package com.renterio.pl.econet.EconVentTronic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EVT_SchedulesValuesConverter {
    /**
     * Raw JSON ranges: one array per day, with one array per range inside it. Set only by
     * createConverter.
     */
    private JSONArray ranges;

    public static EVT_SchedulesValuesConverter createConverter(JSONObject editSettings, JSONArray ranges) throws JSONException {
        EVT_SchedulesValuesConverter converter = null;
        // A null editSettings yields a null converter rather than an exception.
        if (editSettings != null) {
            // The keys are checked in this order: min wins over choices, choices needs both
            // choices and choices_labels, and anything else becomes on/off. With min present, max
            // and step must also be present or getDouble throws.
            if (editSettings.has("min")) {
                double min = editSettings.getDouble("min");
                double max = editSettings.getDouble("max");
                double step = editSettings.getDouble("step");
                String unit = null;
                if (editSettings.has("unit")) {
                    unit = editSettings.getString("unit");
                }

                converter = new EVT_EditScheduleConverter(min, max, step, unit);
            } else if (editSettings.has("choices") && editSettings.has("choices_labels")) {
                JSONArray valuesLabelsJSON = editSettings.getJSONArray("choices_labels");
                JSONObject choicesJSON = editSettings.getJSONObject("choices");

                List<String> valueLabels = new ArrayList<>();
                HashMap<Integer, Integer> choices = new HashMap<>();

                for (int i = 0; i < valuesLabelsJSON.length(); i++) {
                    valueLabels.add(valuesLabelsJSON.getString(i));
                }

                Iterator<String> keys = choicesJSON.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    int value = choicesJSON.getInt(key);
                    // Maps a zero-based choice index, taken from the key, to the value the device
                    // stores.
                    choices.put(Integer.parseInt(key), value);
                }

                converter = new EVT_ChoicesScheduleConverter(choices, valueLabels);
            } else {
                converter = new EVT_OnOffScheduleConverter();
            }

            converter.ranges = ranges;
        }

        return converter;
    }

    /**
     * Decodes every day. An unused range stays in its place as null, so positions in each day list
     * match positions in the JSON.
     */
    public ArrayList<ArrayList> getAllRanges() throws JSONException {
        ArrayList<ArrayList> allSchedulesRanges = new ArrayList<>(ranges.length());

        for (int i = 0; i < ranges.length(); i++) {
            JSONArray dayRangesJSON = ranges.getJSONArray(i);
            ArrayList<int[]> dayRanges = new ArrayList<>(dayRangesJSON.length());

            for (int x = 0; x < dayRangesJSON.length(); x++) {
                int[] singleRange = getSingleRange(dayRangesJSON.getJSONArray(x));
                dayRanges.add(x, singleRange);
            }

            allSchedulesRanges.add(i, dayRanges);
        }

        return allSchedulesRanges;
    }

    protected abstract int[] getSingleRange(JSONArray jsonRange) throws JSONException;

    /**
     * Inverse of getAllRanges: the order of days and ranges is kept, and each null entry becomes
     * the subclass's placeholder range.
     */
    public JSONArray prepareValuesToSend(ArrayList<ArrayList> copiedRanges) throws JSONException {
        JSONArray prepared = new JSONArray();

        for (int i = 0; i < copiedRanges.size(); i++) {
            JSONArray ranges = new JSONArray();
            ArrayList<int[]> dayRanges = copiedRanges.get(i);
            for (int x = 0; x < dayRanges.size(); x++) {
                ranges.put(prepareSingleRange(dayRanges.get(x)));
            }
            prepared.put(ranges);
        }

        return prepared;
    }

    protected abstract JSONArray prepareSingleRange(int[] singleRangeArray) throws JSONException;

    public abstract int getLvlsCount();

    public abstract String getValueLabel(int value);

    protected abstract boolean canEditValue();

    protected abstract boolean showValueLabel();

    static class EVT_EditScheduleConverter extends EVT_SchedulesValuesConverter {
        private String unit = "";
        private double min;
        private double max;
        private double step;

        public EVT_EditScheduleConverter(double min, double max, double step, String unit) {
            this.min = min;
            this.max = max;
            this.step = step;
            if (unit != null) {
                this.unit = unit;
            }
        }

        @Override
        public String getValueLabel(int value) {
            // The level is multiplied by step and the unit appended; for example, level 42 with
            // step 0.5 and unit °C gives 21.0°C.
            return Double.toString(value * step) + unit;
        }

        @Override
        public int getLvlsCount() {
            // Truncated toward zero: min 10, max 30, step 0.5 gives 40, and min 0, max 1, step 0.3
            // gives 3.
            return (int) ((max - min) / step);
        }

        @Override
        protected int[] getSingleRange(JSONArray jsonRange) throws JSONException {
            int[] singleRange = new int[jsonRange.length()];
            JSONArray begin = jsonRange.getJSONArray(0);
            JSONArray end = jsonRange.getJSONArray(1);

            // Times become half-hour slot numbers: hour*2, plus 1 when the minutes are 30 or more.
            // So 07:30 is 15, and 07:45 is also 15.
            singleRange[0] = begin.getInt(0) * 2 + begin.getInt(1) / 30;
            singleRange[1] = end.getInt(0) * 2 + end.getInt(1) / 30;

            // A range from 00:00 to 00:00 marks an unused range whatever its value, and it decodes
            // to null before the value is read.
            if (singleRange[0] == 0 && singleRange[1] == 0) {
                return null;
            }

            // This requires a third element, so the JSON array must have length 3 or more. With
            // step 0.5, a stored 21 becomes 42 and 20.5 becomes 41.
            singleRange[2] = (int) Math.round(jsonRange.getDouble(2) / step);
            return singleRange;
        }

        @Override
        protected JSONArray prepareSingleRange(int[] singleRangeArray) throws JSONException {
            if (singleRangeArray == null) {
                // An unused range is sent as 00:00 to 00:00 with value 0, which getSingleRange
                // reads back as null.
                return new JSONArray("[[0,0], [0,0], 0]");
            }

            JSONArray singleRange = new JSONArray();
            JSONArray begin = new JSONArray();
            JSONArray end = new JSONArray();

            // Slot to time: slot 15 gives hour 7 and minute 30, and slot 14 gives hour 7 and
            // minute 0.
            begin.put(singleRangeArray[0] / 2);
            begin.put((singleRangeArray[0] % 2) * 30);
            end.put(singleRangeArray[1] / 2);
            end.put((singleRangeArray[1] % 2) * 30);

            singleRange.put(begin);
            singleRange.put(end);
            // The value is written only for three-element arrays. For example, level 42 with step
            // 0.5 goes out as 21.0.
            if (singleRangeArray.length == 3) {
                singleRange.put(singleRangeArray[2] * step);
            }

            return singleRange;
        }

        @Override
        protected boolean canEditValue() {
            return true;
        }

        @Override
        protected boolean showValueLabel() {
            return true;
        }
    }

    static class EVT_ChoicesScheduleConverter extends EVT_SchedulesValuesConverter {
        private List<String> valuesLabels;
        private HashMap<Integer, Integer> choices;

        public EVT_ChoicesScheduleConverter(HashMap<Integer, Integer> choices, List<String> valuesLabels) {
            this.valuesLabels = valuesLabels;
            this.choices = choices;
        }

        @Override
        public String getValueLabel(int value) {
            // Levels are one-based, so level 1 shows the first label.
            return valuesLabels.get(value - 1);
        }

        @Override
        public int getLvlsCount() {
            return valuesLabels.size();
        }

        @Override
        protected int[] getSingleRange(JSONArray jsonRange) throws JSONException {
            int[] singleRange = new int[jsonRange.length()];
            JSONArray begin = jsonRange.getJSONArray(0);
            JSONArray end = jsonRange.getJSONArray(1);

            // A -1 in any hour or minute field marks an unused range.
            if (begin.getInt(0) == -1 || begin.getInt(1) == -1 || end.getInt(0) == -1 || end.getInt(1) == -1) {
                return null;
            }

            singleRange[0] = begin.getInt(0) * 2 + begin.getInt(1) / 30;
            singleRange[1] = end.getInt(0) * 2 + end.getInt(1) / 30;

            int value = jsonRange.getInt(2);
            singleRange[2] = -1;
            // Reverse lookup from stored value to choice index: with choices {0:5, 1:8}, a stored
            // 8 gives level 2. If several indices share the value, the one iterated last wins, and
            // HashMap iteration order is unspecified.
            for(Map.Entry<Integer, Integer> entry : choices.entrySet()) {
                if (entry.getValue() == value) {
                    singleRange[2] = entry.getKey() + 1;
                }
            }

            // A stored value with no matching choice makes the whole range count as unused.
            if (singleRange[2] == -1) {
                return null;
            }
            return singleRange;
        }

        @Override
        protected JSONArray prepareSingleRange(int[] singleRangeArray) throws JSONException {
            if (singleRangeArray == null) {
                // An unused range is sent with -1 times and value 1; the -1 times make
                // getSingleRange read it back as null.
                return new JSONArray("[[-1,-1], [-1,-1], 1]");
            }

            JSONArray singleRange = new JSONArray();
            JSONArray begin = new JSONArray();
            JSONArray end = new JSONArray();

            begin.put(singleRangeArray[0] / 2);
            begin.put((singleRangeArray[0] % 2) * 30);
            end.put(singleRangeArray[1] / 2);
            end.put((singleRangeArray[1] % 2) * 30);

            singleRange.put(begin);
            singleRange.put(end);
            // Level back to device value: level 2 uses choice index 1, which gives 8 in the
            // example above.
            singleRange.put(choices.get(singleRangeArray[2] - 1));

            return singleRange;
        }

        @Override
        protected boolean canEditValue() {
            return true;
        }

        @Override
        protected boolean showValueLabel() {
            return true;
        }
    }

    static class EVT_OnOffScheduleConverter extends EVT_SchedulesValuesConverter {
        @Override
        public int getLvlsCount() {
            // There is a single level because these ranges carry no value to choose.
            return 1;
        }

        @Override
        public String getValueLabel(int value) {
            return "";
        }

        @Override
        protected int[] getSingleRange(JSONArray jsonRange) throws JSONException {
            // On/off ranges have no value in JSON. The fixed level 1 keeps the same three-element
            // shape the other converters use.
            int[] singleRange = new int[3];
            JSONArray begin = jsonRange.getJSONArray(0);
            JSONArray end = jsonRange.getJSONArray(1);

            singleRange[0] = begin.getInt(0) * 2 + begin.getInt(1) / 30;
            singleRange[1] = end.getInt(0) * 2 + end.getInt(1) / 30;

            if (singleRange[0] == 0 && singleRange[1] == 0) {
                return null;
            }
            singleRange[2] = 1;
            return singleRange;
        }

        @Override
        protected JSONArray prepareSingleRange(int[] singleRangeArray) throws JSONException {
            if (singleRangeArray == null) {
                // An unused range is sent as 00:00 to 00:00 with no value element, the same
                // two-element form that used ranges have.
                return new JSONArray("[[0,0], [0,0]]");
            }

            JSONArray singleRange = new JSONArray();
            JSONArray begin = new JSONArray();
            JSONArray end = new JSONArray();

            begin.put(singleRangeArray[0] / 2);
            begin.put((singleRangeArray[0] % 2) * 30);
            end.put(singleRangeArray[1] / 2);
            end.put((singleRangeArray[1] % 2) * 30);

            singleRange.put(begin);
            singleRange.put(end);

            return singleRange;
        }

        @Override
        protected boolean canEditValue() {
            return false;
        }

        @Override
        protected boolean showValueLabel() {
            return false;
        }
    }
}
