/*
 * A one-to-one chat screen. It shows the stored conversation with one contact, sends text and
 * cropped images to the server, and reloads the list when a local broadcast arrives. onCreate
 * reads the signed-in user and the contact extras, parses the "blocked" preference into blockList,
 * starts the chat on the server unless the contact is blocked, wires the views and loads the
 * messages. Sending adds an on-screen item right away, then saves the message to local storage
 * after a successful POST. Blocking, unblocking and deleting finish the screen and relaunch it
 * from the saved intent, so onCreate rebuilds all state.
 */
package com.sysaro.flippy.app.core.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.chat.ChatAdapter;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.item.ChatItem;
import com.sysaro.flippy.app.persistence.Chat;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.GlideCircleTransform;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDetail extends AppCompatActivity {
	
	private static final String TAG = "DEALS_CHAT";
	/**
	 * The only action the receiver is registered for in onResume; each broadcast with it reloads
	 * this conversation from local storage.
	 */
	public static final String ACTION_CHAT = "com.sysaro.flippy.app.CHAT";
	
	/**
	 * Launch intent kept with its extras so the profile click and the delete and block restarts
	 * can reuse it.
	 */
	private Intent intent;
	private Context context;
	private Menu menu;
	private String userFirstName;
	private String userLastName;
	private String userEmail;
	private String userImage = "";
	/**
	 * The contact of this screen, set from the "memberId" extra in onCreate; the receiver and send
	 * paths read it.
	 */
	private String otherUserId = "";
	private String otherUserFirstName;
	private String otherUserLastName;
	private String senderId;
	private String avatar;
	private List<ChatItem> chatItems;
	private RecyclerView recyclerView;
	private ChatAdapter chatAdapter;
	private LinearLayoutManager linearLayoutManager;
	private EditText editTextMessage;
	private ProgressBar progressBar;
	private ImageView imageViewAddImage;
	private User user;
	private AppTracking appTracking;
	private DataOperation dataOperation;
	private List<String> blockList = new ArrayList();
	
	/**
	 * Request code that onRequestPermissionsResult matches to handle the storage prompt.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	/**
	 * Rebuilds the message list for the current contact on each broadcast. It only receives
	 * between onResume and onPause, while it is registered.
	 */
	private SignalReceiver receiverHelper = new SignalReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			getChats(otherUserId);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_chat);
		
		intent = getIntent();
		
		context = this;
		
		dataOperation = new DataOperation(context);
		
		user = dataOperation.getUser();
		
		userFirstName = user.first_name;
		userLastName = user.last_name;
		userEmail = user.user_email;
		senderId = user.user_id;
		userImage = user.avatar_thumb;
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The "avatar" extra is dereferenced with isEmpty() below, so callers must supply it; a
		// missing one throws.
		otherUserId = intent.getStringExtra("memberId");
		otherUserFirstName = intent.getStringExtra("memberFirstName");
		otherUserLastName = intent.getStringExtra("memberLastName");
		avatar = intent.getStringExtra("avatar");
		
		
		actionBar.setTitle("");
		
		// A stored value without '@' is taken as a single id, so both the old single-id form and
		// the '@'-joined form are read.
		String block = PreferenceManager.getDefaultSharedPreferences(context).getString("blocked", "");
		
		if (!block.isEmpty() && block.contains("@")) {
			
			String[] blockedIds = block.split("@");
			
			for (String blockedId : blockedIds) {
				blockList.add(blockedId);
			}
		} else if (!block.isEmpty()) {
			blockList.add(block);
		}
		
		// The server start-chat call is skipped for a blocked contact; the stored history is still
		// loaded below.
		if (!blockList.contains(otherUserId)) {
			initialiseChat(otherUserId, otherUserFirstName, avatar);
		}
		
		CircleImageView imageViewProfilePic = (CircleImageView) findViewById(R.id.imageViewProfilePic);
		TextView textViewName = (TextView) findViewById(R.id.textViewName);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imageViewAddImage = (ImageView) findViewById(R.id.imageViewAddImage);
		imageViewAddImage.setImageResource(R.drawable.ic_attach);
		
		textViewName.setText(otherUserFirstName);
		
		// An empty avatar URL falls back to loading the default drawable through the same circle
		// transform.
		if (!avatar.isEmpty()) {
			Glide.with(context)
					.load(avatar)
					.placeholder(R.drawable.default_flippy_profile_picture)
					.error(R.drawable.default_flippy_profile_picture)
					.thumbnail(0.1f)
					.transform(new GlideCircleTransform(context))
					.into(imageViewProfilePic);
		} else {
			Glide.with(context)
					.load(R.drawable.default_flippy_profile_picture)
					.placeholder(R.drawable.default_flippy_profile_picture)
					.error(R.drawable.default_flippy_profile_picture)
					.thumbnail(0.1f)
					.transform(new GlideCircleTransform(context))
					.into(imageViewProfilePic);
		}
		
		// Reuses the launch intent so the detail screen receives the same memberId, name and
		// avatar extras.
		imageViewProfilePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(context, FlipChatBuddyDetail.class);
				startActivity(intent);
			}
		});
		
		textViewName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentDetail = new Intent(context, MemberDetail.class);
				intentDetail.putExtra("memberId", otherUserId);
				intentDetail.putExtra("memberFullName", otherUserFirstName);
				startActivity(intentDetail);
			}
		});
		
		
		// The adapter holds the same chatItems list that getChats and sendMessage change in place
		// before calling notifyDataSetChanged.
		recyclerView = (RecyclerView) findViewById(R.id.recList);
		recyclerView.setHasFixedSize(true);
		linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		chatItems = new ArrayList<>();
		chatAdapter = new ChatAdapter(context, chatItems);
		recyclerView.setAdapter(chatAdapter);
		
		
		getChats(otherUserId);
		
		Button buttonSendMessage = (Button) findViewById(R.id.buttonSendMessage);
		editTextMessage = (EditText) findViewById(R.id.editTextMessage);
		
		buttonSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String message = editTextMessage.getText().toString();
				// Whitespace-only input is ignored, but a non-blank message is sent untrimmed.
				if (!message.trim().isEmpty()) {
					sendMessage(otherUserId, message, "", "");
				}
			}
		});
		
		// Sends the typed message from the keyboard's send action
		editTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String message = editTextMessage.getText().toString();
					if (!message.trim().isEmpty()) {
						sendMessage(otherUserId, message, "", "");
					}
					// The send action is consumed even when nothing is sent, so the keyboard does
					// not run its default action.
					return true;
				}
				return false;
			}
		});
		
		imageViewAddImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hasReadStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
				int hasWriteStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// The prompt appears only when both permissions are missing; if either one is
				// granted, the image picker opens directly.
				if (hasReadStorage != PackageManager.PERMISSION_GRANTED && hasWriteStorage != PackageManager.PERMISSION_GRANTED) {
					promptPermission();
				} else {
					Crop.pickImage(ChatDetail.this);
				}
			}
		});
		
		recyclerView.scrollToPosition(chatItems.size() - 1);
		
		appTracking = new AppTracking(this);
		appTracking.trackUsage(TAG, TAG, TAG, TAG);
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				
				Map<String, Integer> perms = new HashMap<>();
				
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				
				if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Crop.pickImage(ChatDetail.this);
				} else {
					Toast.makeText(context, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * Below API 23 this adds nothing and returns true. Otherwise it queues the permission when not
	 * held, and returns false when it is not held and no rationale is to be shown.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
				// Check for Rationale Option
				if (!shouldShowRequestPermissionRationale(permission))
					return false;
			}
		return true;
	}
	
	/**
	 * Requests only the storage permissions not yet held; the result arrives in
	 * onRequestPermissionsResult with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
	 */
	private void promptPermission() {
		List<String> permissionsNeeded = new ArrayList<>();
		
		final List<String> permissionsList = new ArrayList<>();
		
		if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
			permissionsNeeded.add(getString(R.string.permission_read_storage));
		if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add(getString(R.string.permission_write_storage));
		
		ActivityCompat.requestPermissions(ChatDetail.this, permissionsList.toArray(new String[permissionsList.size()]),
				REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.chat_detail, menu);
		
		// The menu is kept for updateMenuTitles. That method also touches editTextMessage and
		// imageViewAddImage, which onCreate assigns before the menu is created.
		this.menu = menu;
		
		updateMenuTitles();
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean ret = true;
		
		if (id == R.id.action_delete) {
			
			// Deletes the stored messages, then relaunches with the saved intent so the
			// conversation reloads empty.
			dataOperation.deleteMessages(otherUserId);
			
			finish();
			
			startActivity(intent);
			
			Toast.makeText(context, getString(R.string.deleted_success), Toast.LENGTH_SHORT).show();
			
		} else if (id == android.R.id.home) {
			
			finish();
			
		} else if (id == R.id.action_block) {
			
			// Toggles the state. The new state shows only after the server call succeeds and the
			// screen restarts.
			if (!blockList.contains(otherUserId)) {
				addBlockList();
			} else {
				removeBlockList();
			}
		} else if (id == R.id.action_remove) {
			
			// Removes the stored contact and its messages and closes the screen without a restart.
			dataOperation.deleteFriend(otherUserId);
			dataOperation.deleteMessages(otherUserId);
			
			finish();
			
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		
		return ret;
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverHelper);
		// "isRunning" is false here and in onStop, and true in onResume along with "user" set to
		// the contact id; together they record whether this chat is in front and for whom.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isRunning", false).apply();
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isRunning", true).apply();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user", otherUserId).apply();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CHAT);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiverHelper, intentFilter);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isRunning", false).apply();
	}
	
	/**
	 * Clears and rebuilds the items from stored Chat rows, turning each time into a relative label
	 * such as "5 minutes ago" through DateUtils.
	 */
	private void getChats(String id) {
		
		chatItems.clear();
		
		List<Chat> chats = dataOperation.getChats(id);
		
		for (Chat chat : chats) {
			
			String timeReal = String.valueOf(DateUtils.getRelativeTimeSpanString(chat.time));
			
			chatItems.add(new ChatItem(chat.message, timeReal, chat.image_thumb, chat.image, chat.is_me));
		}
		
		chatAdapter.notifyDataSetChanged();
		
		// The list scrolls only when the last fully visible row was the one before the new end.
		// With 10 items and row 8 fully visible, it scrolls to 9. A reader who has scrolled up
		// keeps their place.
		if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == chatItems.size() - 2) {
			recyclerView.scrollToPosition(chatItems.size() - 1);
		}
	}
	
	/**
	 * Posts the contact id to the start-chat endpoint. A reply without "detail" saves the contact
	 * locally, with the avatar used for both image fields. A reply with "detail" shows a notice
	 * whose OK closes the screen. Network errors and exceptions produce no message.
	 */
	private void initialiseChat(final String otherUserId, final String otherUserFirstName, final String avatar) {
		
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_id", otherUserId);
		
		Ion.with(context)
				.load(GlobalVariables.getStartChat())
				.setHeader("Authorization", "Token " + dataOperation.getToken())
				.setJsonObjectBody(jsonObject)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						
						try {
							if (result != null) {
								if (!result.has("detail") && e == null) {
									dataOperation.saveFriend(otherUserId, otherUserFirstName, otherUserLastName, avatar, avatar);
								} else if (e == null && result.has("detail")) {
									String m = "Bummer!\n"
											+ otherUserFirstName + " doesn't have this feature yet! \nTell "
											+ otherUserFirstName + " to update Flippy Campus to receive your message? ";
									
									showNotice(context, getString(R.string.app_name), m);
								}
							}
						} catch (Exception ex) {
						}
					}
				});
		
	}
	
	/**
	 * Clears the input and adds an outgoing item labelled "Now" before the POST. The item stays on
	 * screen whether or not the send succeeds. Image messages pass empty text with the thumb URL
	 * as image and the full URL as imageLarge.
	 */
	public void sendMessage(final String otherId, final String message, final String image, final String imageLarge) {
		
		editTextMessage.setText("");
		
		chatItems.add(new ChatItem(message, "Now", image, imageLarge, true));
		
		chatAdapter.notifyDataSetChanged();
		
		recyclerView.scrollToPosition(chatItems.size() - 1);
		
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_id", otherId);
		jsonObject.addProperty("message", message);
		jsonObject.addProperty("image", image);
		jsonObject.addProperty("image_large", imageLarge);
		
		Ion.with(context)
				.load("POST", GlobalVariables.getChatOn())
				.setHeader("Authorization", "Token " + dataOperation.getToken())
				.setJsonObjectBody(jsonObject)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// Restores the attach button and hides the progress bar that sendImage
						// switched; for text messages this leaves them as they were.
						imageViewAddImage.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						
						try {
							// A failure toast needs both a null result and an exception. A reply
							// with "detail" saves nothing and shows nothing.
							if (result == null && e != null) {
								
								Mics.showToast(context, "Message not sent", true);
								
							} else if (result != null && !result.has("detail")) {
								
								appTracking.trackUsage("MESSAGES", "MESSAGES", "MESSAGES", "Messages sent");
								// The stored row is written only after the server accepts the
								// message; a later reload from storage drops messages that failed.
								dataOperation.saveChat(otherId, message, imageLarge, image, true, true);
								
							}
							
						} catch (Exception ex) {
						}
					}
				});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A picked image goes on to cropping. A crop result goes to handleCrop whatever its result
		// code, including cancel.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(imageReturnedIntent.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, imageReturnedIntent);
		}
	}
	
	private void beginCrop(Uri source) {
		// The crop output goes to the cache directory, named by the current time in milliseconds
		// plus ".jpg", and is cropped to a square.
		String name = String.valueOf(Calendar.getInstance().getTimeInMillis()).concat(".jpg");
		File file = new File(getCacheDir(), name);
		Uri outputUri = Uri.fromFile(file);
		Crop.of(source, outputUri).asSquare().start(this);
	}
	
	private void handleCrop(int resultCode, Intent result) {
		// A cancelled crop matches neither branch and is ignored silently.
		if (resultCode == RESULT_OK) {
			String filePath = Crop.getOutput(result).getPath();
			sendImage(filePath);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Hides the attach button and shows progress until the upload fails or the following
	 * sendMessage callback restores them. On success it reads results.full_image_url and
	 * results.image_thumb_url and sends them as an image message with empty text.
	 */
	private void sendImage(String filePath) {
		
		progressBar.setVisibility(View.VISIBLE);
		imageViewAddImage.setVisibility(View.GONE);
		
		String url = GlobalVariables.getBaseUrl() + "upload_chat_image/";
		
		Ion.with(context)
				.load("POST", url)
				.setHeader("Authorization", "Token " + dataOperation.getToken())
				.setMultipartFile("chat_image", new File(filePath))
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							imageViewAddImage.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							Toast.makeText(context, "Failed to send image", Toast.LENGTH_SHORT).show();
						} else {
							if (result != null && !result.has("detail")) {
								JsonObject jsonObject = result.get("results").getAsJsonObject();
								String image = jsonObject.get("full_image_url").getAsString();
								String small = jsonObject.get("image_thumb_url").getAsString();
								sendMessage(otherUserId, "", small, image);
							} else {
								imageViewAddImage.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
								Toast.makeText(context, "Failed to send image", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	
	/**
	 * Pressing OK finishes this activity as well as closing the dialog; because the dialog is
	 * cancelable, back dismisses it without finishing.
	 */
	public void showNotice(Context c, String title, String m) {
		new MaterialDialog.Builder(c)
				.title(title)
				.content(m)
				.cancelable(true)
				.positiveText("Ok")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						finish();
						dialog.dismiss();
					}
				})
				.show();
	}
	
	@Override
	public boolean onKeyUp(int keycode, KeyEvent e) {
		boolean ret;
		switch (keycode) {
			
			// The hardware menu key opens the action bar's overflow menu when there is one;
			// otherwise the key goes to the default handling.
			case KeyEvent.KEYCODE_MENU:
				if (getSupportActionBar() != null) {
					getSupportActionBar().openOptionsMenu();
					ret = true;
				} else {
					ret = super.onKeyUp(keycode, e);
				}
				break;
			
			default:
				ret = super.onKeyUp(keycode, e);
				break;
			
		}
		
		return ret;
	}
	
	/**
	 * Sets the block item to "Block" or "Unblock" with the contact's first name. While blocked, it
	 * disables the text field and the attach button. The restart after each toggle recreates the
	 * views, so the hint set here does not carry over.
	 */
	private void updateMenuTitles() {
		MenuItem menuItem = menu.findItem(R.id.action_block);
		MenuItem menuRemove = menu.findItem(R.id.action_remove);
		if (blockList.contains(otherUserId)) {
			menuItem.setTitle("Unblock " + otherUserFirstName);
			editTextMessage.setEnabled(false);
			editTextMessage.setHint("Unblock to send message");
			imageViewAddImage.setEnabled(false);
		} else {
			menuItem.setTitle("Block " + otherUserFirstName);
			editTextMessage.setEnabled(true);
			imageViewAddImage.setEnabled(true);
		}
		menuRemove.setTitle("Remove " + otherUserFirstName);
	}
	
	/**
	 * Appends "@" and the id to the stored string; for example "12" becomes "12@34". blockList
	 * itself is updated only when onCreate parses the preference again after the restart.
	 */
	private void addBlockList() {
		String block = PreferenceManager.getDefaultSharedPreferences(context).getString("blocked", "");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blocked", block + "@" + otherUserId).apply();
		blockUser(otherUserId, true);
	}
	
	private void removeBlockList() {
		
		blockList.remove(otherUserId);
		
		String newBlocked = "";
		
		for (String blockedId : blockList) {
			newBlocked = newBlocked.concat("@" + blockedId);
		}
		
		blockUser(otherUserId, false);
		
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blocked", newBlocked).apply();
	}
	
	/**
	 * Picks the block or unblock endpoint and authorizes with user.user_auth instead of
	 * getToken(). On any non-null reply it shows a toast, finishes and relaunches from the saved
	 * intent so onCreate re-reads the block state. Failures are silent.
	 */
	private void blockUser(String id, boolean isBlock) {
		
		String url;
		
		if (isBlock) {
			url = GlobalVariables.getBaseUserUrl() + "block_person/";
		} else {
			url = GlobalVariables.getBaseUserUrl() + "unblock_person/";
		}
		
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("user_id", id);
		
		Ion.with(context)
				.load(url)
				.setHeader("Authorization", "Token " + user.user_auth)
				.setJsonObjectBody(jsonObject)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						try {
							if (e == null && result != null) {
								Toast.makeText(context, "Successful", Toast.LENGTH_LONG).show();
								finish();
								startActivity(intent);
							}
						} catch (Exception o) {
							o.printStackTrace();
						}
					}
				});
	}
}
