/*
 * Presenter operations for SmsNotificationView screens; retryFailedApi matches BasePresenter's
 * signature, so a BasePresenter subclass inherits an implementation.
 */
package sms.notification

import android.os.Bundle
import java.util.Calendar

interface SmsNotificationContract<V : SmsNotificationView> {
    fun getSmsCount(message: String?, type: String)

    fun isBeforeNow(dateTimeCalendar: Calendar): Boolean

    fun retryFailedApi(bundle: Bundle?, apiTag: String?)

    fun createNotification(notificationDetails: String?)

    fun editNotification(notificationDetails: String?, notificationId: String?)
}
