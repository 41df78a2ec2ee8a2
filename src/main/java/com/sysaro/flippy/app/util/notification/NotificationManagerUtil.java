/*
 * Builds and posts the app's system notifications for community switches, generic pushes, deals,
 * purchase feedback, followers, member profiles, chat messages and login prompts. The constructor
 * reads the light colour, vibration and sound preferences once, and each public method reuses them
 * in its builder. Each public method fills an Intent for its target screen and wraps it in a
 * PendingIntent, in all but one case through a TaskStackBuilder. It then configures a
 * NotificationCompat.Builder, creates the matching channel on Android O and later, and posts under
 * a fixed ID. Static counters shared by every instance supply the badge number.
 */
package com.sysaro.flippy.app.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.core.deals.DealComment;
import com.sysaro.flippy.app.core.deals.DealReceipt;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.onboard.ChooseSchool;
import com.sysaro.flippy.app.onboard.PhoneNumber;
import com.sysaro.flippy.app.receiver.NotificationActionReceiver;
import com.sysaro.flippy.app.receiver.NotificationDismissedReceiver;
import com.sysaro.flippy.app.util.image.ImageDecoder;

public class NotificationManagerUtil {

    /*
     * Message types
     * */
    private static final String GENERIC = "FLIPPY";
    /**
     * These type strings, GENERIC included, are the channel IDs handed to each builder and, on
     * Android O and later, also the channel names users see; DEAL doubles as a group key and
     * MESSAGE is used only as a group key.
     */
    private static final String COMMUNITY = "COMMUNITY";
    private static final String DEAL = "DEALS";
    private static final String CHAT = "CHAT";
    private static final String FRIENDS = "FRIENDS";
    private static final String USER = "PERSONAL";
    private static final String MESSAGE = "MESSAGE";

    /*
     * Message notification Id's
     * */
    private static final int MESSAGE_NOTIFICATION_ID_COMMUNITY = 4353;
    /**
     * Posting under a fixed ID replaces any notification still showing with that ID; genericNotify
     * and setLoginRequired both use the generic ID, so either replaces the other.
     */
    private static final int MESSAGE_NOTIFICATION_ID_GENERIC = 9353;
    private static final int MESSAGE_NOTIFICATION_ID_FOLLOWING = 7353;
    private static final int MESSAGE_NOTIFICATION_ID_CHAT = 8353;

    /*
     * Generic Notification Id
     * */
    private static final int NOTIFICATION_ID_DEAL = 43534;
    /**
     * dealNotification and raiseCustomerFeedBack both post under the deal ID above, so the latest
     * of the two replaces the earlier one on screen.
     */
    private static final int NOTIFICATION_ID_USER = 435349;
    /*
     *Private variables
     * Number of messages
     * */
    private static int numFollowing = 0;
    /**
     * Static, so the counts carry across instances for the life of the process; each is
     * pre-incremented, so the first notification of a kind shows 1, and nothing here resets them.
     * numFollowing is shared by setFollowing and setNewUser, numMessagesGeneric by
     * communitySwitch, genericNotify and setLoginRequired, and numMessagesDeals by
     * dealNotification and raiseCustomerFeedBack.
     */
    private static int numMessagesDeals = 0;
    private static int numMessagesGeneric = 0;
    private static int numChat = 0;

    /*
     * Instance fields
     * */
    private Context context;
    /**
     * Launcher icon decoded once; it is the large icon for communitySwitch and genericNotify, and,
     * cropped to a circle, for setLoginRequired.
     */
    private Bitmap bitmap;
    private int noticeSmallIcon;
    /**
     * Colour, vibration and sound are snapshots taken in the constructor, so preference changes
     * made later do not reach the builders of an existing instance.
     */
    private int color;
    private Uri alarmSound;
    /**
     * Dismiss broadcast to NotificationDismissedReceiver, attached to the follower, profile and
     * login notifications; setChatMessage builds its own.
     */
    private PendingIntent deletePendingIntent;
    /**
     * Fetched from the system service again on every post, so it stays null until the first public
     * method runs.
     */
    private NotificationManager notificationManager;


    /**
     * Android vibration patterns alternate off and on durations in milliseconds, starting with an
     * initial delay.
     */
    private long[] vibratorPattern;

    /*
     * Constructor with context
     * */
    public NotificationManagerUtil(Context context) {

        // The context must be stored first, because getColor, getVibrationType and
        // getNotificationSound all read preferences through this.context.
        this.context = context;

        this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        this.noticeSmallIcon = R.drawable.notification_icon;
        this.color = getColor();
        this.vibratorPattern = getVibrationType();
        this.alarmSound = getNotificationSound();


        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        // With the same receiver and request code 0, later instances get back the PendingIntent
        // that already matches, so they all share one dismiss intent.
        this.deletePendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 0);
    }

    /*
    * Send a notification about the result of a community switch
    * */
    public void communitySwitch(String title, String message, boolean isSuccess) {

        // Both outcomes post under the community ID on the COMMUNITY channel, so a newer switch
        // result replaces an older one.
        String type = "Flippy Campus";
        String bigText = message;

        Intent notificationIntent = new Intent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);


        // On success the tap lands on Home, on failure on ChooseSchool with isSwitch set;
        // addParentStack puts the target's declared parent screens beneath it so Back walks up
        // through them.
        if (isSuccess) {
            notificationIntent.setClass(this.context, Home.class);
            stackBuilder.addParentStack(Home.class);
        } else {
            notificationIntent.setClass(this.context, ChooseSchool.class);
            notificationIntent.putExtra("isSwitch", true);
            stackBuilder.addParentStack(ChooseSchool.class);
        }

        stackBuilder.addNextIntent(notificationIntent);
        // A PendingIntent matches on target component and request code but not on extras, so with
        // code 0 and FLAG_UPDATE_CURRENT a second notification for the same screen rewrites the
        // extras of the first one's intent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Define the notification settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, COMMUNITY)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(this.bitmap)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentInfo(type)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setNumber(++numMessagesGeneric)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setColor(this.color)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(this.vibratorPattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setSound(this.alarmSound)
                .setContentTitle(title);


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; calling createNotificationChannel on every post
        // is allowed, but for a channel that already exists it does not apply new light or
        // vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(COMMUNITY, COMMUNITY, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.color);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.vibratorPattern);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        this.notificationManager.notify(MESSAGE_NOTIFICATION_ID_COMMUNITY, builder.build());

    }

    /*
     * Send a generic notification, preferable on any user object
     * */
    public void genericNotify(String id, String title, String message, String activity) {

        String type = "Flippy Campus";
        String bigText = message;
        int requestCode = 0;

        Intent notificationIntent = new Intent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);

        // The activity argument is a class name relative to this package, e.g.
        // "core.community.Home" resolves to com.sysaro.flippy.app.core.community.Home.
        String packagePrefix = "com.sysaro.flippy.app.";

        try {
            Class<?> act = Class.forName(packagePrefix + activity);

            notificationIntent.setClass(this.context, act);
            notificationIntent.putExtra("id", id);

            stackBuilder.addParentStack(act);

        } catch (ClassNotFoundException e) {
            // When the name does not resolve, the tap falls back to Home and no id extra is
            // attached.
            e.printStackTrace();
            notificationIntent.setClass(this.context, Home.class);
            stackBuilder.addParentStack(Home.class);
        }


        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);

        // Define the notification settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, GENERIC)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(this.bitmap)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentInfo(type)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setNumber(++numMessagesGeneric)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setColor(this.color)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(this.vibratorPattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setSound(this.alarmSound)
                .setContentTitle(title);


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The GENERIC channel is created with high importance, while COMMUNITY, FRIENDS,
            // PERSONAL and CHAT are created low.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(GENERIC, GENERIC, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.color);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.vibratorPattern);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        this.notificationManager.notify(MESSAGE_NOTIFICATION_ID_GENERIC, builder.build());
    }


    /*
     * Send a deal notification
     * */
    public void dealNotification(String title, String content, Bitmap bitmap, String id, boolean isBig, boolean isDealPurchase) {

        String type = "Flippy";
        Intent notificationIntent = new Intent();

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);

        // Both branches attach the deal id under the same key; only the screen differs,
        // DealReceipt after a purchase and DealComment otherwise.
        if (isDealPurchase) {

            notificationIntent.putExtra("id", id);
            notificationIntent.setClass(this.context, DealReceipt.class);
            stackBuilder.addParentStack(DealReceipt.class);


        } else {

            notificationIntent.putExtra("id", id);
            notificationIntent.setClass(this.context, DealComment.class);
            stackBuilder.addParentStack(DealComment.class);

        }

        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        // The bitmap parameter, not the launcher icon field, is the large icon here and in the
        // picture style below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, DEAL)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(bitmap)
                .setContentInfo(type)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setNumber(++numMessagesDeals)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setColor(this.color)
                .setGroup(DEAL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(this.vibratorPattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setSound(this.alarmSound)
                .setContentTitle(title);


        // A builder holds one style, so when isBig is true this BigPictureStyle replaces the
        // BigTextStyle set above and the content moves to the summary line.
        if (isBig) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(content)
                    .bigLargeIcon(bitmap)
                    .setBigContentTitle(title));
        }


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(DEAL, DEAL, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.color);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.vibratorPattern);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        this.notificationManager.notify(NOTIFICATION_ID_DEAL, builder.build());
    }

    /*
    *Generate an intent for the user to rate a product
    * */
    private PendingIntent generatedPendingIntent(String id, int rating) {

        // For example, the Good button calls this with rating 3, giving a broadcast that carries
        // isRating true, the given id and rating 3 under request code 3.
        Intent intent = new Intent(this.context, NotificationActionReceiver.class);
        intent.putExtra("isRating", true);
        intent.putExtra("id", id);
        intent.putExtra("rating", rating);

        // One request code per rating so each action keeps its own extras
        return PendingIntent.getBroadcast(this.context, rating, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * Method to send a notification when a customer has purchased a deal
     * */
    public void raiseCustomerFeedBack(String productId, String userId, String messageTitle, String message, Bitmap bitmap) {
        String type = "Flippy";

        Intent notificationIntent = new Intent();

        // Tapping the body opens Home with the product id, while the three buttons send ratings 1
        // (Bad), 3 (Good) and 5 (Excellent) to NotificationActionReceiver with the user id
        // instead.
        notificationIntent.putExtra("id", productId);

        notificationIntent.setClass(this.context, Home.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);

        stackBuilder.addParentStack(Home.class);

        stackBuilder.addNextIntent(notificationIntent);
        // Request code 1 keeps this Home intent apart from the Home intents that communitySwitch
        // and genericNotify's fallback create with code 0, so their extras do not overwrite each
        // other.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        //Set the intents to react to on button press
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, DEAL)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setLargeIcon(bitmap)
                .setContentInfo(type)
                .setContentText(message)
                .setAutoCancel(true)
                .setNumber(++numMessagesDeals)
                .setLights(this.color, this.color, this.color)
                .setColor(this.color)
                .setContentIntent(pendingIntent)
                .setVibrate(this.vibratorPattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(this.alarmSound)
                .setGroup(DEAL)
                .addAction(R.drawable.ic_thumb_down, "Bad", generatedPendingIntent(userId, 1))
                .addAction(R.drawable.ic_thumbs_up, "Good", generatedPendingIntent(userId, 3))
                .addAction(R.drawable.ic_favorite_dark, "Excellent", generatedPendingIntent(userId, 5))
                .setContentTitle(messageTitle);


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(DEAL, DEAL, importance);
            notificationChannel.enableLights(true);
            // Unlike the builder above, this channel set-up reads the colour and vibration
            // preferences again instead of using the constructor's snapshot.
            notificationChannel.setLightColor(getColor());
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(getVibrationType());
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        this.notificationManager.notify(NOTIFICATION_ID_DEAL, builder.build());
    }

    /*
     * send a notification to a user letting them know someone has followed them
     * Follower type
     * */
    public void setFollowing(String id, String name, Bitmap bitmap) {

        String type = "Following";

        Intent notificationIntent = new Intent();

        notificationIntent.putExtra("memberId", id);
        notificationIntent.putExtra("memberFullName", name);
        notificationIntent.setClass(this.context, MemberDetail.class);

        String title = "New Friend";
        // For a name N the text reads "N started following you".
        String message = name + " started following you";

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addParentStack(MemberDetail.class);


        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        // The follower's photo goes through getCircleBitmap for the large icon, and swiping the
        // notification away fires the shared dismiss intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, FRIENDS)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(getCircleBitmap(bitmap))
                .setContentInfo(type)
                .setContentText(message)
                .setAutoCancel(true)
                .setNumber(++numFollowing)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setVibrate(this.vibratorPattern)
                .setSound(this.alarmSound)
                .setColor(this.color)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(this.deletePendingIntent)
                .setContentTitle(title);


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(FRIENDS, FRIENDS, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.getColor());
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.getVibrationType());
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        // Each new follower replaces the previous follower notification, while numFollowing keeps
        // rising, so the badge shows how many arrived.
        this.notificationManager.notify(MESSAGE_NOTIFICATION_ID_FOLLOWING, builder.build());

    }

    /*
    * Send a notification that opens a community member's profile
    * */
    public void setNewUser(String id, String fullName, String messageTitle, String message, Bitmap bitmap) {
        String type = "Flippy";

        Intent notificationIntent = new Intent();

        notificationIntent.putExtra("memberId", id);
        notificationIntent.putExtra("memberFullName", fullName);

        notificationIntent.setClass(this.context, MemberDetail.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);

        stackBuilder.addParentStack(MemberDetail.class);


        stackBuilder.addNextIntent(notificationIntent);
        // Request code 1 keeps this MemberDetail intent apart from setFollowing's, whose extras it
        // would otherwise overwrite.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        // The PERSONAL channel and its own ID keep this apart from follower notifications, though
        // it shares the numFollowing counter with setFollowing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, USER)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(getCircleBitmap(bitmap))
                .setContentInfo(type)
                .setContentText(message)
                .setAutoCancel(true)
                .setNumber(++numFollowing)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setVibrate(this.vibratorPattern)
                .setSound(this.alarmSound)
                .setColor(this.color)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(this.deletePendingIntent)
                .setContentTitle(messageTitle);


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(USER, USER, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.color);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.vibratorPattern);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        this.notificationManager.notify(NOTIFICATION_ID_USER, builder.build());
    }

    /*
     * Send a notification when a user has sent a message
     * */
    public void setChatMessage(String senderId, String message, String title, String firstName, String lastName,
                               String photoUrl, Bitmap bitmap, Bitmap photoMap) {

        String type = "New Message";

        Intent notificationIntent = new Intent();

        notificationIntent.putExtra("memberId", senderId);
        notificationIntent.putExtra("memberFirstName", firstName);
        notificationIntent.putExtra("memberLastName", lastName);
        // The full name is first and last name joined by one space, e.g. "A" and "B" give "A B".
        notificationIntent.putExtra("memberFullName", firstName + " " + lastName);
        notificationIntent.putExtra("avatar", photoUrl);

        notificationIntent.setClass(this.context, ChatDetail.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);

        stackBuilder.addParentStack(ChatDetail.class);

        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent intent = new Intent(this.context, NotificationDismissedReceiver.class);
        intent.putExtra("isPrivate", true);
        // Own request code so this intent does not reuse the generic dismiss intent
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this.context, 1, intent, 0);

        // The sender's bitmap becomes a circular large icon; photoMap, when present, switches the
        // expanded view to the picture style below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHAT)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(getCircleBitmap(bitmap))
                .setContentInfo(type)
                .setContentText(message)
                .setAutoCancel(true)
                .setNumber(++numChat)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setColor(color)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setVibrate(this.vibratorPattern)
                .setSound(this.alarmSound)
                .setDeleteIntent(deletePendingIntent)
                .setContentTitle(title);

        // Without a photo no style is set and only the collapsed text shows; with one, the photo
        // fills the expanded view and also serves as its large icon.
        if (photoMap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(photoMap)
                    .setSummaryText(message)
                    .bigLargeIcon(photoMap)
                    .setBigContentTitle(title));
        }


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(CHAT, CHAT, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.color);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.getVibrationType());
            this.notificationManager.createNotificationChannel(notificationChannel);

        }


        // Every chat uses one ID, so a message from one sender replaces a message from another
        // still showing, while numChat counts them all.
        this.notificationManager.notify(MESSAGE_NOTIFICATION_ID_CHAT, builder.build());
    }

    /*
     * Send a notification asking the user to log in, with title and message body
     * */
    public void setLoginRequired(String title, String message) {

        String type = "Login";


        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this.context, PhoneNumber.class);


        // Unlike the other methods this calls PendingIntent.getActivity directly, so no parent
        // stack is built beneath PhoneNumber.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Define the notification settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, GENERIC)
                // Set the intent that will fire when the user taps the notification
                .setSmallIcon(this.noticeSmallIcon)
                .setLargeIcon(getCircleBitmap(this.bitmap))
                .setContentInfo(type)
                .setContentText(message)
                .setAutoCancel(true)
                .setNumber(++numMessagesGeneric)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setLights(this.color, this.color, this.color)
                .setColor(this.color)
                .setGroup(MESSAGE)
                .setVibrate(this.vibratorPattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(this.alarmSound)
                .setDeleteIntent(this.deletePendingIntent)
                .setContentTitle(title);


        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            //Build the notification channel
            NotificationChannel notificationChannel = new NotificationChannel(GENERIC, GENERIC, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(this.getColor());
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(this.getVibrationType());
            this.notificationManager.createNotificationChannel(notificationChannel);
        }


        this.notificationManager.notify(MESSAGE_NOTIFICATION_ID_GENERIC, builder.build());

    }


    /*
     * Method to retrieve users color preference
     * */
    private int getColor() {

        // Maps the stored light index to a colour: 0, also the default when unset, gives orange, 1
        // white, 2 blue, 3 green, and any other value, such as 4 or -1, falls through to red.
        int pos = PreferenceManager.getDefaultSharedPreferences(this.context).getInt("light", 0);
        int light;

        if (pos == 0) {
            light = ContextCompat.getColor(this.context, R.color.flippy_orange);
        } else if (pos == 1) {
            light = ContextCompat.getColor(this.context, R.color.white);
        } else if (pos == 2) {
            light = ContextCompat.getColor(this.context, R.color.blue);
        } else if (pos == 3) {
            light = ContextCompat.getColor(this.context, R.color.green);
        } else {
            light = ContextCompat.getColor(this.context, R.color.red);
        }

        return light;
    }

    /*
    * Method to create a circular avatar
    * */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Circle cropping is handed to ImageDecoder with this instance's context.
        return ImageDecoder.getCircleBitmap(this.context, bitmap);
    }

    /*
     * Method to retrieve vibration type based on user preference
     * */
    private long[] getVibrationType() {

        // An unset preference reads as "short", and matching ignores case, so "LONG" also selects
        // the long pattern.
        String vib = PreferenceManager.getDefaultSharedPreferences(this.context).getString("vibration", "short");

        long vibPattern[];

        if (vib.equalsIgnoreCase("long")) {
            // Off 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
            vibPattern = new long[]{0, 100, 200, 300};
        } else if (vib.equalsIgnoreCase("short")) {
            // No delay, then a single 500 ms vibration.
            vibPattern = new long[]{0, 500};
        } else {
            // Any other stored value gives an empty pattern.
            vibPattern = new long[]{};
        }


        return vibPattern;
    }

    /*
     * Method to retrieve users selected alarm sound
     * */
    private Uri getNotificationSound() {
        // Choice 0, also the default when unset, uses a system default sound; any other value uses
        // the tone bundled with the app.
        int soundChoice = PreferenceManager.getDefaultSharedPreferences(this.context).getInt("sound", 0);

        Uri defaultSoundUri;

        if (soundChoice == 0) {

            defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Falls back from the notification default to the alarm default and then to the
            // ringtone default when a type has none.
            if (defaultSoundUri == null) {
                // If notification sound is null, try default alarm
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (defaultSoundUri == null) {
                    //if null once again then try ringtone
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }

        } else {

            // The android.resource URI joins the package name written here with the tone's numeric
            // resource id, so it resolves only while the installed package has that name.
            defaultSoundUri = Uri.parse("android.resource://com.sysaro.flippy.app/" + R.raw.notification_tone);
        }

        return defaultSoundUri;
    }

}
