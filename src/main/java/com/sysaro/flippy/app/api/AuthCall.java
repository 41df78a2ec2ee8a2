/*
 * Sends the app's account requests: sign-up, user lookup, email and ID-card verification, wallet
 * number and profile update. Each goes out asynchronously through Ion with a "Token ..."
 * Authorization header, and the result comes back through a callback interface the caller passes
 * in. Sign-up and single-user lookup sign with GlobalVariables.getDefaultToken(). The other
 * requests read the saved User from DataOperation and use its user_auth token, so a user must be
 * stored first, as a successful registerUser does. Each callback that has an interface calls
 * onRequestEnded and then routes the answer: a body with "detail" goes to onReceivedDetail,
 * another body to the success method, and a failure to onReceivedError with a localized
 * connection-error string.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.interfaces.UserInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;

public class AuthCall
{

    /**
     * Used to build every Ion request, read string resources, reach the default SharedPreferences
     * and create DataOperation instances.
     */
    private Context context;


    public AuthCall(Context context)
    {
        this.context = context;
    }

    /**
     * Posts the first and last names, with the phone number as "username", to the "new_signup"
     * user URL. On success it parses the returned profile and stores number, level, hall, school
     * and department in SharedPreferences. It then records a DEALS_SIGN_UP usage event, saves the
     * user through DataOperation and hands that saved User to onReceivedUser.
     */
    public void registerUser(final String number,String fName, String lName, final UserInterface userInterface)
    {
        JsonObject load = new JsonObject();
        load.addProperty("first_name",fName);
        load.addProperty("last_name", lName);
        load.addProperty("username", number);

        String url = GlobalVariables.getUserUrl("new_signup");

        Ion.with(context).load(url)
                .setHeader("Authorization","Token "+GlobalVariables.getDefaultToken())

                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // Called before any branch, so the caller's loading state ends whether the
                        // request fails, is answered with a detail message or succeeds.
                        userInterface.onRequestEnded();
                        // A transport or parse failure is logged and reported only as the generic
                        // connection-error string, not as the exception text.
                        if(e!=null) // HANDLE EXCEPTION
                        {
                            Log.e("ERROR",e.toString());
                            String msg = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            userInterface.onReceivedError(msg);
                        }

                        else
                        {
                            // A body with a "detail" key is treated as a message for the user
                            // instead of a profile and is passed on unchanged.
                            if(result.has("detail"))
                            {
                                String detail = JsonDataManipulation.getStringJsonData(result,"detail");
                                userInterface.onReceivedDetail(detail);

                            }

                            else
                            {
                                // These five fields are read directly with getAsString. The fields
                                // below fall back to defaults when they hold JSON null.
                                String regUserAuthToken = result.get("auth_token").getAsString();

                                String regUserID = result.get("id").getAsString();
                                String regFirstName = result.get("first_name").getAsString();
                                String regLastName = result.get("last_name").getAsString();
                                String regUserEmail = result.get("username").getAsString();

                                // The community id defaults to an empty string when the server
                                // sends null.
                                String university = "";
                                if(!result.get("community").isJsonNull())
                                {
                                    university = result.get("community").getAsString();
                                }

                                // Hall and level start as localized placeholder strings, unlike
                                // the other optional fields, which default to empty strings.
                                String hall = context.getString(R.string.no_hall);
                                String level = context.getString(R.string.no_level);

                                if(!result.get("hall").isJsonNull())
                                {
                                    hall = result.get("hall").getAsString();
                                }

                                if(!result.get("level").isJsonNull())
                                {
                                    level = result.get("level").getAsString();
                                }

                                String oldSchool = "";
                                // These two keys are also checked with has(), so a body may leave
                                // them out entirely. Hall, level, avatar, gender and date_of_birth
                                // are only checked for JSON null.
                                if(result.has("old_school") && !result.get("old_school").isJsonNull())
                                {
                                    oldSchool = result.get("old_school").getAsString();
                                }

                                String dept = "";
                                if(result.has("department") && !result.get("department").isJsonNull())
                                {
                                    dept = result.get("department").getAsString();
                                }

                                String userPic = "";

                                if(!result.get("avatar").isJsonNull())
                                {
                                    userPic = result.get("avatar").getAsString();
                                }

                                String gender = "";
                                // Placeholder birthday kept when date_of_birth is null.
                                String userBirthday = "00-00-0000";
                                if(!result.get("gender").isJsonNull())
                                {
                                    gender = result.get("gender").getAsString();
                                }

                                if(!result.get("date_of_birth").isJsonNull())
                                {
                                    userBirthday = result.get("date_of_birth").getAsString();
                                }


                                // Stores the number the caller passed in, not the "username"
                                // echoed by the server. Each putString runs through its own editor
                                // and apply(), so each write is queued separately.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("number",number).apply();

                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("level",level).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hall",hall).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("school",oldSchool).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("department",dept).apply();



                               // The same event string is passed as both of trackUsage's first two
                               // arguments, together with the new user's id.
                               String event = "DEALS_SIGN_UP";
                                AppTracking track = new AppTracking(context);
                                track.trackUsage(event,event,regUserID);

                               DataOperation data = new DataOperation(context);


                                // Argument order is id, token, username (the email slot), first
                                // name, last name, avatar, number, gender, birthday, community.
                                // Level, hall, school and department live only in the preferences
                                // written above.
                                User user = data.saveUser(regUserID,regUserAuthToken,regUserEmail,regFirstName,regLastName,userPic,number,gender,userBirthday,university);

                                userInterface.onReceivedUser(user);
                            }
                        }


                    }
                });
    }

    /**
     * Fetches one user by GETting the base user URL plus uid and a slash, so uid "42" loads base +
     * "42/". A body without "detail" is parsed by getUser(JsonObject) and passed to
     * onReceivedFriend.
     */
    public void getUser(final String uid, final FriendsInterface friendsInterface)
    {
        String url = GlobalVariables.getBaseUserUrl()+uid+"/";
        Ion.with(context).load(url).setHeader("Authorization","Token "+GlobalVariables.getDefaultToken())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        friendsInterface.onRequestEnded();

                        // The body is tested before the exception, so a usable body without
                        // "detail" is treated as success even when e is set.
                        if(result!=null && !result.has("detail"))
                        {
                                FriendItem item = getUser(result);
                                friendsInterface.onReceivedFriend(item);

                        }

                        else if(e==null && result.has("detail"))
                        {
                            String detail = JsonDataManipulation.getStringJsonData(result,"detail");
                            friendsInterface.onReceivedDetail(detail);
                        }

                        else //error API not responding
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            friendsInterface.onReceivedError(error);
                        }
                    }
                });

    }

    /**
     * Builds a FriendItem from a user JSON object through JsonDataManipulation's string and
     * boolean getters. When the item's id equals the stored user's id, ignoring case, the display
     * name becomes "You". For example, a stored id "15" and an item id "15" give fullName "You".
     */
    public FriendItem getUser(JsonObject item)
    {
        DataOperation op = new DataOperation(context);
        // The stored id is read through a new DataOperation on every call, so the comparison
        // tracks whichever user is currently saved.
        String myUserId = op.getUserId();

        String uid = JsonDataManipulation.getStringJsonData(item,"id");
        String univId = JsonDataManipulation.getStringJsonData(item,"community");
        String univName = JsonDataManipulation.getStringJsonData(item,"community_name");
        String fullName = JsonDataManipulation.getStringJsonData(item,"full_name");
        String fName = JsonDataManipulation.getStringJsonData(item,"first_name");
        String lName = JsonDataManipulation.getStringJsonData(item,"last_name");
        String email = JsonDataManipulation.getStringJsonData(item,"username");
        String level = JsonDataManipulation.getStringJsonData(item,"level");
        String userPic = JsonDataManipulation.getStringJsonData(item,"avatar");
        String userPicSmall = JsonDataManipulation.getStringJsonData(item,"avatar_thumb");
        String oldSchool = JsonDataManipulation.getStringJsonData(item,"old_school");
        String dept = JsonDataManipulation.getStringJsonData(item,"department");
        String numOfFlips = JsonDataManipulation.getStringJsonData(item,"num_of_flips");
        String numOfFriends = JsonDataManipulation.getStringJsonData(item,"num_of_friends");
        String hall = JsonDataManipulation.getStringJsonData(item, "hall");
        String points =  JsonDataManipulation.getStringJsonData(item,"points");

        boolean isFriend = JsonDataManipulation.getBooleanJsonData(item,"is_friend");
        boolean isVerified = JsonDataManipulation.getBooleanJsonData(item,"is_verified");

        if(uid.equalsIgnoreCase(myUserId))
            fullName = "You";



        // Only the values listed here reach the FriendItem, in this order: id, first name, last
        // name, full name, avatar, community id, community name, hall, flip count, friend count,
        // old school, friend flag, points and verified flag.
        return new FriendItem(uid,fName,lName,fullName,userPic,univId,univName,hall,numOfFlips,numOfFriends,oldSchool,isFriend,points,isVerified);
    }

    /**
     * Posts {"email": email} to base URL + "send_verification_email/", signed with the stored
     * user's token. Success is reported with an empty Announcement, since the body is not read.
     */
    public void sendEmail(final String email, final GenericInterface genericInterface)
    {
        DataOperation dataOperation = new DataOperation(context);
        // The stored user is read synchronously before the request is built, and its user_auth
        // becomes the header token.
        User user = dataOperation.getUser();

        JsonObject load = new JsonObject();
        load.addProperty("email",email);

        String url = GlobalVariables.getBaseUrl()+"send_verification_email/";


        Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.e("EMAIL",result+" "+e);
                        genericInterface.onRequestEnded();
                        // Unlike getUser, every null body here falls to the error branch, while a
                        // non-null body is routed by "detail" even if an exception was also
                        // reported.
                        if(result!=null && !result.has("detail")) {

                            genericInterface.onReceivedSuccess(new Announcement());
                        }

                        else if(result!=null && result.has("detail"))
                        {
                            String detail = JsonDataManipulation.getStringJsonData(result,"detail");
                            genericInterface.onReceivedDetail(detail);
                        }

                        else //error API not responding
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(error);
                        }
                    }
                });

    }

    /**
     * Posts {"phone_number": paymentNumber} to the user URL + "save_verified_wallet/". The
     * response is only logged; no caller is notified of success or failure.
     */
    public void sendPaymentNumber(final String paymentNumber)
    {
        DataOperation dataOperation = new DataOperation(context);
        User user = dataOperation.getUser();

        JsonObject load = new JsonObject();
        load.addProperty("phone_number",paymentNumber);

        String url = GlobalVariables.getBaseUserUrl()+"save_verified_wallet/";


        Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.e("PAYMENT_NUMBER",result+" "+e);


                    }
                });

    }


    /**
     * Posts the "unique_code" the user entered to base URL + "verify_email/". A body without
     * "detail" marks the account as verified locally.
     */
    public void verifyViaEmail(final String code, final GenericInterface genericInterface)
    {
        DataOperation dataOperation = new DataOperation(context);
        User user = dataOperation.getUser();

        JsonObject load = new JsonObject();
        load.addProperty("unique_code",code);


        String url = GlobalVariables.getBaseUrl()+"verify_email/";


        Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.e("EMAIL_CODE",result+" "+e);
                        genericInterface.onRequestEnded();
                        if(result!=null && !result.has("detail")) {

                            // The IS_VERIFIED flag is set before onReceivedSuccess fires, so a
                            // listener reading the preference inside that callback already sees
                            // true.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_VERIFIED",true).apply();

                            genericInterface.onReceivedSuccess(new Announcement());
                        }

                        else if(result!=null && result.has("detail"))
                        {
                            String detail = JsonDataManipulation.getStringJsonData(result,"detail");
                            genericInterface.onReceivedDetail(detail);
                        }

                        else //error API not responding
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(error);
                        }
                    }
                });

    }

    /**
     * Uploads both ID-card images as a multipart request, with parts "id_front" and "id_back", to
     * the user URL + "update_id_card/". The reply is routed like sendEmail's.
     */
    public void verifyViaCard(final File frontFile,final File backFile, final GenericInterface genericInterface)
    {
        DataOperation dataOperation = new DataOperation(context);
        User user = dataOperation.getUser();

        String url = GlobalVariables.getBaseUserUrl()+"update_id_card/";

        Ion.with(context).load(url).setHeader("Authorization","Token "+user.user_auth)
                .setMultipartFile("id_front",frontFile)
                .setMultipartFile("id_back",backFile)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        Log.e("CARD",result+" "+e);
                        genericInterface.onRequestEnded();
                        if(result!=null && !result.has("detail")) {


                            genericInterface.onReceivedSuccess(new Announcement());
                        }

                        else if(result!=null && result.has("detail"))
                        {
                            String detail = JsonDataManipulation.getStringJsonData(result,"detail");
                            genericInterface.onReceivedDetail(detail);
                        }

                        else //error API not responding
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * Sends first name, last name, gender and level to the user URL + "me/" with a PUT. On success
     * only the first and last names are written back to the locally stored user; gender and level
     * are sent to the server only.
     */
    public void updateUser(final String firstName, final String lastName, String level, String gender, final GenericInterface genericInterface)
    {
        DataOperation dataOperation = new DataOperation(context);
        User user = dataOperation.getUser();

        String url = GlobalVariables.getBaseUserUrl()+"me/";

        JsonObject load = new JsonObject();
        load.addProperty("first_name",firstName);
        load.addProperty("last_name",lastName);
        load.addProperty("gender",gender);
        load.addProperty("level",level);

        Ion.with(context).load("PUT",url).setHeader("Authorization","Token "+user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        genericInterface.onRequestEnded();
                        Log.e("UPDATE",result+" "+e);

                        // When there is an exception or a null body, the caller gets the
                        // connection error.
                        if(e==null && result!=null) {
                            if (result.has("detail")) {
                                String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                                genericInterface.onReceivedDetail(detail);
                            }

                            else if(!result.has("detail"))
                            {
                                // The local copy is updated only after the server accepts the
                                // change, so a failed request leaves the stored names as they
                                // were.
                                DataOperation dataOperation = new DataOperation(context);
                                dataOperation.updateUser(firstName,lastName);

                                genericInterface.onReceivedSuccess(new Announcement());
                            }

                        }

                        else //error API not responding
                        {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(error);
                        }

                    }
                });

    }

}
