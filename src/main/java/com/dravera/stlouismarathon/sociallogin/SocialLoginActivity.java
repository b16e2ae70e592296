package com.dravera.stlouismarathon.sociallogin;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.dravera.stlouismarathon.R;
import com.dravera.stlouismarathon.activities.BaseFragmentActivity;
import com.dravera.stlouismarathon.enums.GeneralSettingsFlags;
import com.dravera.stlouismarathon.util.ColorUtils;
import com.dravera.stlouismarathon.util.SeedPreferences;
import com.dravera.stlouismarathon.util.SeedUtils;
import com.crowdtorch.memory.MemoryManager;

/**
 * Shows the login or logout fragment for one social API type. The type comes from the launching
 * intent or from saved state.
 */
public class SocialLoginActivity extends BaseFragmentActivity implements
        ISocialLoginActivity {

    public static final String PREF_KEY_API_TYPE = "com.dravera.stlouismarathon.sociallogin.apiType";

    public static final String FRAG_TAG_LOGIN = "com.dravera.stlouismarathon.sociallogin.fragtag_login";
    public static final String FRAG_TAG_LOGOUT = "com.dravera.stlouismarathon.sociallogin.fragtag_logout";

    protected SocialLoginApiType mApiType;
    protected String mSocialAccountName;
    protected boolean mIsLoggedIn;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticString("Social Login");
		// MemoryManager is told about creation before the base activity's setup runs.
		MemoryManager.activityCreate(this);
		super.onCreate(savedInstanceState);

        // inflate the layout.
		setContentView(R.layout.social_login_activity);

		View view = this.findViewById(R.id.social_login_layout_root);
		BitmapDrawable bdBack = new BitmapDrawable(this.getResources(),
					String.format(this.getSkinPath(), "back_detail.png"));

		view.setBackgroundDrawable(bdBack);

        // Associate the view with the activity
        setRootView(view);

		getSettings().getInt("MenuType", 1);

		getSupportActionBar().setBackgroundDrawable(
					new BitmapDrawable(this.getResources(), String.format(
					this.getSkinPath(), "back_title.png")));

		// Show the back button in the ActionBar (use Home ID).
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getSettings().getLongString("SocialLoginActionBarText", getString(R.string.sl_action_bar_title)));
            // The default colour is an ARGB hex string.
            getSupportActionBar().setTitleTextColor(
                    ColorUtils.parseColorSetting(getSettings().getString("TitleColor","FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // get the API Type from the bundle, or from the arguments if this is the
        // first call.
        try {
            if (savedInstanceState != null) {
                mApiType = SocialLoginApiType.fromInt(savedInstanceState.getInt(PREF_KEY_API_TYPE));
            } else {
                // Missing extras throw and are caught below. A missing key gives -1, which fromInt
                // maps to null.
                mApiType = SocialLoginApiType.fromInt(getIntent().getExtras().getInt(PREF_KEY_API_TYPE, -1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Short-circuit if we don't have an API type for this Activity.
            if (mApiType == null || mApiType.toInt() <= 0) {
                Log.e(SocialLoginActivity.class.getSimpleName(),
                        "Could not retrieve api type for Social Login.");
                finish();
            }
        }
        if (mApiType == null || mApiType.toInt() <= 0) {
            return;
        }

        // API Type is good, so retrieve the account names and login status to
        // determine which Fragment we will display.
        mSocialAccountName = SocialLoginManager.getSocialAccountName(getSettings(), getResources(), mApiType);


        // A stored login shows the logout fragment. OAuth types cannot log in here, so the
        // activity closes.
        if (SocialLoginManager.isLoggedIn(getSettings(), mApiType)) {
            mIsLoggedIn = true;
            showLogoutFragment();
        } else if (mApiType.requiresOAuth()) {
            // coming soon!
            Toast.makeText(this,
                    "OAuth would launch at this point if it was implemented.",
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            mIsLoggedIn = false;
            showLoginFragment();
        }
    }

    @Override
    public void onResume() {
        MemoryManager.activityResume(this);
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        MemoryManager.activityPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MemoryManager.activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Drawables are unbound so the skin bitmaps can be freed with the activity.
        if(getRootView() != null)
            SeedUtils.unbindDrawables(getRootView());
        setRootView(null);
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
        MemoryManager.activityDestroy(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The API type can never change through the Fragment life cycle.
        outState.putInt(PREF_KEY_API_TYPE, mApiType.toInt());

		super.onSaveInstanceState(outState);
	}

    @Override
    protected boolean containsActionBar() {
        return true;
    }

    @Override
    protected boolean showMySchedButtonInActionBar() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The Up button closes the activity and reports RESULT_CANCELED to the caller.
            case android.R.id.home:
                this.setResult(RESULT_CANCELED);
                finish();
                break;
                
            default:
                return super.onOptionsItemSelected(item);
        }
        
        return true;
    }
    
    /////////////////////////////////////////////////////////////////////
    //
    // I S o c i a l L o g i n A c t i v i t y I m p l e m e n t a t i o n
    //
    
    @Override
    public SocialLoginApiType getApiType() {
        return mApiType;
    }
    
    @Override
    public String getSocialAccountName() {
        return mSocialAccountName;
    }
    
    @Override
    public void setLoggedIn(boolean isLoggedIn) {
        // Only a change of state acts. Logging in closes with RESULT_OK; logging out swaps to the
        // login fragment.
        if (mIsLoggedIn != isLoggedIn) {
            mIsLoggedIn = isLoggedIn;
            
            if (isLoggedIn) {
                this.setResult(RESULT_OK);
                finish();
            } else {
                showLoginFragment();
            }
        }
    }


    protected void showLogoutFragment() {
        FragmentManager fragManager = this.getSupportFragmentManager();
        // An existing fragment with this tag is reused, e.g. after recreation, rather than a new
        // one being created. One that is already shown stays: replacing a fragment with itself
        // would drop it.
        Fragment logoutFragment = fragManager.findFragmentByTag(FRAG_TAG_LOGOUT);

        if (logoutFragment == null) {
            logoutFragment = new SocialLogoutFragment();
        }

        if (!logoutFragment.isAdded()) fragManager.beginTransaction()
                .replace(R.id.social_login_fragment_container, logoutFragment, FRAG_TAG_LOGOUT)
                .commit();

    }

    protected void showLoginFragment() {
        FragmentManager fragManager = this.getSupportFragmentManager();
        Fragment loginFragment = fragManager.findFragmentByTag(FRAG_TAG_LOGIN);

        if (loginFragment == null) {
            loginFragment = new SocialLoginFragment();
        }

        if (!loginFragment.isAdded()) fragManager.beginTransaction()
                .replace(R.id.social_login_fragment_container, loginFragment, FRAG_TAG_LOGIN)
                .commit();

    }

}
