/*
 * Binds a mixed list of communities, groups and friends into a RecyclerView for onboarding
 * screens, choosing a row layout from each element's runtime class. Bind calls read the currently
 * shown list, fill the row's views, load images with Glide and attach click listeners that report
 * the choice outward, either through a local broadcast intent or through the Mics.sendBroadCast
 * helpers. A Filter narrows the shown list by community name while the full list is kept aside, so
 * clearing the search restores every element. Row views only change their own look on click; the
 * item objects' state is read, never written, here.
 */
package com.sysaro.flippy.app.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.viewHolder.content.CommunityViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.GroupViewHolder;
import com.sysaro.flippy.app.adapter.viewHolder.content.OnboardFriendViewHolder;
import com.sysaro.flippy.app.core.profile.Groups;
import com.sysaro.flippy.app.item.Community;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.item.Group;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.GlideCircleTransform;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose view types are the constants COMMUNITY, GROUP and FRIEND, and which also serves as
 * the Filterable source for a search box.
 */
public class OnboardBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Elements currently displayed; every bind and count reads this, and publishResults replaces
     * it with the filter's output.
     */
    private List<Object> list;
    private Context context;
    private final int COMMUNITY = 1;
    private final int GROUP = 2;
    private final int FRIEND = 3;
    /**
     * Highest position that has already played the fade-in; starts at -1 so position 0 animates on
     * its first bind.
     */
    private int lastPosition = -1;
    private ValueFilter valueFilter;
    /**
     * Unfiltered source for the filter; starts as the same reference as list, and a filter pass
     * never replaces it.
     */
    private List<Object> itemList;
    /**
     * Copied into each community click intent so the receiver can tell which screen mode sent it.
     */
    private boolean isSwitch = true;

    /**
     * Both list and itemList point at the caller's list, so changes the caller makes to it show up
     * in both until a filter result replaces list.
     */
    public OnboardBaseAdapter(Context context, List<Object> list, boolean isSwitch) {
        this.list = list;
        this.context = context;
        itemList = list;
        this.isSwitch = isSwitch;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case COMMUNITY:

                viewHolder = new CommunityViewHolder(inflater.inflate(R.layout.community_list_item, parent, false));

                break;

            case GROUP:

                viewHolder = new GroupViewHolder(inflater.inflate(R.layout.group_item, parent, false));
                break;

            case FRIEND:

                viewHolder = new OnboardFriendViewHolder(inflater.inflate(R.layout.friend_item_onboard, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case COMMUNITY:

                CommunityViewHolder communityViewHolder = (CommunityViewHolder) holder;
                configureCommunityViewHolder(communityViewHolder, position);
                break;

            case GROUP:

                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                configureGroupViewHolder(groupViewHolder, position);
                break;

            case FRIEND:

                OnboardFriendViewHolder onboardFriendViewHolder = (OnboardFriendViewHolder) holder;
                configureFriendViewHolder(onboardFriendViewHolder, position);

                break;
        }

        // Runs after the type-specific bind so each row, whatever its kind, gets the same entry
        // animation.
        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position) {

        // Only rows beyond the furthest one shown animate; binding 0 through 5 fades each in and
        // sets lastPosition to 5, so rebinding position 3 when scrolling back shows it without the
        // effect.
        if (position > lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.fade_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks Community, then Group, then FriendItem; an element of any other class maps to -1.
        return list.get(position) instanceof Community ? COMMUNITY : list.get(position) instanceof Group ? GROUP : list.get(position) instanceof FriendItem ? FRIEND : -1;
    }

    @Override
    public Filter getFilter() {

        // Created on first request and reused afterwards, so every caller shares the same filter
        // instance.
        if (valueFilter == null) valueFilter = new ValueFilter();

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A non-empty constraint builds a fresh list holding only matching Community elements,
            // so groups and friends drop out of the results entirely.
            if (constraint != null && constraint.length() > 0) {

                List<Object> filterList = new ArrayList<>();

                int arraySize = itemList.size();

                for (int i = 0; i < arraySize; i++) {

                    Object object = itemList.get(i);

                    if (object instanceof Community) {

                        // Both sides are upper-cased, making the match case-insensitive and by
                        // substring: "camp" matches "North Campus" because "NORTH CAMPUS" contains
                        // "CAMP".
                        if (((Community) object).getCommunityName().toUpperCase().contains(constraint.toString().toUpperCase())) {

                            filterList.add(object);
                        }
                    }
                }

                results.count = filterList.size();
                results.values = filterList;

            } else {

                // A null or empty constraint hands back the full itemList reference, restoring
                // every element, including groups and friends.
                results.count = itemList.size();
                results.values = itemList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Swaps the shown list and redraws all rows; positions captured by earlier bind
            // listeners refer to the previous list.
            list = (List<Object>) results.values;
            notifyDataSetChanged();
        }

    }

    private void configureCommunityViewHolder(CommunityViewHolder communityViewHolder, final int position) {

        final Community communityItem = (Community) list.get(position);

        View parent = communityViewHolder.itemView;
        ImageView imageView = communityViewHolder.imageViewCommunity;
        ImageView imageViewCover = communityViewHolder.imageViewCover;
        TextView textViewCampus = communityViewHolder.textViewCommunityName;
        TextView textViewCampusBio = communityViewHolder.textViewCommunityBio;
        Button button = communityViewHolder.button;

        textViewCampus.setText(communityItem.getCommunityName());
        textViewCampusBio.setText(communityItem.getCommunityBio());

        imageViewCover.setImageResource(Mics.randColor(8, 1));

        String communityImage = String.valueOf(communityItem.getImageUrl());

        // An empty URL string loads the grey colour straight in; otherwise grey stands in while
        // loading and on failure.
        if (communityImage.isEmpty()) {

            Glide.with(imageView.getContext()).load(R.color.grey).into(imageView);

        } else {

            Glide.with(imageView.getContext()).load(communityImage).placeholder(R.color.grey).error(R.color.grey).into(imageView);
        }

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position extra is the index in the list as it was when this row was bound,
                // which after filtering is an index into the filtered list.
                Intent fireIntent = new Intent(context, SignalReceiver.class);
                fireIntent.putExtra("id", communityItem.getId());
                fireIntent.putExtra("position", position);
                fireIntent.putExtra("name", communityItem.getCommunityName());
                fireIntent.putExtra("isSwitch", isSwitch);
                fireIntent.setAction("FLIPPY.CAMPUS");
                LocalBroadcastManager.getInstance(context).sendBroadcast(fireIntent);
            }
        });

        // The button sends the same intent as tapping the row, so either target selects the
        // community.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent fireIntent = new Intent(context, SignalReceiver.class);
                fireIntent.putExtra("id", communityItem.getId());
                fireIntent.putExtra("position", position);
                fireIntent.putExtra("name", communityItem.getCommunityName());
                fireIntent.putExtra("isSwitch", isSwitch);
                fireIntent.setAction("FLIPPY.CAMPUS");
                LocalBroadcastManager.getInstance(context).sendBroadcast(fireIntent);
            }
        });
    }

    private void configureGroupViewHolder(GroupViewHolder groupViewHolder, final int position) {

        final Group group = (Group) list.get(position);

        View parent = groupViewHolder.itemView;
        ImageView imageViewBanner = groupViewHolder.imageViewBanner;
        TextView textViewName = groupViewHolder.textViewName;
        final Button button = groupViewHolder.button;

        // Shared by the initial bind and both click paths so the button's label matches its colour
        // and background.
        final String Join = "Join", Joined = "Joined";

        // Joined shows orange text on the plain background; Join shows white text on the no-radius
        // background.
        if (group.isChoosen) {
            button.setText(Joined);
            button.setTextColor(context.getResources().getColor(R.color.flippy_orange));
            button.setBackgroundResource(R.drawable.flippy_button_default_plain);
        } else {
            button.setText(Join);
            button.setTextColor(context.getResources().getColor(R.color.flippy_white));
            button.setBackgroundResource(R.drawable.flippy_button_default_no_radius);
        }

        textViewName.setText(group.channelName);

        String groupImage = String.valueOf(group.imageUrl);

        if (groupImage.isEmpty()) {

            Glide.with(imageViewBanner.getContext()).load(R.color.grey).into(imageViewBanner);

        } else {

            Glide.with(imageViewBanner.getContext()).load(groupImage).placeholder(R.color.grey).error(R.color.grey).into(imageViewBanner);
        }

        // Inside the Groups screen, rows get a fixed 450-pixel width, and clicks change the
        // button's look right away and report the group id rather than the position.
        if (context instanceof Groups) {
            parent.getLayoutParams().width = 450;
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The branch reads isChoosen at click time; the handler changes only the
                    // button, not isChoosen, so repeated taps keep sending the same tag until the
                    // item is rebound with new state.
                    if (group.isChoosen) {
                        button.setText(Join);
                        button.setTextColor(context.getResources().getColor(R.color.flippy_white));
                        button.setBackgroundResource(R.drawable.flippy_button_default_no_radius);
                        Mics.sendBroadCast(context, "IS_UNSELECTED", "id", group.id);
                    } else {
                        button.setText(Joined);
                        button.setTextColor(context.getResources().getColor(R.color.flippy_orange));
                        button.setBackgroundResource(R.drawable.flippy_button_default_plain);
                        Mics.sendBroadCast(context, "IS_SELECTED", "id", group.id);
                    }
                }
            });

            // Repeats the row's handler so tapping the button or the row has the same effect.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (group.isChoosen) {
                        button.setText(Join);
                        button.setTextColor(context.getResources().getColor(R.color.flippy_white));
                        button.setBackgroundResource(R.drawable.flippy_button_default_no_radius);
                        Mics.sendBroadCast(context, "IS_UNSELECTED", "id", group.id);
                    } else {
                        button.setText(Joined);
                        button.setTextColor(context.getResources().getColor(R.color.flippy_orange));
                        button.setBackgroundResource(R.drawable.flippy_button_default_plain);
                        Mics.sendBroadCast(context, "IS_SELECTED", "id", group.id);
                    }
                }
            });
        } else {

            // Elsewhere, clicks leave the button's look alone and report only the bound position
            // with a select or unselect tag, so the view updates only when the list is rebound.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!group.isChoosen) {
                        Mics.sendBroadCast(context, position, "IS_SELECTED");
                    } else {
                        Mics.sendBroadCast(context, position, "IS_UNSELECTED");
                    }

                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!group.isChoosen) {
                        Mics.sendBroadCast(context, position, "IS_SELECTED");
                    } else {
                        Mics.sendBroadCast(context, position, "IS_UNSELECTED");
                    }
                }
            });
        }
    }

    private void configureFriendViewHolder(OnboardFriendViewHolder onboardFriendViewHolder, final int position) {

        final FriendItem friendItem = (FriendItem) list.get(position);

        ImageView imageViewProfilePic = onboardFriendViewHolder.imageViewProfilePic;
        TextView textViewName = onboardFriendViewHolder.textViewName;
        TextView textViewCampus = onboardFriendViewHolder.textViewCampus;
        Button buttonFollow = onboardFriendViewHolder.buttonFollow;

        textViewName.setText(friendItem.profileName);
        textViewCampus.setText(friendItem.campus);

        String avatar = friendItem.avatar;

        // With no avatar the grey colour is loaded through the same circle transform, so empty and
        // failed avatars look alike.
        if (avatar.isEmpty()) {
            Glide.with(imageViewProfilePic.getContext())
                    .load(R.color.grey)
                    .thumbnail(0.1f)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(imageViewProfilePic);
        } else {

            Glide.with(imageViewProfilePic.getContext()).load(avatar)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .thumbnail(0.1f)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(imageViewProfilePic);
        }

        // Following shows orange text on a rounded edge; Follow shows white text on the follow
        // background.
        if (friendItem.isFriend) {
            buttonFollow.setText("Following");
            buttonFollow.setTextColor(context.getResources().getColor(R.color.flippy_orange));
            buttonFollow.setBackgroundResource(R.drawable.button_edge_round);
        } else {
            buttonFollow.setText("Follow");
            buttonFollow.setTextColor(context.getResources().getColor(R.color.flippy_white));
            buttonFollow.setBackgroundResource(R.drawable.button_follow);
        }

        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Already-followed items send IS_DE_SELECTED and others send IS_SELECTED, both
                // keyed by the bound position; the button's look is left for the next bind.
                if (friendItem.isFriend) {
                    Mics.sendBroadCast(context, position, "IS_DE_SELECTED");
                } else {
                    Mics.sendBroadCast(context, position, "IS_SELECTED");
                }
            }
        });
    }
}
