/*
 * Declares the app's HTTP endpoints as a Retrofit interface, resolved against the base URL that
 * ServiceFactory picks. Each method only builds a Call, and the caller executes or enqueues it.
 * Responses typed as CMSBeanMessage or CMSPagingListMessage go through the custom deserializers
 * that ServiceFactory registers; the other types use plain Gson mapping. Paged lists take their
 * page number as "pge" with "limit" or "size" for the page length. Calls that act as the user
 * (liking, commenting) send the token in the DXY-AUTH-TOKEN header and the username as a form
 * field or query parameter.
 */
package cn.sylatec.waike.api;

import cn.sylatec.waike.model.ArticleBean;
import cn.sylatec.waike.model.CMSBaseMessage;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.CMSPagingListMessage;
import cn.sylatec.waike.model.CommentListResponse;
import cn.sylatec.waike.model.CommentMessage;
import cn.sylatec.waike.model.MagazineCurrent;
import cn.sylatec.waike.model.MagazineDetail;
import cn.sylatec.waike.model.MagazineOverviewResponse;
import cn.sylatec.waike.model.NewsMessage;
import cn.sylatec.waike.model.SearchBean;
import cn.sylatec.waike.model.SearchTypeBean;
import cn.sylatec.waike.model.TagBean;
import cn.sylatec.waike.model.VideoIndexBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * Takes no arguments: the magazine is fixed by the literal path segments, so the same issue
     * lookup runs for every caller.
     */
    @GET("MobileApp/currentIssue/waike/sywk")
    Call<MagazineCurrent> getCurrentMagazine();

    /**
     * The id is put into the path as a segment, so getMagazineDetail(7) requests
     * ".../getMagazineContent/waike/7".
     */
    @GET("MobileApp/getMagazineContent/waike/{id}")
    Call<MagazineDetail> getMagazineDetail(@Path("id") int id);

    /**
     * The fixed id in the path's query string is sent together with the pge and limit parameters,
     * which Retrofit appends after it.
     */
    @GET("journal/article/latest?id=185")
    Call<CMSPagingListMessage<MagazineDetail>> getLatestJournal(@Query("pge") int pge, @Query("limit") int limit);

    // 按tagId筛选新闻
    @FormUrlEncoded
    @POST("app/articles/tag")
    Call<CMSBeanMessage<NewsMessage>> getArticlesByTag(@Field("tag") int id,
                                                       @Field("pge") int page,
                                                       @Field("limit") int size);

    // 按前缀获取标签
    @GET("special/list-tag-prefix")
    Call<CMSPagingListMessage<TagBean>> getTagsByPrefix(@Query("pge") int page,
                                                        @Query("limit") int size,
                                                        @Query("tn") String name);

    /**
     * The type and plat values are fixed in the path here, while likeComment below sends them as
     * arguments, so both calls must agree on them.
     */
    @GET("like-shareV2/isliked?type=1&plat=2")
    Call<CMSBaseMessage> checkLiked(@Query("id") int id, @Query("username") String username);

    // 点赞、取消点赞
    @FormUrlEncoded
    @PUT("like-shareV2/like")
    Call<CMSBeanMessage<CommentMessage>> likeComment(@Field("id") int newsId,
                                                     @Field("username") String username,
                                                     @Header("DXY-AUTH-TOKEN") String token,
                                                     @Field("ac") String actionType,
                                                     @Field("type") int type,
                                                     @Field("plat") int plat);

    // 查找新闻
    @GET("MobileApp/search")
    Call<CMSBeanMessage<List<SearchTypeBean>>> getSearchTypes(
            @Query("keyword") String keyword, @Query("size") int size);

    /**
     * Retrofit URL-encodes the category before inserting it as a path segment, so a category
     * containing "/" cannot add path levels.
     */
    @GET("MobileApp/search/{category}")
    Call<CMSPagingListMessage<SearchBean>> searchByCategory(
            @Path("category") String category, @Query("keyword") String keyword,
            @Query("pge") int pge, @Query("limit") int size);

    /**
     * All three parts are strings placed into the path in the order issn, vol, issue, and the
     * reply uses the same type as getCurrentMagazine.
     */
    @GET("MobileApp/issue/waike/{issn}/{vol}/{issue}")
    Call<MagazineCurrent> getMagazineIssue(@Path("issn") String issn,
                                           @Path("vol") String vol,
                                           @Path("issue") String issue);

    /**
     * A form POST: username, channel, site, article id and content go in the body and the token
     * goes in a header, so the token never appears in the URL or form.
     */
    @FormUrlEncoded
    @POST("interface/postcomment")
    Call<CMSBaseMessage> postComment(
            @Field("username") String username, @Header("DXY-AUTH-TOKEN") String token,
            @Field("channel") String channel, @Field("site") String site,
            @Field("articleid") int id, @Field("content") String content);

    /**
     * Fetches a different fixed path from getCurrentMagazine, and its reply is mapped to
     * MagazineOverviewResponse.
     */
    @GET("MobileApp/getMagazine/waike/sywk")
    Call<MagazineOverviewResponse> getMagazineOverview();

    /**
     * Returns the article inside a CMSBeanMessage, whereas getArticleDetail below maps the body
     * straight to ArticleBean with no wrapper.
     */
    @GET("article")
    Call<CMSBeanMessage<ArticleBean>> getArticle(@Query("id") int id);

    // 专题文章
    @GET("special/articles")
    Call<CMSBeanMessage<NewsMessage>> getSpecialArticles(@Query("id") int id,
                                                         @Query("pge") int pge,
                                                         @Query("limit") int limit);

    // 相关新闻
    @GET("article/recommend/tag/simple")
    Call<CMSBeanMessage<List<ArticleBean>>> getRecommendedArticles(
            @Query("id") int id, @Query("tagIds") String tagIds);

    /**
     * The tag id lists are fixed in the query string, so this call always asks for the same
     * blocks.
     */
    @GET("article/block?tagIds=33221&blockTagIds=1627366,1627365,1627364,1627367")
    Call<CMSBeanMessage<VideoIndexBean>> getVideoIndex();

    /**
     * Its reply type is not one of the wrapper types registered in ServiceFactory, so Gson maps
     * the body with default reflection.
     */
    @GET("app/article/{id}")
    Call<ArticleBean> getArticleDetail(@Path("id") int id);

    /**
     * Paging travels in path segments instead of query parameters, in the order id, current page,
     * page size.
     */
    @GET("interface/gotcomment/{id}/{current}/{size}")
    Call<CommentListResponse> getComments(
            @Path("id") int id,
            @Path("current") int current,
            @Path("size") int size);

    // 获取点赞量
    @GET("like-shareV2/likenum?type=1&plat=2")
    Call<CMSBeanMessage<CommentMessage>> getLikeCount(@Query("id") int id);
}
