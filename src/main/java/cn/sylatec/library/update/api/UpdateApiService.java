package cn.sylatec.library.update.api;

import java.util.Map;

import cn.sylatec.library.update.model.DXYUpdateBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface UpdateApiService {

    /**
     * The parameters are the ones UpdateRequests.buildParams puts together.
     */
    @GET("update/check")
    Call<DXYUpdateBean> checkVersion(@QueryMap Map<String, String> params);
}
