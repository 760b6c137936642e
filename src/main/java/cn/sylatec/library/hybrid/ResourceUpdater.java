/*
 * Decides where hybrid web resources load from and keeps the downloaded copy current. checkUpdate
 * asks the server for the latest package of the project chosen from the app channel. Only when the
 * server version beats both recorded versions does applyPatch download the signature and package
 * together, verify them and install through ResourceInstaller. Back on the main thread, it records
 * the new load location and version in ResourceSettings. getResourceUrl reads that location and
 * the static forceAssets flag to build each file URL, while applyResourceVersion resets the stored
 * versions that checkUpdate compares against.
 */
package cn.sylatec.library.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import cn.sylatec.library.hybrid.model.ResPatchBean;
import cn.sylatec.library.hybrid.model.ResPatchResultBean;
import cn.sylatec.library.hybrid.model.ResRequestBean;
import cn.sylatec.library.hybrid.network.ResourceApi;
import cn.sylatec.library.hybrid.network.ResourceApiFactory;
import cn.sylatec.library.info.AppInfo;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static cn.sylatec.library.hybrid.ResourceInstaller.installCompleteResource;
import static cn.sylatec.library.hybrid.ResourceInstaller.installPortionResource;
import static cn.sylatec.library.hybrid.ResourceSettings.forceAssets;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.getResourceDir;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.getResourceFile;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.getTestDir;
import static cn.sylatec.library.hybrid.resource.ResourceUtils.writeResponseToFile;

public class ResourceUpdater {

    private static final String LOG_TAG = "hybrid-resource";

    private static final String CHANNEL_ASPIRIN = "aspirin";
    private static final String CHANNEL_MEDTIME = "medtime";
    private static final String CHANNEL_IDXYER = "idxyer";
    private static final String CHANNEL_DRUGS = "drugs";
    private static final String CHANNEL_INDERAL = "inderal";

    private static final String PATCH_TYPE_COMPLETE = "complete";
    private static final String PATCH_TYPE_PORTION = "portion";

    private static ResourceUpdater instance;

    private ResourceUpdater() {

    }

    public static ResourceUpdater getInstance() {
        if (instance == null) {
            instance = new ResourceUpdater();
        }

        return instance;
    }

    /**
     * The returned name becomes the projectId path segment of the patch request, and a channel not
     * listed here falls back to a test project.
     */
    private static String getHybridAppName(Context context) {
        String channel = AppInfo.getChannel(context);
        String app;
        switch (channel) {
            case CHANNEL_ASPIRIN:
                app = "dxy-doctor-hybrid";
                break;
            case CHANNEL_MEDTIME:
                app = "medtime_hybrid";
                break;
            case CHANNEL_IDXYER:
                app = "idxyer_hybrid";
                break;
            case CHANNEL_DRUGS:
                app = "drug_hybrid";
                break;
            case CHANNEL_INDERAL:
                app = "inderal_hybrid";
                break;
            default:
                app = "rds-sdk-test";
                break;
        }

        return app;
    }

    /**
     * 更新签名和完整/增量文件
     */
    private static void applyPatch(final Context context, final ResPatchResultBean result) {
        final String signUrl = result.sign_url;
        final String patchUrl = result.patch_url;
        final String patchType = result.type;
        final int patchResourceVersion = result.resource_version;
        // zip waits for both downloads and calls the function once with both bodies; if either
        // request fails, onError runs instead and ResourceSettings stays as it was.
        Observable
                .zip(ResourceApiFactory.createResourceApi(context).downloadFile(signUrl), ResourceApiFactory
                        .createResourceApi(context).downloadFile(patchUrl), new BiFunction<ResponseBody, ResponseBody,
                        Boolean>() {
                    // Runs on the io scheduler set by subscribeOn, so writing, verifying and
                    // unzipping stay off the main thread, and observeOn then delivers the result
                    // to the main thread.
                    @Override
                    public Boolean apply(ResponseBody signResponseBody, ResponseBody patchResponseBody)
                            throws Exception {
                        // Both files use fixed names, so each update overwrites the previous
                        // download.
                        File signFile = getResourceFile(context, "hybrid.zip.sign");
                        File patchFile = getResourceFile(context, "hybrid.zip");
                        boolean signSuccess = writeResponseToFile(signResponseBody, signFile);
                        boolean patchSuccess = writeResponseToFile(patchResponseBody, patchFile);
                        if (signSuccess && patchSuccess) {
                            if (SignatureVerifier.verifySignature(context, signFile, patchFile)) {
                                // A verified package whose type is neither complete nor portion
                                // falls through to return false.
                                if (PATCH_TYPE_COMPLETE.equals(patchType)) {
                                    return installCompleteResource(context, patchFile);
                                } else if (PATCH_TYPE_PORTION.equals(patchType)) {
                                    return installPortionResource(context, patchFile);
                                }
                            } else {
                                Log.d(LOG_TAG, "资源包签名验证失败");
                            }
                        } else {
                            Log.d(LOG_TAG, "资源包下载失败");
                        }

                        return false;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Boolean installed) {
                        String text;
                        // Both installers clear the resource directory before unzipping, so after
                        // a failure its contents may be incomplete; switching back to App makes
                        // getResourceUrl serve bundled assets, and the SDCard version changes only
                        // on success.
                        if (installed) {
                            ResourceSettings.setResourcePath(context, "SDCard");
                            ResourceSettings.setSdCardVersion(context, patchResourceVersion);
                            text = "资源包更新成功";
                        } else {
                            ResourceSettings.setResourcePath(context, "App");
                            text = "资源包更新失败";
                        }

                        Log.d(LOG_TAG, text);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(LOG_TAG, "资源包下载失败：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Any location other than SDCard, or a file missing from the resource directory, falls back to
     * the bundled asset URL, and forceAssets overrides both.
     */
    public String getResourceUrl(Context context, String url) {
        if (forceAssets) {
            // 强制从测试目录加载
            return "file://" + getTestDir(context) + File.separator + url;
        }

        String fileUrl = url;

        // 从SDCard下加载文件
        if ("SDCard".equals(ResourceSettings.getResourcePath(context))) {
            File baseDir = getResourceDir(context);
            // 去掉文件路径对应模块参数
            if (url.contains("#")) {
                fileUrl = url.substring(0, url.indexOf("#"));
            }

            // 判断文件存在
            File file = new File(baseDir, fileUrl);
            if (file.exists()) {
                return "file://" + baseDir + File.separator + url;
            }
        }

        // 从APP内部加载文件，代码兼容
        return "file:///android_asset/dxy_hybrid/" + url;
    }


    /**
     * 向服务端查询资源包版本，版本较新时下载并安装资源包
     */
    public void checkUpdate(final Context context) {
        // Clearing forceAssets here means a check for updates also switches getResourceUrl back
        // from the test directory to the recorded location.
        forceAssets = false;

        ResRequestBean resRequestBean = ResourceApiFactory.buildRequestBean(context, false, null);
        String app = getHybridAppName(context);
        ResourceApi api = ResourceApiFactory.createResourceApi(context);
        api.requestPatch(resRequestBean, app).enqueue(new Callback<ResPatchBean>() {
            @Override
            public void onResponse(Call<ResPatchBean> call, Response<ResPatchBean> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                final ResPatchBean resPatchBean = response.body();
                // An HTTP error, an empty body or a status other than 200 ends the check silently
                // without touching any settings.
                if (resPatchBean == null || resPatchBean.status != 200) {
                    return;
                }

                ResPatchResultBean result = resPatchBean.result;
                int serverVersion = result.resource_version;
                int appVersion = ResourceSettings.getAppVersion(context);
                int sdCardVersion = ResourceSettings.getSdCardVersion(context);

                Log.d(LOG_TAG, "app版本号: " +
                        appVersion + " sdcard版本:" +
                        sdCardVersion + " , 服务端资源包的版本号: " +
                        serverVersion);
                // The server version must exceed both stored versions: with app 3 and SDCard 5,
                // server 5 is skipped and server 6 is downloaded. A newer version lacking either
                // URL is also skipped, with no log line.
                if (serverVersion > appVersion && serverVersion > sdCardVersion) {
                    if (!TextUtils.isEmpty(result.patch_url) && !TextUtils.isEmpty(result.sign_url)) {
                        applyPatch(context, result);
                    }
                } else {
                    Log.d(LOG_TAG, "无需更新资源包");
                }
            }

            @Override
            public void onFailure(Call<ResPatchBean> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * 内置资源包版本升高时，记录新版本并改为从App加载资源
     */
    public void applyResourceVersion(Context context, int resourceVersion) {
        // With stored app 3 and SDCard 5, a call with 4 records app 4, resets SDCard to 0 and
        // loads from App, so the downloaded copy stops being used even though its number was
        // higher; a call with 3 or less changes nothing.
        if (resourceVersion > ResourceSettings.getAppVersion(context)) {
            ResourceSettings.setAppVersion(context, resourceVersion);
            ResourceSettings.setResourcePath(context, "App");
            ResourceSettings.setSdCardVersion(context, 0);
        }
    }
}
