/*
 * Lets collaborators read a social login screen's API type and account name and report login
 * changes.
 */
package com.dravera.stlouismarathon.sociallogin;

public interface ISocialLoginActivity {

    public SocialLoginApiType getApiType();
    public String getSocialAccountName();
    public void setLoggedIn(boolean isLoggedIn);

}
