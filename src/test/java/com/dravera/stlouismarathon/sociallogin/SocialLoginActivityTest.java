/*
 * Drives the social login activity against DoStuffServer, which accepts alice with s3cret, with
 * DoStuffLoginUrl pointed at it before each test. Each test starts the activity with an optional
 * API type extra, finds its login or logout fragment by tag, and types into and clicks its views.
 * The login check runs off the main thread, so waitFor polls while idling the main looper.
 * Outcomes are read from the finishing state, the result code and SocialLoginManager's stored
 * login.
 */
package com.dravera.stlouismarathon.sociallogin;

import static com.dravera.stlouismarathon.TestData.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravera.stlouismarathon.R;
import com.dravera.stlouismarathon.util.SeedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.DoStuffServer;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {

	private DoStuffServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = new DoStuffServer("alice", "s3cret");
		settings("DoStuffLoginUrl", mServer.getLoginUrl());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * With a null apiType the intent carries no extra, and setup() moves the activity through its
	 * start-up lifecycle.
	 */
	private ActivityController<SocialLoginActivity> start(Integer apiType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialLoginActivity.class);
		if (apiType != null) {
			intent.putExtra(SocialLoginActivity.PREF_KEY_API_TYPE, apiType);
		}
		return Robolectric.buildActivity(SocialLoginActivity.class, intent).setup();
	}

	private static View fragmentView(SocialLoginActivity activity, String tag) {
		// Idling first runs pending fragment transactions, so findFragmentByTag finds the fragment
		// instead of returning null.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Waits for the auth task, which runs off the main thread. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms, about five seconds. The final assert fails the test on
		// timeout instead of letting it continue.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void logIn(View form, String password) {
		((EditText) form.findViewById(R.id.sl_username)).setText("alice");
		((EditText) form.findViewById(R.id.sl_password)).setText(password);
		form.findViewById(R.id.sl_login_button).performClick();
	}

	/**
	 * Reads the stored login state from the settings, apart from the activity.
	 */
	private static boolean isLoggedIn() {
		return SocialLoginManager.isLoggedIn(SeedPreferences.getSettings(RuntimeEnvironment.getApplication()), SocialLoginApiType.DoStuff);
	}

	@Test
	public void doStuffLogsInAndCloses() throws Exception {
		SocialLoginActivity activity = start(1).get();
		logIn(fragmentView(activity, SocialLoginActivity.FRAG_TAG_LOGIN), "s3cret");
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(isLoggedIn());
		// The account name is the username followed by on DoStuff.
		assertEquals("alice on DoStuff", SocialLoginManager.getSocialAccountName(activity.getSettings(), activity.getResources(), SocialLoginApiType.DoStuff));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
		SocialLoginActivity activity = start(1).get();
		View form = fragmentView(activity, SocialLoginActivity.FRAG_TAG_LOGIN);
		logIn(form, "wrong");
		// A refused login makes sl_error visible. The activity stays open and no login is stored.
		waitFor(() -> form.findViewById(R.id.sl_error).getVisibility() == View.VISIBLE);
		assertFalse(activity.isFinishing());
		assertFalse(isLoggedIn());
	}

	@Test
	public void aLoggedInAccountLogsOut() {
		SeedPreferences settings = SeedPreferences.getSettings(RuntimeEnvironment.getApplication());
		// A login stored before start makes the activity show the logout fragment with the account
		// name.
		SocialLoginManager.setLoggedIn(settings, SocialLoginApiType.DoStuff, true);
		SocialLoginManager.setUsername(settings, SocialLoginApiType.DoStuff, "alice");
		SocialLoginActivity activity = start(1).get();
		View account = fragmentView(activity, SocialLoginActivity.FRAG_TAG_LOGOUT);
		assertEquals("alice on DoStuff", ((TextView) account.findViewById(R.id.sl_account_name)).getText().toString());
		// Logout swaps back to the login fragment and clears the stored login.
		account.findViewById(R.id.sl_logout_button).performClick();
		assertNotNull(fragmentView(activity, SocialLoginActivity.FRAG_TAG_LOGIN));
		assertFalse(isLoggedIn());
	}

	@Test
	public void screensThatCannotLogInClose() {
		// Type 2 closes at once with a toast naming OAuth, and a missing extra or the unknown type
		// 9 close too.
		assertTrue(start(2).get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("OAuth"));
		assertTrue(start(null).get().isFinishing());
		assertTrue(start(9).get().isFinishing());
	}

	@Test
	public void upClosesAsCancelled() {
		SocialLoginActivity activity = start(1).get();
		// Up in the action bar finishes with RESULT_CANCELED.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void theApiTypeSurvivesRecreation() {
		ActivityController<SocialLoginActivity> controller = start(1);
		// With the extra removed, the API type after recreate can only come from the activity's
		// saved state.
		controller.get().getIntent().removeExtra(SocialLoginActivity.PREF_KEY_API_TYPE);
		SocialLoginActivity activity = controller.recreate().get();
		assertEquals(SocialLoginApiType.DoStuff, activity.getApiType());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.sl_username));
	}

	@Test
	public void theTitleFollowsTheSettings() {
		// The action bar title text and its foreground colour span come from these settings. The
		// text FFFF0000 becomes the colour int 0xFFFF0000.
		settings("SocialLoginActionBarText", "Sign in", "TitleColor", "FFFF0000");
		Spanned title = (Spanned) start(1).get().getSupportActionBar().getTitle();
		assertEquals("Sign in", title.toString());
		assertEquals(0xFFFF0000, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		// GeneralSettingsFlags 1 makes a newly started activity turn off DISPLAY_SHOW_TITLE.
		settings("GeneralSettingsFlags", "1");
		assertEquals(0, start(1).get().getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
	}
}
