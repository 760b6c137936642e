package cn.sylatec.library.jsbridge.upload;

import cn.sylatec.library.jsbridge.model.UploadImageResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface UploadService {

    @Multipart
    @POST("upload")
    Call<UploadImageResponse> uploadImage(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
}
