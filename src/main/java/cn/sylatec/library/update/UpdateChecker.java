/*
 * Asks the update server through a Retrofit call whether a newer version exists, and shows the
 * update dialog if one does. When UpdatePrefs.enabled is false, the public entry only logs.
 * Otherwise it always runs silently, with no spinner and no "latest version" toast. The response
 * arrives asynchronously in the Callback, which dismisses any spinner before it acts.
 */
package cn.sylatec.library.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import cn.sylatec.library.update.ui.UpdateDialog;
import cn.sylatec.library.update.util.Logger;
import cn.sylatec.library.update.util.UpdateRequests;
import cn.sylatec.library.update.model.DXYUpdateBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateChecker {

    /**
     * 检查更新
     */
    public static void checkForUpdate(Context context) {
        if (UpdatePrefs.enabled) {
            UpdateChecker.checkUpdate(context, false);
        } else {
            Logger.info("稍后提醒");
        }
    }

    /**
     * A null context is logged, and no request is made.
     */
    private static void checkUpdate(final Context context, final boolean hasProgress) {
        if (context == null) {
            Logger.info("The arg context is null");
        } else {
            requestVersion(context, hasProgress);
        }
    }

    private static void requestVersion(final Context context, final boolean showProgress) {
        ProgressDialog progress = null;
        if (showProgress) {
            //弹出转圈进度框
            progress = new ProgressDialog(context);
            progress.setMessage(context.getString(R.string.dxy_app_checking));
            progress.show();
        }
        // A final copy of the dialog reference, so that the anonymous Callback can capture it.
        final ProgressDialog finalProgress = progress;
        UpdateRequests.createApi(context)
                .checkVersion(UpdateRequests.buildParams(context, showProgress))
                .enqueue(new Callback<DXYUpdateBean>() {
                    @Override
                    public void onResponse(Call<DXYUpdateBean> call, Response<DXYUpdateBean> response) {
                        if (finalProgress != null && finalProgress.isShowing()) {
                            finalProgress.dismiss();
                        }
                        // An unsuccessful HTTP response falls through without any message or log.
                        if (response.isSuccessful()) {
                            DXYUpdateBean body = response.body();
                            if (body != null) {
                                if (body.have_update) {
                                    UpdateDialog.showUpdateDialog(context, false, showProgress, body);
                                } else if (showProgress) {
                                    Toast.makeText(context, R.string.dxy_app_has_latest_version, Toast.LENGTH_SHORT).show();
                                }
                            } else if (showProgress) {
                                Toast.makeText(context, R.string.dxy_app_has_latest_version, Toast.LENGTH_SHORT).show();
                            } else {
                                Logger.error("can't get app update json");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DXYUpdateBean> call, Throwable t) {
                        // On a network failure the spinner is dismissed and nothing else is
                        // reported.
                        if (finalProgress != null && finalProgress.isShowing()) {
                            finalProgress.dismiss();
                        }
                    }
                });
    }
}
