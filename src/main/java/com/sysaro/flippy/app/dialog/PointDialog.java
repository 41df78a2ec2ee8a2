/*
 * Shows a dialog for the user's point total, with a header background from Mics.randColor, and
 * lets the user share a snapshot of the dialog's content along with a plain-text message. The
 * message is built twice from the stored user's first name and the formatted point count: an HTML
 * version with the count coloured for display, and a tag-free version for sharing. Building the
 * dialog also clears the CHECK_POINT preference and records usage.
 */
package com.sysaro.flippy.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

public class PointDialog {
    public void showDialog(Activity context, String totalPoint) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_point);
        final LinearLayout linearLayoutDesign = (LinearLayout) dialog.findViewById(R.id.linearLayoutDesign);
        final LinearLayout linearLayoutShareSection = (LinearLayout) dialog.findViewById(R.id.linearLayoutShareSection);
        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayout);
        linearLayoutDesign.setBackgroundColor(Mics.randColor(7, 1));
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        TextView textViewAction = (TextView) dialog.findViewById(R.id.textViewAction);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.textViewCancel);
        // totalPoint must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException before the dialog is shown.
        int point = Integer.parseInt(totalPoint);
        User user = new DataOperation(context).getUser();

        String htmlMessage;
        String noHTMLMessage;

        htmlMessage = user.first_name + ", You just hit <font color='#E47E26'>" + Mics.format(point, "Point") + " </font>. Keep buying, sharing and inviting to get an awesome reward. #TeamFlippy";
        noHTMLMessage = user.first_name + ", You just hit " + Mics.format(point, "Point") + ". Keep buying, sharing and inviting to get an awesome reward. #TeamFlippy";

        final String shareMessage = noHTMLMessage;

        textViewMessage.setText(Html.fromHtml(htmlMessage));

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        textViewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // use the share_section size for the canvas
                linearLayout.setDrawingCacheEnabled(true);
                int height = linearLayoutShareSection.getHeight();
                int width = linearLayoutShareSection.getWidth();
                // Forcing linearLayout to the share section's width and height makes the drawing
                // cache render at exactly that size.
                linearLayout.layout(0, 0, width, height);
                linearLayout.buildDrawingCache(true);
                // createBitmap copies the cache; the copy is needed because turning the drawing
                // cache off on the next line discards the cached bitmap.
                Bitmap bitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
                linearLayout.setDrawingCacheEnabled(false);

                // from there share
                Mics.shareImageFacebook(context, bitmap, shareMessage);
            }
        });
        // Clears the CHECK_POINT flag in the default shared preferences every time the dialog is
        // built, whether or not the user shares.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("CHECK_POINT", false).apply(); // set flag
        String TAG = "DEALS_POINTS_DIALOG";
        new AppTracking(context).trackUsage(TAG, TAG, TAG);
        dialog.show();
    }
}
