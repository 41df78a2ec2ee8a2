/*
 * Hosts a three-page search screen (deals, friends, groups) whose single query box drives every
 * page through a local broadcast. setUpWidget builds the tabs and finds the pager, onCreate then
 * links pager and tabs, and onCreateOptionsMenu styles the action-bar SearchView and passes each
 * edited or submitted query to startSearch. startSearch stores the last query of two or more
 * characters in default shared preferences under "keyword" and broadcasts it. onCreate reads that
 * key back, so reopening the screen repeats the previous search unless the launching intent brings
 * its own text. Tab selections also send usage events through recordTabs.
 */
package com.sysaro.flippy.app.core.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.fragment.search.FragmentSearchBuddies;
import com.sysaro.flippy.app.fragment.search.FragmentSearchDeals;
import com.sysaro.flippy.app.fragment.search.FragmentSearchGroups;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.font.SetTypeFace;
import com.sysaro.flippy.app.util.ui.TabUtility;
import com.sysaro.flippy.app.util.usage.UsageTracking;

import java.lang.reflect.Field;

public class Search extends Base {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    private Intent intent;
    /**
     * Action set on every search broadcast; receivers must filter on this exact string to get
     * queries.
     */
    private String ACTION = "FLIPPY.CAMPUS";
    private UsageTracking usageTracking;
    private User user;
    private Typeface typeface;
    /**
     * Query to prefill in the search box. onCreate sets it from the intent or the saved keyword,
     * and onCreateOptionsMenu reads it later, so onCreate must run first.
     */
    private String defaultText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        context = this;
        intent = getIntent();
        usageTracking = new UsageTracking(context);
        DataOperation dataOperation = new DataOperation(context);
        user = dataOperation.getUser();

        SetTypeFace setTypeFace = new SetTypeFace(context);
        typeface = setTypeFace.getLight();

        // tabLayout and viewPager are only assigned in setUpWidget, so it must have run before
        // this line. The page count is taken from the three tabs added there.
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Together with the tab listener below, this keeps pager and tabs in step both ways:
        // swiping moves the tab indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@Nullable TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Tracking fires on selection only, so tapping the tab that is already current
                // records nothing.
                recordTabs(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Text passed with isText=true wins over the saved keyword. For example, isText with text
        // "shoes" searches "shoes"; without it, a saved "bags" is searched again. Either way
        // defaultText is what later appears in the box, even when it is too short to be searched.
        defaultText = PreferenceManager.getDefaultSharedPreferences(context).getString("keyword", "");
        if(intent.getBooleanExtra("isText", false)){
            defaultText = intent.getStringExtra("text");
            startSearch(defaultText);
        }else if(!defaultText.isEmpty()){
            startSearch(defaultText);
        }

        TabUtility tabUtility = new TabUtility();
        tabUtility.setTabFonts(tabLayout, context);

    }

    @Override
    protected void onDestroy() {
        // Stores the index of the page shown when the activity is destroyed, under "lastPosition".
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastPosition", viewPager.getCurrentItem()).apply();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search;
    }

    @Override
    protected void setUpWidget() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("DEALS"));
        tabLayout.addTab(tabLayout.newTab().setText("FRIENDS"));
        tabLayout.addTab(tabLayout.newTab().setText("GROUPS"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected String setTitle() {
        return "";
    }

    /**
     * Saves and broadcasts the query only when it has at least two characters: "a" is dropped,
     * while "ab" becomes the stored keyword and is sent with isSearch=true. Shorter queries leave
     * the saved keyword as it was, so clearing the box does not erase it.
     */
    private void startSearch(String query){
        if(!query.isEmpty() && query.length() >= 2) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyword", query).apply();

            Intent fireIntent = new Intent(context, SignalReceiver.class);
            fireIntent.setAction(ACTION);
            fireIntent.putExtra("keyword", query);
            fireIntent.putExtra("isSearch", true);
            // Sent through LocalBroadcastManager, so only receivers registered inside this app's
            // process with a filter for ACTION get it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(fireIntent);
        }
    }

    /**
     * Positions 0, 1 and 2 each send two usage events tagged with the user's email, and any other
     * position sends nothing. The user was loaded once in onCreate.
     */
    private void recordTabs(int position){
        //use this for recording usage
        if(position == 0){
            usageTracking.setFacebookTrack(user.user_email, "Moment search", "Moment", "On the moment search panel");
            usageTracking.setFabricCustomEvent("MomentPanel", "MomentPanel", "On the moment panel");
        }else if(position == 1){
            usageTracking.setFacebookTrack(user.user_email, "Buddies search", "Buddies", "On the buddies search panel");
            usageTracking.setFabricCustomEvent("BuddiesPanel", "BuddiesPanel", "On the buddies panel");
        }else if(position == 2){
            String TAG = "CHANNEL_SEARCH";
            usageTracking.setFacebookTrack(user.user_email, TAG, TAG, TAG);
            usageTracking.setFabricCustomEvent(TAG, TAG, TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Binds the SearchView to this activity's searchable configuration, looked up by its
        // component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setQueryHint(getString(R.string.search_market_hint));
        // Keeps the box expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        // The inner text field is fetched by the support library's id so it can be restyled: white
        // text and hint on a transparent background, with the light typeface loaded in onCreate.
        SearchView.SearchAutoComplete txtSearch = (SearchView.SearchAutoComplete)
                searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        txtSearch.setHintTextColor(Color.WHITE);
        txtSearch.setTextColor(Color.WHITE);
        txtSearch.setBackgroundColor(Color.TRANSPARENT);
        txtSearch.setTypeface(typeface);
        txtSearch.setCursorVisible(true);
        // The box is prefilled before the query listener is attached below, so this text does not
        // itself trigger startSearch.
        txtSearch.setText(defaultText);

        // Reflection sets a private TextView field to swap the cursor drawable. Any failure, such
        // as the field being absent, is swallowed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(txtSearch, R.drawable.cursor); //Sets a custom cursor drawable through reflection
        }catch (Exception e){}

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every edit, so each keystroke that leaves two or more characters
                // re-saves and re-broadcasts the query. Returning true marks the event as handled.
                startSearch(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting sends the same query again and also hides the soft keyboard.
                startSearch(query);
                Mics.hideKeyboard(Search.this);
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Serves one fragment per tab. The count is fixed when the adapter is built, from tabLayout's
     * tab count.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter{
        int mNumOfTabs;
        private HomePagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String title = getString(R.string.app_name);
            switch (position){
                case 0:
                    title = "DEALS";
                    break;
                case 1:
                    title = getString(R.string.friends);
                    break;
                case 2:
                    title = "GROUPS";
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment with isProfile=false in its arguments.
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no instance
            // for that position yet.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isProfile", false);
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new FragmentSearchDeals();
                    break;
                case 1:
                    fragment = new FragmentSearchBuddies();
                    break;
                case 2:
                    fragment = new FragmentSearchGroups();
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

}
