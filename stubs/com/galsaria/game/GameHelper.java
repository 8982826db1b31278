// Stand-in for the Play Games sign-in helper: no account screens. A user-initiated sign-in
// succeeds and tells the listener, signOut ends it, and nothing signs in by itself.
package com.galsaria.game;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	final int requestedClients;
	final GoogleApiClient apiClient = new GoogleApiClient();
	GameHelperListener listener;
	boolean signedIn;

	public GameHelper(Activity activity, int clientsToUse) {
		requestedClients = clientsToUse;
	}

	public void enableDebugLog(boolean enabled) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	/**
	 * Ignores results; the real helper finishes sign-in from them.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void signOut() {
		signedIn = false;
	}

	public void beginUserInitiatedSignIn() {
		signedIn = true;
		listener.onSignInSucceeded();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}
}
