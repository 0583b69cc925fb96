/*
 * Declares the server endpoints as a Retrofit interface, so a Retrofit from ApiClient turns each
 * method into an HTTP call returning a Call of the mapped response type. Most methods are
 * form-encoded POSTs whose field names are the server's parameter names, usually starting with
 * my_id and user_auth_token. Paths are relative and resolve against the base URL of whichever
 * Retrofit creates the service. Offsets and ids are sent as strings, and Retrofit leaves out any
 * field whose argument is null. Upload uses a multipart body, and the three more-apps calls are
 * GETs without parameters.
 */
package com.torsabex.goodmorning.videostatus2018.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.torsabex.goodmorning.videostatus2018.f.MoreAppsResponse;
import com.torsabex.goodmorning.videostatus2018.f.VideoUploadResponse;
import com.torsabex.goodmorning.videostatus2018.f.VersionResponse;
import com.torsabex.goodmorning.videostatus2018.f.VideoRequestResponse;
import com.torsabex.goodmorning.videostatus2018.f.VideoReportResponse;
import com.torsabex.goodmorning.videostatus2018.model.videocategory.VideoCategoryResponse;
import com.torsabex.goodmorning.videostatus2018.model.updateviewer.UpdateVideoViewer;
import com.torsabex.goodmorning.videostatus2018.model.videostatus.VideoStatusResponse;
import com.torsabex.goodmorning.videostatus2018.model.videosearchalt.VideoSearchAltResponse;
import com.torsabex.goodmorning.videostatus2018.model.videosearch.VideoSearchResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoinner.VideoInnerResponse;
import com.torsabex.goodmorning.videostatus2018.model.videoitem.VideoItemWrapper;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface VideoService {

    /**
     * The only POST here without user_auth_token; it sends the package name and mac_id.
     */
    @FormUrlEncoded
    @POST("Morning/video_splash.php")
    Call<VersionResponse> fetchSplash(@Field("my_id") String packageName, @Field("mac_id") String macAddress);

    @FormUrlEncoded
    @POST("Morning/video_category.php")
    Call<VideoCategoryResponse> fetchCategories(@Field("my_id") String packageName,
                                                   @Field("user_auth_token") String authToken,
                                                   @Field("data_offset") String offset);

    @FormUrlEncoded
    @POST("video_list.php")
    Call<VideoItemWrapper> fetchVideoList(@Field("my_id") String packageName,
                                             @Field("user_auth_token") String authToken,
                                             @Field("video_cat_id") String categoryId,
                                             @Field("data_offset") String offset);

    @FormUrlEncoded
    @POST("video_couner.php")
    Call<UpdateVideoViewer> fetchVideoCounter(@Field("my_id") String packageName,
                                              @Field("user_auth_token") String authToken,
                                             @Field("video_cat_id") String categoryId,
                                             @Field("video_id") String videoId,
                                             @Field("img_type") String imageType);

    @FormUrlEncoded
    @POST("Morning/video_latest.php")
    Call<VideoInnerResponse> fetchLatestVideos(@Field("my_id") String packageName,
                                              @Field("user_auth_token") String authToken,
                                                  @Field("data_offset") String offset);

    @FormUrlEncoded
    @POST("video_popular.php")
    Call<VideoInnerResponse> fetchPopularVideos(@Field("my_id") String packageName,
                                                   @Field("user_auth_token") String authToken,
                                                   @Field("data_offset") String offset);

    @FormUrlEncoded
    @POST("video_random.php")
    Call<VideoSearchAltResponse> fetchRandomVideos(@Field("my_id") String packageName,
                                                   @Field("user_auth_token") String authToken,
                                                   @Field("data_offset") String offset);

    @FormUrlEncoded
    @POST("video_language.php")
    Call<VideoStatusResponse> fetchLanguageVideos(@Field("my_id") String packageName,
                                                 @Field("user_auth_token") String authToken,
                                                 @Field("lan_name") String language,
                                                 @Field("data_offset") String offset);

    @FormUrlEncoded
    @POST("video_search.php")
    Call<VideoSearchResponse> searchVideos(@Field("my_id") String packageName,
                                           @Field("user_auth_token") String authToken);

    @FormUrlEncoded
    @POST("video_report.php")
    Call<VideoReportResponse> reportVideo(@Field("my_id") String packageName,
                                      @Field("user_auth_token") String authToken,
                                      @Field("vds_id") String videoId,
                                      @Field("vds_name") String videoName,
                                      @Field("report_email") String userEmail,
                                      @Field("report_type") String reportType,
                                      @Field("report_desc") String reportDescription);

    @Multipart
    @POST("video_upload.php")
    Call<VideoUploadResponse> uploadVideo(
            @Part MultipartBody.Part videoPart,
            @Part MultipartBody.Part thumbnailPart,
            @Part("my_id") RequestBody packageName,
            @Part("user_auth_token") RequestBody authToken,
            @Part("name") RequestBody userName,
            @Part("email") RequestBody email,
            @Part("video_title") RequestBody title,
            @Part("language") RequestBody language,
            @Part("categories_id") RequestBody category,
            @Part("video_title_image") RequestBody videoTitleImage,
            @Part("video_title_link") RequestBody videoTitleLink
    );

    @FormUrlEncoded
    @POST("video_request.php")
    Call<VideoRequestResponse> requestVideo(@Field("my_id") String packageName,
                                            @Field("user_auth_token") String authToken,
                                       @Field("req_name") String userName,
                                       @Field("req_email") String userEmail,
                                       @Field("req_desc") String requestDescription);

    /**
     * The three more-apps GETs differ only in their path and share MoreAppsResponse.
     */
    @GET("moreapps_1/moreapps_1.php")
    Call<MoreAppsResponse> fetchMoreApps1();

    @GET("moreapps_2/moreapps_2.php")
    Call<MoreAppsResponse> fetchMoreApps2();

    @GET("moreapps_7/moreapps_7.php")
    Call<MoreAppsResponse> fetchMoreApps7();
}
