/*
 * Default no-op hooks, so a caller overrides only the outcomes it handles.
 */
package cn.sylatec.sso.v2.api.login;

/**
 * Outcome of a login-server request: onSuccess with the body (null when the server sent none),
 * onError on a network failure, onCancel when the user cancels the captcha the server asked for.
 * An answer that asks for a captcha (error 1012) comes to onSuccess too; the outcome of the request
 * sent again with the captcha, or onCancel, follows.
 */
public abstract class LoginCallback<T> {

    public void onSuccess(T result) {
    }

    public void onError() {
    }

    /**
     * Also reached when no dialog can be shown, not only when the user cancels.
     */
    public void onCancel() {
    }
}
