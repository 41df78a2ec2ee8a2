/*
 * Shows a searchable list of people as suggestion cards, each with a follow button and a message
 * icon, and labels the signed-in user's own entry "You". The constructor reads the stored user
 * once through DataOperation; that user's id decides which row is one's own, and the user's token
 * authorizes follow requests. Two list fields start as the same list: friendItemList stays the
 * full source, and friendItems is what is shown and is replaced by ValueFilter when a name search
 * is published. The holder wires its listeners once and looks up the row's item by adapter
 * position at click time, so clicks follow the list currently shown, filtered or not.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.GlideCircleTransform;
import com.sysaro.flippy.app.util.Mics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class FindFriendAdapter extends RecyclerView.Adapter<FindFriendAdapter.ContactViewHolder> implements Filterable {
    /**
     * List currently displayed and indexed by position; it is swapped for each filter result, so
     * indexes refer to the filtered list.
     */
    private List<FriendItem> friendItems;
    /**
     * Full unfiltered list that every search runs against; it is not reassigned after
     * construction.
     */
    private List<FriendItem> friendItemList;
    private Context context;
    private DataOperation dataOperation;
    private User user;
    /**
     * Highest position animated so far; -1 lets the first row animate.
     */
    private int lastPosition = -1;
    private ValueFilter valueFilter;
    public FindFriendAdapter(Context context, List<FriendItem> friendItems) {
        this.friendItems = friendItems;
        this.context = context;
        this.friendItemList = friendItems;
        dataOperation = new DataOperation(context);
        user = dataOperation.getUser();
    }
    @Override
    public int getItemCount() {
        return friendItems.size();
    }
    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        FriendItem friendItem = friendItems.get(i);
        contactViewHolder.textViewName.setText(friendItem.profileName);
        contactViewHolder.textViewId.setText(friendItem.Id);
        String format = "Point";
        // Integer.parseInt needs points to be a decimal integer string; anything else, including
        // an empty string, throws NumberFormatException and stops the bind.
        String points = Mics.format(Integer.parseInt(friendItem.points),format);
        // Campus and the formatted points share one label, on two lines.
        contactViewHolder.textViewCampus.setText(friendItem.campus+"\n"+points);
        String imageString = friendItem.avatar;
        // A non-empty avatar URL gets the default picture as placeholder and error image, a 0.1
        // thumbnail and a circle crop; an empty one loads the default picture directly.
        if (!imageString.isEmpty()){
            Glide.with(context)
                    .load(imageString)
                    .placeholder(R.drawable.default_flippy_profile_picture)
                    .error(R.drawable.default_flippy_profile_picture)
                    .thumbnail(0.1f)
                    .transform(new GlideCircleTransform(context))
                    .into(contactViewHolder.imageViewProfilePic);
        }else {
            Glide.with(context).load(R.drawable.default_flippy_profile_picture)
                    .thumbnail(0.1f)
                    .transform(new GlideCircleTransform(context))
                    .into(contactViewHolder.imageViewProfilePic);
        }
        // Case-insensitive id match against the signed-in user. The own row hides both controls
        // with INVISIBLE, which keeps their layout space. Every other row turns them back on,
        // because holders are recycled.
        if (user.user_id.equalsIgnoreCase(friendItem.Id)){
            contactViewHolder.textViewName.setText("You");
            contactViewHolder.buttonFollow.setVisibility(View.INVISIBLE);
            contactViewHolder.imageViewMessage.setVisibility(View.INVISIBLE);
        }else{
            contactViewHolder.buttonFollow.setVisibility(View.VISIBLE);
            contactViewHolder.imageViewMessage.setVisibility(View.VISIBLE);
        }
        setAnimation(contactViewHolder.itemView,i);
    }
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Example: first binds of rows 0 to 3 slide up and leave lastPosition at 3, and
            // rebinding row 1 after scrolling back does not animate. lastPosition is not reset
            // when a filter result is published, so positions already reached do not slide in
            // again.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_up_fast);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.suggest_friend_item, viewGroup, false);
        return new ContactViewHolder(itemView);
    }
    /**
     * Holds one row's views and installs their listeners once, at creation; the row itself is the
     * listener that opens the member profile.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected ImageView imageViewProfilePic;
        protected ImageView imageViewMessage;
        protected TextView textViewName;
        protected TextView textViewId;
        protected TextView textViewCampus;
        protected Button buttonFollow;
        public ContactViewHolder(View v) {
            super(v);
            imageViewProfilePic =  (ImageView)  v.findViewById(R.id.imageViewProfilePic);
            imageViewMessage = (ImageView) v.findViewById(R.id.imageViewMessage);
            textViewName= (TextView)  v.findViewById(R.id.textViewName);
            textViewId= (TextView)  v.findViewById(R.id.textViewId);
            textViewCampus = (TextView)  v.findViewById(R.id.textViewCampus);
            buttonFollow = (Button) v.findViewById(R.id.buttonFollow);
            // The message icon's drawable is set in code, once per holder.
            imageViewMessage.setImageResource(R.drawable.ic_message_orange);
            v.setOnClickListener(this);
            buttonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the holder may now show another
                    // item; NO_POSITION means the holder has no current row, so the click is
                    // dropped.
                    final int idx = getAdapterPosition();
                    if (idx == RecyclerView.NO_POSITION) return;
                    FriendItem friendItem = friendItems.get(idx);
                    followUser(buttonFollow,v.getContext(),friendItem.Id);
                }
            });
            imageViewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int idx = getAdapterPosition();
                    if (idx == RecyclerView.NO_POSITION) return;
                    FriendItem friendItem = friendItems.get(idx);
                    Context context = v.getContext();
                    // ChatDetail receives the id, full, first and last names and avatar from the
                    // item, not from the labels.
                    Intent intent = new Intent(context, ChatDetail.class);
                    String memberId = friendItem.Id;
                    String memberFullName = friendItem.profileName;
                    String memberAvatar = friendItem.avatar;
                    String memberFirstName = friendItem.firstName;
                    String memberLastName = friendItem.lastName;
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("memberFullName", memberFullName);
                    intent.putExtra("memberFirstName", memberFirstName);
                    intent.putExtra("memberLastName", memberLastName);
                    intent.putExtra("avatar", memberAvatar);
                    context.startActivity(intent);
                }
            });
        }
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(context, MemberDetail.class);
            // Id and names are read back from the labels filled in onBindViewHolder. memberEmail
            // and memberFullName both come from the name label, which reads "You" on the signed-in
            // user's row.
            String memberId = textViewId.getText().toString();
            String memberEmail = textViewName.getText().toString();
            String memberFullName = textViewName.getText().toString();
            intent.putExtra("memberId", memberId);
            intent.putExtra("memberEmail", memberEmail);
            intent.putExtra("memberFullName", memberFullName);
            context.startActivity(intent);
        }
        /**
         * Sends a follow request for userId on behalf of the signed-in user and sets the button's
         * state from the reply.
         */
        private void followUser(final Button buttonFollow,final Context context, String userId) {
            // Disabling and hiding the button first keeps it from being pressed again while the
            // request is pending.
            buttonFollow.setEnabled(false);
            buttonFollow.setVisibility(View.INVISIBLE);
            JsonObject json = new JsonObject();//{ "user_id": "2" }
            // The body is a single user_id field naming the member to follow. The URL is built
            // from the signed-in user's id, and the header carries that user's token.
            json.addProperty("user_id",userId);
            Ion.with(context)
                    .load(GlobalVariables.getUserFollow(user.user_id))
                    .setHeader("Authorization","Token "+user.user_auth)
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            try {
                                // A reply that contains a detail field leaves the button hidden.
                                // An error, a null result or a reply without detail shows the
                                // button again. Both paths re-enable it.
                                if (e == null &&  result != null && result.has("detail")){
                                    buttonFollow.setEnabled(true);
                                    buttonFollow.setVisibility(View.INVISIBLE);
                                }else{
                                    buttonFollow.setEnabled(true);
                                    buttonFollow.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception ex){

                            }
                        }
                    });
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for every search.
        if(valueFilter==null) {valueFilter=new ValueFilter();}
        return valueFilter;
    }
    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // Case-insensitive substring match on profileName: the constraint "an" keeps "Anna"
            // and "Dan" and drops "Bob". A null or empty constraint returns the full list.
            if(constraint!=null && constraint.length()>0){
                ArrayList<FriendItem> filterList=new ArrayList<FriendItem>();
                int arraySize = friendItemList.size();
                for(int i=0;i<arraySize;i++){
                    String name = friendItemList.get(i).profileName;
                    if(name.toUpperCase().contains(constraint.toString().toUpperCase())){
                        FriendItem friendItem = friendItemList.get(i);
                        // Matches are copied into new FriendItem objects built from the eight
                        // listed fields, so the filtered list shares no item objects with
                        // friendItemList.
                        FriendItem filteredItem = new FriendItem(friendItem.Id,
                                friendItem.firstName,
                                friendItem.lastName,
                                friendItem.profileName,
                                friendItem.avatar,
                                friendItem.communityId,
                                friendItem.campus,
                                friendItem.isFriend);
                        filterList.add(filteredItem);
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            }else{
                results.count=friendItemList.size();
                // The full list itself is returned, not a copy, so clearing the search makes
                // friendItems the same list object as friendItemList again.
                results.values=friendItemList;
            }
            return results;
        }
        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is replaced and the RecyclerView is notified in the same step, so
            // positions and item count stay consistent.
            friendItems = (List<FriendItem>)results.values;
            notifyDataSetChanged();
        }
    }
}
