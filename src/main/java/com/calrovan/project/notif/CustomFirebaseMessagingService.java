/*
 * Turns incoming Firebase messages into a system notification. onMessageReceived logs the sender
 * and payload, and sendNotification posts a notification whose tap opens ActivityLoading, but only
 * if the user's notification preference allows it. The preference is read again for every message,
 * so turning it off takes effect from the next one.
 */
package com.calrovan.project.notif;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calrovan.project.R;
import com.calrovan.project.activity.ActivityLoading;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import android.support.v4.app.NotificationCompat;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "MyFirebaseMsgService";

  /**
   * Only messages with a non-null getNotification() value reach sendNotification. Everything else is just
   * logged.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "From: " + remoteMessage.getFrom());
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());
    }
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
      sendNotification(remoteMessage.getNotification().getBody());
    }
  }

  public void sendNotification(String messageBody) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // The preference defaults to true, so notifications show until the user turns them off.
    boolean showNotif = prefs.getBoolean(getString(R.string.notify_on_pref), true);

    if (showNotif) {
      Intent intent = new Intent(this, ActivityLoading.class);
      // If ActivityLoading is already in the task, the activities above it are closed instead of
      // another copy being stacked on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // With request code 0 and FLAG_ONE_SHOT the pending intent can be sent only once.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
          PendingIntent.FLAG_ONE_SHOT);

      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
          .setPriority(NotificationCompat.PRIORITY_DEFAULT)
          .setSmallIcon(R.drawable.ic_notif)
          .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
          .setContentTitle(getString(R.string.app_name))
          .setContentText(messageBody)
          .setAutoCancel(true)
          .setSound(defaultSoundUri)
          .setContentIntent(pendingIntent);

      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // The fixed id 0 makes each new notification replace the one still showing.
      notificationManager.notify(0, notificationBuilder.build());
    }
  }
}
