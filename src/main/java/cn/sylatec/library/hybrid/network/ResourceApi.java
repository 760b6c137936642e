/*
 * Retrofit endpoints for requesting a patch description and downloading files.
 */
package cn.sylatec.library.hybrid.network;

import io.reactivex.Observable;

import cn.sylatec.library.hybrid.model.ResPatchBean;
import cn.sylatec.library.hybrid.model.ResRequestBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ResourceApi {

    /**
     * The leading slash resolves the path from the host root of the base URL.
     */
    @POST("/api/resource/{projectId}/patch")
    Call<ResPatchBean> requestPatch(
            @Body ResRequestBean resRequestBean,
            @Path("projectId") String projectId);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
