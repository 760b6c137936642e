/*
 * Lets a login fragment ask its host screen to swap the fragment it shows.
 */
package cn.sylatec.sso.v2.activity;

/**
 * Implemented by the login screen: 0 shows the phone login, 1 the account login.
 */
public interface LoginSwitchListener {
    void onSwitchFragment(int index);
}
