/*
 * Converts errors from server calls into one type: HTTP failures keep their status code and the
 * server's message, network failures get code -1, and other throwables pass through unchanged.
 */
package co.classplus.app.data.network.retrofit

import co.classplus.app.data.model.base.BaseResponseModel
import com.google.gson.Gson
import retrofit2.HttpException
import java.io.IOException

/** A failed server call; its message is what the server said, or the network error's. */
class RetrofitException(message: String?, val code: Int, cause: Throwable?) : RuntimeException(message, cause) {

    companion object {
        fun from(error: Throwable): Throwable = when (error) {
            is RetrofitException -> error
            is HttpException -> {
                val body = error.response()?.errorBody()?.string()
                // An unparseable or message-less body yields null, so the HTTP status text is used
                // instead; a 404 whose body has message "No course" gives RetrofitException("No
                // course", 404).
                val serverMessage = try {
                    Gson().fromJson(body, BaseResponseModel::class.java)?.message
                } catch (e: Exception) {
                    null
                }
                RetrofitException(serverMessage ?: error.message(), error.code(), error)
            }
            is IOException -> RetrofitException(error.message, -1, error)
            else -> error
        }
    }
}
