/*
 * The JSON key data fills smsCountDetailModel through @SerializedName; message comes from
 * BaseResponseModel.
 */
package co.classplus.app.data.model.sms

import co.classplus.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.SerializedName

/** The server's SMS count for a message. */
class SmsCountModel : BaseResponseModel() {
    @SerializedName("data")
    var smsCountDetailModel: SmsCountDetailModel? = null

    /**
     * Both counts default to 0.
     */
    class SmsCountDetailModel(var characterCount: Int = 0, var smsCount: Int = 0, var type: String? = null)
}
