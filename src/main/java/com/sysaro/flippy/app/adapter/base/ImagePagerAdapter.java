package com.sysaro.flippy.app.adapter.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.mics.ImagePreview;

/**
 * Pages through image URLs held in a JsonArray. Every element is read with getAsString, so each
 * should be a JSON primitive such as a URL string.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private JsonArray items;
    private Context context;
    private LayoutInflater layoutInflater;

    public ImagePagerAdapter(Context context, JsonArray list) {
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
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.feed_deal_item_image, container, false);
        // Final so the click listener can pass it to ImagePreview.
        final String image = items.get(position).getAsString();

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        final TextView textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);

        // Position is zero-based, so the second of five images reads "2 / 5".
        String newImageCount = String.format("%s %s %s", (position + 1), "/", items.size());
        textViewCount.setText(newImageCount);
        Glide.with(imageView.getContext()).load(image).placeholder(R.color.grey).error(R.color.grey).into(imageView);



        // The counter is hidden 3000 ms after the page is built. Each page runs its own timer.
        textViewCount.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setStartOffset(1000);
                animation.setDuration(1000);
                textViewCount.startAnimation(animation);
                textViewCount.setVisibility(View.GONE);

            }   }, 3000);


        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ImagePreview.class);
                intent.putExtra("avatar", image);
                intent.putExtra("imageName", "");
                view.getContext().startActivity(intent);
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes feed_deal_item_image has a FrameLayout root. Any other root throws
        // ClassCastException.
        container.removeView((FrameLayout) object);
    }
}
