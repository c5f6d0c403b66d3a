/*
 * Feeds a device list view in which each item is a JSON array serialized as a string. Each row
 * parses its string, picks a controller icon from element 20 (or a fixed icon for "gm3_pomp"), and
 * shows elements 2, 0 and 5 as name, id and type. isEnabled parses the same string again to decide
 * whether the row can be used. Row views are reused through a ViewHolder stored in the view's tag.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DevicesArrayAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private List<String> devices;
    /**
     * Indexed by the integer at element 20; values at or past the array length set no image, so a
     * reused row keeps its previous icon.
     */
    private final int[] devicesTypes = new int[]{
            R.drawable.controller_00,
            R.drawable.controller_01,
            R.drawable.controller_02,
            R.drawable.controller_03,
            R.drawable.controller_04,
            R.drawable.controller_05,
            R.drawable.controller_06
    };

    public DevicesArrayAdapter(Activity context, List<String> devices) {
        super(context, R.layout.main_listrow, devices);
        this.context = context;
        this.devices = devices;
    }

    static class ViewHolder {
        public TextView id;
        public TextView name;
        public TextView type;
        public ImageView ivRegType;
        public View ivDevRowMain;
    }

    /**
     * Arrays that fail to parse or have 21 or fewer elements are always enabled. Longer ones are
     * disabled when element 4 is neither "em" nor contains "gm3", or when element 21 is
     * "not_active". A JSONException during the checks falls through to enabled.
     */
    @Override
    public boolean isEnabled(int position) {

        JSONArray deviceJObj=null;
        String deviceStr = devices.get(position);

        try {
            deviceJObj= new JSONArray(deviceStr);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // More than 21 elements is required because element 21 is read below.
        if((deviceJObj !=null) && (deviceJObj.length() > 21 )) {
            String manus = "com.renterio.pl.econet";
            try {
                if ((manus.contains("metalfach")
                        || manus.contains("kostrzewa")
                        || manus.contains("lazar"))
                        && !deviceJObj.getString(4).equals("em")) {
                    return false;
                }
                if (!deviceJObj.getString(4).equals("em") &&
                        !deviceJObj.getString(4).contains("gm3")) {
                    return false;
                }
                if (deviceJObj.getString(21).equals("not_active"))
                    return false;
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ViewHolder holder;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.main_listrow, null);
            holder = new ViewHolder();
            holder.ivDevRowMain = (View) rowView.findViewById(R.id.ivDevRowMain);
            holder.name = (TextView) rowView.findViewById(R.id.tvMainListName);
            holder.type= (TextView) rowView.findViewById(R.id.tvMainListType);
            holder.ivRegType = (ImageView) rowView.findViewById(R.id.ivMainListRegType);
            holder.id = (TextView) rowView.findViewById(R.id.tvMainListId);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Mirrors the list's enabled state on the row's background view so it can be drawn
        // differently.
        holder.ivDevRowMain.setEnabled(isEnabled(position));

        if(holder.ivDevRowMain.isEnabled()) {
            isEnabled(position);
        }

        JSONArray deviceJObj=null;
        String deviceStr = devices.get(position);

        try {
            deviceJObj= new JSONArray(deviceStr);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        if (deviceJObj != null) {
            try {
                // Element 20 is read only when the array is long enough to hold it.
                if (20 < deviceJObj.length()) {
                    if (deviceJObj.getString(4).equals("gm3_pomp"))
                        holder.ivRegType.setImageResource(devicesTypes[3]);
                    else if (deviceJObj.getInt(20) < devicesTypes.length)
                        holder.ivRegType.setImageResource(devicesTypes[deviceJObj.getInt(20)]);
                }
                // Elements are cast straight to CharSequence, so they are expected to be JSON
                // strings.
                holder.name.setText((CharSequence) deviceJObj.get(2));
                holder.id.setText((CharSequence) deviceJObj.get(0));
                holder.type.setText((CharSequence) deviceJObj.get(5));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A string that is not a valid JSON array still gets a row, shown as "-" with empty id
            // and type.
            holder.name.setText("-");
            holder.id.setText("");
            holder.type.setText("");
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // Reads the adapter's own list reference, so changes made to that list show on the next
        // refresh.
        return devices.size();
    }

}
