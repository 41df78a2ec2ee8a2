/*
 * Caches the views of an event card so they can be reused when the row is rebound. Besides the
 * deal-like media, price, counter and group-buy views, it has a CardView root, a title, a time and
 * separate month and day labels. All fields are public and set once in the constructor, and no
 * listeners or values are attached here.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class EventViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView, imageViewLike, imageViewComment, imageViewVideoIcon,
            imageViewCover, imageViewShare;
    /**
     * Found under the id card_view, the same id GenericViewHolder uses.
     */
    public CardView cardView;
    public TextView textViewContent, textViewMonth, textViewGroupMessage, textViewTitle,
            textViewDay, textViewOldPrice, textViewNewPrice, textViewNumberLikes,
            textViewNumberClaimed, textViewNumberComments, textViewHostName, textViewTime;
    /**
     * The main purchase button here is buttonBuy, bound from R.id.buttonBuy.
     */
    public Button buttonBuy, buttonBuyInGroup;
    public TextView textViewDiscountValue;
    public Button buttonViewReceipt, buttonViewBuyAgain;
    public LinearLayout linearLayoutLikes, linearLayoutGroupSection, linearLayoutComments,
    linearLayoutMultipleImage, linearLayoutMore;
    public RelativeLayout relativeLayoutSingleVideoImage;
    public ViewPager pager;
    public CirclePageIndicator indicator;
    public FrameLayout frameLayoutVideo;

    public EventViewHolder(View v) {
        super(v);
        // Lookups start from the row root, so a view nested anywhere in it is found. An id missing
        // from the layout leaves its field null, and a widget of another type throws
        // ClassCastException here.
        imageView = (ImageView) v.findViewById(R.id.imageView);
        imageViewLike = (ImageView) v.findViewById(R.id.imageViewLike);
        imageViewComment = (ImageView) v.findViewById(R.id.imageViewComment);
        imageViewVideoIcon = (ImageView) v.findViewById(R.id.imageViewVideoIcon);
        imageViewCover = (ImageView) v.findViewById(R.id.imageViewCover);
        imageViewShare = (ImageView) v.findViewById(R.id.imageViewShare);
        cardView = (CardView) v.findViewById(R.id.card_view);
        textViewContent = (TextView) v.findViewById(R.id.textViewContent);
        // Month and day sit in two TextViews, so splitting an event date into them happens in the
        // binding code.
        textViewMonth = (TextView) v.findViewById(R.id.textViewMonth);
        textViewGroupMessage = (TextView) v.findViewById(R.id.textViewGroupMessage);
        textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
        textViewDay = (TextView) v.findViewById(R.id.textViewDay);
        textViewOldPrice = (TextView) v.findViewById(R.id.textViewOldPrice);
        textViewNewPrice = (TextView) v.findViewById(R.id.textViewNewPrice);
        textViewNumberLikes = (TextView) v.findViewById(R.id.textViewNumberLikes);
        textViewNumberClaimed = (TextView) v.findViewById(R.id.textViewNumberClaimed);
        textViewNumberComments = (TextView) v.findViewById(R.id.textViewNumberComments);
        textViewHostName = (TextView) v.findViewById(R.id.textViewHostName);
        textViewTime = (TextView) v.findViewById(R.id.textViewTime);
        buttonBuy = (Button) v.findViewById(R.id.buttonBuy);
        buttonBuyInGroup = (Button) v.findViewById(R.id.buttonBuyInGroup);
        textViewDiscountValue = (TextView) v.findViewById(R.id.textViewDiscountValue);
        buttonViewReceipt = (Button) v.findViewById(R.id.buttonViewReceipt);
        buttonViewBuyAgain = (Button) v.findViewById(R.id.buttonViewBuyAgain);
        linearLayoutLikes = (LinearLayout) v.findViewById(R.id.linearLayoutLikes);
        linearLayoutGroupSection = (LinearLayout) v.findViewById(R.id.linearLayoutGroupSection);
        linearLayoutComments = (LinearLayout) v.findViewById(R.id.linearLayoutComments);

        linearLayoutMultipleImage = (LinearLayout) v.findViewById(R.id.linearLayoutMultipleImage);
        linearLayoutMore = (LinearLayout) v.findViewById(R.id.linearLayoutMore);
        // The single-media container, the pager and its indicator are only looked up here; the
        // indicator is not attached to pager in this class.
        relativeLayoutSingleVideoImage = (RelativeLayout) v.findViewById(R.id.relativeLayoutSingleVideoImage);
        pager = (ViewPager) v.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        // Like the other views, frameLayoutVideo is found from the row root, not from inside
        // relativeLayoutSingleVideoImage.
        frameLayoutVideo = (FrameLayout) v.findViewById(R.id.frameLayoutVideo);


    }
}
