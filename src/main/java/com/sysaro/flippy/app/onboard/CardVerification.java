/*
 * Collects two cropped photos of a card and uploads them together. A tap on either picture records
 * the side in isFront and opens the image picker. The picked image returns to onActivityResult and
 * goes to the crop screen with a new cache file as output, and the crop result is stored in
 * frontFile or backFile for that side. The button uploads only once both files exist; it is
 * disabled while the request runs, and a success records the submission and closes the screen.
 */
package com.sysaro.flippy.app.onboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.AuthCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.interfaces.PermissionsDelegate;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.image.ImageDecoder;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Calendar;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Student verification by ID card: a picture of each side is picked and cropped, then both are
 * uploaded. The server's answer comes later by push, so a submission only marks
 * IS_SUBMITTED_VERIFICATION for the profile screen. The email link opens StudentEmail instead.
 */
public class CardVerification extends Base {

    private Context context;
    private ImageView imageViewFront;
    private ImageView imageViewBack;
    private Button button;
    private TextView textViewEmail;
    private MaterialProgressBar progressBar;

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);
    /**
     * Set at start and turned true only by a granted request; taps cannot open the picker while it
     * is false.
     */
    private boolean hasStoragePermission;
    /**
     * The side the next picked picture is for.
     */
    private boolean isFront = true;
    /**
     * Each stays null until a crop for that side succeeds; the button checks both.
     */
    private File frontFile;
    private File backFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        // Asked for right away, so later taps can open the picker directly.
        hasStoragePermission = permissionsDelegate.hasStragePermission();
        if (!hasStoragePermission) {
            permissionsDelegate.requestStoragePermission();
        }

        imageViewFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(true);
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(false);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (frontFile == null || backFile == null) {
                    Mics.showToast(context, "Add a picture of both sides of your card", true);
                } else {
                    sendCard();
                }
            }
        });

        textViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen finishes so that going back from the email screen does not return
                // here.
                startActivity(new Intent(context, StudentEmail.class));
                finish();
            }
        });
    }

    private void pickImage(boolean front) {
        // The side is saved first because the picked image arrives later, in onActivityResult,
        // with nothing saying which side it is for.
        isFront = front;
        if (hasStoragePermission) {
            Crop.pickImage(CardVerification.this);
        } else {
            // Without the permission a tap asks again; a grant then opens the picker for the side
            // just tapped.
            permissionsDelegate.requestStoragePermission();
        }
    }

    /**
     * A grant opens the picker at once for the side last tapped, the front at first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsDelegate.resultGrantedStorage(requestCode, permissions, grantResults)) {
            hasStoragePermission = true;
            Crop.pickImage(CardVerification.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // Each crop writes to a new cache file named after the current time in milliseconds,
            // so a retaken picture gets its own file.
            Uri outputUri = Uri.fromFile(new File(getCacheDir(),
                    String.valueOf(Calendar.getInstance().getTimeInMillis()).concat(".jpg")));
            // The cropped image returns through Crop.REQUEST_CROP.
            Crop.of(result.getData(), outputUri).start(CardVerification.this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Every crop outcome goes to handleCrop, which ignores a cancel and keeps any earlier
            // picture.
            handleCrop(resultCode, result);
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri path = Crop.getOutput(result);
            // A picture judged too large is refused, and the side keeps whatever file it had.
            if (ImageDecoder.isTooLarge(path.toString())) {
                Mics.showNotice(context, "Upload Limit Exceeded",
                        "Sorry your picture is just too large. Try another picture less than 4MB");
            } else if (isFront) {
                frontFile = new File(path.getPath());
                // The old drawable is cleared first so the view drops the previous picture before
                // loading the new file.
                imageViewFront.setImageDrawable(null);
                imageViewFront.setImageURI(path);
            } else {
                backFile = new File(path.getPath());
                imageViewBack.setImageDrawable(null);
                imageViewBack.setImageURI(path);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendCard() {
        progressBar.setVisibility(View.VISIBLE);
        // Disabled to stop a second upload while one is running; onRequestEnded enables it again.
        button.setEnabled(false);

        new AuthCall(context).verifyViaCard(frontFile, backFile, new GenericInterface() {
            @Override
            public void onReceivedSuccess(Announcement result) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("IS_SUBMITTED_VERIFICATION", true).apply();
                // The screen closes only on success; both error answers leave it open to try
                // again.
                finish();
            }

            @Override
            public void onReceivedError(String message) {
                Mics.showNotice(context, "Verification", message);
            }

            @Override
            public void onReceivedDetail(String message) {
                Mics.showNotice(context, "Verification", message);
            }

            @Override
            public void onRequestEnded() {
                // Restores the button and spinner however the request ended.
                progressBar.setVisibility(View.GONE);
                button.setEnabled(true);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_card_verification;
    }

    @Override
    protected void setUpWidget() {
        imageViewFront = (ImageView) findViewById(R.id.imageViewFront);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        button = (Button) findViewById(R.id.button);
        textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected String setTitle() {
        return "Get Verified";
    }
}
