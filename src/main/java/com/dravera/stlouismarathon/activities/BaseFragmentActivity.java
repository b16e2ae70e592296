/*
 * Base activity that hides the action bar unless a subclass overrides containsActionBar to return
 * true, and gives every screen the selected skin's settings. getSkinPath makes sure the skin's
 * cache folder exists and copies in any default image it lacks from the assets, then returns a
 * path pattern. getSupportActionBar returns one SeedActionBar, built lazily, which colours titles
 * with a span.
 */
package com.dravera.stlouismarathon.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.dravera.stlouismarathon.util.FileUtils;
import com.dravera.stlouismarathon.util.SeedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the app's screens: the selected skin's settings and images, the root view, and an
 * action bar whose title colour can be set.
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

	/** The skin images that the app ships, used where the skin has none. */
	private static final String[] DEFAULT_SKIN_FILES = { "back_detail.png", "back_title.png" };

	private View mRootView;
	private String mAnalyticString;
	private SeedActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because containsActionBar defaults to false, screens hide the bar unless they override
		// it; this call also builds the SeedActionBar on first use.
		if (!containsActionBar()) {
			getSupportActionBar().hide();
		}
	}

	public SeedPreferences getSettings() {
		return SeedPreferences.getSettings(this);
	}

	/**
	 * A format string for the path of a file in the selected skin's folder, e.g.
	 * String.format(getSkinPath(), "back_title.png").
	 */
	public String getSkinPath() {
		try {
			// Internal cache without .nomedia, giving <cache>/skins/<selected skin>.
			File skinDir = FileUtils.getCacheDirectory(this, "skins", SeedPreferences.getSelectedSkin(this), false, false);
			for (String name : DEFAULT_SKIN_FILES) {
				File file = new File(skinDir, name);
				// Only missing files are copied, so images the skin already placed in its folder
				// are kept, and later calls just check that the files exist.
				if (!file.exists()) {
					copyAsset("skin/" + name, file);
				}
			}
			// For skin stlouismarathon this gives <cache>/skins/stlouismarathon/%s, which
			// String.format fills with a file name.
			return skinDir.getPath() + File.separator + "%s";
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException("The skin folder cannot be written", e);
		}
	}

	private void copyAsset(String asset, File file) throws IOException {
		InputStream in = getAssets().open(asset);
		OutputStream out = new FileOutputStream(file);
		// Once the copy starts, both streams are closed whether or not it fails.
		try {
			FileUtils.copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	public View getRootView() {
		return mRootView;
	}

	public void setRootView(View view) {
		mRootView = view;
	}

	/**
	 * The name that analytics records this screen under.
	 */
	public void setAnalyticString(String analyticString) {
		mAnalyticString = analyticString;
	}

	/**
	 * Whether the screen shows the action bar.
	 */
	protected boolean containsActionBar() {
		return false;
	}

	/**
	 * Whether the action bar offers the My Schedule button.
	 */
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}

	@Override
	public SeedActionBar getSupportActionBar() {
		if (mActionBar == null) {
			mActionBar = new SeedActionBar(this);
		}
		return mActionBar;
	}

	/**
	 * The action bar, with a title colour.
	 */
	public static class SeedActionBar extends ActionBarWrapper {

		/**
		 * Null until setTitleTextColor is called; while it is null, titles pass through unchanged.
		 */
		private Integer mTitleColor;

		public SeedActionBar(Activity activity) {
			super(activity);
		}

		public void setTitleTextColor(int color) {
			mTitleColor = color;
			// Sets the current title again so that the new colour shows at once.
			setTitle(getTitle());
		}

		@Override
		public void setTitle(CharSequence title) {
			if (mTitleColor != null && title != null) {
				// The title is copied as plain text, so any spans it already had are dropped, and
				// the colour covers its whole length.
				SpannableString colored = new SpannableString(title.toString());
				colored.setSpan(new ForegroundColorSpan(mTitleColor), 0, colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title = colored;
			}
			super.setTitle(title);
		}
	}
}
