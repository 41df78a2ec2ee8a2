/*
 * Lists friends in a RecyclerView with a name, id, campus and round avatar, and filters the list
 * by name. friendItems is the list currently shown, and friendItemList is the full list given to
 * the constructor. The filter searches friendItemList, and publishResults swaps the result into
 * friendItems before redrawing. Tapping a row opens a chat with that friend, and tapping the name
 * opens the member's profile; both pass data read back from the row's views.
 */
package com.sysaro.flippy.app.adapter.chat;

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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.util.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class FriendChatAdapter extends RecyclerView.Adapter<FriendChatAdapter.ContactViewHolder> implements Filterable {
    /**
     * The list being shown. It starts as the same list object as friendItemList and is replaced by
     * each filter result.
     */
    private List<FriendItem> friendItems;
    private Context context;
    /**
     * The source for filtering. It is never replaced, so clearing the query brings back every
     * friend.
     */
    List<FriendItem> friendItemList;
    /**
     * Created lazily by getFilter and reused for every query.
     */
    FriendChatAdapter.ValueFilter valueFilter;



    public FriendChatAdapter(Context context, List<FriendItem> friendItems){
        this.friendItems = friendItems;
        this.context = context;
        this.friendItemList = friendItems;
    }

    @Override
    public int getItemCount() {
        return friendItems.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int position) {
        FriendItem friendItem = friendItems.get(position);

        contactViewHolder.textViewName.setText(friendItem.profileName);
        contactViewHolder.textViewId.setText(friendItem.Id);
        contactViewHolder.textViewCampus.setText(friendItem.campus);


        String image = friendItem.avatar;

        // A null or empty avatar falls back to the bundled default picture. Both branches first
        // load a thumbnail at a tenth of full size and crop the image to a circle.
        if(image == null || image.isEmpty())
        {
            Glide.with(context)
                    .load(R.drawable.default_flippy_profile_picture)
                    .thumbnail(0.1f)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(contactViewHolder.imageViewProfilePic);
        }
        else
        {
            Glide.with(context)
                    .load(image)
                    .placeholder(R.color.grey)
                    .thumbnail(0.1f)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(contactViewHolder.imageViewProfilePic);
        }
        contactViewHolder.textViewCampus.setVisibility(View.VISIBLE);
    }

    @Override
    public FriendChatAdapter.ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friend_chat_item, viewGroup, false);
        return new FriendChatAdapter.ContactViewHolder(itemView);
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new FriendChatAdapter.ValueFilter();
        }
        return valueFilter;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        protected ImageView imageViewProfilePic;
        protected TextView textViewName;
        protected TextView textViewId;
        protected TextView textViewCampus;

        public ContactViewHolder(View v) {
            super(v);
            imageViewProfilePic =  (ImageView) v.findViewById(R.id.imageViewProfilePic);
            textViewName =  (TextView)  v.findViewById(R.id.textViewName);
            textViewId =  (TextView) v.findViewById(R.id.textViewId);
            textViewCampus  = (TextView)v.findViewById(R.id.textViewCampus);

            // Opens the profile screen. The id and name come from the row's text views, so they
            // reflect the last bind, and the displayed name is sent under both the email and the
            // full-name keys.
            textViewName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MemberDetail.class);
                    String id = textViewId.getText().toString();
                    String name = textViewName.getText().toString();
                    intent.putExtra("memberId", id );
                    intent.putExtra("memberEmail", name );
                    intent.putExtra("memberFullName", name );

                    v.getContext().startActivity(intent);
                }
            });
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or a
            // layout is pending; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Indexes friendItems, the filtered list the row was bound from, so the position
            // matches what is on screen. The first and last names come from the item, while the id
            // and full name come from the text views.
            FriendItem friendItem = friendItems.get(getAdapterPosition());
            Intent intent = new Intent(v.getContext(), ChatDetail.class    );
            String id = textViewId.getText().toString();
            String name = textViewName.getText().toString();
            intent.putExtra("memberId", id );
            intent.putExtra("memberFirstName", friendItem.profileName );
            intent.putExtra("memberLastName", friendItem.lastName );
            intent.putExtra("memberFullName", name );
            intent.putExtra("avatar", friendItem.avatar);
            v.getContext().startActivity(intent);
        }
    }

    private class ValueFilter extends Filter  {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Filter runs this method off the main thread. It only reads friendItemList and leaves
            // friendItems for publishResults to change.
            Filter.FilterResults results = new Filter.FilterResults();
            // A null or empty query returns the whole source list itself rather than a copy.
            if (constraint != null && constraint.length() > 0)
            {
                ArrayList<FriendItem> filterList = new ArrayList<>();
                int arraySize = friendItemList.size();
                for (int i = 0; i < arraySize; i++) {
                    // Matching is a case-insensitive substring test on profileName: the query "an"
                    // becomes "AN", which "Dana" contains as "DANA". A null profileName would
                    // throw here.
                    if(friendItemList.get(i).profileName.toUpperCase().contains((constraint.toString().toUpperCase())) )
                    {
                        FriendItem friendItem  = friendItemList.get(i);
                        // Matches are copied into new FriendItem objects, so filtered rows are not
                        // the same instances as those in the source list.
                        FriendItem filteredItem  = new FriendItem(friendItem.Id, friendItem.firstName, friendItem.lastName, friendItem.profileName, friendItem.avatar, friendItem.communityId ,  friendItem.campus, friendItem.isFriend );

                        filterList.add(filteredItem);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }
            else {
                results.count = friendItemList.size();
                results.values = friendItemList;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. The unchecked cast relies on performFiltering always
            // storing a List of FriendItem, which both of its branches do.
            friendItems = (List<FriendItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
