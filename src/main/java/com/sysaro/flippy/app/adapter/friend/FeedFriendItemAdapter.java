/*
 * Binds a list of mixed objects to a RecyclerView feed, showing each FriendItem entry as a friend
 * card. getItemViewType gives each entry a type, onCreateViewHolder inflates a
 * FriendInlineViewHolder for the friend type, and onBindViewHolder fills it through
 * configureFriendViewHolder and then asks setAnimation to fade the row in. Each bind attaches new
 * click listeners that capture that row's FriendItem: the card opens MemberDetail, the follow
 * button marks the item as a friend and calls FriendCall, and the message button opens ChatDetail.
 * The list is kept by reference and read directly, so callers that change it must notify the
 * adapter.
 */
package com.sysaro.flippy.app.adapter.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.viewHolder.inLine.FriendInlineViewHolder;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.util.GlideCircleTransform;

import java.util.List;

public class FeedFriendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for FriendItem entries; getItemViewType, onCreateViewHolder and onBindViewHolder
     * all switch on this constant, so they must stay in step.
     */
    private final int FRIEND = 1;
    private List<Object> friendItems;
    private Context context;
    /**
     * Highest position that has been animated so far; starting at -1 lets position 0 animate on
     * its first bind.
     */
    private int lastPosition = -1;
    public FeedFriendItemAdapter(Context context, List<Object> friendItems) {
        this.friendItems = friendItems;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return friendItems.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case FRIEND:
                View friendView = inflater.inflate(R.layout.friends_item_feed, parent, false);
                viewHolder = new FriendInlineViewHolder(friendView);
                break;
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case FRIEND:
                FriendInlineViewHolder friendInlineViewHolder = (FriendInlineViewHolder) holder;
                configureFriendViewHolder(friendInlineViewHolder, position);
                break;
        }
        // This runs after the row's content is set, for every view type, and setAnimation decides
        // whether the animation plays.
        setAnimation(holder.itemView,position);
    }
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            // Example: binding rows 0 to 4 animates each of them and leaves lastPosition at 4.
            // Scrolling back and rebinding row 2 plays nothing, while row 5 still fades in.
            lastPosition = position;
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Only FriendItem instances map to FRIEND; any other object yields -1, a type that none of
        // the switches in this adapter handles.
        if (friendItems.get(position) instanceof FriendItem) {
            return FRIEND;
        }
        return -1;
    }
    private void configureFriendViewHolder(FriendInlineViewHolder friendInlineViewHolder, int position) {
        // The cast relies on getItemViewType having returned FRIEND for this position.
        final FriendItem friendItem = (FriendItem) friendItems.get(position);
        View parentView = friendInlineViewHolder.itemView;
        final ImageView imageViewProfilePic = friendInlineViewHolder.getImageViewProfilePic();
        final Button buttonFollow = friendInlineViewHolder.getButtonFollow();
        final Button buttonMessage = friendInlineViewHolder.getButtonMessage();
        final TextView textViewHall = friendInlineViewHolder.getTextViewHall();
        final TextView textViewCampus = friendInlineViewHolder.getTextViewCampus();
        final TextView textViewName = friendInlineViewHolder.getTextViewName();
        final TextView textViewFlips = friendInlineViewHolder.getTextViewFlips();
        final TextView textViewFriends = friendInlineViewHolder.getTextViewFriends();

        // Listeners are replaced on every bind, so each click acts on the FriendItem captured for
        // the row's current position and not on an item a recycled holder showed before.
        parentView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, MemberDetail.class);
                        String memberId = friendItem.Id;
                        // The name is read from the label, which at click time holds the
                        // profileName set just below.
                        String memberFullName = textViewName.getText().toString();
                        intent.putExtra("memberId", memberId);
                        intent.putExtra("memberFullName", memberFullName);
                        context.startActivity(intent);
                    }
                });
        textViewName.setText(friendItem.profileName);
        textViewCampus.setText(friendItem.campus);
        textViewHall.setText(friendItem.hall);
        textViewFlips.setText(friendItem.noOfFlips);
        textViewFriends.setText(friendItem.noOfFriends);
        String imageString = friendItem.avatar;
        // A non-empty avatar URL is loaded with a thumbnail at a 0.1 size multiplier first,
        // cropped to a circle, and shows the default picture while loading or on error. An empty
        // avatar loads the default picture with the same circle crop.
        if (!imageString.isEmpty()) {
            Glide.with(imageViewProfilePic.getContext()).load(imageString)
                    .thumbnail(0.1f)
                    .transform(new GlideCircleTransform(context))
                    .placeholder(R.drawable.default_flippy_profile_picture)
                    .error(R.drawable.default_flippy_profile_picture)
                    .into(imageViewProfilePic);
        }else {
            Glide.with(context).load(R.drawable.default_flippy_profile_picture)
                    .thumbnail(0.1f)
                    .transform(new GlideCircleTransform(context))
                    .into(imageViewProfilePic);
        }
        // A recycled row may show another friend's buttons, so they are set from this friend.
        buttonFollow.setVisibility(friendItem.isFriend ? View.GONE : View.VISIBLE);
        buttonMessage.setVisibility(friendItem.isFriend ? View.VISIBLE : View.GONE);
        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is updated before the request, so a later rebind of this row keeps
                // showing the message button. This listener neither waits for nor inspects the
                // outcome of followUser.
                friendItem.isFriend = true;
                buttonFollow.setVisibility(View.GONE);
                buttonMessage.setVisibility(View.VISIBLE);
                FriendCall friendCall = new FriendCall(context);
                friendCall.followUser(friendItem.Id);
            }
        });
        buttonMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // ChatDetail receives the member's id, full, first and last names and avatar, all
                // taken from the item and not from the labels.
                Intent intent = new Intent(context, ChatDetail.class);
                String memberId = friendItem.Id;
                String memberFullName = friendItem.profileName;
                String memberImage = friendItem.avatar;
                String memberFirstName = friendItem.firstName;
                String memberLastName = friendItem.lastName;
                intent.putExtra("memberId", memberId);
                intent.putExtra("memberFullName", memberFullName);
                intent.putExtra("memberFirstName", memberFirstName);
                intent.putExtra("memberLastName", memberLastName);
                intent.putExtra("avatar", memberImage);
                context.startActivity(intent);
            }
        });
    }
}
