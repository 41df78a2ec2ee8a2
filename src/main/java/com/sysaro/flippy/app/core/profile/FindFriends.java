/*
 * Shows a two-tab screen whose pager switches between a suggested-friends fragment and a
 * friend-search fragment, and logs a usage event whenever a tab is shown. setUpWidget builds the
 * two tabs and finds the pager. onCreate then links pager and tabs so each follows the other.
 * recordTabs sends a matching event for the shown position to two tracking channels.
 */
package com.sysaro.flippy.app.core.profile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.fragment.friends.FragmentSearchFriends;
import com.sysaro.flippy.app.fragment.friends.FragmentSuggestedFriends;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.ui.TabUtility;
import com.sysaro.flippy.app.util.usage.UsageTracking;

public class FindFriends extends Base {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private User user;
    private UsageTracking usageTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataOperation dataOperation = new DataOperation(this);
        user = dataOperation.getUser();
        usageTracking = new UsageTracking(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The page count is taken from the tab count, so the two tabs added in setUpWidget give
        // two pages; tabLayout and viewPager are assigned only in setUpWidget, so they must
        // already be set when this line runs.
        final FriendsAdapter adapter = new FriendsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab indicator, and the tab listener below moves the pager
        // when a tab is tapped, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Each new selection logs again, so going back to a tab logs its event a second
                // time; tapping the tab already shown does nothing.
                recordTabs(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TabUtility tabUtility = new TabUtility();
        tabUtility.setTabFonts(tabLayout, this);

    // The first tab is shown at start without a selection callback firing, so its event is logged
    // here directly.
    recordTabs(0);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_find_friends;
    }

    @Override
    protected void setUpWidget() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("SUGGESTED FRIENDS"));
        tabLayout.addTab(tabLayout.newTab().setText("MORE FRIENDS"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.friends);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_find_friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        // Handle item selection
        if (item.getItemId() == R.id.action_refresh) {
            handle = true;
            finish();
            startActivity(getIntent());
        }else{
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    /**
     * Positions other than 0 and 1 log nothing; user.user_email is read, so user must be non-null
     * by the time a tab is recorded.
     */
    private void recordTabs(int position) {
        if (position == 0) {
            usageTracking.setFacebookTrack(user.user_email, "Suggested SelectFriends",
                    "SuggestedFriends", "Suggested friends panel");
            usageTracking.setFabricCustomEvent("SuggestedFriends",
                    "Suggested SelectFriends", "Suggested friends panel");
        } else if (position == 1) {
            usageTracking.setFacebookTrack(user.user_email, "MoreSearchFriends",
                    "More search friends panel", "On the more search friends panel");
            usageTracking.setFabricCustomEvent("MoreSearchFriends",
                    "More search friends panel", "On the more search friends fragment panel");
        }
    }

    /**
     * Creates a fresh fragment whenever the pager asks for a page: index 0 gives the suggested
     * list and 1 the search list, while any other index returns null, so the count passed in must
     * not exceed 2.
     */
    public class FriendsAdapter extends FragmentPagerAdapter {
        int mNumOfTabs;

        public FriendsAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentSuggestedFriends();
                    break;
                case 1:
                    fragment = new FragmentSearchFriends();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

}
