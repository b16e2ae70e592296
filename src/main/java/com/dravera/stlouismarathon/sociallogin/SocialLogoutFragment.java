/*
 * Logout fragment that shows the account name the hosting ISocialLoginActivity reports. Its button
 * clears the stored login flag for the activity's API type, then tells the activity it is logged
 * out.
 */
package com.dravera.stlouismarathon.sociallogin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravera.stlouismarathon.R;
import com.dravera.stlouismarathon.util.SeedPreferences;

/**
 * Shows the logged in account and logs it out.
 */
public class SocialLogoutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.social_logout_fragment, container, false);
		final ISocialLoginActivity activity = (ISocialLoginActivity) getActivity();
		((TextView) view.findViewById(R.id.sl_account_name)).setText(activity.getSocialAccountName());
		view.findViewById(R.id.sl_logout_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// The stored flag is cleared first, so isLoggedIn already reads false when the
				// activity reacts.
				SocialLoginManager.setLoggedIn(SeedPreferences.getSettings(getActivity()), activity.getApiType(), false);
				activity.setLoggedIn(false);
			}
		});
		return view;
	}
}
