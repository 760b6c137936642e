/*
 * Persists the acceptance as a boolean in private preferences; apply updates memory at once and
 * writes to disk asynchronously.
 */
package cn.sylatec.sso.v2.agreement;

import android.content.Context;

/**
 * Records that the user accepted the service terms.
 */
public class AgreementManager {

    public static void agree(Context context) {
        context.getSharedPreferences("dxy_sso_v2", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_sso_agreement_agreed", true).apply();
    }
}
