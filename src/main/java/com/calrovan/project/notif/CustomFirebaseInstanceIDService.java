/*
 * Runs when Firebase refreshes the instance ID token: it fetches the current token, logs it and
 * passes it to sendRegistrationToServer.
 */
package com.calrovan.project.notif;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Registration token management.
 */
public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = "MyFirebaseIIDService";

  @Override
  public void onTokenRefresh() {
    // onTokenRefresh takes no arguments, so the new token is read back from FirebaseInstanceId.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d(TAG, "Refreshed token: " + refreshedToken);
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {

  }

}
