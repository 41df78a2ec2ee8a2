/*
 * Serves the same role as ExplorerHolder, but for a section that shows its items in a ViewPager
 * with a circle page indicator instead of a nested list. It also caches a title, a "more" label
 * and an icon. All five views are found once in the constructor and kept private behind getters,
 * so callers can change what the views show but cannot swap them out.
 */
package com.sysaro.flippy.app.adapter.viewHolder.inLine;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class ExplorerPagerHolder extends RecyclerView.ViewHolder {
    private ViewPager pager;
    private TextView textViewTitle, textViewMore;
    private ImageView imageViewIcon;
    private CirclePageIndicator indicator;



    public ExplorerPagerHolder(View itemView) {
        super(itemView);
        pager = (ViewPager) itemView.findViewById(R.id.pager);
        // The indicator is only looked up here; it follows the pager's pages only after a caller
        // attaches it to the pager, and nothing in this class does that.
        indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
        textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        textViewMore = (TextView) itemView.findViewById(R.id.textViewMore);
        imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
    }

    public CirclePageIndicator getIndicator() {
        return indicator;
    }

    public TextView getTextViewMore() {
        return textViewMore;
    }

    public ImageView getImageViewIcon() {
        return imageViewIcon;
    }

    public ViewPager getPager() {
        return pager;
    }

    public TextView getTextViewTitle() {
        return textViewTitle;
    }
}
