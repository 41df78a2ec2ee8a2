/*
 * Runs the campus picker used during onboarding and, when started with the isSwitch extra, for
 * switching campus. onCreate loads the first page into feed, which backs the adapter. Scrolling to
 * the end fetches the next-page link held in more, and search replaces feed with results. A pick
 * arrives as a local broadcast on ACTION, which is only received between onResume and onPause. In
 * onboarding mode the pick is posted to the server; on success the user's stored community is
 * updated and ChooseResidence opens. In switch mode the pick goes to SwitchCampusService.
 */
package com.sysaro.flippy.app.onboard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.community.OnboardBaseAdapter;
import com.sysaro.flippy.app.api.CampusCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.CampusInterface;
import com.sysaro.flippy.app.item.Community;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.service.ContactUploadService;
import com.sysaro.flippy.app.service.SwitchCampusService;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ChooseSchool extends Base {

	/**
	 * Action the receiver below is registered for in onResume; a broadcast with it carries either
	 * a feed position or, in switch mode, a campus id.
	 */
	public static final String ACTION = "FLIPPY.CAMPUS";

	private TextView textViewTitle;
	private RecyclerView recyclerView;
	private MaterialProgressBar progressBar;
	private EditText editTextSearch;

	private LinearLayoutManager linearLayoutManager;
	private ProgressDialog progressDialog;

	private Intent intent;
	private Context context;

	private OnboardBaseAdapter communityBaseAdapter;
	private List<Object> feed;
	private DataOperation dataOperation;
	private boolean isSwitch;
	/**
	 * Next-page URL from the last reply; when empty, scrolling to the bottom requests nothing.
	 */
	private String more = "";
	/**
	 * URLs already requested, so that repeated scroll-state changes at the bottom never fetch the
	 * same page twice.
	 */
	private ArrayList<String> loadedPages;
	/**
	 * Matched in onRequestPermissionsResult to tell this activity's contacts request from others.
	 */
	private final int	REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


	private User user;
	private String text = "";
	private static final String TAG = "DEALS_SCHOOL";

	/**
	 * Without the isSwitch extra, position indexes feed, so the item there must be a Community or
	 * the cast fails; a missing position falls back to 0.
	 */
	private SignalReceiver receiverHelper = new SignalReceiver() {

		public void onReceive(Context context, Intent callbackIntent) {

			super.onReceive(context, callbackIntent);
			boolean isSwitch = callbackIntent.getBooleanExtra("isSwitch", false);
			if (!isSwitch) {
				int position = callbackIntent.getIntExtra("position",0);
				Community community = (Community) feed.get(position);
				joinCommunity(community.getId());
			} else {
				// A campus picked in switch mode is moved to by SwitchCampusService.
				context.startService(new Intent(context, SwitchCampusService.class).putExtra("communityId", callbackIntent.getStringExtra("id")));
			}
		}
	};


	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so picks are only acted on while this screen
		// is in the foreground.
		super.onPause();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				receiverHelper);

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION);
		LocalBroadcastManager.getInstance(context).registerReceiver(
				receiverHelper, intentFilter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The widgets are used right after this call, so setUpWidget must already have bound them
		// by this point.
		super.onCreate(savedInstanceState);

		intent = getIntent();
		context = this;

		// The same flag selects the title and goes to the adapter, which decides what a pick
		// broadcasts.
		isSwitch = intent.getBooleanExtra("isSwitch", false);
		dataOperation = new DataOperation(context);
		user = dataOperation.getUser();
		if (isSwitch) {

			textViewTitle.setText(R.string.title_activity_swith_campus);
		} else {
			textViewTitle.setText(R.string.title_campus);
		}
		// The action bar title is blanked because textViewTitle shows the title inside the layout.
		getSupportActionBar().setTitle("");

		progressDialog = new ProgressDialog(context);

		feed = new ArrayList<Object>();
		loadedPages = new ArrayList<>();

		communityBaseAdapter = new OnboardBaseAdapter(context, feed, isSwitch);

		recyclerView.setHasFixedSize(true);
		linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(communityBaseAdapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Pages load when the last visible row is the last feed item, for example position
				// 19 of 20 items, with a next link that has not been requested yet. After a
				// search, more holds the search's next link, so this appends that page through
				// getData.
				if (linearLayoutManager.findLastVisibleItemPosition() == feed
						.size() - 1 && !more.isEmpty() && !loadedPages.contains(more)) {

					// The URL is recorded before the reply comes back, so further scroll events
					// during the request do not send it again.
					loadedPages.add(more);
					Mics.showToast(context, "Loading more ...", false);
					getData(more);
				}
			}

		});


		editTextSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							handled = true;
							text = v.getText().toString();
							Log.e(TAG ,text);
							Mics.hideKeyboard(ChooseSchool.this);
							progressBar.setVisibility(View.VISIBLE);

							// Like typing, the search key starts again at the first page of the search
							// endpoint, whatever next-page link more holds.
							more = GlobalVariables.getBaseUrl().concat("community_search/");
							getSearchData(text, more);
						}
						return handled;
					}
				});

		editTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
									  int i2) {
				String text = String.valueOf(charSequence);
				// Single characters start no search. From two characters on, each change sends its
				// own request from the first search page.
				if (text.length() > 1) {
				 	progressBar.setVisibility(View.VISIBLE);
					more = GlobalVariables.getBaseUrl().concat("community_search/");
					getSearchData(text, more);
				}

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// With contacts access already granted, the upload starts here. promptPermission then
		// finds nothing missing and requests nothing.
		int hasReadContactPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);

		if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED) {
			Intent contact = new Intent(this, ContactUploadService.class);
			startService(contact);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			promptPermission();
		}

		// The first page comes from get_communities_by_short_name; its reply fills feed and sets
		// more.
		progressBar.setVisibility(View.VISIBLE);
		String url = GlobalVariables.getBaseUrl()
				.concat("get_communities_by_short_name/");
		getData(url);
		new AppTracking(this).trackUsage(TAG, TAG, TAG, TAG);




	}

	@Override
	protected int getLayoutResourceId() {

		return R.layout.activity_select_community;
	}

	@Override
	protected void setUpWidget() {

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
	}

	@Override
	protected String setTitle() {

		return getString(R.string.title_campus);
	}

	/**
	 * The dialog stays up until goToMain succeeds. It is cancelable, so the user can dismiss it
	 * after a failure.
	 */
	private void joinCommunity(String communityId) {

		progressDialog.setMessage(getString(R.string.wait));
		progressDialog.setCancelable(true);
		progressDialog.show();
		goToMain(communityId);
	}
	/**
	 * Results are mapped by permission name, so their order in the arrays does not matter.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Prefilling READ_CONTACTS as denied means that empty result arrays (an interrupted
				// request) start no upload. A real grant in the results overwrites this value.
				perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);


				if (perms.get(Manifest.permission.READ_CONTACTS)
						== PackageManager.PERMISSION_GRANTED) {
					Intent contact = new Intent(this, ContactUploadService.class);
					startService(contact);
				} else {
					Toast.makeText(context, "Some Permission is Denied", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * Adds the permission to the list when it is not granted. Returns false only when it is
	 * missing and no rationale should be shown, which happens on first request or after "don't ask
	 * again". Below SDK M it adds nothing and returns true.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
				// Check for Rationale Option
				if (!shouldShowRequestPermissionRationale(permission))
					return false;
			}
		}
		return true;
	}

	/**
	 * A permission for which addPermission returned false is listed by a readable label, and the
	 * system request waits until the user presses Ok in an explanatory dialog; Cancel requests
	 * nothing. Missing permissions that need a rationale are requested directly.
	 */
	private void promptPermission(){
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
			permissionsNeeded.add("Read Contact");


		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "For Flippy Campus to suggest friends you know best who are on campus, do grant access to "+ permissionsNeeded.get(0);
				// Further labels are joined with ", "; only READ_CONTACTS is checked, so the loop
				// does not run today.
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
				new MaterialDialog.Builder(context)
						.title("Flippy Campus permissions")
						.content(message)
						.positiveText("Ok")
						.negativeText("Cancel")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

								ActivityCompat.requestPermissions(ChooseSchool.this, permissionsList.toArray(new String[permissionsList.size()]),
										REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
								dialog.dismiss();

							}
						})
						.show();
				return;
			}
			ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Appends the received page to feed instead of replacing it, so paging grows the list. The
	 * reply's next link goes into more. Errors and detail messages are ignored, and the progress
	 * bar is hidden once the request ends.
	 */
	private void getData(String url) {

		loadedPages.add(url);
		new CampusCall(context).getCampuses(url,
				new CampusInterface() {

					@Override
					public void onReceivedCampuses(List<Community> items) {

						feed.addAll(items);
						communityBaseAdapter.notifyDataSetChanged();

					}

					@Override
					public void onRequestEnded() {

						progressBar.setVisibility(View.GONE);

					}

                    @Override
                    public void onReceivedCampus(Community campus) {

                    }

                    @Override
					public void onReceivedError(String error) {
					}

					@Override
					public void onReceivedDetail(String message) {
					}

					@Override
					public void onReceivedNextUrl(String nextUrl) {

						more = nextUrl;

					}



				});

	}

	/**
	 * Unlike getData, a reply replaces the whole feed, so positions sent by later picks refer to
	 * the search results. An empty result shows a toast. The reply's next link also becomes more
	 * for scroll paging.
	 */
	private void getSearchData(String q, String url) {

        loadedPages.add(url);
        new CampusCall(context).searchCampuses(q, url,
                new CampusInterface() {

					@Override
					public void onReceivedCampuses(List<Community> items) {

                        feed.clear();
                        feed.addAll(items);
                        communityBaseAdapter.notifyDataSetChanged();
                        if (feed.isEmpty()){
                            Toast.makeText(context,"No result found",Toast.LENGTH_LONG).show();

                        }

					}

					@Override
                    public void onRequestEnded() {

                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onReceivedCampus(Community campus) {

                    }

                    @Override
					public void onReceivedError(String error) {
					}

					@Override
					public void onReceivedDetail(String message) {
					}

					@Override
					public void onReceivedNextUrl(String nextUrl) {

                        more = nextUrl;

                    }


                });
	}

	/**
	 * Sends {"community_id": id} with the stored auth token to the user's community URL, which is
	 * the base user URL followed by user_id and "/community/".
	 */
	private void goToMain(final String communityId) {

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("community_id", communityId);
		String url = GlobalVariables.getBaseUserUrl().concat(user.user_id)+"/community/";
		Ion.with(context)
				.load(url)
				.setHeader("Authorization",
						"Token " + dataOperation.getUser().user_auth)
				.setJsonObjectBody(jsonObject).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {

						// This event is logged on every completion, whether the request succeeded
						// or failed.
						AppEventsLogger logger = AppEventsLogger.newLogger(context);
						logger.logEvent("fb_mobile_complete_registration");

						// An error reply (e.g. a campus gone from the server) comes as a JSON body
						// with only "detail", and is no success.
						if (result != null && !result.has("detail")) {

							// The community is written to the local user only after the server
							// accepts it.
							new DataOperation(context).updateUserCommunity(communityId);

							progressDialog.dismiss();
							// The launching intent is reused, so its extras, including isSwitch,
							// reach ChooseResidence along with isOnBoard.
							intent.setClass(context, ChooseResidence.class);

							intent.putExtra("isOnBoard", true);

							startActivity(intent);
							ChooseSchool.this.finish();

						} else if (result != null) {
							Mics.showToast(context, result.get("detail").getAsString(), true);
						}
						// On failure the progress dialog is left showing, and only the user can
						// dismiss it.
						if (e != null) {
							Mics.showToast(context,
									getString(R.string.internet_lost), true);

						}
					}

				});

	}


}
