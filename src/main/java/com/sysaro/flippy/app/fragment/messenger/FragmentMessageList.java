/*
 * Shows the friends stored on the device as a vertical chat list. onCreateView builds the
 * RecyclerView with a FriendChatAdapter that wraps the fragment's own friendItems list, so
 * getLocalFriends only has to fill that list and call notifyDataSetChanged. onResume empties the
 * list and fills it again from DataOperation, so each return to the screen shows the friends
 * currently stored.
 */
package com.sysaro.flippy.app.fragment.messenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.chat.FriendChatAdapter;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.Friends;
import com.sysaro.flippy.app.persistence.util.DataOperation;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessageList extends Fragment {
    private Context context;
    private LinearLayout linearLayout;
    private DataOperation dataOperation;

    private FriendChatAdapter friendItemAdapter;
    /**
     * The adapter reads this same list instance, so rows must be added and removed here rather
     * than by assigning a new list.
     */
    private List<FriendItem> friendItems;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        dataOperation = new DataOperation(getActivity());
        context = getActivity();

        RecyclerView recList = v.findViewById(R.id.recList);
        progressBar = v.findViewById(R.id.progressBar);
        linearLayout = v.findViewById(R.id.noFriends);

        recList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);

        friendItems = new ArrayList<FriendItem>();

        friendItemAdapter = new FriendChatAdapter(context, friendItems);
        recList.setAdapter(friendItemAdapter);

        getLocalFriends();

        return v;
    }

    private void getLocalFriends() {
        progressBar.setVisibility(View.GONE);
        List<Friends> friendsList = dataOperation.getFriends();
        for (Friends f : friendsList) {
            String profileName = f.first_name;
            // DateUtils treats f.time as epoch milliseconds and words it relative to the current
            // clock, giving text such as "5 minutes ago".
            String relativeTime = String.valueOf(DateUtils.getRelativeTimeSpanString(f.time));
            friendItems.add(new FriendItem(f.user_id, f.first_name, f.last_name, profileName, f.avatar, "", relativeTime, true));
        }

        friendItemAdapter.notifyDataSetChanged();

        // This tests the stored list, not friendItems, so the empty-state view appears only when
        // DataOperation returns no friends.
        if (friendsList.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, which has already loaded the list; without this clear,
        // each resume would append a second copy of every friend.
        friendItems.clear();
        getLocalFriends();
    }
}
