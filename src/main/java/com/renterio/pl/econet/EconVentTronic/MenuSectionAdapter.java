/*
 * Supplies the rows of a menu list: one row per section in a JSON array, then an alarms row when
 * showAlarms is set, and an about row last. Each row shows a title and an icon, and row views are
 * reused through a view holder stored as the view's tag.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.pl.econet.CustomizationGlobals;
import com.renterio.pl.econet.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuSectionAdapter extends ArrayAdapter<JSONObject> {
    private Context context;
    private int layoutResourceId;
    private JSONArray sections;
    private boolean showAlarms = true;

    public MenuSectionAdapter(@NonNull Context context, int resource, boolean showAlarms) {
        super(context, resource);
        this.context = context;
        this.layoutResourceId = resource;
        this.showAlarms = showAlarms;
    }

    /**
     * Only replaces the array and does not notify observers, so the list redraws after
     * notifyDataSetChanged is called.
     */
    public void updateSectionsArray(JSONArray newSections) {
        sections = newSections;
    }

    @Override
    public int getCount() {
        // The row count is the number of sections plus the fixed rows: 3 sections with alarms give
        // 5 rows, and 3 sections without alarms give 4.
        int offset = 2;
        if(!showAlarms) {
            offset--;
        }
        if (sections != null) {
            return sections.length() + offset;
        } else {
            return offset;
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        SectionViewHolderItem holder;
        // A new row view gets its holder once, and reused views take it back from the tag instead
        // of calling findViewById again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new SectionViewHolderItem();
            holder.tvSectionTitle = (TextView) convertView.findViewById(R.id.menu_item_title);
            holder.ivSectionIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolderItem) convertView.getTag();
        }

        // No sections loaded yet: only the fixed entries are shown
        int sectionsCount = sections != null ? sections.length() : 0;

        // With 3 sections and alarms, positions 0 to 2 are sections, 3 is alarms and 4 is about.
        // Without alarms, position 3 is about.
        if (position < sectionsCount) {
            JSONObject section = null;
            try {
                section = sections.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (section != null) {
                // A missing title or icon key stops filling this row at that point, and the
                // exception is only logged.
                try {
                    holder.tvSectionTitle.setText(section.getString("title"));

                    String icon = section.getString("icon");
                    // The drawable name is the section's icon name with the MENU_ICON_COLOR
                    // suffix. When no such drawable exists, getIdentifier returns 0 and the image
                    // view is left unchanged.
                    int resID = context.getResources().getIdentifier(icon + CustomizationGlobals.MENU_ICON_COLOR , "drawable", context.getPackageName());
                    if (resID != 0) {
                        holder.ivSectionIcon.setImageResource(resID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (position == sectionsCount && showAlarms) {
            holder.tvSectionTitle.setText(R.string.btn_alarms);
            holder.ivSectionIcon.setImageResource(R.drawable.alert_icon_gray);
        }
        else {
            // Any position past the sections and the alarms row is the about row.
            holder.tvSectionTitle.setText(context.getResources().getText(R.string.about_title));
            holder.ivSectionIcon.setImageResource(R.drawable.info_icon_gray);
        }

        return convertView;
    }

    static class SectionViewHolderItem {
        TextView tvSectionTitle;
        ImageView ivSectionIcon;
    }
}
