/*
 * Receives GCM pushes and registration events, and turns each push's JSON payload into
 * shared-preference updates and system notifications. onMessage parses the "message" extra in two
 * stages: first typed account and wallet events, then, if the payload carries a category, the
 * offer title, detail and image. Those preference values carry data to the notification builders,
 * which read them back instead of taking them as arguments, so they must be written before a
 * builder runs. Big-picture offers are built on a CreateNotification background task because the
 * picture is fetched over the network. Every notification here is posted under id 0, so each new
 * one replaces the last.
 */
package com.weldalia.alg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.weldalia.alg.Activities.PartOneActivity;
import com.weldalia.alg.Activities.Splash_Activity;
import com.weldalia.alg.Constantkye.CommonGCMUtility;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.Utility.Utility;
import com.weldalia.alg.Utility.functions;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Set at the start of each onMessage and read later by CreateNotification on its worker
	 * thread.
	 */
	private static NotificationManager mNotificationManager;
	/**
	 * JSON of the push being handled; onMessage parses the same raw string into it once per stage.
	 */
	static JSONObject msg_info;
	/**
	 * Set first to the payload's table_key, then overwritten by its category when that key is
	 * present.
	 */
	public static String selected_category;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that a push which sets no text leaves message null, which skips the plain
		// notification below.
		message = null;
		// The whole payload arrives as one JSON string in the "message" extra.
		String res = intent.getExtras().getString("message");
		try {
			msg_info = new JSONObject(res);
			if (msg_info.has("type")) {

				String notified_type = msg_info.getString("type");

				// The Recharge, installed app, contest winner and repeat app types only take their
				// notification text from "msg".
				if (notified_type.equals("Recharge")) {
					message = msg_info.getString("msg");
				} else if (notified_type.equals("installed app notification")) {

					message = msg_info.getString("msg");
				} else if (notified_type.equals("contest winner")) {

					message = msg_info.getString("msg");
				} else if (notified_type
						.equals("Repeat app notification")) {

					message = msg_info.getString("msg");
				} else if (notified_type.equals("updation")) {

					message = msg_info.getString("msg");
					// Besides taking its text, an updation push sets the UPDATEAPK flag to true.
					Utility.setSharedPreferenceBoolean(context,
							Constant.UPDATEAPK, true);
				} else if (notified_type.equals("delete user")) {

					// Empties the stored profile and device values and marks the user logged out;
					// returning here skips every notification.
					Utility.setSharedPreference(context, Constant.USER_ID, "");
					Utility.setSharedPreference(context,
							Constant.USER_FIRST_NAME, "");
					Utility.setSharedPreference(context,
							Constant.USER_LAST_NAME, "");
					Utility.setSharedPreference(context,
							Constant.USER_EDT_EMAIL, "");
					Utility.setSharedPreference(context, Constant.USER_DOB, "");
					Utility.setSharedPreference(context, Constant.USER_GENDER,
							"");
					Utility.setSharedPreference(context,
							Constant.USER_EDT_NUMBER, "");
					Utility.setSharedPreference(context, Constant.COUNTRY, "");
					Utility.setSharedPreference(context, Constant.STATE, "");
					Utility.setSharedPreference(context, Constant.CITY, "");
					Utility.setSharedPreference(context, Constant.FILE, "");
					Utility.setSharedPreference(context,
							Constant.USER_EDT_REFRREL_CODE, "");

					Utility.setSharedPreference(context,
							Constant.DEVICE_TYPE, "");
					Utility.setSharedPreference(context,
							Constant.DEVICE_TOKAN, "");
					Utility.setSharedPreference(context, Constant.DEVICE_ID, "");
					Utility.setSharedPreferenceBoolean(context, Constant.IS_LOGIN, false);
					return;
				} else {

					// Any other type is handled as a wallet update. For example, "wallet":"12.345"
					// is parsed to a double and passed with 2 to functions.round. The result is
					// stored as a string, and a local broadcast of UPDATE_WALLET_INTENT goes out.
					String wallethader = msg_info.getString("wallet");
					double wall = functions.round(
							Double.parseDouble(wallethader), 2);
					Utility.setSharedPreference(context,
							Constant.WALLETAMOUNT, "" + wall);
					message = msg_info.getString("msg");
					Intent Updatewallet = new Intent(
							Constant.UPDATE_WALLET_INTENT);
					LocalBroadcastManager.getInstance(getApplicationContext())
							.sendBroadcast(Updatewallet);
				}

			} else if (msg_info.has("active_user")) {
				// A push with no type but an active_user key only sets the play flag and posts
				// nothing.
				Utility.setSharedPreferenceBoolean(context,
						Constant.ACTIVEFORPLAY, true);
				return;
			}
			// Typed pushes reach this line too. If table_key or offer_name is absent, getString
			// throws, and the empty catch keeps the text already taken from "msg".
			selected_category = msg_info.getString("table_key");
			message = "New Offer " + msg_info.getString("offer_name");
		} catch (Exception e) {
		}

		CommonGCMUtility.displayMessage(context, message);

		// notifies user; an offer with a category gets its own notification below
		if (message != null && !msg_info.has("category")) {
			generateNotification(context, message);
		}

		try {
			// Parsed again from the raw string. A payload without "category" throws on the next
			// line, so only the exception is printed and no offer notification follows.
			msg_info = new JSONObject(res);
			selected_category = msg_info.getString("category");
			Utility.setSharedPreference(context, Constant.OFFERCATEGORY,
					msg_info.getString("category"));
			Utility.setSharedPreference(context, Constant.NOTIFICATIONDILOG,
					"yes");
			// Offer text is the title with a leading space, e.g. " Daily Bonus".
			message = " " + msg_info.getString("title");
			// Each of the four known categories saves title, description and image for the
			// builders. With any other category those keys keep their earlier values, and a
			// missing field throws before any notification is posted.
			if (msg_info.getString("category").equalsIgnoreCase("Offer Wall")) {
				Utility.setSharedPreference(context, Constant.OFFERTITLE,
						msg_info.getString("title"));
				Utility.setSharedPreference(context, Constant.OFFERDETAIL,
						msg_info.getString("description"));
				Utility.setSharedPreference(context, Constant.OFFERIMAGE,
						msg_info.getString("image"));
			} else if (msg_info.getString("category").equalsIgnoreCase(
					"Spin Wheel")) {
				Utility.setSharedPreference(context, Constant.OFFERTITLE,
						msg_info.getString("title"));
				Utility.setSharedPreference(context, Constant.OFFERDETAIL,
						msg_info.getString("description"));
				Utility.setSharedPreference(context, Constant.OFFERIMAGE,
						msg_info.getString("image"));
			} else if (msg_info.getString("category").equalsIgnoreCase(
					"Contest")) {
				Utility.setSharedPreference(context, Constant.OFFERTITLE,
						msg_info.getString("title"));
				Utility.setSharedPreference(context, Constant.OFFERDETAIL,
						msg_info.getString("description"));
				Utility.setSharedPreference(context, Constant.OFFERIMAGE,
						msg_info.getString("image"));
			} else if (msg_info.getString("category").equalsIgnoreCase(
					"Refer to Earn")) {
				Utility.setSharedPreference(context, Constant.OFFERTITLE,
						msg_info.getString("title"));
				Utility.setSharedPreference(context, Constant.OFFERDETAIL,
						msg_info.getString("description"));
				Utility.setSharedPreference(context, Constant.OFFERIMAGE,
						msg_info.getString("image"));
			}	

			CommonGCMUtility.displayMessage(context, message);
			// push_notification payloads get the big-picture form, built off the main thread
			// because it downloads the image. A missing table_key throws here, and nothing is
			// posted.
			if (msg_info.getString("table_key").equalsIgnoreCase("push_notification")) {
				new CreateNotification().execute();
			} else {
				generateNotification1(context, message);
			}
		} catch (Exception e) {
			System.out.println("~~~~~~~~~~~~: " + e);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// Formats the count of messages the GCM server dropped into the gcm_deleted string.
		String message = getString(R.string.gcm_deleted, total);
		CommonGCMUtility.displayMessage(context, message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonGCMUtility.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "My Own Device registered: regId = " + registrationId);
		// The ID is saved before registrationSuccess runs, so it is already in preferences during
		// that call.
		Utility.setSharedPreference(context, Constant.REGISTRATION_ID, registrationId);
		CommonGCMUtility.registrationSuccess(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonGCMUtility.displayMessage(context,
				getString(R.string.gcm_unregistered));
	}

	/**
	 * Cancels the notification with id 1 and forwards the given IDs as message text.
	 */
	public void deleteLocally(Context context, String Send_ids) {
		cancelNotification(context, 1);
		CommonGCMUtility.displayMessage(context, Send_ids);
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	@SuppressWarnings({ "static-access", "deprecation" })
	private static void generateNotification1(Context context, String message) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, "FMR  Message", when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;
		PendingIntent contentIntent;

		if (Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN)) {
			notificationIntent = new Intent(context,
					MainActivity.class);
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			notificationIntent = new Intent(context, Login_Activity.class);
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The notification opens this PendingIntent, which is built after the flags are set.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context,
				Utility.getSharedPreferences(context, Constant.OFFERTITLE),
				Utility.getSharedPreferences(context, Constant.OFFERDETAIL),
				intent);

		// The notification is removed on tap and plays the default sound and vibration.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);
	}

	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, "FMR  Message", when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent;
		PendingIntent contentIntent;
		if (Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN)) {
			notificationIntent = new Intent(context, MainActivity.class);
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			notificationIntent = new Intent(context, Splash_Activity.class);
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, "FMR", message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonGCMUtility.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Runs on the CreateNotification worker thread because it opens a network stream for the
	 * image, and Android rejects network access on the main thread.
	 */
	@SuppressLint("NewApi") private Notification setBigPictureStyleNotification(Context context, String msg) {
		
		Bitmap remote_picture = null;
		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setBigContentTitle(Utility.getSharedPreferences(context, Constant.OFFERTITLE));
		notiStyle.setSummaryText(Utility.getSharedPreferences(context, Constant.OFFERDETAIL));

		// Spaces in the stored image URL become %20, e.g. "a b.png" becomes "a%20b.png". A
		// malformed URL or a failed download is an IOException, which leaves the picture null.
		try (InputStream picture = (InputStream) new URL(Utility.getSharedPreferences(context, Constant.OFFERIMAGE).replace(" ", "%20")).getContent()) {
			remote_picture = BitmapFactory.decodeStream(picture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent resultIntent = new Intent();
		notiStyle.bigPicture(remote_picture);
		// Logged-in users go to the screen for the stored category; if the category matches none
		// of the four, resultIntent stays an empty Intent. Logged-out users go to the splash
		// screen.
		if (Utility.getSharedPreferencesBoolean(context, Constant.IS_LOGIN)){
			if (Utility.getSharedPreferences(context, Constant.OFFERCATEGORY).equalsIgnoreCase("Offer Wall")) {
				resultIntent = new Intent(this, MainActivity.class);
			} else if (Utility.getSharedPreferences(context,Constant.OFFERCATEGORY).equalsIgnoreCase("Spin Wheel")) {
				resultIntent = new Intent(this, SpinWheel.class);
			} else if (Utility.getSharedPreferences(context,Constant.OFFERCATEGORY).equalsIgnoreCase("Contest")) {
				resultIntent = new Intent(this, Contest.class);
			} else if (Utility.getSharedPreferences(context,Constant.OFFERCATEGORY).equalsIgnoreCase("Refer to Earn")) {
				resultIntent = new Intent(this, PartOneActivity.class);
			}
		} else {
			resultIntent = new Intent(this, Splash_Activity.class);
		}

		// Places the parents declared for MainActivity beneath the target screen, so Back from the
		// target walks that chain.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			
		return new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon()).setAutoCancel(true).setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
				.setContentIntent(resultPendingIntent).setContentTitle("FMR")
				.setShowWhen(true).setContentText(msg).setStyle(notiStyle)
				.build();
	}

	/**
	 * Always returns the app icon, whatever the SDK version.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return R.drawable.icon;
	}

	/**
	 * Notification text shared between onMessage and CreateNotification; it is reset to null at
	 * the start of each push.
	 */
	static String message;

	/**
	 * Posts the big-picture offer notification off the main thread. It must be constructed after
	 * message holds the title text.
	 */
	public class CreateNotification extends AsyncTask<Void, Void, Void> {
		final String text = message;	// this push's text: the next push resets message

		@Override
		protected Void doInBackground(Void... params) {
			Notification notification = setBigPictureStyleNotification(getApplicationContext(), text);
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// Sound, vibration and lights fire only if a notification with this id is not already
			// showing.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			// Uses the manager stored by onMessage.
			mNotificationManager.notify(0, notification);
			return null;
		}
	}

}
