/*
 * Retrofit turns each method into an HTTP call against the base URL; each call sends its token in
 * the x-access-token header and returns a Single that emits the parsed body once or fails.
 */
package data

import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.sms.SmsCountModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import com.google.gson.JsonObject
import helpers.TestHelper
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The server's endpoints that the app calls. */
interface ApiService {
    /**
     * Retrofit leaves a null search out of the query string but throws for a null courseId, since
     * path values must not be null.
     */
    @GET("course/{courseId}/contents")
    fun getContents(
        @Header("x-access-token") token: String, @Path("courseId") courseId: Int?, @Query("folderId") folderId: Int,
        @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("search") search: String?,
        @Query("freeContentId") freeContentId: Int
    ): Single<GetBatchContentModel>

    @POST("events")
    fun logEvent(@Header("x-access-token") token: String, @Body event: Map<String, @JvmSuppressWildcards Any?>): Single<BaseResponseModel>

    @GET("course/{courseId}/tests/{contentId}/link")
    fun getTestbookLink(
        @Header("x-access-token") token: String, @Path("courseId") courseId: Int, @Path("contentId") contentId: Int
    ): Single<TestHelper.TestLinkModel>

    @POST("sms/count")
    fun getSmsCount(@Header("x-access-token") token: String, @Body body: JsonObject): Single<SmsCountModel>

    @POST("notifications")
    fun createNotification(@Header("x-access-token") token: String, @Body body: JsonObject): Single<BaseResponseModel>

    @PUT("notifications/{id}")
    fun editNotification(@Header("x-access-token") token: String, @Path("id") id: String?, @Body body: JsonObject): Single<BaseResponseModel>
}
