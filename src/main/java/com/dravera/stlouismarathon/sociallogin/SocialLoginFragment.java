/*
 * Login form fragment. Its button hides any earlier error, reads the two fields and starts an auth
 * task with this fragment as the listener. The callbacks then either tell the hosting activity it
 * is logged in or show the error view. The host must implement ISocialLoginActivity, because the
 * callbacks cast to it.
 */
package com.dravera.stlouismarathon.sociallogin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravera.stlouismarathon.R;
import com.dravera.stlouismarathon.util.SeedPreferences;

/**
 * Username and password form that logs in through the auth task of the activity's API type.
 */
public class SocialLoginFragment extends Fragment implements SocialLoginAuthTask.SocialLoginAuthListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.social_login_fragment, container, false);
		view.findViewById(R.id.sl_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// Hidden on each attempt so that an error from an earlier try does not stay on
				// screen.
				view.findViewById(R.id.sl_error).setVisibility(View.GONE);
				String username = ((EditText) view.findViewById(R.id.sl_username)).getText().toString();
				// Both fields are passed on exactly as typed, without trimming, even when empty.
				String password = ((EditText) view.findViewById(R.id.sl_password)).getText().toString();
				// DoStuff is the one API type that logs in by username and password here.
				new DoStuffAuthTask(SeedPreferences.getSettings(getActivity()), SocialLoginFragment.this).execute(username, password);
			}
		});
		return view;
	}

	@Override
	public void onAuthSuccess() {
		((ISocialLoginActivity) getActivity()).setLoggedIn(true);
	}

	@Override
	public void onCancelAuth(boolean isLoggedIn) {
		// A cancelled task can still report that the user is logged in; the null check skips a
		// fragment that was detached before the callback arrived.
		if (isLoggedIn && getActivity() != null) {
			((ISocialLoginActivity) getActivity()).setLoggedIn(true);
		}
	}

	@Override
	public void onAuthError() {
		// getView() is null once the view has been destroyed, so a late error callback is ignored.
		if (getView() != null) {
			getView().findViewById(R.id.sl_error).setVisibility(View.VISIBLE);
		}
	}
}
