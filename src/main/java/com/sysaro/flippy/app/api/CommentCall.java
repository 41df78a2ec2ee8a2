/*
 * Posts user comments on deals and converts comment JSON into CommentItem objects. The stored user
 * is loaded once when the object is built, and its token signs each request. Errors are shown
 * directly as toasts, so no callback interface is involved.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sysaro.flippy.app.item.CommentItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class CommentCall
{

    private Context context;
    /**
     * Cached from DataOperation in the constructor; its user_auth is the token used by
     * sendComment.
     */
    private User user;

    public CommentCall(Context context)
    {
        this.context = context;
        DataOperation data = new DataOperation(context);
        user = data.getUser();
    }

    /**
     * Posts a comment on a deal. For example, dealId "7" gives the base URL followed by
     * "deals_feed/7/review/". When offline, it shows a toast and sends nothing. A failed or
     * refused request shows the same toast.
     */
    public void sendComment(final String comment, String username, String dealId)
    {
        if(!Mics.isConnectedNetwork(context))
        {
            Toast.makeText(context,"Failed to add comment",Toast.LENGTH_LONG).show();
        }

        else {
            String url = GlobalVariables.getBaseUrl()+"deals_feed/"+dealId+"/review/";

            JsonObject load = new JsonObject();
            load.addProperty("user_comment",comment);
            // The username is sent next to the text, which goes under "user_comment".
            load.addProperty("username",username);

            Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                    .setJsonObjectBody(load)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null || result == null || result.has("detail"))
                                Toast.makeText(context,"Failed to add comment",Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Builds a CommentItem from a comment object. The comment id, text, username and elapsed time
     * come from the top level, and the name, avatar and author id come from the nested "author"
     * object. When the username is empty, the display name is first name, a space and last name,
     * so "A" and "B" give "A B".
     */
    public CommentItem getComment(JsonObject item)
    {
        String id = JsonDataManipulation.getStringJsonData(item,"id");
        String comment = JsonDataManipulation.getStringJsonData(item,"comment");

        String username = JsonDataManipulation.getStringJsonData(item,"username");
        String timeStamp = JsonDataManipulation.getStringJsonData(item,"elapsed_time");

        // The uid placed in the item is the author's id from this object, not the comment's own id
        // read above.
        JsonObject comUser = item.getAsJsonObject("author");
        String firstName = JsonDataManipulation.getStringJsonData(comUser,"first_name");
        String lastName = JsonDataManipulation.getStringJsonData(comUser, "last_name");

        if(username.isEmpty())
            username = firstName.concat(" ").concat(lastName);

        String profileUrl = JsonDataManipulation.getStringJsonData(comUser, "avatar");
        String uid = JsonDataManipulation.getStringJsonData(comUser, "id");

        // Argument order is author id, avatar URL, comment id, text, display name, elapsed time.
        return new CommentItem(uid,profileUrl,id,comment,username,timeStamp);
    }
}
