/*
 * Stand-in for the sign-in options of Google Play services: it only records what was asked for.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
	/**
	 * Here DEFAULT_GAMES_SIGN_IN requests nothing, whereas the SDK's default games options already
	 * carry the games scope.
	 */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>());

	private final List<String> requests;

	private GoogleSignInOptions(List<String> requests) {
		this.requests = requests;
	}

	@Override
	public String toString() {
		return requests.toString();
	}

	public static final class Builder {
		private final List<String> requests;

		public Builder(GoogleSignInOptions options) {
			requests = new ArrayList<String>(options.requests);
		}

		public Builder requestScopes(Scope scope, Scope... more) {
			requests.add(scope.toString());
			for (Scope s : more)
				requests.add(s.toString());
			return this;
		}

		public Builder requestId() {
			requests.add("id");
			return this;
		}

		public Builder requestProfile() {
			requests.add("profile");
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(requests);
		}
	}
}
