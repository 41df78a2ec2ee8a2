/*
 * Lists friends, each with a circular avatar, a name and a campus-and-points line, plus a chat
 * icon on every row except the signed-in user's own, which is labelled "You". The constructor
 * reads the stored user once through DataOperation for that comparison. friendItems is what the
 * RecyclerView shows and friendItemList keeps the full list; ValueFilter searches the full list by
 * name and replaces friendItems with the result. Holder listeners are wired once and find the
 * clicked item by adapter position, so they follow the filtered list: a row click opens
 * MemberDetail and the chat icon opens ChatDetail.
 */
package com.sysaro.flippy.app.adapter.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.GlideCircleTransform;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class FriendItemAdapter extends RecyclerView.Adapter<FriendItemAdapter.ContactViewHolder> implements Filterable {
    /**
     * Displayed list indexed by adapter position; it is replaced by filter results.
     */
    private List<FriendItem> friendItems;
    /**
     * Source list every search runs against; it starts as the same list object as friendItems.
     */
    private List<FriendItem> friendItemList;
    private Context context;
    private User user;
    private ValueFilter valueFilter;

    public FriendItemAdapter(Context context, List<FriendItem> friendItems) {
        this.friendItems = friendItems;
        this.friendItemList = friendItems;
        this.context = context;
        DataOperation dataOperation = new DataOperation(context);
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
        String points = "";
        // An empty points string is skipped because Integer.parseInt would throw on it; the label
        // then ends with the bare separator, as in "North Campus -- ".
        if (!friendItem.points.isEmpty()) {
           points = Mics.format(Integer.parseInt(friendItem.points), "Point");
        }
        contactViewHolder.textViewCampus.setText(friendItem.campus + " -- " + points);

        String imageString = friendItem.avatar;
        // A non-empty avatar URL loads with the default picture as placeholder and error image, a
        // 0.1 thumbnail and a circle crop; an empty one loads the default picture directly.
        if (!imageString.isEmpty()){
            Glide.with(context).load(imageString)
                    .placeholder(R.drawable.default_flippy_profile_picture)
                    .thumbnail(0.1f)
                    .transform(new GlideCircleTransform(context))
                    .error(R.drawable.default_flippy_profile_picture)
                    .into(contactViewHolder.imageViewProfilePic);
        }else {
            Glide.with(context).load(R.drawable.default_flippy_profile_picture)
                    .thumbnail(0.1f)
                    .transform(new GlideCircleTransform(context))
                    .into(contactViewHolder.imageViewProfilePic);
        }
        // The id comparison ignores case. A match shows "You" instead of the name and hides the
        // message icon; other rows show it, since holders are recycled.
        if (friendItem.Id.equalsIgnoreCase(user.user_id)){
            contactViewHolder.textViewName.setText("You");
            contactViewHolder.imageViewMessage.setVisibility(View.INVISIBLE);
        }else {
            contactViewHolder.imageViewMessage.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused, so every search goes through the same
        // instance.
        if(valueFilter==null) {valueFilter=new ValueFilter();}
        return valueFilter;
    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.friends_item, viewGroup, false);
        return new ContactViewHolder(itemView);
    }
    /**
     * Holder for one friend row; its listeners are installed once here and not on every bind.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        protected ImageView imageViewProfilePic;
        protected ImageView imageViewMessage;
        protected TextView textViewName;
        protected TextView textViewCampus;
        public ContactViewHolder(View v) {
            super(v);
            imageViewProfilePic = (ImageView)  v.findViewById(R.id.imageViewProfilePic);
            imageViewMessage = (ImageView) v.findViewById(R.id.imageViewMessage);
            textViewName= (TextView)  v.findViewById(R.id.textViewName);
            textViewCampus = (TextView)  v.findViewById(R.id.textViewCampus);
            imageViewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; NO_POSITION means the holder no longer
                    // maps to a row, so the click is ignored.
                    final int idx = getAdapterPosition();
                    if (idx == RecyclerView.NO_POSITION) return;
                    FriendItem friendItem = friendItems.get(idx);
                    Context context = v.getContext();
                    // ChatDetail receives the member's id, full, first and last names and avatar
                    // under the keys below.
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
            v.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MemberDetail.class);
            // The intent is built before the position check; on NO_POSITION it is discarded and
            // nothing starts.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Id and name come from the item and not from the labels, so the own row passes its
            // profileName rather than "You".
            FriendItem friendItem = friendItems.get(getAdapterPosition());
            String userId = friendItem.Id;
            String userFullName = friendItem.profileName;
            intent.putExtra("memberId", userId);
            intent.putExtra("memberFullName", userFullName);
            v.getContext().startActivity(intent);
        }
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            if(constraint!=null && constraint.length()>0){
                ArrayList<FriendItem> filterList=new ArrayList<FriendItem>();
                int arraySize = friendItemList.size();
                for(int i=0;i<arraySize;i++){
                    String name = friendItemList.get(i).profileName;
                    // Case-insensitive substring match on profileName: with "jo", both "John" and
                    // "Marjorie" are kept.
                    if(name.toUpperCase().contains(constraint.toString().toUpperCase())){
                        FriendItem friendItem = friendItemList.get(i);
                        // Matching items are added as the same objects, not copies, so changes
                        // made through the filtered list also show in friendItemList.
                        filterList.add(friendItem);
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            }else{
                results.count=friendItemList.size();
                // A null or empty constraint restores the full list object itself.
                results.values=friendItemList;
            }
            return results;
        }
        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast holds because both branches of performFiltering store a List of
            // FriendItem.
            friendItems = (List<FriendItem>)results.values;
            notifyDataSetChanged();
        }
    }
}
