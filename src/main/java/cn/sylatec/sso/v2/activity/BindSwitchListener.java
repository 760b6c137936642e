/*
 * Lets a fragment ask its host screen to swap which step it shows.
 */
package cn.sylatec.sso.v2.activity;

/**
 * Implemented by the WeChat registration screen: 0 shows registration, 1 binding an account.
 */
public interface BindSwitchListener {
    void onSwitchFragment(int step);
}
