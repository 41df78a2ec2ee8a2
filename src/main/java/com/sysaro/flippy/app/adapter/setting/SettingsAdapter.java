/*
 * Turns each SettingsItem into a row view, reusing a recycled row and the ViewHolder kept in its
 * tag, so the two text views are looked up only when a row is first inflated.
 */
package com.sysaro.flippy.app.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.item.SettingsItem;

import java.util.List;

/**
 * Adapter for the main settings list: each row shows the item's title and subtitle, inflated from
 * the layout passed in.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsItem> {
    /**
     * Kept so getView can get the layout inflater from it.
     */
    Context context;
    private int resourceId;

    public SettingsAdapter(Context context, int resourceId,
                           List<SettingsItem> items) {
        super(context, resourceId, items);
        this.context = context;
        // Row layout inflated for each new row; it has to contain textViewSettingsTitle and
        // textViewSettingsSubtitle for the holder fields to be set when getView fills in their
        // text.
        this.resourceId = resourceId;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView textViewSettingsTitle;
        TextView textViewSettingsSubtitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated with
        // attachToRoot false (the list attaches it itself) and its text views are cached in a new
        // holder.
        if (convertView == null) {

            convertView = mInflater.inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.textViewSettingsTitle = (TextView) convertView.findViewById(R.id.textViewSettingsTitle);
            holder.textViewSettingsSubtitle = (TextView) convertView.findViewById(R.id.textViewSettingsSubtitle);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Runs for new and recycled rows alike, so a reused row shows this position's item rather
        // than the one it held before.
        holder.textViewSettingsTitle.setText(rowItem.getSettingTitle());
        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle());

        return convertView;
    }
}
