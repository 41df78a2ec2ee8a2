/*
 * Shows the signed-in user's profile: name, campus, phone number and avatar come from local
 * storage. The campus image, the friend, flip and point counts, and a paged list of receipts then
 * arrive from the network. onCreateView binds the views, wires the click handlers and starts three
 * independent requests. Receipt pages are appended to feedItems, and a scroll listener requests
 * the next page URL held in more, using loadedPages to skip URLs already asked for. Between
 * onStart and onStop a local broadcast receiver can scroll the list to the top or mark a deal as
 * liked. Verification state is read from shared preferences and checked again on each resume.
 */
package com.sysaro.flippy.app.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.CampusCall;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.TicketCall;
import com.sysaro.flippy.app.core.profile.EditProfile;
import com.sysaro.flippy.app.dialog.PointDialog;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.interfaces.TicketInterface;
import com.sysaro.flippy.app.item.Community;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.item.TicketItem;
import com.sysaro.flippy.app.onboard.CardVerification;
import com.sysaro.flippy.app.onboard.ChooseSchool;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentProfile extends Fragment {

	/**
	 * Passed as all four arguments of trackUsage whenever the scroll listener reaches the paging
	 * threshold.
	 */
	private static String TAG = "DEALS_PROFILE_SCROLL";
	private ImageView imageViewCampus;
	private CircleImageView imageViewProfilePic;
	private TextView textViewName, textViewSchool, textViewFriends, textViewProgram, textViewGroups, textViewEdit,
			textViewNumber, textViewPoints, textViewData;
	private ImageView imageViewVerificationStatus;

	private RelativeLayout fragmentContainer;
	
	private RecyclerView recyclerView;
	private LinearLayoutManager linearLayoutManager;
	private BaseAdapter baseAdapter;
	private List<Object> feedItems;
	private List<String> loadedPages; // to avoid loading the same page twice
	private User user;
	/**
	 * URL of the next receipts page. It starts as the first page and is replaced by each
	 * onReceivedNextUrl; while it is empty the scroll listener stops paging.
	 */
	private String more = ""; 

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * The only action the receiver is registered for in onStart.
	 */
	private String ACTION = "FLIPPY.CAMPUS";

	/**
	 * Set from getActivity in onCreateView, which runs before onStart, so onStart can read
	 * preferences through it.
	 */
	private Context context;


	/**
	 * One broadcast can carry both flags, and each is handled on its own. A scroll broadcast must
	 * include TYPE, and only a TYPE of "DEAL" (any case) scrolls.
	 */
	private SignalReceiver receiver = new SignalReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			boolean isScroll = intent.getBooleanExtra("IS_SCROLL", false);
			boolean isDealLike = intent.getBooleanExtra("IS_DEAL_LIKE", false);

			if (isScroll) {
				String type = intent.getStringExtra("TYPE");
				if (type.equalsIgnoreCase("DEAL")) {
					scrollToTop();
				}
			}

			if (isDealLike) {
				// Position defaults to 0, and the item there must be a DealsFeed for the cast. The
				// like is applied locally: the flag is set, the count goes up by one, and the deal
				// is passed as the change payload.
				int position = intent.getIntExtra("position", 0);
				DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

				dealsFeed.has_liked = true;
				dealsFeed.no_of_likes++;

				baseAdapter.notifyItemChanged(position, dealsFeed);
			}
		}
	};

	@Override
	public void onStop() {
		// Pairs with the registration in onStart, so broadcasts reach this fragment only while it
		// is started.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

		// A one-shot flag: it is reset to false before the notice is shown, so each submission
		// produces a single notice.
		boolean isSubmittedVerification = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("IS_SUBMITTED_VERIFICATION", false);

		if (isSubmittedVerification) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean("IS_SUBMITTED_VERIFICATION", false).apply();

			showMessage();
		}
	}

	private void showMessage() {
		Mics.showNotice(context, "Verification", "We have received your submission, you will be prompted duly");
	}

	public static FragmentProfile newInstance() {
		return new FragmentProfile();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		fragmentContainer = (RelativeLayout) view.findViewById(R.id.fragmentContainer);
		imageViewCampus = (ImageView) view.findViewById(R.id.imageViewCampus);
		imageViewProfilePic = (CircleImageView) view.findViewById(R.id.imageViewProfilePic);
		imageViewVerificationStatus = (ImageView) view.findViewById(R.id.imageViewVerificationStatus);
		textViewName = (TextView) view.findViewById(R.id.textViewName);
		textViewSchool = (TextView) view.findViewById(R.id.textViewSchool);
		textViewFriends = (TextView) view.findViewById(R.id.textViewFriends);
		textViewProgram = (TextView) view.findViewById(R.id.textViewProgram);
		buttonVerify = (Button) view.findViewById(R.id.buttonVerify);
		textViewGroups = (TextView) view.findViewById(R.id.textViewGroups);
		textViewEdit = (TextView) view.findViewById(R.id.textViewEdit);
		textViewNumber = (TextView) view.findViewById(R.id.textViewNumber);
		textViewPoints = (TextView) view.findViewById(R.id.textViewPoints);
		textViewData = (TextView) view.findViewById(R.id.textViewData);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

		context = getActivity();
		// The stored user supplies user_id, community_id and user_auth for the three requests
		// started below.
		user = new DataOperation(context).getUser();

		String image = user.avatar;
		// Last name comes first: first "Ada" and last "Lovelace" give "Lovelace Ada".
		String userFullName = user.last_name + " " + user.first_name;

		more = GlobalVariables.getBaseUserUrl().concat(user.user_id + "/receipts/");

		textViewName.setText(userFullName);
		textViewSchool.setText(user.community_name);

		String number = PreferenceManager.getDefaultSharedPreferences(context).getString("number", "");
		textViewNumber.setText(number);

		// A null or empty avatar falls back to the bundled default picture; thumbnail(0.5f) first
		// shows a half-size preview.
		if (image != null && !image.isEmpty()) {
			Glide.with(imageViewProfilePic.getContext()).load(image).thumbnail(0.5f).into(imageViewProfilePic);
		} else {
			Glide.with(imageViewProfilePic.getContext()).load(R.drawable.default_flippy_profile_picture)
					.into(imageViewProfilePic);
		}

		final AppTracking appTracking = new AppTracking(getActivity());

		feedItems = new ArrayList<>();
		loadedPages = new ArrayList<>();
		baseAdapter = new BaseAdapter(getActivity(), feedItems);

		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(true);
		
		linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		recyclerView.setLayoutManager(linearLayoutManager);
		
		recyclerView.setAdapter(baseAdapter);
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Paging triggers once the last visible row is five from the end or further down.
				// With 20 items, it fires when position 15 or later is the last one visible.
				int lastPosition = feedItems.size() - 5;
				int positionScrollable = linearLayoutManager.findLastVisibleItemPosition();

				// With a short list lastPosition goes negative: with 3 items it is -2, so any
				// visible row passes this check.
				if (positionScrollable >= lastPosition) {
					appTracking.trackUsage(TAG, TAG, TAG, TAG);

					// An empty list blocks paging until the first page has arrived. The listener
					// runs on every scroll state change, so tracking can fire several times per
					// gesture while the page request is sent only once.
					if (!feedItems.isEmpty() && !more.isEmpty() && !loadedPages.contains(more)) {
						loadedPages.add(more);
						getData(more);
					}
				}

				// Deal View
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

					// Only positions below size - 1 are read, so the last item is never reported.
					// With 10 items positions 0 to 8 qualify, and an empty list skips the block.
					if (firstVisiblePosition < feedItems.size() - 1) {
						Object object = feedItems.get(firstVisiblePosition);

						if (object instanceof DealsFeed) {
							DealsFeed deal = (DealsFeed) object;

							DealCall dealCall = new DealCall(context);
							dealCall.viewDeal(deal.feed_id);
						}
					}
				}
			}
		});

		textViewEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the edit label and the profile picture open EditProfile with isNew set to
				// true.
				Intent intent = new Intent(getActivity(), EditProfile.class);
				intent.putExtra("isNew", true);
				getActivity().startActivity(intent);
			}
		});

		// The campus shown opens the campus list in switch mode.
		textViewSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChooseSchool.class);
				intent.putExtra("isSwitch", true);
				getActivity().startActivity(intent);
			}
		});

		imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditProfile.class);
				intent.putExtra("isNew", true);
				getActivity().startActivity(intent);
			}
		});
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh requests the first receipts page again in place of the list.
				// onRequestEnded stops the spinner.
				feedItems.clear();
				loadedPages.clear();
				baseAdapter.notifyDataSetChanged();
				// The URL is rebuilt here because more may already point at a later page.
				getData(GlobalVariables.getBaseUserUrl().concat(user.user_id + "/receipts/"));
			}
		});

		buttonVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After returning, onStart shows a notice if IS_SUBMITTED_VERIFICATION is now
				// true, and onResume checks IS_VERIFIED again.
				Intent intent = new Intent(getActivity(), CardVerification.class);
				getActivity().startActivity(intent);
			}
		});


		textViewPoints.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String point = textViewPoints.getText().toString();

				// The dialog is skipped while the points text is empty or "--", meaning no count
				// has been filled in.
				if (!point.equalsIgnoreCase("--") && !point.isEmpty()) {
					PointDialog pointDialog = new PointDialog();
					pointDialog.showDialog(getActivity(), textViewPoints.getText().toString());
				}
			}
		});

		showVerificationStatus();
		
		// The three requests run independently, and their callbacks can arrive in any order.
		getData(more);
		getCommunity(GlobalVariables.getCommunity().concat(user.community_id+"/"));
		getUserData(user.user_id);

		return view;
	}

	/**
	 * Declared here but assigned in onCreateView along with the other views.
	 */
	private Button buttonVerify;

	/**
	 * The IS_VERIFIED preference switches between the verify button and the badge. updateUserUI
	 * can also reveal the badge from server data.
	 */
	private void showVerificationStatus() {
		boolean isVerified = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_VERIFIED", false);

		if (isVerified) {
			buttonVerify.setVisibility(View.GONE);
			imageViewVerificationStatus.setVisibility(View.VISIBLE);
		} else {
			buttonVerify.setVisibility(View.VISIBLE);
			imageViewVerificationStatus.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showVerificationStatus();
	}

	/**
	 * Records the URL, then requests a page of tickets. Results are appended, never replaced, so a
	 * refresh must clear the list first. The empty-list message is shown when the list is still
	 * empty after a page, and it is not hidden again here.
	 */
	private void getData(String url) {
		loadedPages.add(url);
		TicketCall ticketCall = new TicketCall(context);
		ticketCall.getTickets(url, new TicketInterface() {
			@Override
			public void onReceivedTicket(TicketItem ticketItem) {

			}

			@Override
			public void onReceivedTickets(List<TicketItem> ticketItems) {
				feedItems.addAll(ticketItems);
				baseAdapter.notifyDataSetChanged();

				if (feedItems.isEmpty()) {
					textViewData.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(String e) {

			}

			@Override
			public void onReceivedDetail(String message) {

			}

			@Override
			public void onReceivedNextUrl(String next) {
				// Stored for the scroll listener, which requests it once the paging threshold is
				// reached.
				more = next;
			}

			@Override
			public void onRequestEnded() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Loads the user's own record through FriendCall; only the single-record callback updates the
	 * screen.
	 */
	private void getUserData(String id) {
		FriendCall friendCall = new FriendCall(context);
		friendCall.getFriend(id, new FriendsInterface() {
			@Override
			public void onReceivedFriends(List<FriendItem> items) {

			}

			@Override
			public void onReceivedFriend(FriendItem friendItem) {
				updateUserUI(friendItem);
			}

			@Override
			public void onReceivedError(String e) {

			}

			@Override
			public void onReceivedDetail(String message) {

			}

			@Override
			public void onRequestEnded() {

			}

			@Override
			public void onReceivedNextUrl(String next) {
			}
		});
	}

	/**
	 * Does nothing before the view exists, because fragmentContainer is still null then.
	 */
	public void willBeDisplayed() {
		if (fragmentContainer != null) {
			Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			fragmentContainer.startAnimation(fadeIn);
		}
	}

	public void willBeHidden() {
		if (fragmentContainer != null) {
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			fragmentContainer.startAnimation(fadeOut);
		}
	}

	/**
	 * A GET request with an "Authorization: Token <user_auth>" header. A null result or a body
	 * containing a "detail" key is ignored, so the screen keeps the locally stored campus name.
	 */
	private void getCommunity(String url) {
		Ion.with(context).load(url).setHeader("Authorization", "Token " + user.user_auth).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (result != null && !result.has("detail")) {
							CampusCall call = new CampusCall(context);
							updateUI(call.getCommunity(result));
						}
					}
				});
	}

	private void updateUI(Community community) {
		// String.valueOf turns a null URL into the text "null", which passes the empty check. The
		// placeholder and the error image are both the orange color.
		String icon = String.valueOf(community.getImageUrl());

		if (!icon.isEmpty()) {
			Glide.with(context).load(icon).placeholder(R.color.flippy_orange).error(R.color.flippy_orange)
					.into(imageViewCampus);
		}

		// The server's campus name replaces the stored one set in onCreateView.
		textViewSchool.setText(community.getCommunityName());
	}

	private void updateUserUI(FriendItem friendItem) {
		// Counts arrive as strings and are parsed to int before formatting; a non-numeric value
		// throws NumberFormatException.
		int fri = Integer.parseInt(friendItem.noOfFriends);
		int flip = Integer.parseInt(friendItem.noOfFlips);
		int pts = Integer.parseInt(friendItem.points);

		textViewFriends.setText(Mics.formatRep(fri));
		textViewGroups.setText(Mics.formatRep(flip));
		textViewProgram.setText(friendItem.hall);
		textViewPoints.setText(Mics.formatRep(pts));

		// The badge can only be shown here, never hidden.
		if (friendItem.isVerified) {
			imageViewVerificationStatus.setVisibility(View.VISIBLE);
			imageViewVerificationStatus.setImageResource(R.drawable.ic_checked);
		}
	}

	/**
	 * Called by the receiver when a "DEAL" scroll broadcast arrives.
	 */
	public void scrollToTop() {
		recyclerView.smoothScrollToPosition(0);
	}
}
