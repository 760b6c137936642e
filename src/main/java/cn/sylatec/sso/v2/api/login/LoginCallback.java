package cn.sylatec.sso.v2.api.login;

/**
 * Outcome of a login-server request. Exactly one of these ends each request: onSuccess with the
 * body (null when the server sent none), onError on a network failure, onCancel when the user
 * cancels the captcha the server asked for.
 */
public abstract class LoginCallback<T> {

    public void onSuccess(T result) {
    }

    public void onError() {
    }

    public void onCancel() {
    }
}
