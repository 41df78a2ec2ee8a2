package com.sysaro.flippy.app.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.friend.FeedFriendItemAdapter;
import com.sysaro.flippy.app.adapter.viewHolder.content.CommentViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.ContactViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.DealViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.EventViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.FeedPagerViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.FriendViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.GenericViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.NoticeViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.NotificationViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.ServiceViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.TicketViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.header.InviteHolder;
import com.sysaro.flippy.app.adapter.viewHolder.header.LessonHolder;
import com.sysaro.flippy.app.adapter.viewHolder.inLine.ExplorerHolder;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.NotificationCall;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.deals.DealComment;
import com.sysaro.flippy.app.core.deals.DealInvitation;
import com.sysaro.flippy.app.core.deals.DealReceipt;
import com.sysaro.flippy.app.core.deals.DealServices;
import com.sysaro.flippy.app.core.deals.Deals;
import com.sysaro.flippy.app.core.profile.FindFriends;
import com.sysaro.flippy.app.core.profile.Invite;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.core.search.Search;
import com.sysaro.flippy.app.core.video.VideoPlayer;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.CommentItem;
import com.sysaro.flippy.app.item.ContactItem;
import com.sysaro.flippy.app.item.DealList;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.item.FriendList;
import com.sysaro.flippy.app.item.TicketItem;
import com.sysaro.flippy.app.mics.ImagePreview;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.NotificationStack;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.GlideCircleTransform;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.ui.ZoomOutPageTransformer;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.viewpagerindicator.CirclePageIndicator;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class configures the explorer view holders
 */


@SuppressWarnings({"Constant Conditions", "unused", "MismatchedQueryAndUpdateOfCollection"})
public class Explorer {

    //Thumbnail size multipliers
    private static float imageThumbnail = 0.5f;
    // Glide's thumbnail(float) first loads a copy at this fraction of the target size and shows it
    // until the full load finishes. Avatars use a tenth, and feed images use imageThumbnail at
    // half size.
    private static float avatarThumbnail = 0.1f;
    // Styles a pager's dot indicator. Sizes are given in dp and multiplied by the screen density
    // into pixels, and colours are ARGB, so the background with alpha 0 lets the pager show
    // through.
    private static void configureIndication(CirclePageIndicator indicator) {

        //Get the screen density
        float density = indicator.getContext().getResources().getDisplayMetrics().density;
        //Set the colors
        indicator.setBackgroundColor(0x00FFFFFF);
        // A radius of 3 dp and a stroke of 1 dp become 6 px and 2 px at density 2.0.
        indicator.setRadius(density * 3);
        indicator.setPageColor(0x88555353);
        indicator.setFillColor(0xFFE47E26);
        indicator.setStrokeColor(0xffffffff);
        indicator.setStrokeWidth(density * 1);
        // With snap on, the filled dot moves only when a page is selected, not while the pager is
        // being dragged.
        indicator.setSnap(true);
    }


    // Binds a notice card. Views in this holder are reused for other rows, so each visibility,
    // colour and enabled state is set on both branches.
    public static void configureNoticeViewHolder(final NoticeViewHolder noticeViewHolder, final DealsFeed dealsFeed,
                                                 final int position, final Activity activity) {

        //Initialize the view holders
        final View parent = noticeViewHolder.itemView;
        final Context context = noticeViewHolder.itemView.getContext();

        ImageView imageView = noticeViewHolder.imageView;
        ImageView imageViewVideoIcon = noticeViewHolder.imageViewVideoIcon;
        ImageView imageViewLike = noticeViewHolder.imageViewLike;
        ImageView imageViewCover = noticeViewHolder.imageViewCover;
        ImageView imageViewProfilePic = noticeViewHolder.imageViewProfilePic;
        ImageView imageViewVerificationStatus = noticeViewHolder.imageViewVerificationStatus;
        TextView textViewTitle = noticeViewHolder.textViewTitle;
        TextView textViewOwnerName = noticeViewHolder.textViewOwnerName;
        TextView textViewContent = noticeViewHolder.textViewContent;
        TextView textViewDateInfo = noticeViewHolder.textViewDateInfo;
        ImageView imageViewShare = noticeViewHolder.imageViewShare;
        TextView textViewNumberComments = noticeViewHolder.textViewNoticeComments;
        TextView textViewNumberLikes = noticeViewHolder.textViewLikes;
        ViewPager viewPager = noticeViewHolder.pager;
        CirclePageIndicator indicator = noticeViewHolder.indicator;
        LinearLayout linearLayoutLikes = noticeViewHolder.linearLayoutLikes;
        LinearLayout linearLayoutComments = noticeViewHolder.linearLayoutComments;
        LinearLayout linearLayoutMultipleImage = noticeViewHolder.linearLayoutMultipleImage;
        RelativeLayout relativeLayoutSingleVideoImage = noticeViewHolder.relativeLayoutSingleVideoImage;
        FrameLayout frameLayoutVideo = noticeViewHolder.frameLayoutVideo;

        //Bind the values to the view holders
        imageViewShare.setImageResource(R.drawable.ic_menu);
        textViewContent.setText(dealsFeed.content);
        textViewOwnerName.setText(dealsFeed.author_name);
        textViewTitle.setText(dealsFeed.title);
        textViewDateInfo.setText(dealsFeed.elapsed_time);
        String numLikes = Mics.formatItem(dealsFeed.no_of_likes, "Like");
        String numComments = Mics.formatItem(dealsFeed.no_of_comments, "Comment");
        textViewNumberLikes.setText(numLikes);
        textViewNumberComments.setText(numComments);

        //Tag different word in textview
        final HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.flippy_orange), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                // A tapped hashtag opens Search in text mode, with "#" added in front of the tag.
                Intent intent = new Intent(context, Search.class);
                intent.putExtra("isText", true);
                intent.putExtra("text", "#" + hashTag);
                context.startActivity(intent);
            }
        });
        // Hashtag colouring and link detection are applied to the same content text, so both kinds
        // of span end up on it.
        mTextHashTagHelper.handle(textViewContent);
        Linkify.addLinks(textViewContent, Linkify.ALL);

        //Getting the album images
        JsonParser jsonParser = new JsonParser();
        // album must be the text of a JSON array of URL strings. The parse result is cast
        // directly, so any other JSON shape throws ClassCastException. An empty array "[]" falls
        // through to the pager branch.
        final JsonArray jsonArray = (JsonArray) jsonParser.parse(dealsFeed.album);

        //Check if it is a video
        String videoUrl = dealsFeed.video_url;
        // A video takes precedence over the album: when video_url is non-empty, the album is
        // parsed but not shown. video_url must be non-null, and empty means no video.
        if (!videoUrl.isEmpty()) {
            //Bind the video image
            linearLayoutMultipleImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            final String imageUrl = dealsFeed.video_thumb;
            relativeLayoutSingleVideoImage.setVisibility(View.VISIBLE);
            frameLayoutVideo.setVisibility(View.VISIBLE);
            imageViewVideoIcon.setVisibility(View.VISIBLE);
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .thumbnail(imageThumbnail)
                    .into(imageView);

            //Listen for when the user clicks play icon
            imageViewVideoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentVideo = new Intent(context, VideoPlayer.class);
                    intentVideo.putExtra("path", dealsFeed.video_url);
                    intentVideo.putExtra("message", dealsFeed.title);
                    context.startActivity(intentVideo);
                }
            });
            //Listen for when the user clicks the video image
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentVideo = new Intent(context, VideoPlayer.class);
                    intentVideo.putExtra("path", dealsFeed.video_url);
                    intentVideo.putExtra("message", dealsFeed.title);
                    context.startActivity(intentVideo);
                }
            });
        } else if (jsonArray.size() == 1) {
            // A single album entry shows one tappable image instead of the pager. Each sibling
            // layout gets its visibility set again because a reused holder may still show the
            // layout of a previous row.
            relativeLayoutSingleVideoImage.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            linearLayoutMultipleImage.setVisibility(View.GONE);
            imageViewCover.setVisibility(View.GONE);
            frameLayoutVideo.setVisibility(View.GONE);
            imageViewVideoIcon.setVisibility(View.GONE);
            //Bind the single image
            final String imageUrl = jsonArray.get(0).getAsString();
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .thumbnail(imageThumbnail)
                    .into(imageView);

            //Show the image preview
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Show image preview
                    Intent intent = new Intent(v.getContext(), ImagePreview.class);
                    intent.putExtra("avatar", imageUrl);
                    v.getContext().startActivity(intent);
                }
            });
        } else {

            //Bind the images
            relativeLayoutSingleVideoImage.setVisibility(View.GONE);
            // Two or more entries, and also an empty array, take the pager path.
            imageView.setVisibility(View.GONE);
            linearLayoutMultipleImage.setVisibility(View.VISIBLE);
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(context, jsonArray);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            // The indicator must be attached after setAdapter, because the indicator library
            // throws IllegalStateException for a pager with no adapter.
            indicator.setViewPager(viewPager);
            viewPager.setClipToPadding(true);
            indicator.setViewPager(viewPager);
            configureIndication(indicator);
        }

        //Check if user has liked the message or listen when if the user wants to like it
        boolean isLiked = dealsFeed.has_liked;
        // Once a row is liked, the likes row is disabled, so its click listener no longer fires
        // and the same row cannot send a second like. The else branch re-enables it for reused
        // holders.
        if (isLiked) {
            //Disable the like
            linearLayoutLikes.setEnabled(false);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
            imageViewLike.setImageResource(R.drawable.ic_like_orange);
        } else {
            linearLayoutLikes.setEnabled(true);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_light_header));
            imageViewLike.setImageResource(R.drawable.ic_like);
        }

        // The verified badge is shown only for verified authors and hidden otherwise for reused
        // rows.
        if (dealsFeed.author_is_verified) {
            imageViewVerificationStatus.setVisibility(View.VISIBLE);
            imageViewVerificationStatus.setImageResource(R.drawable.ic_checked);
        } else {
            imageViewVerificationStatus.setVisibility(View.GONE);
        }
        //Bind the profile pic
        String avatar = dealsFeed.author_avatar;
        // author_avatar must be non-null. An empty value loads the bundled default instead of a
        // URL, and both paths are cropped to a circle.
        if (avatar.isEmpty()) {
            Glide.with(imageView.getContext())
                    .load(R.drawable.default_flippy_profile_picture)
                    .thumbnail(avatarThumbnail)
                    .transform(new GlideCircleTransform(context))
                    .into(imageViewProfilePic);
        } else {
            Glide.with(imageView.getContext())
                    .load(avatar)
                    .thumbnail(avatarThumbnail)
                    .transform(new GlideCircleTransform(context))
                    .into(imageViewProfilePic);
        }

        //Listen when user likes the deals
        linearLayoutLikes.setOnClickListener(new View.OnClickListener() {
            // The broadcast carries the position captured at bind time, then the like request is
            // sent with feed_id. If rows move without a rebind, the broadcast still names the old
            // position.
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_LIKE");
                //Performs like
                new DealCall(context).likeDeal(dealsFeed.feed_id);
            }
        });

        // Inside DealComment, title and content are unlimited and the card gets no tap handler,
        // which would otherwise open the same screen again.
        if (activity instanceof DealComment) {
            //Set the max line
            textViewTitle.setMaxLines(Integer.MAX_VALUE);
            textViewTitle.setEllipsize(null);
            textViewContent.setMaxLines(Integer.MAX_VALUE);
            textViewContent.setEllipsize(null);
            textViewContent.setLinkTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
        } else {
            // Outside DealComment, the comments row only broadcasts IS_DEAL_COMMENT with the
            // position; the receiver decides what happens.
            linearLayoutComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Send the broadcast
                    Mics.sendBroadCast(context, position, "IS_DEAL_COMMENT");
                }
            });

            //Comment
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //View the activity
                    Intent intent = new Intent(context, DealComment.class);
                    intent.putExtra("id", dealsFeed.feed_id);
                    activity.startActivity(intent);
                }
            });
        }

        //Show the author profile
        imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //View the activity
                Intent intent = new Intent(context, MemberDetail.class);
                intent.putExtra("memberId", dealsFeed.author_id);
                intent.putExtra("memberFullName", dealsFeed.author_name);
                activity.startActivity(intent);
            }
        });
        //Show the author profile
        textViewOwnerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //View the activity
                Intent intent = new Intent(context, MemberDetail.class);
                intent.putExtra("memberId", dealsFeed.author_id);
                intent.putExtra("memberFullName", dealsFeed.author_name);
                activity.startActivity(intent);
            }
        });
        //Share the feed
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mics.shareFeed(activity, dealsFeed);
            }
        });
    }

    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param dealViewHolder deal feed view holder
     * @param dealsFeed   the deal feed item
     * @param position       position of the dealsFeed
     * @param activity       this is the current activity
     */

    public static void configureDealsViewHolder(final DealViewHolder dealViewHolder, final DealsFeed dealsFeed,
                                                final int position, final Activity activity) {

        //Initialize the view holders
        final View parent = dealViewHolder.itemView;
        final Context context = dealViewHolder.itemView.getContext();

        final CirclePageIndicator indicator = dealViewHolder.indicator;
        LinearLayout linearLayoutMultipleImage = dealViewHolder.linearLayoutMultipleImage;
        RelativeLayout relativeLayoutSingleVideoImage = dealViewHolder.relativeLayoutSingleVideoImage;
        LinearLayout linearLayoutLikes = dealViewHolder.linearLayoutLikes;
        LinearLayout linearLayoutComments = dealViewHolder.linearLayoutComments;
        LinearLayout linearLayoutGroupSection = dealViewHolder.linearLayoutGroupSection;
        LinearLayout linearLayoutProfile = dealViewHolder.linearLayoutProfile;

        ViewPager viewPager = dealViewHolder.pager;
        ImageView imageView = dealViewHolder.imageView;
        ImageView imageViewLike = dealViewHolder.imageViewLike;
        ImageView imageViewComment = dealViewHolder.imageViewComment;
        ImageView imageViewCover = dealViewHolder.imageViewCover;
        ImageView imageViewVideoIcon = dealViewHolder.imageViewVideoIcon;
        ImageView imageViewProfilePic = dealViewHolder.imageViewProfilePic;
        ImageView imageViewShare = dealViewHolder.imageViewShare;
        TextView textViewName = dealViewHolder.textViewName;
        TextView textViewNumberComments = dealViewHolder.textViewNumberComments;
        TextView textViewNumberLikes = dealViewHolder.textViewNumberLikes;
        TextView textViewTimeToEnd = dealViewHolder.textViewTimeToEnd;
        TextView textViewContent = dealViewHolder.textViewContent;
        TextView textViewOldPrice = dealViewHolder.textViewOldPrice;
        TextView textViewNewPrice = dealViewHolder.textViewNewPrice;
        TextView textViewOwnerName = dealViewHolder.textViewOwnerName;
        TextView textViewNumberClaimed = dealViewHolder.textViewNumberClaimed;
        TextView textViewGroupMessage = dealViewHolder.textViewGroupMessage;
        TextView textViewHostName = dealViewHolder.textViewHostName;
        TextView textViewDiscountValue = dealViewHolder.textViewDiscountValue;
        Button buttonGetDeal = dealViewHolder.buttonGetDeal;
        Button buttonViewReceipt = dealViewHolder.buttonViewReceipt;
        Button buttonBuyInGroup = dealViewHolder.buttonBuyInGroup;
        Button buttonViewBuyAgain = dealViewHolder.buttonViewBuyAgain;
        RatingBar userRating = dealViewHolder.userRating;
        FrameLayout frameLayoutVideo = dealViewHolder.frameLayoutVideo;

        //Bind values to the view holders
        textViewContent.setText(dealsFeed.content);
        textViewTimeToEnd.setText(dealsFeed.time_left);
        // OR-ing the flag keeps any existing paint flags, and setting strike-through again on a
        // rebind has no further effect.
        textViewOldPrice.setPaintFlags(textViewOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        textViewName.setText(dealsFeed.title);
        textViewDiscountValue.setText(dealsFeed.discount_value);
        buttonGetDeal.setText(dealsFeed.button_action);
        buttonViewBuyAgain.setText(dealsFeed.button_action);
        textViewOwnerName.setText(dealsFeed.author_name);
        String numLikes = Mics.formatItem(dealsFeed.no_of_likes, "Like");
        String numComments = Mics.formatItem(dealsFeed.no_of_comments, "Comment");
        String numClaimed = Mics.formatItem(dealsFeed.no_of_claims, "Student");
        textViewNumberLikes.setText(numLikes);
        textViewNumberComments.setText(numComments);
        imageViewComment.setImageResource(R.drawable.ic_comment_orange);
        imageViewShare.setImageResource(R.drawable.ic_menu);
        // author_rating is converted through its text form into the float the rating bar needs.
        userRating.setRating(Float.parseFloat(String.valueOf(dealsFeed.author_rating)));

        //Tag different word in textview
        final HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.flippy_orange), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent intent = new Intent(context, Search.class);
                intent.putExtra("isText", true);
                intent.putExtra("text", "#" + hashTag);
                context.startActivity(intent);
            }
        });
        mTextHashTagHelper.handle(textViewContent);
        Linkify.addLinks(textViewContent, Linkify.ALL);

        //Show the price if it is greater than 0, otherwise show it as free
        //Deals and services includes the discount
        String oldPrice = dealsFeed.old_price;
        if (oldPrice.isEmpty()) {
            textViewOldPrice.setVisibility(View.GONE);
        } else {
            //Show the old price
            String priceOnly = oldPrice.replaceAll("[^\\d.]", "");
            // Every character except digits and dots is stripped before parsing, so "USD 1,200.50"
            // becomes "1200.50". A non-empty old_price with no digit left parses "" and throws
            // NumberFormatException. old_price must be non-null, and an empty one means no price
            // is shown.
            Double price = Double.parseDouble(priceOnly);
            // The Double is unboxed for this comparison, so any zero amount such as "0.00" counts
            // as free. A free item hides both the struck-out price and the discount label.
            if (price == 0) {
                textViewOldPrice.setVisibility(View.GONE);
                textViewNewPrice.setVisibility(View.VISIBLE);
                textViewNewPrice.setText("Free");
                textViewDiscountValue.setVisibility(View.GONE);

            } else {
                //Show the new price
                textViewOldPrice.setText(dealsFeed.old_price);
                textViewOldPrice.setVisibility(View.VISIBLE);

                textViewNewPrice.setVisibility(View.VISIBLE);
                // new_price goes through the same stripping as old_price, so it must also leave a
                // number once non-digits are removed.
                Double amount = Double.parseDouble(dealsFeed.new_price.replaceAll("[^\\d.]", ""));
                // new_price is expected as a currency label, one space, then the amount. The first
                // space-separated token is reused as the label, e.g. "USD 12.5" gives "USD".
                String currency = dealsFeed.new_price.split(" ")[0];
                // The new price always shows two decimals, using the default locale's decimal
                // separator. For example, "USD 12.5" shows as "USD 12.50" and "USD 3" as "USD
                // 3.00".
                DecimalFormat currencyFormatter = new DecimalFormat("0.00");
                textViewNewPrice.setText(String.format("%s %s", currency, currencyFormatter.format(amount)));
                //Hide the discount for donations or when there is no discount
                if((dealsFeed.type_of_post.equalsIgnoreCase("donation")) ||
                        (dealsFeed.discount_value.isEmpty()))
                {
                    textViewDiscountValue.setVisibility(View.GONE);
                }else
                {
                    textViewDiscountValue.setVisibility(View.VISIBLE);
                }

            }
        }

        //Getting the album images
        JsonParser jsonParser = new JsonParser();
        final JsonArray jsonArray = (JsonArray) jsonParser.parse(dealsFeed.album);

        //Check if it is a video
        final String videoUrl = dealsFeed.video_url;
        if (!videoUrl.isEmpty()) {
            //Bind the video image
            linearLayoutMultipleImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            final String imageUrl = dealsFeed.video_thumb;
            relativeLayoutSingleVideoImage.setVisibility(View.VISIBLE);
            frameLayoutVideo.setVisibility(View.VISIBLE);
            imageViewVideoIcon.setVisibility(View.VISIBLE);
            // The dark cover over the thumbnail is shown only when the card shows a video.
            imageViewCover.setVisibility(View.VISIBLE);
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .thumbnail(imageThumbnail)
                    .into(imageView);
            //Listen for when the user clicks play icon
            imageViewVideoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentVideo = new Intent(context, VideoPlayer.class);
                    intentVideo.putExtra("path", dealsFeed.video_url);
                    intentVideo.putExtra("message", dealsFeed.title);
                    context.startActivity(intentVideo);
                }
            });
            //Listen for when the user clicks the video image
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentVideo = new Intent(context, VideoPlayer.class);
                    intentVideo.putExtra("path", dealsFeed.video_url);
                    intentVideo.putExtra("message", dealsFeed.title);
                    context.startActivity(intentVideo);
                }
            });

        } else if (jsonArray.size() == 1) {
            relativeLayoutSingleVideoImage.setVisibility(View.VISIBLE);
            linearLayoutMultipleImage.setVisibility(View.GONE);
            frameLayoutVideo.setVisibility(View.GONE);
            imageViewVideoIcon.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            //Bind the single image
            final String imageUrl = jsonArray.get(0).getAsString();
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .thumbnail(imageThumbnail)
                    .into(imageView);

            //Show the image preview
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Show image preview
                    Intent intent = new Intent(v.getContext(), ImagePreview.class);
                    intent.putExtra("avatar", imageUrl);
                    intent.putExtra("imageName", "");
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            //Bind the images
            frameLayoutVideo.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            relativeLayoutSingleVideoImage.setVisibility(View.GONE);
            linearLayoutMultipleImage.setVisibility(View.VISIBLE);
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(context, jsonArray);
            viewPager.setClipToPadding(true);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            // Attached after setAdapter for the same reason as the other pagers: the indicator
            // rejects a pager without an adapter.
            indicator.setViewPager(viewPager);
            configureIndication(indicator);
        }

        //Check if user has liked the message or listen when if the user wants to like it
        boolean isLiked = dealsFeed.has_liked;
        // A disabled likes row no longer fires its listener, which stops a second like. The else
        // branch undoes this for reused holders.
        if (isLiked) {
            //Disable the like
            linearLayoutLikes.setEnabled(false);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
            imageViewLike.setImageResource(R.drawable.ic_like_orange);
        } else {
            linearLayoutLikes.setEnabled(true);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_light_header));
            imageViewLike.setImageResource(R.drawable.ic_like);
        }

        //Show the claimed section
        if (dealsFeed.has_claimed) {
            // has_claimed swaps the get-deal button for the receipt and buy-again buttons. Exactly
            // one of the two groups is visible.
            buttonViewReceipt.setVisibility(View.VISIBLE);
            buttonViewBuyAgain.setVisibility(View.VISIBLE);
            buttonGetDeal.setVisibility(View.GONE);
        } else {
            buttonViewReceipt.setVisibility(View.GONE);
            buttonViewBuyAgain.setVisibility(View.GONE);
            buttonGetDeal.setVisibility(View.VISIBLE);
        }
        //bind the number of student that has claimed all the value
        if (dealsFeed.no_of_claims >= 1) {
            // The claim count line appears only from one claim upward and is hidden at zero.
            textViewNumberClaimed.setVisibility(View.VISIBLE);
            textViewNumberClaimed.setText(String.format("%s %s", numClaimed, " redeemed this"));
        } else {
            textViewNumberClaimed.setVisibility(View.GONE);
        }

        //Check if the user has started processing
        if (dealsFeed.started_processing) {
            //disable the buttons
            buttonGetDeal.setEnabled(false);
            buttonViewBuyAgain.setEnabled(false);
            //Show the processing text on the buttons
            buttonGetDeal.setText(context.getString(R.string.deal_processing));
            // Both buttons get the processing text and are disabled, since either one may be the
            // visible button depending on has_claimed.
            buttonViewBuyAgain.setText(context.getString(R.string.deal_processing));
        } else {
            //Enable it and set the text
            buttonGetDeal.setEnabled(true);
            buttonViewBuyAgain.setEnabled(true);
            //Bind the text
            buttonGetDeal.setText(dealsFeed.button_action);
            // The else branch restores the enabled state and action text, which a reused holder
            // may still show as processing.
            buttonViewBuyAgain.setText(dealsFeed.button_action);
        }

        // On the DealComment screen itself, the text is shown in full and the card does not reopen
        // DealComment when tapped. Everywhere else, a tap on the card opens that screen.
        if (activity instanceof DealComment) {
            //Host name is hiding
            textViewHostName.setVisibility(View.GONE);
            //Unlimit the number of view
            textViewName.setMaxLines(Integer.MAX_VALUE);
            textViewName.setEllipsize(null);
            textViewContent.setMaxLines(Integer.MAX_VALUE);
            textViewContent.setEllipsize(null);
            textViewContent.setLinkTextColor(ContextCompat.getColor(context, R.color.flippy_orange));

            //Show the group section
            linearLayoutGroupSection.setVisibility(View.VISIBLE);
            linearLayoutProfile.setVisibility(View.VISIBLE);
            // Donations hide the group-buying message. This is decided only on the detail screen,
            // where the group section is shown.
            if (dealsFeed.type_of_post.equalsIgnoreCase("donation")) {
                textViewGroupMessage.setVisibility(View.GONE);
            } else {
                textViewGroupMessage.setVisibility(View.VISIBLE);
            }

            // author_avatar must be non-null; an empty one shows the bundled default picture.
            final String avatar = dealsFeed.author_avatar;

            //Bind the profile image
            if (avatar.isEmpty()) {
                Glide.with(imageView.getContext())
                        .load(R.drawable.default_flippy_profile_picture)
                        .thumbnail(avatarThumbnail)
                        .transform(new GlideCircleTransform(context))
                        .into(imageViewProfilePic);
            } else {
                Glide.with(imageView.getContext())
                        .load(avatar)
                        .thumbnail(avatarThumbnail)
                        .transform(new GlideCircleTransform(context))
                        .into(imageViewProfilePic);
            }

            //Share the deal with group
            buttonBuyInGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open the group invitation
                    Intent intent = new Intent(context, DealInvitation.class);
                    intent.putExtra("id", dealsFeed.feed_id);
                    intent.putExtra("title", dealsFeed.title);
                    context.startActivity(intent);
                }
            });

            //Show the profile
            imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Enable the user profile
                    Intent intent = new Intent(context, MemberDetail.class);
                    intent.putExtra("memberId", dealsFeed.author_id);
                    intent.putExtra("memberFullName", dealsFeed.author_name);
                    activity.startActivity(intent);
                }
            });

            //Show the profile
            textViewOwnerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Enable the user profile
                    Intent intent = new Intent(context, MemberDetail.class);
                    intent.putExtra("memberId", dealsFeed.author_id);
                    intent.putExtra("memberFullName", dealsFeed.author_name);
                    activity.startActivity(intent);
                }
            });
        } else {

            //Show the host name
            textViewHostName.setVisibility(View.VISIBLE);
            // The host line appears only outside DealComment, where the profile row with the
            // avatar is hidden.
            textViewHostName.setText(String.format("%s %s", "Offered by:", dealsFeed.author_name));
            linearLayoutComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Send the broadcast
                    Mics.sendBroadCast(context, position, "IS_DEAL_COMMENT");
                }
            });

            //Hide the group section
            linearLayoutGroupSection.setVisibility(View.GONE);
            linearLayoutProfile.setVisibility(View.GONE);

            //Show the host profile
            textViewHostName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Enable the user profile
                    Intent intent = new Intent(context, MemberDetail.class);
                    intent.putExtra("memberId", dealsFeed.author_id);
                    intent.putExtra("memberFullName", dealsFeed.author_name);
                    activity.startActivity(intent);
                }
            });

            //Comment
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //View the activity
                    Intent intent = new Intent(context, DealComment.class);
                    intent.putExtra("id", dealsFeed.feed_id);
                    activity.startActivity(intent);
                }
            });
        }

        //View the Receipt
        buttonViewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //View the Receipt
                Intent intent = new Intent(context, DealReceipt.class);
                intent.putExtra("id", dealsFeed.feed_id);
                activity.startActivity(intent);

            }
        });

        //Listen when user likes the deals
        linearLayoutLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_LIKE");
                //Performs like
                new DealCall(context).likeDeal(dealsFeed.feed_id);
            }
        });

        //Listen when the user shares the feed view
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start share activity
                Mics.shareFeed(activity, dealsFeed);
            }
        });

        //Listen for when the user wants to claim the item
        buttonGetDeal.setOnClickListener(new View.OnClickListener() {
            // Get-deal and buy-again send the same IS_SINGLE_BUYING action with this row's
            // position.
            @Override
            public void onClick(View v) {
                //Listen to view
                Mics.sendBroadCast(context, position, "IS_SINGLE_BUYING");
            }
        });

        //Listen for when the user wants to claim the item
        buttonViewBuyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Listen to view
                Mics.sendBroadCast(context, position, "IS_SINGLE_BUYING");
            }
        });

    }

    /**
     * This method binds the data to the notification view
     *
     * @param notificationViewHolder  notification view holder
     * @param notification the notification item
     * @param position     position of current notification
     * @param activity     current host activity
     */
    public static void configureNotificationViewHolder(final NotificationViewHolder notificationViewHolder,
                                                       final NotificationStack notification,
                                                       final int position, final Activity activity) {

        final View parent = notificationViewHolder.itemView;
        final Context context = parent.getContext();

        RelativeLayout relativeLayout = notificationViewHolder.relativeLayout;
        ImageView imageViewProfilePic = notificationViewHolder.imageViewProfilePic;
        TextView textViewMessage = notificationViewHolder.textViewMessage;
        TextView textViewTime = notificationViewHolder.textViewTime;

        //CHeck if the message has been read
        if(notification.is_read)
        {
            // Read notifications are dimmed to 70% opacity. The else branch restores full opacity,
            // which a reused row needs.
            relativeLayout.setAlpha(0.7f);
            textViewMessage.setAlpha(0.7f);
            textViewTime.setAlpha(0.7f);

        }else
        {
            relativeLayout.setAlpha(1.0f);
            textViewMessage.setAlpha(1.0f);
            textViewTime.setAlpha(1.0f);
        }

        //Bind the values
        textViewMessage.setText(notification.message);
        textViewTime.setText(notification.elapse_time);
        String avatar = notification.image;

        // Deal notifications keep the image square, while every other type gets the circle crop
        // used for people. Placeholder and error both fall back to the default profile picture.
        if(notification.type.equalsIgnoreCase("DEAL"))
        {
            Glide.with(imageViewProfilePic.getContext())
                    .load(avatar)
                    .placeholder(R.drawable.default_flippy_profile_picture)
                    .error(R.drawable.default_flippy_profile_picture)
                    .thumbnail(avatarThumbnail)
                    .into(notificationViewHolder.imageViewProfilePic);
        }else
        {
            Glide.with(imageViewProfilePic.getContext())
                    .load(avatar)
                    .placeholder(R.drawable.default_flippy_profile_picture)
                    .error(R.drawable.default_flippy_profile_picture)
                    .thumbnail(avatarThumbnail)
                    .transform(new GlideCircleTransform(context))
                    .into(notificationViewHolder.imageViewProfilePic);
        }



        //Read the notification and open its target
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reading message
                Context context =  v.getContext();

                //Set the notification read
                new NotificationCall(context).setRead(notification.item_id, position);

                //Build the intent for the notification type
                Intent intent = new Intent();
                // setRead has already been sent by this point, so every tap marks the item read.
                // This includes types that match no screen below.
                String type =  notification.type;


                // These are separate ifs, each compared ignoring case. A type that matches none of
                // them only marks the item read, and type must be non-null.
                if(type.equalsIgnoreCase("FOLLOW_USER_ACTION"))
                {
                    //Go to member profile
                    intent.setClass(context, MemberDetail.class);
                    intent.putExtra("memberId", notification.user_id);
                    intent.putExtra("memberFullName", notification.user_full_name);
                    context.startActivity(intent);
                }
                if(type.equalsIgnoreCase("MESSAGE_USER_ACTION"))
                {
                    //Go to chat activity
                    intent.setClass(context, ChatDetail.class);
                    // Chat takes the first and last name as separate extras, and the notification
                    // image doubles as the avatar.
                    intent.putExtra("memberId", notification.user_id);
                    intent.putExtra("memberFirstName", notification.user_first_name);
                    intent.putExtra("memberLastName", notification.user_last_name);
                    intent.putExtra("avatar", notification.image);
                    context.startActivity(intent);
                }
                if(type.equalsIgnoreCase("ONE_EVENT_ACTION"))
                {
                    //Go to an event
                    intent.setClass(context, DealComment.class);
                    // Both ONE_EVENT_ACTION and DEAL open DealComment with init_item_id. item_id
                    // is used only for marking the notification read.
                    intent.putExtra("id", notification.init_item_id);
                    context.startActivity(intent);
                }
                if(type.equalsIgnoreCase("DEAL"))
                {
                    //Go to a deal
                    intent.setClass(context, DealComment.class);
                    intent.putExtra("id", notification.init_item_id);
                    context.startActivity(intent);
                }
                if(type.equalsIgnoreCase("ALL_EVENT_ACTION"))
                {
                    //Go to all events
                    intent.setClass(context, Deals.class);
                    // Opens the events list, as the More tab does (without the url extra it loaded "null").
                    intent.putExtra("url", "event_deals/");
                    intent.putExtra("title", "Events");
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * This method binds the data to the lesson view
     *
     * @param lessonHolder lesson view holder
     * @param message        lesson message
     * @param position       position of the explorer
     * @param activity       this is the current activity
     */
    public static void configureLessonViewHolder(final LessonHolder lessonHolder,
                                                 String message, final int position, Activity activity) {

        //Initialize the view holders
        final View parent = lessonHolder.itemView;
        final Context context = lessonHolder.itemView.getContext();
        Button buttonDone = lessonHolder.buttonDone;
        TextView textViewMessage = lessonHolder.textViewMessage;
        CircleImageView circleImageView = lessonHolder.imageViewProfilePic;


        //Bind the items
        textViewMessage.setText(message);

        // The button and the whole card send the same IS_LESSON broadcast with this position.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mics.sendBroadCast(context, position, "IS_LESSON");
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mics.sendBroadCast(context, position, "IS_LESSON");
            }
        });
    }

    /**
     * This method binds the data to the ticket view
     *
     * @param ticketViewHolder ticket view holder
     * @param ticketItem       the ticket item
     * @param position         position of the ticket
     * @param activity         this is the current activity
     */
    public static void configureTicketViewHolder(final TicketViewHolder ticketViewHolder,
                                                 final TicketItem ticketItem, final int position,
                                                 Activity activity) {
        final View parent = ticketViewHolder.itemView;
        final Context context = ticketViewHolder.itemView.getContext();
        TextView textViewDate = ticketViewHolder.textViewDate;
        TextView textViewMessage = ticketViewHolder.textViewMessage;
        TextView textViewAction = ticketViewHolder.textViewAction;
        ImageView imageView = ticketViewHolder.imageView;

        //Bind the values
        textViewDate.setText(Mics.formatTime(ticketItem.date));
        textViewMessage.setText(ticketItem.deal.title);
        // The action text is the ticket quantity with the noun "Receipt".
        textViewAction.setText(Mics.format(ticketItem.quantity, "Receipt"));

        //Bind the avatar
        String avatar = Mics.getDealImage(ticketItem.deal);

        // A null or empty deal image falls back to the ticket icon.
        if (avatar == null || avatar.isEmpty()) {
            Glide.with(context)
                    .load(R.drawable.ic_ticket)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(avatar)
                    .thumbnail(avatarThumbnail)
                    .into(imageView);
        }

        //Check if it is redeemed and change the opacity
        if(ticketItem.redeemed)
        {
            // Redeemed tickets are dimmed to half opacity.
            parent.setAlpha(0.5f);
        }
        else
        {
            // A recycled row may still be dimmed from a redeemed ticket.
            parent.setAlpha(1f);
        }

        //View the ticket
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //View the Receipt
                Intent intent = new Intent(context, DealReceipt.class);
                // The receipt opens by the deal's feed_id, not by a ticket id.
                intent.putExtra("id", ticketItem.deal.feed_id);
                context.startActivity(intent);
            }
        });
    }


    /**
     * This method binds the data to the invite card
     *
     * @param inviteHolder invite view holder
     * @param announcement the announcement to show
     * @param position     position of the explorer
     * @param activity     this is the current activity
     */
    public static void configureInviteViewHolder(final InviteHolder inviteHolder, Announcement announcement,
                                                 final int position, Activity activity) {

        //Initialize the view holders
        final View parent = inviteHolder.itemView;
        final Context context = parent.getContext();
        ImageView imageView = inviteHolder.imageView;
        TextView textViewTitle = inviteHolder.textViewTitle;
        TextView textViewMessage = inviteHolder.textViewMessage;
        Button buttonDone = inviteHolder.buttonDone;

        //Get the value and bind it
        textViewTitle.setText(announcement.title);
        textViewMessage.setText(announcement.message);
        // announcement.image must be non-null; an empty one hides the image view.
        final String image = announcement.image;

        //check if there is an image source
        if (image.isEmpty()) {
            //Hide the image view
            imageView.setVisibility(View.GONE);
        } else {
            //Load the image
            Glide.with(imageView.getContext())
                    .load(image)
                    .placeholder(R.color.grey)
                    .into(imageView);
        }

        //Listen when the users clicks on the invite card
        parent.setOnClickListener(new View.OnClickListener() {
            // IS_INVITE is stored as true before the invite screen opens. apply() writes to disk
            // in the background, but reads from the same preferences see the new value at once.
            @Override
            public void onClick(View v) {
                //Remember the invite was opened
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("IS_INVITE", true)
                        .apply();
                //Open the invite screen
                Intent intent = new Intent(context, Invite.class);
                context.startActivity(intent);
            }
        });

        //Send invitation
        buttonDone.setOnClickListener(new View.OnClickListener() {
            // Same as tapping the card: the flag is stored first, then Invite opens.
            @Override
            public void onClick(View v) {
                //Remember the invite was opened
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("IS_INVITE", true)
                        .apply();
                //Open the invite screen
                Intent intent = new Intent(context, Invite.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * This method binds the data to the contact view
     *
     * @param contactViewHolder contact view holder
     * @param contactItem       the contact item
     * @param position          position of the explorer
     */
    public static void configureContactViewHolder(final ContactViewHolder contactViewHolder,
                                                  ContactItem contactItem, final int position) {

        //Initialize the view holders
        final View parent = contactViewHolder.itemView;
        final Context context = parent.getContext();
        TextView textViewName = contactViewHolder.textViewName;
        TextView textViewNumber = contactViewHolder.textViewNumber;
        Button button = contactViewHolder.button;

        //bind the data
        textViewName.setText(contactItem.getName());
        textViewNumber.setText(contactItem.getNumber());

        //Listen to when the contact is clicked
        button.setOnClickListener(new View.OnClickListener() {
            // Sends IS_INVITE with this contact's position, the same action the friend rows use
            // for adding.
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_INVITE");
            }
        });
    }


    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param explorerHolder universal feed view holder
     * @param friendList     list of friends to show
     */
    public static void configureFriendViewHolder(ExplorerHolder explorerHolder,
                                                 FriendList friendList) {
        //Initialise all the views
        RecyclerView recyclerView = explorerHolder.getRecyclerView();
        TextView textViewTitle = explorerHolder.getTextViewTitle();
        TextView textViewMore = explorerHolder.getTextViewMore();
        ImageView imageView = explorerHolder.getImageViewIcon();
        final Context context = explorerHolder.itemView.getContext();


        //Bind the values
        recyclerView.setHasFixedSize(true);
        // Every bind creates a new horizontal layout manager and adapter, replacing any left from
        // an earlier bind of this holder. setHasFixedSize tells the RecyclerView that adapter
        // changes do not change its own size.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //Show the more icon
        textViewMore.setVisibility(View.VISIBLE);
        // The more link always shows here and opens FindFriends.
        textViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send to the friend view
                Intent intent = new Intent(v.getContext(), FindFriends.class);
                v.getContext().startActivity(intent);
            }
        });

        //Bind the icons
        imageView.setImageResource(R.drawable.ic_team);
        textViewTitle.setText(context.getString(R.string.friends_inline_title));

        //Bind the values to the arraylist
        List<Object> friends = new ArrayList<>();
        // The friend items are copied into a new List<Object>, so the adapter holds its own list
        // rather than friendList's.
        friends.addAll(friendList.getFriendItems());

        //Bind the values to the adapter
        FeedFriendItemAdapter feedFriendItemAdapter = new FeedFriendItemAdapter(context, friends);
        recyclerView.setAdapter(feedFriendItemAdapter);
    }


    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param friendViewHolder friend view holder
     * @param friendItem       the friend item
     * @param position         position of current friend
     * @param activity         current host activity
     */
    public static void configureFriendsViewHolder(FriendViewHolder friendViewHolder,
                                                  final FriendItem friendItem,
                                                  final int position, Activity activity) {

        final Context context = friendViewHolder.itemView.getContext();
        final View parent = friendViewHolder.itemView;
        final Button button = friendViewHolder.buttonAdd;

        //Bind the name
        friendViewHolder.textViewName.setText(friendItem.profileName);
        //Create string for the about section
        String points = Mics.format(Integer.parseInt(friendItem.points), "Point");
        // points was parsed with Integer.parseInt just above, so it must be a whole-number string
        // such as "42". Anything else throws NumberFormatException before the row is bound.
        friendViewHolder.textViewCampus.setText(friendItem.campus + " -- " + points);
        String avatar = friendItem.avatar;

        //check if the image a valid path
        if (!avatar.isEmpty()) {
            // avatar must be non-null. A failed load and the wait before it both show the default
            // profile picture.
            Glide.with(context).
                    load(avatar)
                    .placeholder(R.drawable.default_flippy_profile_picture)
                    .thumbnail(avatarThumbnail)
                    .transform(new GlideCircleTransform(context))
                    .error(R.drawable.default_flippy_profile_picture)
                    .into(friendViewHolder.imageViewProfilePic);
        } else {
            Glide.with(context)
                    .load(R.drawable.default_flippy_profile_picture)
                    .thumbnail(avatarThumbnail)
                    .transform(new GlideCircleTransform(context))
                    .into(friendViewHolder.imageViewProfilePic);
        }

        //Check if the user has added
        if (friendItem.isAdded) {
            // The label shows whether the friend is currently added, and it is set on both
            // branches for reused rows.
            button.setText("ADDED");
        } else {
            button.setText("ADD");
        }

        //Listen when the user adds or removes the friend
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAdded is read at tap time, not at bind time, so the broadcast follows the
                // item's current value while the button label reflects the value at bind.
                if (friendItem.isAdded) {
                    //Remove the user from the list
                    Mics.sendBroadCast(context, position, "IS_REMOVE_INVITE");
                } else {
                    //Send the information
                    Mics.sendBroadCast(context, position, "IS_INVITE");
                }
            }
        }); //Add button

        //Remove and add user
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row behaves exactly like tapping the add button: remove when added,
                // invite otherwise.
                if (friendItem.isAdded) {
                    //Remove the user from the list
                    Mics.sendBroadCast(context, position, "IS_REMOVE_INVITE");
                } else {
                    //Send the information
                    Mics.sendBroadCast(context, position, "IS_INVITE");
                }
            }
        });
    }


    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param feedPagerViewHolder services pager view holder
     */
    public static void configureServiceExplorerViewHolder(FeedPagerViewHolder feedPagerViewHolder,
                                                          DealList dealList,  Activity activity) {
        //Initialise all the views
        TextView textViewTitle = feedPagerViewHolder.textViewTitle;
        TextView textViewMore = feedPagerViewHolder.textViewMore;
        final CirclePageIndicator indicator = feedPagerViewHolder.indicator;
        ViewPager viewPager = feedPagerViewHolder.viewPager;
        final Context context = feedPagerViewHolder.itemView.getContext();

        //Bind the data
        List<DealsFeed> dealsFeeds = dealList.getList();
        FeedImagePagerAdapter feedImagePagerAdapter = new FeedImagePagerAdapter(context, dealsFeeds);
        viewPager.setAdapter(feedImagePagerAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // setViewPager comes after setAdapter because the indicator needs an adapter on the pager;
        // each DealsFeed in the list becomes one page.
        indicator.setViewPager(viewPager);
        viewPager.setClipToPadding(true);
        indicator.setViewPager(viewPager);
        // Shares the dot styling used by the other pagers.
        configureIndication(indicator);

        //Listen when user wants to know more
        textViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Go to the services page
                context.startActivity(new Intent(context, DealServices.class));
            }
        });
    }

    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param eventViewHolder  event view holder
     * @param dealsFeed the event feed item
     * @param position         position of the explorer
     * @param activity         this is the current activity
     */

    public static void configureEventHolder(final EventViewHolder eventViewHolder, final DealsFeed dealsFeed,
                                            final int position, final Activity activity) {

        //Initialize the view holders
        final Context context = eventViewHolder.itemView.getContext();
        final View parent = eventViewHolder.itemView;
        ImageView imageView = eventViewHolder.imageView;
        ImageView imageViewLike = eventViewHolder.imageViewLike;
        ImageView imageViewComment = eventViewHolder.imageViewComment;
        ImageView imageViewCover = eventViewHolder.imageViewCover;
        ImageView imageViewVideoIcon = eventViewHolder.imageViewVideoIcon;
        ImageView imageViewShare = eventViewHolder.imageViewShare;
        TextView textViewContent = eventViewHolder.textViewContent;
        TextView textViewTitle = eventViewHolder.textViewTitle;
        TextView textViewDay = eventViewHolder.textViewDay;
        TextView textViewNewPrice = eventViewHolder.textViewNewPrice;
        TextView textViewOldPrice = eventViewHolder.textViewOldPrice;
        TextView textViewMonth = eventViewHolder.textViewMonth;
        TextView textViewNumberComments = eventViewHolder.textViewNumberComments;
        TextView textViewNumberLikes = eventViewHolder.textViewNumberLikes;
        TextView textViewNumberClaimed = eventViewHolder.textViewNumberClaimed;
        TextView textViewHostName = eventViewHolder.textViewHostName;
        TextView textViewTime = eventViewHolder.textViewTime;
        LinearLayout linearLayoutComments = eventViewHolder.linearLayoutComments;
        LinearLayout linearLayoutLikes = eventViewHolder.linearLayoutLikes;
        LinearLayout linearLayoutMultipleImage = eventViewHolder.linearLayoutMultipleImage;
        LinearLayout linearLayoutGroupSection = eventViewHolder.linearLayoutGroupSection;
        RelativeLayout relativeLayoutSingleVideoImage = eventViewHolder.relativeLayoutSingleVideoImage;
        FrameLayout frameLayoutVideo = eventViewHolder.frameLayoutVideo;
        ViewPager viewPager = eventViewHolder.pager;
        CirclePageIndicator indicator = eventViewHolder.indicator;
        Button buttonBuy = eventViewHolder.buttonBuy;
        Button buttonViewReceipt = eventViewHolder.buttonViewReceipt;
        TextView textViewDiscountValue = eventViewHolder.textViewDiscountValue;
        Button buttonViewBuyAgain = eventViewHolder.buttonViewBuyAgain;
        Button buttonBuyInGroup = eventViewHolder.buttonBuyInGroup;

        //Bind the values to the views
        textViewContent.setText(dealsFeed.content);
        textViewTitle.setText(dealsFeed.title);
        textViewDiscountValue.setText(dealsFeed.discount_value);
        // The flag is OR-ed in so other paint flags survive, and repeated binds do not change it
        // further.
        textViewOldPrice.setPaintFlags(textViewOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String numClaimed = Mics.formatItem(dealsFeed.no_of_claims, "Student");
        buttonBuy.setText(dealsFeed.button_action);

        //Hide the date if it does not exist
        if (dealsFeed.start_date == null || dealsFeed.start_date.isEmpty()) {
            // A null or empty start_date both count as no date. INVISIBLE, unlike GONE, keeps the
            // space of the date block, so event cards with and without a date keep the same
            // layout.
            textViewDay.setVisibility(View.INVISIBLE);
            textViewMonth.setVisibility(View.INVISIBLE);
            textViewTime.setVisibility(View.INVISIBLE);
        } else {
            //Show the day, month and time
            textViewDay.setText(dealsFeed.start_date.split("-")[2]);
            // start_date is expected as yyyy-MM-dd. The day label just above is the third
            // dash-separated field, so a date ending "-07" shows "07" with its leading zero kept,
            // and a value with fewer than two dashes throws ArrayIndexOutOfBoundsException. The
            // month label comes from formatTime.
            textViewMonth.setText(formatTime(dealsFeed.start_date));
            // The event time is shown exactly as given, with no parsing.
            textViewTime.setText(String.format("Event time : %s", dealsFeed.time));
            textViewDay.setVisibility(View.VISIBLE);
            textViewMonth.setVisibility(View.VISIBLE);
            textViewTime.setVisibility(View.VISIBLE);
        }
        // The host line is set on every bind, and tapping it opens the author's profile.
        textViewHostName.setText(String.format("Hosted by: %s", dealsFeed.author_name));
        String numLikes = Mics.formatItem(dealsFeed.no_of_likes, "Like");
        String numComments = Mics.formatItem(dealsFeed.no_of_comments, "Comment");
        textViewNumberLikes.setText(numLikes);
        textViewNumberComments.setText(numComments);
        imageViewComment.setImageResource(R.drawable.ic_comment_orange);
        imageViewShare.setImageResource(R.drawable.ic_menu);

        //Show the price
        String oldPrice = dealsFeed.old_price;


        //Show the price if it is greater than 0, otherwise show it as free
        if (oldPrice.isEmpty()) {

            // For events, an empty old price hides the discount label as well as the struck-out
            // price.
            textViewOldPrice.setVisibility(View.GONE);
            textViewDiscountValue.setVisibility(View.GONE);

        } else
        {
            //Show the old price

            String priceOnly = oldPrice.replaceAll("[^\\d.]", "");
            // Same rule as for deals: only digits and dots are kept, and a non-empty old_price
            // without a digit throws NumberFormatException.
            Double price = Double.parseDouble(priceOnly);
            if (price == 0) {

                textViewOldPrice.setVisibility(View.GONE);
                textViewNewPrice.setVisibility(View.VISIBLE);
                textViewNewPrice.setText("Free");
                textViewDiscountValue.setVisibility(View.GONE);

            } else {

                //Show the new price

                textViewOldPrice.setText(dealsFeed.old_price);
                textViewOldPrice.setVisibility(View.VISIBLE);
                textViewNewPrice.setVisibility(View.VISIBLE);
                // new_price must keep a number after stripping, and its first space-separated
                // token becomes the currency label.
                Double amount = Double.parseDouble(dealsFeed.new_price.replaceAll("[^\\d.]", ""));
                String currency = dealsFeed.new_price.split(" ")[0];
                DecimalFormat currencyFormatter = new DecimalFormat("0.00");
                textViewNewPrice.setText(String.format("%s %s", currency, currencyFormatter.format(amount)));
                // Unlike deals, the discount label here shows for any non-zero old price. There is
                // no check on type_of_post or on an empty discount_value.
                textViewDiscountValue.setVisibility(View.VISIBLE);
            }
        }

        //Getting the album images
        JsonParser jsonParser = new JsonParser();
        final JsonArray jsonArray = (JsonArray) jsonParser.parse(dealsFeed.album);

        //Check if it is a video
        final String videoUrl = dealsFeed.video_url;
        if (!videoUrl.isEmpty()) {
            //Bind the video image
            linearLayoutMultipleImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            final String imageUrl = dealsFeed.video_thumb;
            relativeLayoutSingleVideoImage.setVisibility(View.VISIBLE);
            frameLayoutVideo.setVisibility(View.VISIBLE);
            imageViewVideoIcon.setVisibility(View.VISIBLE);
            imageViewCover.setVisibility(View.VISIBLE);
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .thumbnail(imageThumbnail)
                    .into(imageView);

            //Listen for when the user clicks play icon
            imageViewVideoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentVideo = new Intent(context, VideoPlayer.class);
                    // videoUrl was read at bind time, so the player gets the URL this row was
                    // bound with.
                    intentVideo.putExtra("path", videoUrl);
                    intentVideo.putExtra("message", dealsFeed.title);
                    context.startActivity(intentVideo);
                }
            });
            //Listen for when the user clicks the video image
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentVideo = new Intent(context, VideoPlayer.class);
                    intentVideo.putExtra("path", videoUrl);
                    intentVideo.putExtra("message", dealsFeed.title);
                    context.startActivity(intentVideo);
                }
            });
        } else if (jsonArray.size() == 1) {
            // A single album image replaces the pager, and the video frame and play icon are
            // hidden for reused holders.
            imageView.setVisibility(View.VISIBLE);
            frameLayoutVideo.setVisibility(View.GONE);
            relativeLayoutSingleVideoImage.setVisibility(View.VISIBLE);
            linearLayoutMultipleImage.setVisibility(View.GONE);
            imageViewVideoIcon.setVisibility(View.GONE);
            //Bind the single image
            final String imageUrl = jsonArray.get(0).getAsString();
            Glide.with(imageView.getContext())
                    .load(imageUrl)
                    .thumbnail(imageThumbnail)
                    .into(imageView);

            //Show the image preview
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Show image preview
                    Intent intent = new Intent(v.getContext(), ImagePreview.class);
                    intent.putExtra("avatar", imageUrl);
                    intent.putExtra("imageName", "");
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            //hide the image view
            frameLayoutVideo.setVisibility(View.GONE);
            // Two or more images, or an empty album, use the pager instead of the single image.
            relativeLayoutSingleVideoImage.setVisibility(View.GONE);
            linearLayoutMultipleImage.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            //Bind the images
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(context, jsonArray);
            viewPager.setClipToPadding(true);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            // Attached after the adapter is set; the indicator throws for a pager with no adapter.
            indicator.setViewPager(viewPager);
            configureIndication(indicator);
        }

        //Check if user has liked the message or listen when if the user wants to like it
        boolean isLiked = dealsFeed.has_liked;
        // Same like state as the other cards: a liked row is disabled and orange, and the else
        // branch restores it.
        if (isLiked) {
            //Disable the like
            linearLayoutLikes.setEnabled(false);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
            imageViewLike.setImageResource(R.drawable.ic_like_orange);
        } else {
            linearLayoutLikes.setEnabled(true);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_light_header));
            imageViewLike.setImageResource(R.drawable.ic_like);
        }

        //Show the claimed section
        if (dealsFeed.has_claimed) {
            // A claimed event shows the receipt and buy-again buttons instead of the buy button.
            buttonViewReceipt.setVisibility(View.VISIBLE);
            buttonViewBuyAgain.setVisibility(View.VISIBLE);
            buttonBuy.setVisibility(View.GONE);
        } else {
            buttonViewReceipt.setVisibility(View.GONE);
            buttonViewBuyAgain.setVisibility(View.GONE);
            buttonBuy.setVisibility(View.VISIBLE);
        }

        //bind the number of student that has claimed all event
        if (dealsFeed.no_of_claims >= 1) {
            // The claim line is shown only from one claim upward.
            textViewNumberClaimed.setVisibility(View.VISIBLE);
            textViewNumberClaimed.setText(String.format("%s %s", numClaimed, " redeemed this"));
        } else {
            textViewNumberClaimed.setVisibility(View.GONE);
        }


        //View the Receipt
        buttonViewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //View the Receipt
                Intent intent = new Intent(context, DealReceipt.class);
                intent.putExtra("id", dealsFeed.feed_id);
                // Opens the receipt for this event's feed_id.
                activity.startActivity(intent);

            }
        });

        //Listen when user likes the deals
        linearLayoutLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_LIKE");
                //Performs like
                 new DealCall(context).likeDeal(dealsFeed.feed_id);
            }
        });

        //Listen for when the user wants to claim the item
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Listen to view
                Mics.sendBroadCast(context, position, "IS_SINGLE_BUYING");
            }
        });

        //Listen for when the user wants to buy again
        buttonViewBuyAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Listen to view
                Mics.sendBroadCast(context, position, "IS_SINGLE_BUYING");
            }
        });
        //Listen to view the host profile
        textViewHostName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MemberDetail.class);
                intent.putExtra("memberId", dealsFeed.author_id);
                intent.putExtra("memberFullName", dealsFeed.author_name);
                activity.startActivity(intent);
            }
        });

        //Listen when the user shares the feed view
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start share activity
                Mics.shareFeed(activity, dealsFeed);
            }
        });

        //Check if the user has started processing
        if (dealsFeed.started_processing) {
            //disable the buttons
            buttonBuy.setEnabled(false);
            // While processing, neither buy button can be tapped, so no second purchase signal is
            // sent.
            buttonViewBuyAgain.setEnabled(false);
            //Show the processing text on the buttons
            buttonBuy.setText(context.getString(R.string.deal_processing));
            buttonViewBuyAgain.setText(context.getString(R.string.deal_processing));
        } else {
            //Enable it and set the text
            buttonBuy.setEnabled(true);
            // The enabled state and action text are restored for holders that last showed a
            // processing row.
            buttonViewBuyAgain.setEnabled(true);
            //Bind the text
            buttonBuy.setText(dealsFeed.button_action);
            buttonViewBuyAgain.setText(dealsFeed.button_action);
        }


        // On the DealComment screen, the text is shown in full and the group buying section
        // appears. The card tap that opens DealComment is bound only outside it.
        if (activity instanceof DealComment) {
            //Unlimit the number of view
            textViewTitle.setMaxLines(Integer.MAX_VALUE);
            textViewTitle.setEllipsize(null);
            textViewContent.setMaxLines(Integer.MAX_VALUE);
            textViewContent.setEllipsize(null);
            textViewContent.setLinkTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
            //Show the group section
            linearLayoutGroupSection.setVisibility(View.VISIBLE);
            //Share the deal with group
            buttonBuyInGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Open the group invitation
                    Intent intent = new Intent(context, DealInvitation.class);
                    intent.putExtra("id", dealsFeed.feed_id);
                    intent.putExtra("title", dealsFeed.title);
                    context.startActivity(intent);
                }
            });
        } else {

            //Hide the group section
            linearLayoutGroupSection.setVisibility(View.GONE);
            //Send an intent when user wants to add a comment
            linearLayoutComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Send the broadcast
                    Mics.sendBroadCast(context, position, "IS_DEAL_COMMENT");
                }
            });

            //When clicks on the comment
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //View the activity
                    Intent intent = new Intent(context, DealComment.class);
                    intent.putExtra("id", dealsFeed.feed_id);
                    activity.startActivity(intent);
                }
            });
        }
    }


    //Returns the short month name of a yyyy-MM-dd date
    public static String formatTime(String date) {
        // The label stays empty when parsing fails, so a malformed start_date shows a blank month
        // rather than throwing out of the bind.
        String time = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date parsedDate = format.parse(date);
            // Date.toString always prints English fields in the pattern "EEE MMM dd HH:mm:ss zzz
            // yyyy", whatever the default locale. Splitting on spaces therefore puts the
            // three-letter month at index 1, so a value whose MM part is 03 yields "Mar".
            String[] day = parsedDate.toString().split(" ");
            time = day[1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param genericViewHolder Generic View holder
     * @param position          position of the feed item
     */
    public static void configureGenericHolder(GenericViewHolder genericViewHolder,
                                              final DealsFeed dealsFeed, final int position, final Activity activity) {
        //Initialize the view holders
        final View parent = genericViewHolder.itemView;
        final Context context = parent.getContext();
        TextView textViewTitle = genericViewHolder.textViewTitle;
        TextView textViewContent = genericViewHolder.textViewContent;
        TextView textViewNumberLikes = genericViewHolder.textViewNumberLikes;
        TextView textViewNumberComments = genericViewHolder.textViewNumberComments;
        Button buttonAction = genericViewHolder.buttonAction;
        ImageView imageView = genericViewHolder.imageView;
        ImageView imageViewComment = genericViewHolder.imageViewComment;
        ImageView imageViewShare = genericViewHolder.imageViewShare;
        ImageView imageViewLike = genericViewHolder.imageViewLike;
        LinearLayout linearLayoutComments = genericViewHolder.linearLayoutComments;
        LinearLayout linearLayoutLikes = genericViewHolder.linearLayoutLikes;

        //Bind the data
        textViewTitle.setText(dealsFeed.title);
        textViewContent.setText(dealsFeed.content);
        buttonAction.setText(dealsFeed.button_action);
        String numLikes = Mics.formatItem(dealsFeed.no_of_likes, "Like");
        String numComments = Mics.formatItem(dealsFeed.no_of_comments, "Comment");
        textViewNumberLikes.setText(numLikes);
        textViewNumberComments.setText(numComments);
        imageViewComment.setImageResource(R.drawable.ic_comment_orange);
        imageViewShare.setImageResource(R.drawable.ic_menu);

        //Tag different word in textview
        final HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.flippy_orange), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent intent = new Intent(context, Search.class);
                intent.putExtra("isText", true);
                intent.putExtra("text", "#" + hashTag);
                context.startActivity(intent);
            }
        });
        mTextHashTagHelper.handle(textViewContent);
        Linkify.addLinks(textViewContent, Linkify.ALL);

        //Check if image needs to be seen
        String avatar = Mics.getDealImage(dealsFeed);
        // With no image, the view is hidden; null and empty both count as no image. A recycled
        // row hidden that way is shown again for an image.
        if (avatar == null || avatar.isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(imageView.getContext())
                    .load(avatar)
                    .thumbnail(imageThumbnail)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .into(imageView);
        }

        //Check if user has liked the message or listen when if the user wants to like it
        boolean isLiked = dealsFeed.has_liked;
        if (isLiked) {
            //Disable the like
            linearLayoutLikes.setEnabled(false);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
            imageViewLike.setImageResource(R.drawable.ic_like_orange);
        } else {
            linearLayoutLikes.setEnabled(true);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_light_header));
            imageViewLike.setImageResource(R.drawable.ic_like);
        }

        //Listen when user likes the deals
        linearLayoutLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_LIKE");
                //Performs like
                new DealCall(context).likeDeal(dealsFeed.feed_id);
            }
        });

        //Send an intent when user wants to add a comment
        linearLayoutComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_COMMENT");
            }
        });

        //Listen when the user shares the feed view
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start share activity
                Mics.shareFeed(activity, dealsFeed);
            }
        });


        //Open the web page when the user clicks the action button
        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the action button and the whole card open web_url, with the title passed
                // along.
                Mics.startBrowser(activity, dealsFeed.web_url, dealsFeed.title);
            }
        });

        //Send the user to the webpage
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mics.startBrowser(activity, dealsFeed.web_url, dealsFeed.title);
            }
        });
    }

    /**
     * This method binds the data to the feed view on the activity stream
     *
     * @param serviceViewHolder Service View holder
     * @param position position of the feed item
     */
    public static void configureServiceHolder(ServiceViewHolder serviceViewHolder,
                                              final DealsFeed dealsFeed, final int position,
                                              final Activity activity) {

        //Initialize the view holders
        final View parent = serviceViewHolder.itemView;
        final Context context = parent.getContext();
        ImageView imageView = serviceViewHolder.imageView;
        TextView textView = serviceViewHolder.textViewTitle;
        Button button = serviceViewHolder.buttonAction;
        TextView textViewNumberLikes = serviceViewHolder.textViewNumberLikes;
        TextView textViewNumberComments = serviceViewHolder.textViewNumberComments;
        ImageView imageViewComment = serviceViewHolder.imageViewComment;
        ImageView imageViewShare = serviceViewHolder.imageViewShare;
        ImageView imageViewLike = serviceViewHolder.imageViewLike;
        LinearLayout linearLayoutComments = serviceViewHolder.linearLayoutComments;
        LinearLayout linearLayoutLikes = serviceViewHolder.linearLayoutLikes;

        //Bind the values
        String numLikes = Mics.formatItem(dealsFeed.no_of_likes, "Like");
        String numComments = Mics.formatItem(dealsFeed.no_of_comments, "Comment");
        textViewNumberLikes.setText(numLikes);
        textViewNumberComments.setText(numComments);
        imageViewComment.setImageResource(R.drawable.ic_comment_orange);
        imageViewShare.setImageResource(R.drawable.ic_menu);

        //Tag different word in textview
        final HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.flippy_orange), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent intent = new Intent(context, Search.class);
                intent.putExtra("isText", true);
                intent.putExtra("text", "#" + hashTag);
                context.startActivity(intent);
            }
        });
        // Hashtags and links are handled on the title view, because service cards have no content
        // text.
        mTextHashTagHelper.handle(textView);
        Linkify.addLinks(textView, Linkify.ALL);


        //Check if image needs to be seen
        String avatar = Mics.getDealImage(dealsFeed);
        // With no image, the view is filled grey rather than hidden. Null and empty both count as
        // no image.
        if (avatar == null || avatar.isEmpty()) {
            Glide.with(imageView.getContext())
                    .load(R.color.grey)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(avatar)
                    .thumbnail(imageThumbnail)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .into(imageView);
        }

        //Bind the button
        button.setText(dealsFeed.button_action);
        textView.setText(dealsFeed.title);

        //Check if user has liked the message or listen when if the user wants to like it
        boolean isLiked = dealsFeed.has_liked;
        if (isLiked) {
            //Disable the like
            linearLayoutLikes.setEnabled(false);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_orange));
            imageViewLike.setImageResource(R.drawable.ic_like_orange);
        } else {
            linearLayoutLikes.setEnabled(true);
            textViewNumberLikes.setTextColor(ContextCompat.getColor(context, R.color.flippy_light_header));
            imageViewLike.setImageResource(R.drawable.ic_like);
        }

        //Listen when user likes the deals
        linearLayoutLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_LIKE");
                //Performs like
                new DealCall(context).likeDeal(dealsFeed.feed_id);
            }
        });

        //Send an intent when user wants to add a comment
        linearLayoutComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send the broadcast
                Mics.sendBroadCast(context, position, "IS_DEAL_COMMENT");
            }
        });

        //Listen when the user shares the feed view
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start share activity
                Mics.shareFeed(activity, dealsFeed);
            }
        });


        //Open the service when the user clicks on the card
        parent.setOnClickListener(new View.OnClickListener() {
            // IS_VERIFIED is read from default shared preferences at tap time. A missing key
            // counts as unverified, so services with require_verified_users show the prompt until
            // the flag is stored as true. Services without that requirement open for anyone.
            @Override
            public void onClick(View v) {
                //Check if the user is verified or not
                boolean isVerified = PreferenceManager.
                        getDefaultSharedPreferences(context)
                        .getBoolean("IS_VERIFIED", false);

                //Prompt for verification when the service requires it
                if ((dealsFeed.require_verified_users) && (!isVerified)) {
                    //Show the dialog
                    Mics.showVerificationPrompt(context);
                } else {
                    //Track service usage
                    String ACTION = "DEALS_SERVICES";
                    // Usage is tracked only when the page actually opens, with the same tag passed
                    // as all three arguments. Taps that lead to the verification prompt are not
                    // tracked.
                    new AppTracking(context).trackUsage(ACTION, ACTION, ACTION);
                    //Open the web page
                    Mics.startBrowser(activity, dealsFeed.web_url, dealsFeed.title);
                }
            }
        });

        //Open the service when the user clicks on the button
        button.setOnClickListener(new View.OnClickListener() {
            // Same verification rule as tapping the card: the stored flag is read afresh on every
            // tap.
            @Override
            public void onClick(View v) {
                //Check if the user is verified or not
                boolean isVerified = PreferenceManager.
                        getDefaultSharedPreferences(context)
                        .getBoolean("IS_VERIFIED", false);

                //Prompt for verification when the service requires it
                if ((dealsFeed.require_verified_users) && (!isVerified)) {
                    //Show the dialog
                    Mics.showVerificationPrompt(context);
                } else {
                    //Track service usage
                    String ACTION = "DEALS_SERVICES";
                    new AppTracking(context).trackUsage(ACTION, ACTION, ACTION);
                    //Open the web page
                    Mics.startBrowser(activity, dealsFeed.web_url, dealsFeed.title);
                }
            }
        });
    }


    /**
     * This method binds the data to the comment view
     *
     * @param commentViewHolder comment view holder
     * @param rowItem           the comment item
     * @param position          position of current comment
     */
    public static void configureCommentHolder(CommentViewHolder commentViewHolder,
                                              final CommentItem rowItem, final int position) {
        final Context context = commentViewHolder.itemView.getContext();
        final View view = commentViewHolder.itemView;
        final TextView textViewName = commentViewHolder.textViewName;
        final TextView textViewComment = commentViewHolder.textViewComment;
        final TextView textViewTime = commentViewHolder.textViewTime;
        final ImageView imageViewMessage = commentViewHolder.imageViewMessage;
        final ImageView imageView = commentViewHolder.imageViewProfilePic;
        final TextView textViewDelete = commentViewHolder.textViewDelete;

        //Bind the values
        final String image = String.valueOf(rowItem.getCreatorImageUrl());
        final String content = String.valueOf(rowItem.getComment());
        final String time = String.valueOf(rowItem.getTime());
        final String authorId = String.valueOf(rowItem.getAuthorId());
        String name = String.valueOf(rowItem.getCreatorFullName());

        //Bind the values
        textViewComment.setText(content);
        textViewTime.setText(time);

        // Hidden authors are recognised only by their display name matching
        // GlobalVariables.getHiddenName(), ignoring case. No separate flag on the item is
        // consulted.
        final boolean isHidden = name.equalsIgnoreCase(GlobalVariables.getHiddenName());

        //Check if the information is equal to the current user information
        DataOperation dataOperation = new DataOperation(context);
        // Own comments are labelled "You" only when not posted hidden. A hidden comment keeps the
        // hidden name, and the message icon stays visible, even for its author.
        if ((authorId.equalsIgnoreCase(dataOperation.getUser().user_id)) && (!isHidden)) {
            imageViewMessage.setVisibility(View.GONE);
            name = "You";
        } else {
            imageViewMessage.setVisibility(View.VISIBLE);
        }

        // Delete is offered for every comment whose author id matches the current user, hidden or
        // not. This check ignores isHidden.
        if (authorId.equalsIgnoreCase(dataOperation.getUser().user_id)) {
            textViewDelete.setVisibility(View.VISIBLE);
        } else {
            textViewDelete.setVisibility(View.GONE);
        }
        textViewName.setText(name);


        //Bind the avatar

        if (!isHidden) {
            if (image == null || image.isEmpty()) {
                Glide.with(context)
                        .load(R.drawable.default_flippy_profile_picture)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            } else {
                Glide.with(imageView.getContext())
                        .load(image)
                        .thumbnail(avatarThumbnail)
                        .placeholder(R.color.grey)
                        .error(R.color.grey)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            }
        } else {
            // Hidden authors always get the bundled default picture, whatever image URL the item
            // carries.
            Glide.with(context)
                    .load(R.drawable.default_flippy_profile_picture)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }


        //Listen when user clicks on view the full statement
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SHOW THE FULL MESSAGE
                Mics.showNotice(v.getContext(), String.valueOf(rowItem.getCreatorFullName()), rowItem.getComment());
            }
        });

        //Tag different word in text view
        final HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(context.getResources().getColor(R.color.flippy_orange), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                Intent intent = new Intent(context, Search.class);
                intent.putExtra("isText", true);
                intent.putExtra("text", "#" + hashTag);
                context.startActivity(intent);
            }
        });
        // Hashtags in the comment are coloured and open Search, and links are added to the same
        // text.
        mTextHashTagHelper.handle(textViewComment);
        Linkify.addLinks(textViewComment, Linkify.ALL);


        //Listen to send a message when the message clicks on the image
        imageViewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //If the name is hidden show a prompt
                if (isHidden) {
                    Mics.showNotice(view.getContext(), "Keep calm", "My identity is hidden");
                } else {
                    //Open the chat with the author
                    final Context context = view.getContext();
                    Intent intent = new Intent(context, ChatDetail.class);
                    String memberId = rowItem.getAuthorId();
                    String memberName = rowItem.getCreatorFullName();
                    String avatar = rowItem.getCreatorImageUrl();
                    // The full name is split on single spaces. The first word becomes the first
                    // name and the second word the last name, so "First Middle Last" gives "First"
                    // and "Middle". A one-word name has no index 1 and throws
                    // ArrayIndexOutOfBoundsException.
                    String memberFirstName = rowItem.getCreatorFullName().split(" ")[0];
                    String memberLastName = rowItem.getCreatorFullName().split(" ")[1];
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("memberFullName", memberName);
                    intent.putExtra("memberFirstName", memberFirstName);
                    intent.putExtra("memberLastName", memberLastName);
                    intent.putExtra("avatar", avatar);
                    context.startActivity(intent);
                }
            }
        });

        //Show the author profile when the name is clicked
        textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // The hidden check is repeated at tap time from rowItem's current name instead of
                // reusing isHidden.
                if (rowItem.getCreatorFullName().equalsIgnoreCase(GlobalVariables.getHiddenName())) {
                    Mics.showNotice(context, "Hidden Identity", "Keep calm my identity is hidden");
                } else {
                    //get the user profile
                    Intent intent = new Intent();
                    intent.setClass(context, MemberDetail.class);
                    intent.putExtra("memberFullName", rowItem.getCreatorFullName());
                    intent.putExtra("memberEmail", rowItem.getCreatorFullName());
                    intent.putExtra("memberId", rowItem.getAuthorId());
                    context.startActivity(intent);
                }
            }
        });

        //Performs delete when the author choose to destroy the message
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Send the signal
                Intent intent = new Intent(context, SignalReceiver.class);
                // Nothing is deleted here. The row position goes out with isRemoveComment=true
                // under the action "FLIPPY.CAMPUS", and whichever receiver handles that action
                // does the removal.
                intent.setAction("FLIPPY.CAMPUS");
                intent.putExtra("position", position);
                intent.putExtra("isRemoveComment", true);
                // LocalBroadcastManager delivers only inside this process, to receivers registered
                // with it whose filter matches. It matches on action and data, not on the
                // SignalReceiver class named above.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

    }
}
