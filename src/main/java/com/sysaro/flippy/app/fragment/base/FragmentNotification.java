/*
 * Shows the notification list. Stored notifications are read from the local database into a list
 * that the recycler adapter shares, and a server request for the first page follows. When a
 * first-page reply arrives, the list is rebuilt from the database rather than from the reply,
 * while pages fetched by scrolling are appended directly. The next-page address arrives through
 * onReceivedNextUrl and is kept in more, and loadedPages records each address already requested,
 * so scrolling asks for a page at most once. A local broadcast receiver registered between onStart
 * and onStop marks items read, and a preference flag forces a reload on resume.
 */
package com.sysaro.flippy.app.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.NotificationCall;
import com.sysaro.flippy.app.interfaces.NotificationInterface;
import com.sysaro.flippy.app.persistence.NotificationStack;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotification extends Fragment {
    /*Variables for data displays*/
    private static final String TAG_SCROLL = "DEALS_NOTIFICATION_SCROLL";
    /**
     * Set in onCreateView. loadFromDataBase, getData and onResume all depend on it being set
     * first.
     */
    private Context context;
    /**
     * Typed as Object but filled with NotificationStack items. It is the same instance passed to
     * BaseAdapter, so each change must be followed by a notify call.
     */
    private List<Object> feedItems;
    /**
     * Page addresses already requested. The scroll listener checks it so repeated scroll events do
     * not fetch the same page twice.
     */
    private List<String> loadedPages;
    private BaseAdapter baseAdapter;

    /*Using a receiver for synchronizing*/
    private String ACTION = "FLIPPY.CAMPUS";

    /*Swipe refresher*/
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    /*For displaying text*/
    private TextView textView;

    /*The layout container*/
    private RelativeLayout fragmentContainer;

    /*Variable for loading more*/
    private String more = GlobalVariables.getNotifications();

    /*Broadcast Receiver*/
    private SignalReceiver receiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Reads the isRead and position extras. A broadcast without a position updates item 0,
            // and the item at that position is cast to NotificationStack.
            boolean is_read = intent.getBooleanExtra("isRead", false);
            int position = intent.getIntExtra("position", 0);
            if(is_read) {
                NotificationStack notificationStack = (NotificationStack) feedItems.get(position);
                notificationStack.is_read = true;
                // The first call passes the changed item as a payload for a partial rebind. The
                // second asks for a full rebind of the same row.
                baseAdapter.notifyItemChanged(position, notificationStack);
                baseAdapter.notifyItemChanged(position);
            }
        }
    };

    /*Initializes a new instance of FragmentNotification*/
    public static FragmentNotification newInstance() {
        return new FragmentNotification();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Initialize Page Layout
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        /*Mapping all fields on the notification layout*/
        fragmentContainer = (RelativeLayout) view.findViewById(R.id.fragmentContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        textView = (TextView) view.findViewById(R.id.textView);

        //Initialize Variables
        context = getActivity();
        // Both lists are recreated with the view, so a rebuilt view may request pages again.
        feedItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        // The adapter keeps this exact list, which is why later code clears and refills it instead
        // of assigning a new one.
        baseAdapter = new BaseAdapter(getActivity(), feedItems);

        //The Layout to display
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(baseAdapter);

        //To Display an empty text message
        textView.setVisibility(View.GONE);

        // A single tracker is created here and reused on every scroll state change.
        final AppTracking appTracking = new AppTracking(getActivity());
        /*Loading more by scrolling*/
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView scrollRecyclerView, int newState) {
                super.onScrollStateChanged(scrollRecyclerView, newState);

                // Paging is checked only when the scroll state changes, and only when the last
                // visible item is five from the end or further down. For example, with 20 items it
                // fires once item 15 or a later one is the last one visible.
                int last_position_scrollable = feedItems.size() - 5;
                int position_scrollable = linearLayoutManager.findLastVisibleItemPosition();

                if(position_scrollable >= last_position_scrollable) {
                    appTracking.trackUsage(TAG_SCROLL, TAG_SCROLL,
                            TAG_SCROLL, TAG_SCROLL);

                    // Three conditions must hold: the list is not empty, a next-page address
                    // exists, and that address has not been requested yet. The address is recorded
                    // before the request, so further scroll events during the request do not
                    // repeat it.
                    if( (!feedItems.isEmpty()) && (!more.isEmpty())
                            && (!loadedPages.contains(more)) ){
                        loadedPages.add(more);
                        getData(true, more);
                    }

                }
            }
        });

        /*Refreshing data when swiped*/
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh fetches the first page without consulting loadedPages. Its
                // reply reloads the list from the database.
                getData(false, GlobalVariables.getNotifications());
            }
        });

        // Shows cached items at once and starts the first remote fetch.
        loadFromDataBase(true);

        return view;
    }

    /*Loads notifications from local database*/
    private void loadFromDataBase(boolean loadRemote) {
        DataOperation dataOperation = new DataOperation(context);
        List<NotificationStack> notifications = dataOperation.getNotification();

        //Add all items to feedItem
        feedItems.clear();
        feedItems.addAll(notifications);
        baseAdapter.notifyDataSetChanged();

        // With loadRemote set, this shows the spinner and fetches the first page. Without it, this
        // only decides whether the empty message shows, which happens after a first-page reply.
        if(loadRemote) {
            swipeRefreshLayout.setRefreshing(true);
            // Marks the first page that getData fetches just below as requested.
            loadedPages.add(GlobalVariables.getNotifications());
            getData(false, GlobalVariables.getNotifications());
        }else {
            if(feedItems.isEmpty()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.notification_none));
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /*Function used to call all data automatically*/
    private void getData(final boolean isMore, String url) {
        NotificationCall notificationCall = new NotificationCall(context);
        notificationCall.getNotifications(isMore, url, new NotificationInterface() {
            @Override
            public void onReceivedNotification(NotificationStack notificationStack) {

            }

            @Override
            public void onReceivedNotifications(List<NotificationStack> notificationStacks) {
                // Scrolled pages are appended as received. A first-page reply instead reloads from
                // the database with loadRemote false, so it does not start another request.
                if(isMore) {
                    feedItems.addAll(notificationStacks);
                    baseAdapter.notifyDataSetChanged();
                }else {
                    loadFromDataBase(false);
                }
            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String detail) {

            }

            @Override
            public void onReceivedNextUrl(String nextURL) {
                // Stores the address the next scroll-triggered fetch will use.
                more = nextURL;
            }

            @Override
            public void onRequestEnded() {
                // Called when a request ends, and stops the spinner for refresh and paging
                // requests alike.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /*Show load fragment page*/
    public void willBeDisplayed() {
        // The container is null until onCreateView has run, so calls made before then do nothing.
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (fragmentContainer != null) {
            // Uses the platform fade-out animation, while willBeDisplayed uses the app's own
            // fade-in.
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /*For receiving read updates through local broadcasts*/
    @Override
    public void onStop() {
        // Paired with the registration in onStart. Read broadcasts sent while the fragment is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this flag is set, the list reloads from the database and fetches the first page
        // again.
        boolean refresh = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("REFRESH_NOTIFICATION", false);

        if(refresh) {
            loadFromDataBase(true);
            // The flag is cleared after the reload starts, so the next resume does not reload
            // again.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("REFRESH_NOTIFICATION", false).apply();
        }
    }
}
