/*
 * An AsyncTask that uploads a list of file paths one at a time in the background and collects the
 * parsed responses. It then reports on the UI thread through UploadCallback. The paths come from
 * the constructor, and any arguments passed to execute are ignored.
 */
package cn.sylatec.library.jsbridge.upload;

import android.content.Context;
import android.os.AsyncTask;

import cn.sylatec.library.jsbridge.utils.DebugLog;
import cn.sylatec.library.jsbridge.model.UploadImageResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UploadTask extends AsyncTask<String, String, List<UploadImageResponse>>{

    private Context context;
    private List<String> urls;
    private UploadTask.UploadCallback callback;

    public UploadTask(List<String> urls, UploadCallback callback, Context context){
        this.context = context;
        this.urls = urls;
        this.callback = callback;
    }

    @Override
    protected List<UploadImageResponse> doInBackground(String... uploadFiles) {
        List<UploadImageResponse> responses = new ArrayList<>();
        // A file that fails is logged and skipped, so the results can be partial. If three files
        // are sent and one fails, onUploadSuccess receives two responses.
        if (urls != null) {
            for (String url :
                    urls) {
                try {
                    Call<UploadImageResponse> call = UploadApi.uploadImage(context, url);
                    // Runs the call synchronously, which is acceptable here because doInBackground
                    // is off the UI thread.
                    Response<UploadImageResponse> response = call.execute();
                    if (response.isSuccessful()) {
                        responses.add(response.body());
                    } else {
                        DebugLog.log(response.errorBody().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return responses;
    }

    @Override
    protected void onPostExecute(List<UploadImageResponse> results) {
        super.onPostExecute(results);

        if (callback != null) {
            // The error callback fires only when no file succeeded, and always with the same fixed
            // message.
            if (results == null || results.isEmpty()) {
                callback.onUploadError("网络错误，请重试");
            } else {
                callback.onUploadSuccess(results);
            }
        }
    }

    public interface UploadCallback {

        void onUploadError(String error);

        void onUploadSuccess(List<UploadImageResponse> responses);
    }
}
