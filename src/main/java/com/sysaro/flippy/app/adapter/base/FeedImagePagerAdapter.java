package com.sysaro.flippy.app.adapter.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.List;

/**
 * Pages through DealsFeed entries, each shown with an image, a title and an action button. A tap
 * on the page and a tap on the button open the same link.
 */
public class FeedImagePagerAdapter extends PagerAdapter {

    private List<DealsFeed> items;
    private Context context;
    private LayoutInflater layoutInflater;

    public FeedImagePagerAdapter(Context context, List<DealsFeed> list) {
        items = list;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context. LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position){
        return context.getString(R.string.app_name);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key and the view are the same
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.feed_service_pager_item, container, false);
        final DealsFeed dealsFeed = items.get(position);
        String image = Mics.getDealImage(dealsFeed);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        Button button = (Button) itemView.findViewById(R.id.button);
        Glide.with(imageView.getContext()).load(image).placeholder(R.color.grey).error(R.color.grey).into(imageView);

        TextView textView = (TextView) itemView.findViewById(R.id.textViewTitle);
        textView.setText(dealsFeed.title);

        button.setText(dealsFeed.button_action);

        // The page must be added to the container here, because the ViewPager does not add the
        // returned object itself.
        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Read on each click, so a verification made after the page was built takes
                // effect. A missing flag counts as unverified.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isVerified = preferences.getBoolean("IS_VERIFIED", false);

                if(dealsFeed.require_verified_users && !isVerified){
                    Mics.showVerificationPrompt(context);
                }else{
                    String ACTION = "DEALS_SERVICES";
                    AppTracking tracking = new AppTracking(context);
                    tracking.trackUsage(ACTION, ACTION, ACTION);

                    Mics.startBrowser(context, dealsFeed.web_url, dealsFeed.title);
                }
            }
        });


        // Same handler as the page click, so a tap on either is gated and tracked the same way.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean isVerified = preferences.getBoolean("IS_VERIFIED", false);

                if(dealsFeed.require_verified_users && !isVerified){
                    Mics.showVerificationPrompt(context);
                }else{
                    String ACTION = "DEALS_SERVICES";
                    AppTracking tracking = new AppTracking(context);
                    tracking.trackUsage(ACTION, ACTION, ACTION);

                    Mics.startBrowser(context, dealsFeed.web_url, dealsFeed.title);
                }
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes feed_service_pager_item has a RelativeLayout root. Any other root type
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
