/*
 * Shows the device's contacts in a list and turns a tap on a row's invite button into a WhatsApp
 * invite. Contacts are read only once READ_CONTACTS is granted, either already at start or through
 * the prompt. The activity and its adapter share one list object, which loadContacts refills in
 * place. While the screen is resumed, a local receiver listens on Flippy.ACTION, and an IS_INVITE
 * broadcast carries a row position that indexes that same list. loadContacts, or a denied prompt,
 * switches the spinner off and decides whether the empty-state text shows.
 */
package com.sysaro.flippy.app.core.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.Explorer;
import com.sysaro.flippy.app.adapter.viewHolder.content.ContactViewHolder;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.item.ContactItem;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.service.ContactUploadService;
import com.sysaro.flippy.app.util.Flippy;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.UsageTracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts. A row's button raises IS_INVITE with its position, and the contact
 * at that position is invited on WhatsApp. The first visit also offers the Facebook invite.
 */
public class Invite extends Base {

    /**
     * Marks this screen's contacts prompt; results with any other request code go to the
     * superclass.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 124;

    private Context context;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The adapter keeps this very list, so it must be changed in place (clear, addAll) and never
     * reassigned, or the adapter would keep showing the old one.
     */
    private List<ContactItem> contactItems = new ArrayList<>();
    private ContactAdapter contactAdapter;

    /**
     * Listens only while resumed, so DealInvitation's IS_INVITE rows never reach it.
     */
    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getBooleanExtra("IS_INVITE", false)) {
                // The position comes from the tapped row and indexes the shared list, so it
                // matches what the adapter shows; a broadcast without it falls back to index 0.
                ContactItem contactItem = contactItems.get(intent.getIntExtra("position", 0));
                // The usage event is logged before the invite is shown, with "WhatsApp" as its
                // channel.
                new UsageTracking(context).setFabricInviteEvent("WhatsApp");
                Mics.showInvite(context, contactItem.getName(), contactItem.getNumber());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are used right after super.onCreate, so this relies on it having set the
        // layout and run setUpWidget.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        // The adapter starts with the empty list; rows appear only after loadContacts fills it.
        contactAdapter = new ContactAdapter(contactItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(contactAdapter);

        // Contacts load here only if the permission is already held; otherwise the prompt's answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }

        // The Facebook invite is offered until it has been shown once.
        boolean isFirstInvite = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isFirstInvite", true);
        if (isFirstInvite) {
            Mics.showFaceBookInvite(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Flippy.ACTION);
        // Registered here and removed in onPause, so broadcasts are handled only while this screen
        // is in front.
        LocalBroadcastManager.getInstance(context).registerReceiver(signalReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(signalReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty result array, as when the prompt is dismissed, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(context, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                // With no contacts to load, the spinner stops and the empty-state text is shown
                // instead.
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loadContacts() {
        contactItems.clear();
        // getContacts is called directly, so the contacts are read on the main thread before the
        // list refreshes.
        contactItems.addAll(ContactUploadService.getContacts(context));
        contactAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        // The text shows only when nothing was found, for example on a phone with zero contacts.
        textView.setVisibility(contactItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void setUpWidget() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textView = (TextView) findViewById(R.id.textView);
    }

    @Override
    protected String setTitle() {
        return "Invite Friends";
    }

    /**
     * One contact_item row per contact, bound by Explorer.
     */
    private static class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        private List<ContactItem> items;

        ContactAdapter(List<ContactItem> items) {
            this.items = items;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            // The adapter position passed here is the index the receiver later reads back from
            // contactItems.
            Explorer.configureContactViewHolder(holder, items.get(position), position);
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so notifyDataSetChanged after refilling it is
            // enough to redraw.
            return items.size();
        }
    }
}
