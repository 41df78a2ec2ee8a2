/*
 * Builds and shows a payment dialog for one deal. The buyer picks a quantity, a mobile network, an
 * optional voucher code and optional delivery, then pays by phone number or by card. Price and
 * currency are parsed once from the deal's new_price and captured by the plus and minus handlers,
 * which rewrite the summary with the multiplied total. The phone buttons read their number back
 * out of their own labels and pass the choices to the DialogClickListener, while the card button
 * opens ShowWebView with the deal's web URL. Button labels, the network guess and the info line
 * come from default shared preferences.
 */
package com.sysaro.flippy.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.profile.AddPhoneNumber;
import com.sysaro.flippy.app.mics.ShowWebView;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.util.Mics;

import java.text.NumberFormat;
import java.util.Arrays;

public class BuyInitDialog {
    /**
     * The caller keeps no handle on the dialog: every pay or add-number handler dismisses it
     * before handing off. Because the dialog is cancelable, the back key also closes it.
     */
    public void showDialog(final Activity context, final DealsFeed dealsFeed, final DialogClickListener dialogClickListener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_init_payment);

        final TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
        final TextView textViewInfo = (TextView) dialog.findViewById(R.id.textViewInfo);
        final TextView textViewQuantity = (TextView) dialog.findViewById(R.id.textViewQuantity);
        final LinearLayout linearLayoutQuantity = (LinearLayout) dialog.findViewById(R.id.linearLayoutQuantity);
        final ImageView imageViewContent = (ImageView) dialog.findViewById(R.id.imageViewPic);

        final Button buttonMobileMoney = (Button) dialog.findViewById(R.id.buttonMobileMoney);
        final Button buttonVisa = (Button) dialog.findViewById(R.id.buttonVisa);
        Button buttonWithCard = (Button) dialog.findViewById(R.id.buttonWithCard);
        Button buttonMinus = (Button) dialog.findViewById(R.id.buttonMinus);
        Button buttonPlus = (Button) dialog.findViewById(R.id.buttonPlus);

        final AppCompatSpinner spinnerNetwork = (AppCompatSpinner) dialog.findViewById(R.id.spinnerNetwork);
        final AppCompatCheckBox appCompatCheckBoxIsDelivery = (AppCompatCheckBox) dialog.findViewById(R.id.appCompatCheckBoxIsDelivery);
        final EditText editTextVoucherCode = (EditText) dialog.findViewById(R.id.editTextVoucherCode);

        // Everything but digits and dots is stripped, so "USD 1,250.00" gives 1250.0, and the
        // currency "USD" is the first space-separated token. new_price must therefore have the
        // form "<currency> <amount>".
        String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
        final Double priceDouble = Double.parseDouble(priceNumber);
        final String currency = dealsFeed.new_price.split(" ")[0].trim();
        String typeOfPost = dealsFeed.type_of_post;

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.telco,
                R.layout.suggest_auto_complete);
        adapter.setDropDownViewResource(R.layout.suggest_auto_complete);
        spinnerNetwork.setAdapter(adapter);

        // This default-locale formatter is shared by every total so all summaries read alike. For
        // example, 1250.0 shows as "1,250" in an English locale.
        final NumberFormat formatter = NumberFormat.getInstance();
        // The first summary shows the unit price. The plus and minus handlers rebuild the same
        // HTML with price times quantity.
        String message = "Payment for an item: <font color='#E47E26'>" + dealsFeed.title + " </font> at <font color='#E47E26'>" +
                currency + " " + formatter.format(priceDouble) + "</font> from " + dealsFeed.author_name;
        textViewContent.setText(Html.fromHtml(message));

        String deliveryCost = dealsFeed.delivery_cost;
        // delivery_cost is read as "<currency> <amount>", and the amount after the first space is
        // parsed with all but digits and dots stripped, as the price is. An amount of 0 hides the
        // delivery checkbox.
        String delCost = deliveryCost.split(" ")[1].replaceAll("[^\\d.]", "");
        Double delCostDouble = Double.parseDouble(delCost);
        if(delCostDouble == 0.0){
            appCompatCheckBoxIsDelivery.setVisibility(View.GONE);
        }else {
            // The label shows delivery_cost exactly as stored, currency included.
            String deliveryMessage = "Deliver item to me at <font color='#E47E26'>" + deliveryCost + " </font>";
            appCompatCheckBoxIsDelivery.setText(Html.fromHtml(deliveryMessage));
            appCompatCheckBoxIsDelivery.setVisibility(View.VISIBLE);
        }

        String image = Mics.getDealImage(dealsFeed);
        // With no image URL, the picture is hidden rather than left as an empty frame.
        if (!image.isEmpty()) {
            Glide.with(context).load(image).thumbnail(0.1f).into(imageViewContent);
        } else {
            imageViewContent.setVisibility(View.GONE);
        }

        // Donations are fixed at a quantity of one, and the plus/minus row is hidden so the
        // quantity cannot change.
        if (typeOfPost.equalsIgnoreCase("donation")){
            textViewQuantity.setText("1");
            linearLayoutQuantity.setVisibility(View.GONE);
        }

        spinnerNetwork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only one network, matched by name with case ignored, shows the voucher field;
                // every other choice hides it. The pay buttons still read and send the field's
                // text even while it is hidden.
                String networkSelected = adapterView.getSelectedItem().toString();
                if(networkSelected.equalsIgnoreCase("VODAFONE")){
                    editTextVoucherCode.setVisibility(View.VISIBLE);
                }else{
                    editTextVoucherCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        buttonMobileMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is taken back out of the button label. The label "Pay With: N" splits
                // on spaces with N at index 2, so the label format must stay as is and N must
                // contain no spaces. With no number saved, N is empty.
                String number = buttonMobileMoney.getText().toString().split(" ", 3)[2];
                String quantity = textViewQuantity.getText().toString().trim();
                String code = editTextVoucherCode.getText().toString().trim();
                String telco = spinnerNetwork.getSelectedItem().toString();
                boolean isDelivery = appCompatCheckBoxIsDelivery.isChecked();
                // Only an empty or "0" quantity is refused; the dialog stays open with a toast so
                // the buyer can correct it. On success the dialog closes before the listener runs.
                if(quantity.equalsIgnoreCase("") || quantity.equalsIgnoreCase("0")){
                    Toast.makeText(context, "Quantity must be 1 or more", Toast.LENGTH_LONG).show();
                }else {
                    dialog.dismiss();
                    dialogClickListener.onMobileClick(number, Integer.parseInt(quantity), telco, code, isDelivery);
                }
            }
        });

        buttonWithCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card path skips the quantity check and passes the quantity as its raw
                // string, while the phone path parses it to an int.
                String quantity = textViewQuantity.getText().toString().trim();
                String deal = dealsFeed.feed_id;
                boolean isDelivery = appCompatCheckBoxIsDelivery.isChecked();
                // ShowWebView receives isCard=true with the deal id, delivery flag, quantity,
                // web_url and title. The dialog closes once the activity is started.
                Intent intent = new Intent(context, ShowWebView.class);
                intent.putExtra("isCard", true);
                intent.putExtra("dealId", deal);
                intent.putExtra("isDelivery", isDelivery);
                intent.putExtra("quantity", quantity);
                intent.putExtra("url", dealsFeed.web_url);
                intent.putExtra("title", dealsFeed.title);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        // "number" is the saved primary number and "other_pay_number" an alternative, and the main
        // button prefers the alternative. For example, with number "A" and alternative "B", the
        // main button shows "Pay With: B" and the second shows "Pay With: A".
        String number = PreferenceManager.getDefaultSharedPreferences(context).getString("number", "");
        final String defaultPayNumber = PreferenceManager.getDefaultSharedPreferences(context).getString("other_pay_number", "");
        if(!defaultPayNumber.isEmpty()){
            buttonMobileMoney.setText("Pay With: " + defaultPayNumber);
        }else{
            buttonMobileMoney.setText("Pay With: " + number);
        }

        // The second button becomes another pay-with button only when an alternative exists and
        // differs from the primary. If there is no alternative, or it equals the primary, the
        // button reads "New Number" and opens AddPhoneNumber.
        if(!defaultPayNumber.isEmpty() && !number.equalsIgnoreCase(defaultPayNumber)){
            buttonVisa.setVisibility(View.VISIBLE);
            buttonVisa.setText("Pay With: " + number);
            buttonVisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This uses the same label parsing and checks as the main button, so both
                    // labels must keep the "Pay With: " form.
                    String number = buttonVisa.getText().toString().split(" ", 3)[2];
                    String quantity = textViewQuantity.getText().toString().trim();
                    String code = editTextVoucherCode.getText().toString().trim();
                    String telco = spinnerNetwork.getSelectedItem().toString();
                    boolean isDelivery = appCompatCheckBoxIsDelivery.isChecked();
                    if(quantity.equalsIgnoreCase("") || quantity.equalsIgnoreCase("0")){
                        Toast.makeText(context, "Quantity must be 1 or more", Toast.LENGTH_LONG).show();
                    }else {
                        dialog.dismiss();
                        dialogClickListener.onMobileClick(number, Integer.parseInt(quantity), telco, code, isDelivery);
                    }
                }
            });

        }else{
            buttonVisa.setVisibility(View.VISIBLE);
            buttonVisa.setText("New Number");
            buttonVisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    context.startActivity(new Intent(context, AddPhoneNumber.class));
                }
            });
        }

        //predict the network from the number
        String[] networkArray = context.getResources().getStringArray(R.array.telco);
        // The guess uses the primary number even when the main button pays with the alternative.
        // The spinner listener is already set, so choosing the guessed entry also applies the
        // voucher-field visibility.
        String possibleNetwork = Mics.predictNetwork(number);
        int positionPredict = Arrays.asList(networkArray).indexOf(possibleNetwork);
        spinnerNetwork.setSelection(positionPredict);

        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantity = textViewQuantity.getText().toString();
                // Minus stops at 1. From 1 it would give 0, which is refused with a toast and
                // leaves the text at 1; from 3 it shows 2 and a total of price × 2.
                int data = Integer.parseInt(quantity) - 1;
                if(data == 0){
                    Toast.makeText(context, "Quantity must be 1 or more", Toast.LENGTH_LONG).show();
                }else {
                    textViewQuantity.setText(String.valueOf(data));
                    String message = "Payment for an item: <font color='#E47E26'>" + dealsFeed.title + " </font> at <font color='#E47E26'>" +
                            currency + " " + formatter.format((priceDouble * data)) + "</font> from " + dealsFeed.author_name;
                    textViewContent.setText(Html.fromHtml(message));
                }
            }
        });

        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantity = textViewQuantity.getText().toString();
                // Plus has no upper limit. From 1 it shows 2 and recomputes the total; for
                // example, 1250.0 × 2 is formatted as "2,500".
                int data = Integer.parseInt(quantity) + 1;
                textViewQuantity.setText(String.valueOf(data));
                String message = "Payment for an item: <font color='#E47E26'>" + dealsFeed.title + " </font> at <font color='#E47E26'>" +
                        currency+ " " + formatter.format((priceDouble * data)) + "</font> from " + dealsFeed.author_name;
                textViewContent.setText(Html.fromHtml(message));
            }
        });

        // An optional payment note stored under PAYMENT_INFO; the line is shown only when the note
        // is non-empty.
        String paymentInfo = PreferenceManager.getDefaultSharedPreferences(context).getString("PAYMENT_INFO", "");
        if(!paymentInfo.isEmpty()){
            textViewInfo.setText(paymentInfo);
            textViewInfo.setVisibility(View.VISIBLE);
        }else{
            textViewInfo.setVisibility(View.GONE);
        }
        dialog.show();
    }
}
