package com.sysaro.flippy.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.item.ContactItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the phone's contacts, so the server can suggest friends the user knows. Started only
 * once READ_CONTACTS is granted. A successful upload sets "isUploadedContact", which stops Home
 * from starting it again.
 */
public class ContactUploadService extends IntentService {

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        User user = new DataOperation(context).getUser();

        // The body is {"contacts": [{"name": "Ama", "number": "+233201234567"}, ...]}.
        JsonArray contacts = new JsonArray();
        for (ContactItem contactItem : getContacts(context)) {
            JsonObject contact = new JsonObject();
            contact.addProperty("name", contactItem.getName());
            contact.addProperty("number", contactItem.getNumber());
            contacts.add(contact);
        }
        JsonObject load = new JsonObject();
        load.add("contacts", contacts);

        Ion.with(context)
                .load(GlobalVariables.getUploadContacts())
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Anything but a reply without "detail" leaves the flag unset, so the
                        // upload is tried again on a later start.
                        if (e == null && result != null && !result.has("detail")) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putBoolean("isUploadedContact", true).apply();
                        }
                    }
                });
    }

    /**
     * Every phone number in the address book with its contact's display name, ordered by name.
     * Needs READ_CONTACTS.
     */
    public static List<ContactItem> getContacts(Context context) {
        List<ContactItem> contactItems = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // No contacts provider gives no cursor, and so no contacts.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactItems.add(new ContactItem(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return contactItems;
    }
}
