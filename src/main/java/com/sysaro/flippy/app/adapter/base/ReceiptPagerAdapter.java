/*
 * Builds one swipeable receipt page per ticket. Each page shows the stored user's name, a QR code
 * of the ticket code, the deal's details and a position counter, and unredeemed tickets also get a
 * redeem button. Pressing that button opens a confirmation dialog. Its positive action looks up
 * this page's button, progress bar and status text again, stores them in the shared fields and
 * calls redeemTicket, which copies those fields into locals before sending the request through
 * TicketCall. Every instantiateItem call overwrites the shared view fields, so the lookup must
 * come before redeemTicket, or the request would update whichever page was built last.
 */
package com.sysaro.flippy.app.adapter.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.TicketCall;
import com.sysaro.flippy.app.interfaces.TicketInterface;
import com.sysaro.flippy.app.item.TicketItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.glxn.qrgen.android.QRCode;

public class ReceiptPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private List<TicketItem> items;
    private Context context;
    /**
     * These three fields hold the views of the page most recently passed through instantiateItem,
     * not of a fixed page. The pager builds neighbouring pages ahead of time, so the fields may
     * belong to a page that is not on screen.
     */
    private MaterialProgressBar progressBar;
    private Button buttonRedeem;
    private TextView textViewMerchantStatus;
    /**
     * Read once in the constructor, and every page shows this user's name. A later change to the
     * stored user appears only in a new adapter.
     */
    private User user;
    /**
     * Sent with every redeem request alongside the ticket's own id; every page's ticket uses this
     * same value.
     */
    private String dealId;

    public ReceiptPagerAdapter(Context context, String dealId, List<TicketItem> ticketItems)
    {
        this.items = ticketItems;
        this.context = context;
        this.dealId = dealId;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DataOperation dataOperation = new DataOperation(context);
        // The DataOperation is created only to fetch the user and is not kept.
        this.user = dataOperation.getUser();
    }

    @Override
    public int getCount() {
        // One page per ticket; an empty list gives a pager with no pages.
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(R.string.app_name);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, because instantiateItem returns the inflated view
        // itself as the page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View v = layoutInflater.inflate(R.layout.layout_deal_receipt, container, false);
        final TicketItem ticketItem = items.get(position);

        // These assignments replace whatever the previous page stored, which is why the dialog
        // callback looks the views up again from v.
        buttonRedeem = (Button) v.findViewById(R.id.buttonRedeem);
        this.progressBar = (MaterialProgressBar) v.findViewById(R.id.progressBar);
        textViewMerchantStatus = (TextView) v.findViewById(R.id.textViewMerchantStatus);
        final ImageView imageViewCode = (ImageView) v.findViewById(R.id.imageViewCode);
        TextView textViewOwnerName = (TextView) v.findViewById(R.id.textViewOwnerName);
        TextView textViewNameOfDeal = (TextView) v.findViewById(R.id.textViewNameOfDeal);
        TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
        TextView textViewLocation = (TextView) v.findViewById(R.id.textViewLocation);
        TextView textViewOrderNumber = (TextView) v.findViewById(R.id.textViewOrderNumber);
        TextView textViewSummary = (TextView) v.findViewById(R.id.textViewSummary);
        TextView textViewGiver = (TextView) v.findViewById(R.id.textViewGiver);
        TextView textViewQuantity = (TextView) v.findViewById(R.id.textViewQuantity);
        TextView textViewPrice = (TextView) v.findViewById(R.id.textViewPrice);
        TextView textViewCount = (TextView) v.findViewById(R.id.textViewCount);

        LinearLayout linearLayoutReceipt = (LinearLayout) v.findViewById(R.id.linearLayoutReceipt);

        textViewOwnerName.setText(String.format("%s %s", user.last_name, user.first_name));
        // The position is zero-based, so the third of five tickets (position 2) reads "3 out of
        // 5".
        textViewCount.setText(String.format("%s out of %s", String.valueOf(position + 1), items.size()));

        // The QR code encodes the same ticket code that is shown below as the order number; the
        // bitmap is rebuilt each time the page is instantiated.
        Bitmap myBitmap = QRCode.from(ticketItem.code).bitmap();
        imageViewCode.setImageBitmap(myBitmap);

        textViewNameOfDeal.setText(ticketItem.deal.title);
        textViewDate.setText(Mics.formatTime(ticketItem.date));
        textViewOrderNumber.setText(ticketItem.code);
        textViewSummary.setText(ticketItem.deal.content);
        textViewGiver.setText(ticketItem.deal.author_name);
        textViewQuantity.setText(String.valueOf(ticketItem.quantity));
        textViewPrice.setText(ticketItem.price);

        // A redeemed ticket shows neither the button nor the merchant status text; an unredeemed
        // one shows both.
        if (ticketItem.redeemed)
        {
            buttonRedeem.setVisibility(View.GONE);
            textViewMerchantStatus.setVisibility(View.GONE);
        }
        else
        {
            buttonRedeem.setVisibility(View.VISIBLE);
            textViewMerchantStatus.setVisibility(View.VISIBLE);
        }

        linearLayoutReceipt.setVisibility(View.VISIBLE);
        textViewLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a navigation URI of the form q=lat,lng from the deal's coordinates, for
                // example q=1.5,2.5, and limits the intent to the package set below.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+ ticketItem.deal.latitude + "," + ticketItem.deal.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                intent.setPackage("com.google.android.apps.maps");
                context.startActivity(intent);
            }
        });


        buttonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redeeming cannot be undone, so the request is sent only from the dialog's
                // positive action; the negative action just dismisses the dialog.
                new MaterialDialog.Builder(context)
                        .title("Redeem Receipt")
                        .content("Redeeming this means you are with the vendor and that you have received the item. This process cannot be reversed!")
                        .cancelable(true)
                        .contentLineSpacing(1.2f)
                        .positiveText("Ok")
                        .negativeText("Not Now")
                        .buttonRippleColor(ContextCompat.getColor(context, R.color.flippy_accent_color))
                        .negativeColor(ContextCompat.getColor(context, R.color.flippy_light_header))
                        .positiveColor(ContextCompat.getColor(context, R.color.flippy_orange))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // point the shared views at this page, neighbouring pages may have replaced them
                                buttonRedeem = (Button) v.findViewById(R.id.buttonRedeem);
                                progressBar = (MaterialProgressBar) v.findViewById(R.id.progressBar);
                                textViewMerchantStatus = (TextView) v.findViewById(R.id.textViewMerchantStatus);
                                // Runs after the lookup, so redeemTicket snapshots this page's
                                // views rather than another page's.
                                redeemTicket(ticketItem.id);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Adding the page to the container is the adapter's job. Returning v makes it the key that
        // isViewFromObject compares against.
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view returned by instantiateItem; the cast expects the layout's root to
        // be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Sends the redeem request for the adapter's dealId and the given ticket. The callbacks use
     * the views the shared fields hold when the request starts, as pages built meanwhile replace
     * the fields.
     */
    private void redeemTicket(String ticketId) {
        final MaterialProgressBar progressBar = this.progressBar;
        final Button buttonRedeem = this.buttonRedeem;
        final TextView textViewMerchantStatus = this.textViewMerchantStatus;
        // The bar stays visible until onRequestEnded hides it.
        progressBar.setVisibility(View.VISIBLE);
        TicketCall ticketCall = new TicketCall(context);
        ticketCall.redeemTicket(dealId, ticketId, new TicketInterface() {
            @Override
            public void onReceivedTickets(List<TicketItem> ticketItems) {

            }

            @Override
            public void onReceivedTicket(TicketItem ticketItem) {
                // Hides the button and status text on the snapshot views, so the page that started
                // the request changes even if the shared fields now point at another page.
                Toast.makeText(context,"Successfully redeemed",Toast.LENGTH_LONG).show();
                buttonRedeem.setVisibility(View.GONE);
                textViewMerchantStatus.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(String message) {
                // Errors and detail messages both show the same notice with a fixed prefix. The
                // button stays visible, so the user can try again.
                Mics.showNotice(context,"Ticket Error","Error redeeming this ticket: "+ message);
            }

            @Override
            public void onReceivedDetail(String message) {
                Mics.showNotice(context,"Ticket Error","Error redeeming this ticket: "+ message);
            }

            @Override
            public void onReceivedNextUrl(String url) {

            }

            @Override
            public void onRequestEnded() {
                // Hides the snapshot progress bar, which belongs to the page that started the
                // request.
                progressBar.setVisibility(View.GONE);
            }

        });

    }
}
