/*
 * Caches every view a deal card may show, so an adapter can rebind a row without searching the
 * view tree again. The card has two media areas: a swipeable ViewPager with a CirclePageIndicator
 * for several images, and a single image or video area with its own frame and video icon. It also
 * holds the owner profile, prices, like, comment and claim counters, a group-buy section and four
 * purchase buttons. All fields are public and are filled only by the constructor.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class DealViewHolder extends RecyclerView.ViewHolder {
    public ViewPager pager;
    public LinearLayout linearLayoutMultipleImage, linearLayoutComments, linearLayoutLikes, linearLayoutProfile,
            linearLayoutGroupSection, linearLayoutMore;
    public RelativeLayout relativeLayoutSingleVideoImage;

    /**
     * Nothing in this class links indicator to pager, so the binding code has to attach them
     * before page dots appear.
     */
    public CirclePageIndicator indicator;
    public ImageView imageView, imageViewLike, imageViewComment,
            imageViewCover, imageViewVideoIcon, imageViewProfilePic, imageViewShare;
    public TextView textViewName, textViewTimeToEnd, textViewContent, textViewGroupMessage, textViewOldPrice,
            textViewNewPrice, textViewOwnerName, textViewNumberLikes, textViewNumberComments,
            textViewNumberClaimed, textViewDiscountValue, textViewHostName;
    public Button buttonGetDeal, buttonViewReceipt, buttonBuyInGroup, buttonViewBuyAgain;
    public RatingBar userRating;
    public FrameLayout frameLayoutVideo;

    public DealViewHolder(View v) {
        super(v);
        // Each cast assumes the view under that id has the named widget type. A mismatch throws
        // ClassCastException when the holder is built, while a missing id just leaves the field
        // null.
        pager = (ViewPager) v.findViewById(R.id.pager);
        linearLayoutMultipleImage = (LinearLayout) v.findViewById(R.id.linearLayoutMultipleImage);
        linearLayoutComments = (LinearLayout) v.findViewById(R.id.linearLayoutComments);
        linearLayoutLikes = (LinearLayout) v.findViewById(R.id.linearLayoutLikes);
        linearLayoutProfile = (LinearLayout) v.findViewById(R.id.linearLayoutProfile);
        linearLayoutGroupSection = (LinearLayout) v.findViewById(R.id.linearLayoutGroupSection);
        linearLayoutMore = (LinearLayout) v.findViewById(R.id.linearLayoutMore);

        // Holds the single image or video area. imageView, imageViewVideoIcon and frameLayoutVideo
        // are looked up from the row root, not from inside this container.
        relativeLayoutSingleVideoImage = (RelativeLayout) v.findViewById(R.id.relativeLayoutSingleVideoImage);

        indicator = (CirclePageIndicator) v.findViewById(R.id.indicator);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        imageViewLike = (ImageView) v.findViewById(R.id.imageViewLike);
        imageViewComment = (ImageView) v.findViewById(R.id.imageViewComment);
        imageViewCover = (ImageView) v.findViewById(R.id.imageViewCover);
        imageViewVideoIcon = (ImageView) v.findViewById(R.id.imageViewVideoIcon);
        imageViewProfilePic = (ImageView) v.findViewById(R.id.imageViewProfilePic);
        imageViewShare = (ImageView) v.findViewById(R.id.imageViewShare);

        textViewName = (TextView) v.findViewById(R.id.textViewName);
        textViewTimeToEnd = (TextView) v.findViewById(R.id.textViewTimeToEnd);
        textViewContent = (TextView) v.findViewById(R.id.textViewContent);
        textViewGroupMessage = (TextView) v.findViewById(R.id.textViewGroupMessage);
        // Old price, new price, discount and claimed count are separate TextViews, so any price
        // formatting is done by whoever binds the row.
        textViewOldPrice = (TextView) v.findViewById(R.id.textViewOldPrice);
        textViewNewPrice = (TextView) v.findViewById(R.id.textViewNewPrice);
        textViewOwnerName = (TextView) v.findViewById(R.id.textViewOwnerName);
        textViewNumberLikes = (TextView) v.findViewById(R.id.textViewNumberLikes);
        textViewNumberComments = (TextView) v.findViewById(R.id.textViewNumberComments);
        textViewNumberClaimed = (TextView) v.findViewById(R.id.textViewNumberClaimed);
        textViewDiscountValue = (TextView) v.findViewById(R.id.textViewDiscountValue);
        textViewHostName = (TextView) v.findViewById(R.id.textViewHostName);

        // The four purchase buttons are only looked up here; nothing in this class decides which
        // of them is shown for a deal.
        buttonGetDeal = (Button) v.findViewById(R.id.buttonGetDeal);
        buttonViewReceipt = (Button) v.findViewById(R.id.buttonViewReceipt);
        buttonBuyInGroup = (Button) v.findViewById(R.id.buttonBuyInGroup);
        buttonViewBuyAgain = (Button) v.findViewById(R.id.buttonViewBuyAgain);

        userRating = (RatingBar) v.findViewById(R.id.userRating);
        frameLayoutVideo = (FrameLayout) v.findViewById(R.id.frameLayoutVideo);
    }
}
