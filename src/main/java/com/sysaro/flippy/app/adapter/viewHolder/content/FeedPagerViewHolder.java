/*
 * Caches the views of a feed row that holds a titled ViewPager with a CirclePageIndicator and
 * textViewMore. The pager is found under R.id.viewPager, not R.id.pager as in the deal and event
 * holders, and indicator is not attached to it here.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class FeedPagerViewHolder extends RecyclerView.ViewHolder {
    public CirclePageIndicator indicator;
    public TextView textViewMore, textViewTitle;
    public ViewPager viewPager;

    public FeedPagerViewHolder(View v) {
        super(v);
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        textViewMore = (TextView) v.findViewById(R.id.textViewMore);
        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);

    }
}
