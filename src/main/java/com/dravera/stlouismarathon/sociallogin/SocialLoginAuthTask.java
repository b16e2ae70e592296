package com.dravera.stlouismarathon.sociallogin;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dravera.stlouismarathon.network.HTTPRequestHelper;
import com.dravera.stlouismarathon.util.SeedPreferences;

/**
 * Runs a username/password login for one API type off the UI thread, stores the outcome, and
 * reports to an optional listener.
 */
public abstract class SocialLoginAuthTask extends AsyncTask<String, Void, Void> {

    protected SeedPreferences mSettings;
    protected String mUsername;
    protected String mPassword;

    private SocialLoginAuthListener mListener;
    private boolean mSuccess;

    public SocialLoginAuthTask(SeedPreferences settings) {
        this(settings, null);
    }

    public SocialLoginAuthTask(SeedPreferences settings, SocialLoginAuthListener listener) {
        mSettings = settings;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Callers must pass at least two params: username first, then password.
        mUsername = params[0];
        mPassword = params[1];

        String url = getApiUrl();

        // short circuit on cancel
        if (isCancelled()) {
            mSuccess = false;
            return null;
        }

        // Make the call and process the results
        HTTPRequestHelper helper = new HTTPRequestHelper();
        Bundle results = helper.performGetResponse(url,  mUsername, mPassword, null);

        // short circuit on cancel
        if (isCancelled()) {
            mSuccess = false;
            return null;
        }

        mSuccess = processResults(results);
        // The login flag is written on every completed attempt, so a failed login clears it. The
        // username is stored only on success.
        SocialLoginManager.setLoggedIn(mSettings, getApiType(), mSuccess);
        if (mSuccess) {
            SocialLoginManager.setUsername(mSettings, getApiType(), mUsername);
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (mListener != null) {
            // mSuccess stays false unless cancellation came after the results were processed.
            mListener.onCancelAuth(mSuccess);
        }
    }

    @Override
    protected void onPostExecute(Void noUse) {

        // The listener is optional. With a listener, one of the three callbacks runs on the UI
        // thread.
        if (mListener != null) {
            if (isCancelled()) {
                mListener.onCancelAuth(mSuccess);
            } else if (!mSuccess){
                mListener.onAuthError();
            } else {
                mListener.onAuthSuccess();
            }
        }
    }

    /**
     * Common interface for any code that needs to be notified of an async login
     * action
     */
    public interface SocialLoginAuthListener {

        /**
         * Default callback for after the async request has been successfully
         * submitted
         */
        public void onAuthSuccess();

        /**
         * Callback for when the submission is cancelled.
         *
         * @param isLoggedIn true if the login succeeded.
         */
        public void onCancelAuth(boolean isLoggedIn);

        /**
         * Callback when any error occurs. Specifically *not* for cancelled
         * tasks.
         */
        public void onAuthError();

    }

    /**
     * Get the API Type for this task implementation
     *
     * @return the API Type for this task implementation
     */
    protected abstract SocialLoginApiType getApiType();

    /**
     * Get the URL for the API.
     *
     * @return the URL for the API.
     */
    protected abstract String getApiUrl();

    /**
     * Process the result of a call to the social login API.
     *
     * @param results the result of a call to the social login API.
     *
     * @return true if the result indicates successful login.
     */
    protected abstract boolean processResults(Bundle results);
}
