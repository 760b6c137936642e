/*
 * Holds one process-wide SSO login record, cached in fields and persisted in SharedPreferences.
 * The constructor picks the preference file from the package name. When isAspirinApp matches, it
 * uses a file named after this class. Every other app uses the shared file and first moves any
 * legacy JSON user record into separate keys. Save and set methods write both the field and its
 * key, and the getters reload a field from preferences only while it is empty. Contact details,
 * flags and checkedOnce live only in memory.
 */
package cn.sylatec.sso.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.sylatec.sso.v2.model.SSOCompleteBean;
import cn.sylatec.sso.v2.model.SSODoctorUserBean;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.model.SSOUserBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SsoAccount {

    private static SsoAccount instance;

    /**
     * Creates the single instance lazily on the application context, so it keeps no reference to a
     * passed Activity; a context passed on later calls is ignored.
     */
    public static synchronized SsoAccount getInstance(final Context context) {
        if (instance == null) {
            instance = new SsoAccount(context.getApplicationContext());
        }
        return instance;
    }

    private final SharedPreferences prefs;
    private String packageName;
    /**
     * packageName is set first because isAspirinApp reads it to choose the file, and prefs must be
     * assigned before migration writes through it.
     */
    private SsoAccount(Context context) {
        packageName = context.getPackageName();
        if(isAspirinApp()) {
            prefs = context.getSharedPreferences(SsoAccount.class.getName(), Context.MODE_PRIVATE);
            initAspirinPrefs();
        } else {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            migrateOldUserInfo();
        }
    }

    /**
     * An empty string marks a value not yet loaded, which is what the lazy getters test for.
     */
    private String token = "", username = "",
            sid = "", avatarUrl = "", avatarBigUrl = "", appUid = "", signKey = "";

    public String userName, displayName, phone;

    private boolean checkedOnce, enabled;
    /**
     * Kept only in memory, so every flag resets when the process ends.
     */
    private Map<String, Boolean> flags = new HashMap<>();

    private void saveToken(String token) {
        this.token = token;
        prefs.edit().putString(SSO_TOKEN, token).apply();
    }

    private void saveAppUid(String appUid) {
        this.appUid = appUid;
        prefs.edit().putString(SSO_APPUID, appUid).apply();
    }

    private void saveSignKey(String signKey) {
        this.signKey = signKey;
        prefs.edit().putString(SSO_SIGNKEY, signKey).apply();
    }

    private void saveSid(String sid) {
        this.sid = sid;
        prefs.edit().putString(SSO_SID, sid).apply();
    }

    /**
     * 迁移旧版本中保存用户名/sid/头像
     */
    private void migrateOldUserInfo() {
        // Runs only while the legacy key exists; the key is removed afterwards even when its JSON
        // was empty, so later constructions skip this step.
        if(prefs.contains(SSO_UESR_INFO)) {
            String userJson = prefs.getString(SSO_UESR_INFO, null);
            if(!TextUtils.isEmpty(userJson)) {
                SSOUserBean userBean = new Gson().fromJson(userJson, SSOUserBean.class);
                String username = userBean.username;
                String avatar = userBean.profile_img;
                String sid = userBean.sid;

                if(!TextUtils.isEmpty(username)) {
                    setUsername(username);
                }
                if(!TextUtils.isEmpty(avatar)) {
                    setAvatarUrl(avatar);
                    // The big avatar is derived after setAvatarUrl because saveAvatarBigUrl reads
                    // the URL just stored.
                    saveAvatarBigUrl();
                }
                if(!TextUtils.isEmpty(sid)) {
                    saveSid(sid);
                }
            }

            prefs.edit().remove(SSO_UESR_INFO).apply();
        }
    }

    private void saveAvatarBigUrl() {
        // Copies the small avatar path and swaps its size segment, e.g. "/avatars/48/a.png"
        // becomes "/avatars/120/a.png"; any other path is stored unchanged, and an empty URL
        // stores an empty value.
        avatarBigUrl = getAvatarUrl();
        //将48尺寸的头像路径替换为120尺寸的路径
        if(!TextUtils.isEmpty(avatarBigUrl) && avatarBigUrl.startsWith("/avatars/48/")) {
            avatarBigUrl = avatarBigUrl.replace("/avatars/48/", "/avatars/120/");
        }
        prefs.edit().putString(SSO_AVATAR_BIG_URL, avatarBigUrl).apply();
    }

    /**
     * 保存token
     */
    public void saveCompleteLogin(SSOCompleteBean completeBean) {
        // A null bean leaves the stored token alone, but a non-null bean always overwrites it with
        // whatever token it carries, unlike saveUser.
        if (completeBean != null) {
            saveToken(completeBean.token);
        }
    }

    /**
     * 保存id和秘钥
     */
    public void saveDoctorUser(SSODoctorUserBean userBean) {
        // appuid and signKey are each stored only when non-empty, so a partial bean keeps the
        // other stored value.
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.appuid)) {
                saveAppUid(userBean.appuid);
            }
            if (!TextUtils.isEmpty(userBean.signKey)) {
                saveSignKey(userBean.signKey);
            }
        }
    }

    /**
     * 注册成功后保存用户信息
     */
    public void saveRegLogin(SSORegBean regBean) {
        if (regBean != null) {
            //保存token
            if (!TextUtils.isEmpty(regBean.token)) {
                saveToken(regBean.token);
            }
            //保存用户名
            if (!TextUtils.isEmpty(regBean.username)) {
                setUsername(regBean.username);
            }
            //保存头像
            if (!TextUtils.isEmpty(regBean.profile_img)) {
                setAvatarUrl(regBean.profile_img);
                saveAvatarBigUrl();
            }
            //保存sid
            if (!TextUtils.isEmpty(regBean.sid)) {
                saveSid(regBean.sid);
            }
        }
    }

    /**
     * 登录成功后保存用户信息
     */
    public void saveUser(SSOUserBean userBean) {
        // Fields that are empty in the bean keep their previous values, so a partial login
        // response never clears stored data.
        if (userBean != null) {
            //保存token
            if (!TextUtils.isEmpty(userBean.token)) {
                saveToken(userBean.token);
            }
            //保存用户名
            if (!TextUtils.isEmpty(userBean.username)) {
                setUsername(userBean.username);
            }
            //保存头像
            if (!TextUtils.isEmpty(userBean.profile_img)) {
                setAvatarUrl(userBean.profile_img);
                saveAvatarBigUrl();
            }
            //保存sid
            if (!TextUtils.isEmpty(userBean.sid)) {
                saveSid(userBean.sid);
            }
        }
    }

    public void setUsername(String username) {
        this.username = username;
        prefs.edit().putString(SSO_USERNAME, username).apply();
    }

    public void setContact(String userName, String displayName, String phone) {
        this.userName = userName;
        this.displayName = displayName;
        this.phone = phone;
    }

    public void putFlag(String key, boolean flag) {
        flags.put(key, flag);
    }

    public void setCheckedOnce(boolean checkedOnce) {
        this.checkedOnce = checkedOnce;
    }

    /**
     * Example: outside the isAspirinApp case, a stored token of 8 characters counts as logged out
     * because it must be longer than 10; the isAspirinApp case instead needs both app uid and sign
     * key non-empty.
     */
    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        if(isAspirinApp()) {
            String uid = getAppUid();
            String key = getSignKey();
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(key)) {
                isLoggedIn = true;
            }
        } else {
            String token = getToken();
            if (!TextUtils.isEmpty(token) && token.length() > 10) {
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }

    /**
     * After clearLogin the token is "", so every call rereads preferences and gets "" back.
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = prefs.getString(SSO_TOKEN, "");
        }
        return token;
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        prefs.edit().putString(SSO_AVATAR_URL, avatarUrl).apply();
    }

    public String getUsername() {
        if (TextUtils.isEmpty(username)) {
            username = prefs.getString(SSO_USERNAME, "");
        }
        return username;
    }

    public boolean getFlag(String key) {
        // A missing key counts as false, and the null check avoids unboxing a null Boolean.
        return flags.get(key) != null && flags.get(key);
    }

    public String getAppUid() {
        if (TextUtils.isEmpty(appUid)) {
            appUid = prefs.getString(SSO_APPUID, "");
        }
        return appUid;
    }

    public String getSignKey() {
        if (TextUtils.isEmpty(signKey)) {
            signKey = prefs.getString(SSO_SIGNKEY, "");
        }
        return signKey;
    }

    public String getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = prefs.getString(SSO_AVATAR_URL, "");
        }
        return avatarUrl;
    }

    public String getAvatarBigUrl() {
        if (TextUtils.isEmpty(avatarBigUrl)) {
            avatarBigUrl = prefs.getString(SSO_AVATAR_BIG_URL, "");
        }
        return avatarBigUrl;
    }

    /**
     * setAvatarUrl("") runs before saveAvatarBigUrl, so the big URL is derived from the emptied
     * one and is also stored empty; checkedOnce, contact data and flags are not reset.
     */
    public void clearLogin() {
        saveToken("");
        setUsername("");
        saveSid("");
        setAvatarUrl("");
        saveAvatarBigUrl();
        saveAppUid("");
        saveSignKey("");
    }

    public boolean isCheckedOnce() {
        return checkedOnce;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDeviceName() {
        // Read straight from preferences on every call; nothing in this class writes that key.
        return prefs.getString("pref_device_name", "");
    }

    private boolean isAspirinApp() {
        return "cn.sylatec.android.aspirin".equals(packageName);
    }

    private void initAspirinPrefs() {

    }

    private static final String SSO_SID = "pref_sso_sid",
            SSO_UESR_INFO           = "pref_sso_user_info",
            SSO_TOKEN               = "pref_sso_token",
            SSO_USERNAME            = "pref_sso_username",
            SSO_AVATAR_URL          = "pref_sso_avatar_url",
            SSO_AVATAR_BIG_URL      = "pref_sso_avatar_big_url",
            SSO_APPUID              = "pref_sso_appuid",
            SSO_SIGNKEY             = "pref_sso_signkey";
    private static final String PREF_NAME = "dxy_sso_v2";
}
