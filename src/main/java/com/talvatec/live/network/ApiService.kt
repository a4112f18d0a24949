/*
 * Declares the server endpoints as Retrofit calls, each returning a Call that callers enqueue or
 * execute. Authenticated endpoints take the Authorization header as a parameter, while sending an
 * SMS code and the four login methods take none and identify the user by mobile, code or token.
 * Form posts send their arguments as url-encoded fields, and GETs put filters in the query or
 * path; a null query argument, as in getVideos, is left out of the URL. Paths are relative to
 * ApiClient.baseUrl, and getLiveRooms alone uses a path outside the api/ prefix.
 */
package com.talvatec.live.network

import com.talvatec.live.model.ApiConfig
import com.talvatec.live.model.ApiResponse
import com.talvatec.live.model.AppResponse
import com.talvatec.live.model.LiveRoom
import com.talvatec.live.model.LoginResponse
import com.talvatec.live.model.NewsItem
import com.talvatec.live.model.Questionnaire
import com.talvatec.live.model.RedPacket
import com.talvatec.live.model.StringStringKeyValuePair
import com.talvatec.live.model.Task
import com.talvatec.live.model.TodayVideo
import com.talvatec.live.model.UserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 应用服务端接口。token 参数均为完整的 Authorization 头（"Bearer xxx"）。
 */
interface ApiService {

    @GET("api/Config")
    fun getApiConfig(@Header("Authorization") token: String, @Query("ver") ver: String): Call<ApiConfig>

    @GET("api/User/Info")
    fun getUserInfo(@Header("Authorization") token: String): Call<UserInfo>

    @GET("api/Video/Types")
    fun getPrimaryTypes(@Header("Authorization") token: String): Call<List<StringStringKeyValuePair>>

    @GET("api/Video/Today")
    fun getTodayVideos(@Header("Authorization") token: String): Call<List<TodayVideo>>

    /** 按分类分页，或按关键词搜索。 */
    @GET("api/Video/List")
    fun getVideos(
        @Header("Authorization") token: String,
        @Query("type") type: String?,
        @Query("keyword") keyword: String?,
        @Query("page") page: Int,
        @Query("size") size: Int
    ): Call<List<TodayVideo>>

    /**
     * Both ids are posted as form fields; ApiJsonModel leaves data untyped, so Gson hands it back
     * as a generic JSON value.
     */
    @FormUrlEncoded
    @POST("api/Video/Watch")
    fun watchVideo(
        @Header("Authorization") token: String,
        @Field("videoId") videoId: String,
        @Field("watchRecordId") watchRecordId: String
    ): Call<ApiJsonModel>

    /**
     * Only the video id is posted; the result again comes back as ApiJsonModel.
     */
    @FormUrlEncoded
    @POST("api/Video/ReceiveRed")
    fun receiveRed(@Header("Authorization") token: String, @Field("videoId") videoId: String): Call<ApiJsonModel>

    /**
     * A null type sends no type parameter at all.
     */
    @GET("api/News")
    fun getNews(@Header("Authorization") token: String, @Query("type") type: Int?): Call<List<NewsItem>>

    /**
     * id fills the {id} path segment, so id 7 requests api/News/7.
     */
    @GET("api/News/{id}")
    fun getNewsDetail(@Header("Authorization") token: String, @Path("id") id: Int): Call<NewsItem>

    /**
     * All three values travel as headers, so the POST carries an empty body; nothing here computes
     * the signature.
     */
    @POST("api/Sms/Send")
    fun sendSms(
        @Header("mobile") mobile: String,
        @Header("timeStamp") timeStamp: String,
        @Header("signature") signature: String
    ): Call<ApiResponse<String>>

    /**
     * Takes the same fields as weLogin plus type, and returns the same LoginResponse.
     */
    @FormUrlEncoded
    @POST("api/Login/Sms")
    fun loginSMS(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("deviceId") deviceId: String,
        @Field("lon") lon: Float,
        @Field("lat") lat: Float,
        @Field("type") type: Int
    ): Call<LoginResponse>

    @FormUrlEncoded
    @POST("api/Login/Password")
    fun login(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("deviceId") deviceId: String,
        @Field("lon") lon: Float,
        @Field("lat") lat: Float
    ): Call<LoginResponse>

    /**
     * The Kotlin parameter authCode is sent under the form name code.
     */
    @FormUrlEncoded
    @POST("api/Login/WeChat")
    fun weLogin(
        @Field("code") authCode: String,
        @Field("mobile") mobile: String,
        @Field("deviceId") deviceId: String,
        @Field("lon") lon: Float,
        @Field("lat") lat: Float
    ): Call<LoginResponse>

    @FormUrlEncoded
    @POST("api/Login/OneKey")
    fun loginOneKey(
        @Field("loginToken") loginToken: String,
        @Field("openID") openID: String,
        @Field("deviceId") deviceId: String,
        @Field("lon") lon: Float,
        @Field("lat") lat: Float
    ): Call<LoginResponse>

    /**
     * code is the only field posted; the reply carries just a code and a message.
     */
    @FormUrlEncoded
    @POST("api/User/BindShop")
    fun bindShop(@Header("Authorization") token: String, @Field("code") code: String): Call<AppResponse>

    @FormUrlEncoded
    @POST("api/Feedback")
    fun feedback(
        @Header("Authorization") token: String,
        @Field("type") type: String,
        @Field("content") content: String
    ): Call<AppResponse>

    @GET("api/User/RedPackets")
    fun getRedPacketRecords(@Header("Authorization") token: String): Call<List<RedPacket>>

    /** data 为推广码图片（Base64）。 */
    @GET("api/User/PromotionCode")
    fun getPromotionCode(@Header("Authorization") token: String): Call<ApiResponse<String>>

    /** data 为资质证书图片地址，message 为门店名称。 */
    @GET("api/Shop/Certificate")
    fun getCertificate(@Header("Authorization") token: String): Call<ApiResponse<String>>

    /**
     * A null type drops the query parameter.
     */
    @GET("Live/My")
    fun getLiveRooms(@Header("Authorization") token: String, @Query("type") type: Int?): Call<List<LiveRoom>>

    @GET("api/Live/Appointments")
    fun getAppointments(@Header("Authorization") token: String): Call<List<LiveRoom>>

    /**
     * roomId is a string form field; NetworkManager.appointmentLive wraps this call.
     */
    @FormUrlEncoded
    @POST("api/Live/Appoint")
    fun appointLive(@Header("Authorization") token: String, @Field("roomId") roomId: String): Call<AppResponse>

    /**
     * Unlike getLiveRooms, type here is a non-null Int and is always sent.
     */
    @GET("api/Live/UserSig")
    fun getUserSig(@Header("Authorization") token: String, @Query("type") type: Int): Call<ApiResponse<String>>

    @GET("api/Live/{roomId}/Tasks")
    fun getTasks(@Header("Authorization") token: String, @Path("roomId") roomId: String): Call<List<Task>>

    /**
     * taskId and liveId go as integers and note as free text; NetworkManager.submitTask forwards
     * them unchanged.
     */
    @FormUrlEncoded
    @POST("api/Live/Task/Submit")
    fun submitTask(
        @Header("Authorization") token: String,
        @Field("taskId") taskId: Int,
        @Field("note") note: String,
        @Field("liveId") liveId: Int
    ): Call<AppResponse>

    @FormUrlEncoded
    @POST("api/Live/Task/Complete")
    fun completeTask(@Header("Authorization") token: String, @Field("id") id: Int): Call<AppResponse>

    /** data 为当前签到 {id, minutes}，没有进行中的签到时为空。 */
    @GET("api/Live/{roomId}/CheckIn")
    fun getCheckIn(@Header("Authorization") token: String, @Path("roomId") roomId: String): Call<ApiResponse<Map<String, Int>>>

    @FormUrlEncoded
    @POST("api/Live/CheckIn")
    fun checkIn(@Header("Authorization") token: String, @Field("id") id: Int): Call<AppResponse>

    @GET("api/Live/{roomId}/RedPackets")
    fun getRoomRedPackets(@Header("Authorization") token: String, @Path("roomId") roomId: String): Call<List<RedPacket>>

    /** 领取直播间红包，data 为领取后的红包。 */
    @FormUrlEncoded
    @POST("api/Live/RedPacket/Complete")
    fun completeRedPacket(@Header("Authorization") token: String, @Field("id") id: Int): Call<ApiResponse<RedPacket>>

    /**
     * roomId is an Int here while the other room-scoped paths take a String; either way it is
     * formatted into the path.
     */
    @GET("api/Live/{roomId}/Questionnaires")
    fun getQuestionnaires(@Header("Authorization") token: String, @Path("roomId") roomId: Int): Call<List<Questionnaire>>

    @GET("api/Live/Questionnaire/{id}")
    fun getQuestionnaire(@Header("Authorization") token: String, @Path("id") id: Int): Call<Questionnaire>

    /**
     * answers is one form field holding the whole answer set as a single string, which
     * NetworkManager passes through as answersJson.
     */
    @FormUrlEncoded
    @POST("api/Live/Questionnaire/Submit")
    fun submitQuestionnaire(
        @Header("Authorization") token: String,
        @Field("id") id: Int,
        @Field("answers") answers: String
    ): Call<AppResponse>

    /**
     * liveId is numeric here, while consult identifies the room by a string roomId.
     */
    @FormUrlEncoded
    @POST("api/Live/Complaint")
    fun complaint(
        @Header("Authorization") token: String,
        @Field("liveId") liveId: Int,
        @Field("type") type: String,
        @Field("content") content: String
    ): Call<AppResponse>

    @FormUrlEncoded
    @POST("api/Live/Consult")
    fun consult(
        @Header("Authorization") token: String,
        @Field("roomId") roomId: String,
        @Field("contact") contact: String,
        @Field("content") content: String
    ): Call<AppResponse>
}
