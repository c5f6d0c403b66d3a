/*
 * Parses a JSON object into a map from integer choice keys to integer values and a list of choice
 * labels, and keeps both. Instances are created only through parseFromJson, because the
 * constructor is private.
 */
package com.renterio.pl.econet.Schedules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VentEditSettings
{
    private HashMap<Integer,Integer> values;
    private List<String> valuesNames;

    private VentEditSettings(HashMap<Integer, Integer> values, List<String> valuesNames)
    {
        this.values = values;
        this.valuesNames = valuesNames;
    }

    public HashMap<Integer, Integer> getValues()
    {
        return values;
    }

    public List<String> getValuesNames()
    {
        return valuesNames;
    }

    public static VentEditSettings parseFromJson(JSONObject jsonObject) throws JSONException
    {
        // A null object, or one missing either "choices" or "choices_labels", fails with
        // IllegalArgumentException before any lookup can throw JSONException.
        if(jsonObject==null || !jsonObject.has("choices") || !jsonObject.has("choices_labels") )
            throw new IllegalArgumentException("Json object does not meet the requirements");


        JSONArray namesJsonArray = jsonObject.getJSONArray("choices_labels");
        JSONObject choicesJsonObject = jsonObject.getJSONObject("choices");
        List<String> list = new ArrayList<>();
        HashMap<Integer,Integer> map = new HashMap<>();

        // The labels keep the order of the JSON array.
        for (int i=0; i<namesJsonArray.length();i++)
        {
            list.add(namesJsonArray.getString(i));
        }

        Iterator<String> iterator = choicesJsonObject.keys();
        while( iterator.hasNext() )
        {
            // Each key must be an integer string: {"2": 40} stores 2 -> 40, and a key that is not
            // a number throws NumberFormatException.
            String key = iterator.next();
            int value = choicesJsonObject.getInt(key);
            map.put( Integer.parseInt(key),value);
        }

        return new VentEditSettings(map,list);
    }
}
