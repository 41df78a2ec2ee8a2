/*
 * Builds the account menu screen, where each row found in the inflated layout opens another
 * screen, a web page, the feedback sender, a log-out prompt or a payment-number picker.
 * onCreateView binds each row and sets its click handler, then fills the payment-number label.
 * onResume refreshes that label and the invite badge, so changes made on other screens show when
 * the user returns. The payment number comes from default shared preferences, where showNumbers
 * writes the chosen value under the key that setDefaultNumber prefers. Log-out clears locally
 * stored users and deals and restarts the app at the splash screen.
 */
package com.sysaro.flippy.app.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.chat.Messenger;
import com.sysaro.flippy.app.core.deals.DealServices;
import com.sysaro.flippy.app.core.deals.Deals;
import com.sysaro.flippy.app.core.deals.QRScanner;
import com.sysaro.flippy.app.core.profile.AddPhoneNumber;
import com.sysaro.flippy.app.core.profile.CampusFriends;
import com.sysaro.flippy.app.core.profile.EditProfile;
import com.sysaro.flippy.app.core.profile.Groups;
import com.sysaro.flippy.app.core.profile.Invite;
import com.sysaro.flippy.app.mics.SettingMain;
import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Flippy;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentMore extends Fragment {
    /**
     * Passed as the last argument of the usage-tracking call made when the user logs out.
     */
    private static final String TAG = "DEALS_MORE";
    /**
     * Set from getActivity in onCreateView. Preference reads, dialogs and data operations below
     * all use it, so none of them may run before onCreateView.
     */
    private Context context;

    /*The components on this fragment*/
    private RelativeLayout relativeClaimedDeals, relativeEditProfile,
            relativeInviteFriends, relativeFeedBack, relativePrivacy, relativeEvents, relativeSharedDeals,
            relativeTopDeals, relativeGroups, relativeLogOut, relativeAddPayment, relativeSetting,
            relativeDefaultPay, relativeServiceDeals, relativeFriends, relativeLeader, relativeMessages,
            relativeQRScanning, relativeHelp;

    /**
     * textViewPaymentNumber shows the current pay number. textViewBadgeCount and imageViewBadge
     * together form the invite badge, and setBadge always shows or hides them as a pair.
     */
    private TextView textViewPaymentNumber, textViewBadgeCount;
    private CircleImageView imageViewBadge;

    /*Initializes a new instance of FragmentMore*/
    public static FragmentMore newInstance() {
        // No arguments bundle is attached, so a new instance starts with no state of its own.
        return new FragmentMore();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Kept in a field so the click handlers and helper methods can reach the host activity
        // after this method returns.
        context = getActivity();

        /*Linking all the variables from the main view*/
        relativeClaimedDeals = (RelativeLayout) view.findViewById(R.id.relativeClaimedDeals);
        relativeTopDeals = (RelativeLayout) view.findViewById(R.id.relativeTopDeals);
        relativeSharedDeals = (RelativeLayout) view.findViewById(R.id.relativeSharedDeals);
        relativeEvents = (RelativeLayout) view.findViewById(R.id.relativeEvents);
        relativeFriends = (RelativeLayout) view.findViewById(R.id.relativeFriends);
        relativeInviteFriends = (RelativeLayout) view.findViewById(R.id.relativeInviteFriends);
        relativeGroups = (RelativeLayout) view.findViewById(R.id.relativeGroups);
        relativeEditProfile = (RelativeLayout) view.findViewById(R.id.relativeEditProfile);
        relativeSetting = (RelativeLayout) view.findViewById(R.id.relativeSetting);
        relativeHelp = (RelativeLayout) view.findViewById(R.id.relativeHelp);
        relativeFeedBack = (RelativeLayout) view.findViewById(R.id.relativeFeedBack);
        relativePrivacy = (RelativeLayout) view.findViewById(R.id.relativePrivacy);
        relativeLogOut = (RelativeLayout) view.findViewById(R.id.relativeLogOut);
        relativeAddPayment = (RelativeLayout) view.findViewById(R.id.relativeAddPayment);
        relativeDefaultPay = (RelativeLayout) view.findViewById(R.id.relativeDefaultPay);
        relativeServiceDeals = (RelativeLayout) view.findViewById(R.id.relativeServiceDeals);
        relativeLeader = (RelativeLayout) view.findViewById(R.id.relativeLeader);
        relativeMessages = (RelativeLayout) view.findViewById(R.id.relativeMessages);
        relativeQRScanning = (RelativeLayout) view.findViewById(R.id.relativeQRScanning);
        textViewPaymentNumber = (TextView) view.findViewById(R.id.textViewPaymentNumber);
        textViewBadgeCount = (TextView) view.findViewById(R.id.textViewBadgeCount);
        // The badge image is a CircleImageView from a third-party library, not a plain ImageView,
        // so the cast must match the layout's widget type.
        imageViewBadge = (CircleImageView) view.findViewById(R.id.imageViewBadge);

        /*Setting onClickListeners for each layout*/

        relativeServiceDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service deals screen with no extras.
                Intent intent = new Intent(getActivity(), DealServices.class);
                getActivity().startActivity(intent);
            }
        });

        relativeClaimedDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The claimed, top, shared and events rows all open the same Deals screen. They
                // differ only in the "url" path segment and the "title" extra, so a new deal list
                // is added by copying one of these handlers with a new pair.
                Intent intent = new Intent(getActivity(), Deals.class);
                intent.putExtra("url", "claimed_deals/");
                intent.putExtra("title", "Claimed Deals");
                getActivity().startActivity(intent);
            }
        });

        relativeTopDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Deals.class);
                intent.putExtra("url", "top_deals/");
                intent.putExtra("title", "Top Deals");
                getActivity().startActivity(intent);
            }
        });

        relativeSharedDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Deals.class);
                intent.putExtra("url", "shared_with_me/");
                intent.putExtra("title", "Shared Deals");
                getActivity().startActivity(intent);
            }
        });

        relativeEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Deals.class);
                intent.putExtra("url", "event_deals/");
                intent.putExtra("title", "Events");
                getActivity().startActivity(intent);
            }
        });

        relativeFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CampusFriends with no extras. The leader row below opens the same screen
                // and differs only by setting IS_GROUP.
                Intent intent = new Intent(getActivity(), CampusFriends.class);
                getActivity().startActivity(intent);
            }
        });
        relativeLeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CampusFriends.class);
                // Setting IS_GROUP to true is the only thing that separates this row from the
                // friends row.
                intent.putExtra("IS_GROUP", true);
                getActivity().startActivity(intent);
            }
        });
        relativeInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the saved context, but the activity is still the one
                // that starts it.
                getActivity().startActivity(new Intent(context, Invite.class));
            }
        });

        relativeMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(context, Messenger.class));
            }
        });

        relativeGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), Groups.class));
            }
        });

        relativeEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditProfile.class);
                getActivity().startActivity(intent);
            }
        });

        relativeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingMain.class);
                getActivity().startActivity(intent);
            }
        });

        relativeHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help and privacy rows both go through Mics.startBrowser, passing a page
                // address and the title to show.
                Mics.startBrowser(getActivity(), "http://support.example/", "Help");
            }
        });

        relativeFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands feedback sending to Mics using the host activity.
                Mics.sendFeedback(getActivity());
            }
        });

        relativePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mics.startBrowser(getActivity(), "https://www.deals-app.example/privacy_policy/",
                        "Privacy");
            }
        });

        relativeLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the confirmation dialog. Nothing is cleared unless its button is
                // pressed.
                logOut();
            }
        });

        relativeAddPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and the QR row call the fragment's own startActivity rather than the
                // activity's.
                startActivity(new Intent(getActivity(), AddPhoneNumber.class));
            }
        });

        relativeQRScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QRScanner.class));
            }
        });

        relativeDefaultPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker that stores default_pay_number, the key setDefaultNumber checks
                // first.
                showNumbers();
            }
        });

        // Fills the label as soon as the view exists. onResume fills it again later.
        setDefaultNumber();
        return view;
    }

    /**
     * Shows the badge while the count is above zero, and hides it otherwise.
     */
    private void setBadge() {
        // Reads a static field at call time, so the badge shows the value as of the last resume,
        // not live changes. For example, a count of 3 shows "3", and a count of 0 or below hides
        // both badge views.
        int count = Flippy.INVITE_COUNT;
        if (count > 0) {
            imageViewBadge.setVisibility(View.VISIBLE);
            textViewBadgeCount.setVisibility(View.VISIBLE);
            textViewBadgeCount.setText(String.valueOf(count));
        } else {
            imageViewBadge.setVisibility(View.GONE);
            textViewBadgeCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are re-read here so that a pay number or invite count changed while this
        // screen was covered shows on return.
        setDefaultNumber();
        setBadge();
    }

    private void setDefaultNumber() {
        // The account's own number, used whenever no default pay number has been chosen.
        String number = PreferenceManager.getDefaultSharedPreferences(context).getString("number", "");
        String defaultNumber = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("default_pay_number", "");

        // A chosen default wins. With number "A" and no default the label reads "Default Number:
        // A". After "B" is picked it reads "Default Number: B". If both are empty, nothing follows
        // the prefix.
        if(!defaultNumber.isEmpty()) number = defaultNumber;
        textViewPaymentNumber.setText("Default Number: "+number);
    }

    private void logOut() {
        // Cancelable, so tapping outside closes the dialog without logging out. The single button
        // is registered as the negative action, so the clearing work sits in onNegative.
        new MaterialDialog.Builder(context)
                .title("Logging out !")
                .content("Logging out means, you will not receive any information from Flippy campus again but" +
                        " you will have to login next time")
                .cancelable(true)
                .negativeText("Ok")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // The usage event is recorded before local data is deleted.
                        new AppTracking(getActivity())
                                .trackUsage("Logout", "Log Out", "Log out of Flippy campus", TAG);
                        // Removes stored users and deals so the next launch starts without the
                        // signed-in account's cached data.
                        DataOperation dataOperation = new DataOperation(context);
                        dataOperation.deleteUsers();
                        dataOperation.deleteDeals();
                        // Starting Splash and then finishing the host activity keeps Back from
                        // returning to the signed-in screens.
                        startActivity(new Intent(context, Splash.class));
                        getActivity().finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void showNumbers() {
        // The list order is the primary number first, then the other pay number. The primary entry
        // is added even when it is empty, so the dialog always has at least one item.
        List<String> numbers = new ArrayList<>();
        // This holds the "number" preference, the same value setDefaultNumber falls back to.
        String number = PreferenceManager.getDefaultSharedPreferences(context).getString("number", "");
        numbers.add(number);
        String otherNumber = PreferenceManager.getDefaultSharedPreferences(context).getString("other_pay_number", "");
        // A second entry appears only when other_pay_number holds a non-empty value.
        if(!otherNumber.isEmpty()) numbers.add(otherNumber);

        new MaterialDialog.Builder(context)
                .title("Set Default Payment Number")
                .items(numbers)
                .cancelable(true)
                .negativeText("Cancel")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int position, CharSequence text) {
                        // Saves the tapped item's text as the default, with apply writing it
                        // asynchronously. This callback does not refresh textViewPaymentNumber, so
                        // the label changes the next time setDefaultNumber runs in onResume.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putString("default_pay_number", String.valueOf(text)).apply();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancel only closes the dialog and leaves any saved default unchanged.
                dialog.dismiss();
            }
        }).show();
    }

}
