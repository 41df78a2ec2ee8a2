/*
 * Lists and searches campus communities and turns each JSON result into a Community. The stored
 * user is loaded once in the constructor and its token signs every request, so a user must be
 * saved before the object is built. Both request methods take their URL from the caller, which
 * allows paging: getCampuses reports the response's "next" URL through onReceivedNextUrl so the
 * caller can request the following page. Lists go to onReceivedCampuses, and an exception produces
 * onReceivedError with the connection-error string.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.CampusInterface;
import com.sysaro.flippy.app.item.Community;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CampusCall
{
    private Context context;
    /**
     * Read at construction time, so a user saved or changed later is not seen by this instance.
     */
    private User user;

    public CampusCall(Context context)
    {
        this.context = context;
        user = new DataOperation(context).getUser();
    }


    /**
     * Builds the body for campus listing, holding only "short_name" taken from Mics.getShortCode.
     */
    private JsonObject prepareLoad()
    {
        JsonObject load = new JsonObject();
        load.addProperty("short_name", Mics.getShortCode(context));

        return load;
    }

    /**
     * Loads one page of campuses from url with the short-name body. Pages are processed only when
     * the body has "results". Any other error-free body leads to onRequestEnded and nothing more.
     */
    public void getCampuses(String url, final CampusInterface campusInterface)
    {
        Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                .setJsonObjectBody(prepareLoad())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        campusInterface.onRequestEnded();

                        if(e==null && result!=null && result.has("results"))
                        {

                            // A JSON null "next" marks the last page, and no next-URL callback is
                            // made. When there is a next page, it is reported before the list of
                            // the current page.
                            if(!result.get("next").isJsonNull())
                            {
                                String next = JsonDataManipulation.getStringJsonData(result,"next");
                                campusInterface.onReceivedNextUrl(next);
                            }

                            List<Community> items = new ArrayList<>();
                            JsonArray results = result.getAsJsonArray("results");

                            // Each entry becomes one Community, kept in the server's order.
                            for(int i =0;i<results.size();i++)
                            {
                                JsonObject item = results.get(i).getAsJsonObject();

                                Community community = getCommunity(item);
                                items.add(community);
                            }
                            campusInterface.onReceivedCampuses(items);
                        }

                        // A separate if, not an else, because the success branch is guarded by
                        // e==null and so the two never both run.
                        if(e!=null) //ERROR
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            campusInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * Posts {"search_text": query} to url, without the short name. Unlike getCampuses, it does not
     * check for "results" and does not report a next URL.
     */
    public void searchCampuses(String query, String url, final CampusInterface campusInterface)
    {
        JsonObject load = new JsonObject();
        load.addProperty("search_text",query);

        Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        campusInterface.onRequestEnded();

                        if(e==null && result!=null)
                        {
                            JsonArray results = result.getAsJsonArray("results");

                            List<Community> items = new ArrayList<>();

                            for(int i =0;i<results.size();i++)
                            {
                                JsonObject item = results.get(i).getAsJsonObject();


                                Community community = getCommunity(item);
                                items.add(community);
                            }

                            campusInterface.onReceivedCampuses(items);
                        }

                        if(e!=null) //ERROR
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            campusInterface.onReceivedError(error);
                        }
                    }
                });
    }


    /**
     * Reads name, id, bio and image_url with getAsString and parses the image string with
     * URI.create. URI.create throws IllegalArgumentException on text that is not valid URI syntax,
     * and that exception would propagate out of the list-building loop.
     */
    public Community getCommunity(JsonObject item)
    {

            String name = item.get("name").getAsString();
            String id = item.get("id").getAsString();
            String bio = item.get("bio").getAsString();
            String image = item.get("image_url").getAsString();

            return new Community(URI.create(image), id, name, bio);
    }



}
