/*
 * Base of the server responses, carrying their optional message text.
 */
package co.classplus.app.data.model.base

open class BaseResponseModel {
    var message: String? = null
}
