/*
 * Stand-in for Google Sign-In of Google Play services, which Robolectric cannot run. There is no
 * sign-in screen: the result intent that answers getSignInIntent() carries the account in its
 * extras (EXTRA_ACCOUNT_ID, EXTRA_DISPLAY_NAME); without an account the sign-in has failed. The
 * signed-in account is kept in the app's preferences until GoogleSignInClient.signOut().
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.ACCOUNT_ID";
	public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";

	private static Context appContext;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		appContext = activity.getApplicationContext();
		return new GoogleSignInClient(appContext, options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null)
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in was cancelled")));
		GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_DISPLAY_NAME));
		// Before any getClient call there is no context, so the account is returned but not kept
		// for silentSignIn.
		if (appContext != null)
			GoogleSignInClient.keep(appContext, account);
		return Tasks.forResult(account);
	}
}
