/*
 * Renders setting rows in a list. Each row shows a SettingItem's title and subtitle, and rows
 * whose item is switched on also get " :ON" or " :OFF", read from the app's default shared
 * preferences. The row position, not the item, picks which of four boolean keys is read, so items
 * must arrive in that fixed order. Row views are inflated once and then recycled, with a
 * ViewHolder kept in each view's tag.
 */
package com.sysaro.flippy.app.adapter.setting;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.item.SettingItem;

import java.util.List;

public class SettingAdapter extends ArrayAdapter<SettingItem> {
    /**
     * Kept so every getView call can reach the inflater service and the default shared
     * preferences.
     */
    Context context;

    public SettingAdapter(Context context, int resourceId,
                          List<SettingItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        /**
         * Cached lookups that let a recycled row skip findViewById; they are set only when the row
         * is first inflated.
         */
        TextView textViewSettingsTitle;
        TextView textViewSettingsSubtitle;
    }

    /**
     * Reuses convertView when the list offers one and trusts its tag to hold the ViewHolder set
     * below, so any recycled view must have been built by this method or the cast fails.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.notification_setting_list_item, null);
            holder = new ViewHolder();
            holder.textViewSettingsTitle = (TextView) convertView.findViewById(R.id.textViewSettingsTitle);
            holder.textViewSettingsSubtitle = (TextView) convertView.findViewById(R.id.textViewSettingsSubtitle);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // The plain subtitle is written on every call, so a recycled row that earlier showed "
        // :ON" loses that suffix when this item is off.
        holder.textViewSettingsTitle.setText(rowItem.getSettingTitle());
        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle());

        // All four flags are read on every call and default to true, so a key that was never
        // written shows as :ON.
        boolean isNoticeAlert = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNotification", true);
        boolean isFlipAlert = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFlipOn", true);
        boolean isFlipCommentOn= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFlipCommentOn", true);
        boolean isHotTopicCommentOn= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isHotTopicCommentOn", true);

        // Example: position 1, subtitle "Flip", isOn true and isFlipOn false give "Flip :OFF".
        // Position 4 or beyond falls to default and keeps the plain subtitle.
        if(rowItem.getIsOn()){
            switch (position){
                case 0:
                    if(isNoticeAlert){
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :ON");
                    }else{
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :OFF");
                    }
                    break;
                case 1:
                    if(isFlipAlert){
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :ON");
                    }else{
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :OFF");
                    }
                    break;
                case 2:
                    if(isFlipCommentOn){
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :ON");
                    }else{
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :OFF");
                    }
                    break;
                case 3:
                    if(isHotTopicCommentOn){
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :ON");
                    }else{
                        holder.textViewSettingsSubtitle.setText(rowItem.getSettingSubTitle()+" :OFF");
                    }
                    break;
                default:
                    break;
            }
        }


        return convertView;
    }
}
