/*
 * Once Base has bound the views, onCreate wires the two buttons and starts a scan straight away.
 * scan goes through IntentIntegrator, asking for camera permission first and scanning again when
 * it is granted. The result comes back in onActivityResult, which stores the order number in code
 * and enables redeeming. redeem sends code and the typed quantity through DealCall, clears code
 * after a success, and lets onRequestEnded re-enable the button only while a code is held.
 */
package com.sysaro.flippy.app.core.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.interfaces.PermissionsDelegate;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.util.Mics;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * For vendors: scans the QR code of a customer's receipt, which holds its order number, and
 * redeems it for the quantity entered.
 */
public class QRScanner extends Base {

    /**
     * The activity itself, used for toasts, notices and DealCall.
     */
    private Context context;
    private TextView textViewCode;
    private EditText editTextQuantity;
    private Button buttonScan;
    private Button buttonRedeem;
    private MaterialProgressBar progressBar;

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);
    /**
     * The order number last scanned; empty until a scan succeeds.
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base has already installed the toolbar, so the action bar exists; the up arrow is
        // handled by Base, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });

        buttonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = editTextQuantity.getText().toString().trim();
                // Only an empty field or the exact text "0" is refused here; any other text, such
                // as "05", is sent as typed.
                if (quantity.isEmpty() || quantity.equals("0")) {
                    Toast.makeText(context, "Quantity must be 1 or more", Toast.LENGTH_LONG).show();
                } else {
                    redeem(quantity);
                }
            }
        });

        // The camera opens straight away.
        scan();
    }

    private void scan() {
        if (permissionsDelegate.hasCameraPermission()) {
            new IntentIntegrator(this)
                    .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                    .setPrompt("Scan the QR code on the customer's receipt")
                    .initiateScan();
        } else {
            // When the user answers, onRequestPermissionsResult scans again only if permission was
            // granted; after a refusal no scan starts until Scan is pressed.
            permissionsDelegate.requestCameraPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsDelegate.resultGranted(requestCode, permissions, grantResults)) {
            scan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for a request code that is not the scanner's, so those
        // results go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() == null) {
            Toast.makeText(context, "Scan cancelled", Toast.LENGTH_SHORT).show();
        } else {
            // Stored exactly as read, and passed to redeemDeal unchanged.
            code = result.getContents();
            textViewCode.setText("Order number: " + code);
            buttonRedeem.setEnabled(true);
        }
    }

    private void redeem(String quantity) {
        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the request runs so repeated taps cannot send the same receipt again.
        buttonRedeem.setEnabled(false);

        new DealCall(context).redeemDeal(code, quantity, new GenericInterface() {
            @Override
            public void onReceivedSuccess(Announcement announcement) {
                Mics.showNotice(context, announcement.title, announcement.message);
                // A redeemed receipt is not sent twice; the next one needs a new scan.
                code = "";
                textViewCode.setText("Scan the QR code on the customer's receipt");
            }

            @Override
            public void onReceivedError(String message) {
                Mics.showNotice(context, "Redeem", message);
            }

            @Override
            public void onReceivedDetail(String message) {
                Mics.showNotice(context, "Redeem", message);
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
                // Re-enabled only if a code is held at the moment this runs.
                buttonRedeem.setEnabled(!code.isEmpty());
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_qr_scanner;
    }

    @Override
    protected void setUpWidget() {
        textViewCode = (TextView) findViewById(R.id.textViewCode);
        editTextQuantity = (EditText) findViewById(R.id.editTextQuantity);
        buttonScan = (Button) findViewById(R.id.buttonScan);
        buttonRedeem = (Button) findViewById(R.id.buttonRedeem);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected String setTitle() {
        return "QR Scanning";
    }
}
