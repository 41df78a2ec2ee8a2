/*
 * Shows the tickets of one deal, given by the id extra, as swipeable pages. onCreate builds the
 * pager adapter over the tickets list and calls getReceipt, whose reply appends to that same list
 * and notifies the adapter. Either error callback shows a toast and closes the screen, and the
 * progress bar shows only while the request runs.
 */
package com.sysaro.flippy.app.core.deals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.ReceiptPagerAdapter;
import com.sysaro.flippy.app.api.TicketCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.TicketInterface;
import com.sysaro.flippy.app.item.TicketItem;
import com.sysaro.flippy.app.util.ui.ZoomOutPageTransformer;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DealReceipt extends Base {
    private static final String TAG = "DEALS_RECEIPT";
    private Context context;
    /**
     * Created with the object, so the adapter and the reply callback share one list from the
     * start.
     */
    private List<TicketItem> tickets = new ArrayList<>();
    private MaterialProgressBar progressBar;
    private ReceiptPagerAdapter receiptPagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        String id = getIntent().getStringExtra("id");
        receiptPagerAdapter = new ReceiptPagerAdapter(context, id, tickets);
        // viewPager is used here without this class calling setUpWidget, so it must be set by the
        // time super.onCreate returns.
        viewPager.setAdapter(receiptPagerAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setClipToPadding(true);

        getReceipt(id);

        AppTracking appTracking = new AppTracking(this);
        appTracking.trackUsage(TAG, TAG, TAG, TAG);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_deal_receipt_base;
    }

    @Override
    protected void setUpWidget() {
        progressBar = (MaterialProgressBar)  findViewById(R.id.progressBar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected String setTitle() {
        return "Receipt";
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getReceipt(String dealId) {
        progressBar.setVisibility(View.VISIBLE);

        new TicketCall(context).getTicketList(dealId, new TicketInterface() {
            @Override
            public void onReceivedTickets(List<TicketItem> ticketItems) {
                // Appending to the list the adapter was built with is what makes the pages appear;
                // notifyDataSetChanged makes the pager count them again.
                tickets.addAll(ticketItems);
                receiptPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedTicket(TicketItem ticketItem) {

            }

            @Override
            public void onReceivedError(String s) {
                Toast.makeText(context, "Failed to get receipt", Toast.LENGTH_LONG).show();
                // The screen closes on failure instead of showing an empty pager.
                finish();
            }

            @Override
            public void onReceivedDetail(String s) {
                Toast.makeText(context, "Failed to get receipt, try later", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onReceivedNextUrl(String s) {

            }

            @Override
            public void onRequestEnded() {
                // Hides the spinner when the request ends, after the toast in the error cases.
                progressBar.setVisibility(View.GONE);
            }
        });

    }
}
