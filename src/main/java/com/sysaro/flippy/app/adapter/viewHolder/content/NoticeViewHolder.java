/*
 * Caches the child views of one notice card so that a RecyclerView adapter can fill them on each
 * bind without searching the view tree again. The constructor does every lookup once against the
 * inflated item view, and binding code then writes to the public fields directly. RecyclerView
 * reuses holders, so whatever one bind sets stays until the next bind changes it. That includes
 * text, images, and the visibility of the single-image, multi-image and video areas.
 */
package com.sysaro.flippy.app.adapter.viewHolder.content;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.viewpagerindicator.CirclePageIndicator;

public class NoticeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Several fields are bound to ids with different names. textViewNoticeComments uses
     * textViewNumberComments, textViewLikes uses textViewNumberLikes, textViewTitle uses
     * textViewNoticeTitle, textViewDateInfo uses textViewNoticeDateInfo, and textViewContent uses
     * textViewNoticeText.
     */
    public TextView textViewTitle, textViewDateInfo, textViewContent, textViewOwnerName, textViewNoticeComments, textViewLikes;
    public ImageView imageView, imageViewProfilePic
            , imageViewLike, imageViewVerificationStatus, imageViewCover, imageViewShare, imageViewVideoIcon;

    public CardView cardView;
    public LinearLayout linearLayoutLikes, linearLayoutMore, linearLayoutMultipleImage, linearLayoutComments;
    public RelativeLayout relativeLayoutSingleVideoImage;
    public FrameLayout frameLayoutVideo;

    public com.viewpagerindicator.CirclePageIndicator indicator;
    public ViewPager pager;


    /**
     * findViewById returns null when the layout has no view with the given id, so a layout
     * without, say, the pager leaves that field null. If a view of another type sits under one of
     * these ids, the cast throws ClassCastException during construction.
     */
    public NoticeViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        imageViewVideoIcon = (ImageView) itemView.findViewById(R.id.imageViewVideoIcon);
        imageViewProfilePic = (ImageView) itemView.findViewById(R.id.imageViewProfilePic);
        imageViewLike = (ImageView) itemView.findViewById(R.id.imageViewLike);
        imageViewVerificationStatus = (ImageView) itemView.findViewById(R.id.imageViewVerificationStatus);
        imageViewCover = (ImageView) itemView.findViewById(R.id.imageViewCover);
        imageViewShare = (ImageView) itemView.findViewById(R.id.imageViewShare);
        cardView = (CardView) itemView.findViewById(R.id.card_view);

        textViewNoticeComments = (TextView) itemView.findViewById(R.id.textViewNumberComments);
        textViewLikes = (TextView) itemView.findViewById(R.id.textViewNumberLikes);
        textViewTitle = (TextView) itemView.findViewById(R.id.textViewNoticeTitle);
        textViewDateInfo = (TextView) itemView.findViewById(R.id.textViewNoticeDateInfo);
        textViewContent = (TextView) itemView.findViewById(R.id.textViewNoticeText);
        textViewOwnerName = (TextView) itemView.findViewById(R.id.textViewOwnerName);

        linearLayoutLikes = (LinearLayout) itemView.findViewById(R.id.linearLayoutLikes);
        linearLayoutMore = (LinearLayout) itemView.findViewById(R.id.linearLayoutMore);
        // The pager and its circle indicator are looked up separately; nothing here connects the
        // indicator to the pager.
        pager = (ViewPager) itemView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
        linearLayoutComments = (LinearLayout) itemView.findViewById(R.id.linearLayoutComments);
        linearLayoutMultipleImage = (LinearLayout) itemView.findViewById(R.id.linearLayoutMultipleImage);
        relativeLayoutSingleVideoImage = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutSingleVideoImage);
        frameLayoutVideo = (FrameLayout) itemView.findViewById(R.id.frameLayoutVideo);
    }
}
