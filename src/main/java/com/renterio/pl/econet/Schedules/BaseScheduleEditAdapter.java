package com.renterio.pl.econet.Schedules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Subclasses supply the holder type and the binding; this class only handles inflation and view
 * recycling.
 */
abstract class BaseScheduleEditAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * Holds the holder of the row most recently passed through getView, so fillViewHolder must
     * write only to this field during the same call.
     */
    protected EditionViewHolder viewHolder;

    /**
     * Custom adapter for schedule edition items. Works as simple ListView adapter.
     * Implementations can cast the viewHolder to the type they define.
     */
    public BaseScheduleEditAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.layoutResourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A null convertView means no recycled row exists, so a new row is inflated and its holder
        // is stored as the tag for later reuse.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResourceId, parent, false);

            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows always carry the holder set at creation; a row inflated elsewhere
            // without a tag would leave viewHolder null.
            viewHolder = (EditionViewHolder) convertView.getTag();
        }

        // Runs after viewHolder is assigned on both paths, so implementations can rely on it being
        // current.
        fillViewHolder(position);

        return convertView;
    }

    protected abstract EditionViewHolder createViewHolder(View convertView);

    /**
     * Fill view holder fields with correct data.
     * @param position Position of the item to fill.
     */
    protected abstract void fillViewHolder(int position);

}
