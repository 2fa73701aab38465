/*
 * Adds loading toggles, an SMS count display and a success signal to BaseView's messages.
 */
package sms.notification

import co.classplus.app.data.model.sms.SmsCountModel
import co.classplus.app.ui.base.BaseView

interface SmsNotificationView : BaseView {
    fun showLoading()

    fun hideLoading()

    fun showSmsCountDetails(smsCountDetailModel: SmsCountModel.SmsCountDetailModel?)

    fun onSuccess()
}
