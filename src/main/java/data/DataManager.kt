/*
 * Each server method adds the saved token and routes failures through wrapErrors, so HTTP and
 * network errors arrive as RetrofitException; the SMS and notification calls take the caller's
 * token instead. Nothing here switches threads: Retrofit's synchronous Rx adapter and the SQLite
 * calls run wherever the caller subscribes or calls, so callers choose the schedulers.
 */
package data

import android.content.Context
import co.alicia.sbkxa.R
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.sms.SmsCountModel
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.data.network.retrofit.RetrofitException
import com.google.gson.JsonObject
import helpers.TestHelper
import io.reactivex.rxjava3.core.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one door to the server (base URL from the api_base_url setting), to the offline-download
 * records, and to the signed-in user. Sign-in is not part of this code: the "sign_in" settings stand
 * in for it (token, and role "tutor" or "student", student by default).
 */
class DataManager(context: Context) {

    private val signIn = context.getSharedPreferences("sign_in", Context.MODE_PRIVATE)
    private val offline = OfflineDatabase(context)
    /**
     * Gson parses the bodies, and the Rx adapter wraps each call in a Single.
     */
    private val api: ApiService = Retrofit.Builder()
        .baseUrl(context.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * With no saved token, the fixed fallback is sent, so the header is never empty.
     */
    fun getAccessToken(): String = signIn.getString("token", null) ?: "student-token"

    /**
     * Any role other than exactly "tutor", including no role at all, counts as a student.
     */
    fun isTutor(): Boolean = signIn.getString("role", "student") == "tutor"

    fun getContents(courseId: Int?, folderId: Int, offset: Int, limit: Int, search: String?, freeContentId: Int): Single<GetBatchContentModel> =
        api.getContents(getAccessToken(), courseId, folderId, offset, limit, search, freeContentId).wrapErrors()

    fun logEvent(event: Map<String, Any?>): Single<BaseResponseModel> = api.logEvent(getAccessToken(), event).wrapErrors()

    fun getTestbookLink(courseId: Int, contentId: Int): Single<TestHelper.TestLinkModel> =
        api.getTestbookLink(getAccessToken(), courseId, contentId).wrapErrors()

    fun getSmsCount(token: String, body: JsonObject): Single<SmsCountModel> = api.getSmsCount(token, body).wrapErrors()

    fun createNotification(token: String, body: JsonObject): Single<BaseResponseModel> = api.createNotification(token, body).wrapErrors()

    fun editNotification(token: String, id: String?, body: JsonObject): Single<BaseResponseModel> =
        api.editNotification(token, id, body).wrapErrors()

    fun saveOfflineContent(model: ContentBaseModel, courseId: Int) =
        offline.save(model.id.toString(), courseId, model.name, model.url, model.status)

    /**
     * Returns -1 when there is no row for the id.
     */
    fun downloadStatus(id: String): Int = offline.status(id)

    fun setDownloadStatus(id: String, status: Int) = offline.setStatus(id, status)

    fun removeDownloadRecord(id: String) = offline.remove(id)

    /**
     * The success value passes through unchanged; only the error is replaced by its converted
     * form.
     */
    private fun <T : Any> Single<T>.wrapErrors(): Single<T> = onErrorResumeNext { Single.error(RetrofitException.from(it)) }
}
