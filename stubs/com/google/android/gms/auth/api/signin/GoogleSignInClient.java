/*
 * Stand-in for the Google Sign-In client of Google Play services (see GoogleSignIn): it keeps the
 * signed-in account in the app's preferences.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	private static final String PREFS = "google_sign_in";

	private final Context context;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Context context, GoogleSignInOptions options) {
		this.context = context;
		this.options = options;
	}

	static void keep(Context context, GoogleSignInAccount account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("id", account.getId()).putString("name", account.getDisplayName()).commit();
	}

	/** The request to the sign-in screen. */
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).putExtra("scopes", options.toString());
	}

	/**
	 * The real client asks Google Play services; this stub answers only from the account kept in
	 * preferences, failing with SIGN_IN_REQUIRED when none is kept.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains("id"))
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Nobody is signed in")));
		return Tasks.forResult(new GoogleSignInAccount(prefs.getString("id", null), prefs.getString("name", null)));
	}

	public Task<Void> signOut() {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		return Tasks.forResult(null);
	}
}
