/*
 * Sends SMS count, create notification and edit notification requests through the data manager
 * with the stored access token. Each request runs on the io scheduler, delivers on the ui
 * scheduler and is added to the composite disposable. Success routes the result to the view.
 * Failure hides loading, saves the call's inputs in a Bundle under an API tag and passes both to
 * handleError. retryFailedApi reads back the same tag and keys to send the identical request
 * again. isBeforeNow is a separate helper that compares a calendar with the current time.
 */
package sms.notification

import android.os.Bundle
import co.alicia.sbkxa.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.sms.SmsCountModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import java.util.Calendar
import io.reactivex.rxjava3.disposables.CompositeDisposable
import javax.inject.Inject
import rx.SchedulerProvider

class SmsNotificationPresenter<V : SmsNotificationView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), SmsNotificationContract<V> {

    /**
     * The message and type are captured by the error handler, so a retry sends the same body.
     */
    override fun getSmsCount(message : String?, type: String) {
        getCompositeDisposable().add(getDataManager().getSmsCount(getDataManager().getAccessToken(), buildSmsCountRequest(message, type))
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ handleSmsCountSuccess(it) }, { handleSmsCountError(message, type, it) }))
    }

    /**
     * Example: message "  " and type "promo" give {"type":"PROMO"}, because a blank message is
     * left out. Message "Hi" and type "sms" give {"message":"Hi","type":"SMS"}.
     */
    fun buildSmsCountRequest(message: String?, type : String) : JsonObject {
        val reqObj = JsonObject()

        if (message != null && !message.isBlank())
            reqObj.addProperty("message", message)

        reqObj.addProperty("type", type.toUpperCase())

        return reqObj
    }

    private fun handleSmsCountSuccess(smsCountModel: SmsCountModel) {
        // A result that arrives after the view has detached is dropped without touching the view.
        if (!isViewAttached()) return

        getView().hideLoading()

        // Loading is hidden even when no detail model came back, but details are shown only when
        // one is present.
        if (smsCountModel.smsCountDetailModel != null)
            getView().showSmsCountDetails(smsCountModel.smsCountDetailModel)
    }

    private fun handleSmsCountError(message : String?, type: String, error : Throwable) {
        if (!isViewAttached()) return

        getView().hideLoading()

        val bundle = Bundle()
        bundle.putString("param_message", message)
        bundle.putString("param_message_type", type)
        // The safe cast passes null to handleError for any error that is not a RetrofitException.
        handleError(error as? RetrofitException, bundle, "API_SMS_COUNT")
    }

    /**
     * A null string becomes an empty JsonObject, so the create and edit calls still send a body.
     */
    fun parseJsonObject(jsonString : String?) : JsonObject{
        return if(jsonString != null) Gson().fromJson(jsonString, JsonObject::class.java) else JsonObject()
    }

    /**
     * Compares instants using the device clock at call time. A calendar equal to now gives false.
     */
    override fun isBeforeNow(dateTimeCalendar: Calendar): Boolean {
        val now = Calendar.getInstance()
        return (dateTimeCalendar.time.before(now.time))
    }

    override fun retryFailedApi(bundle: Bundle?, apiTag: String?) {
        // These tags and bundle keys must match the ones written by the SMS count, create and edit
        // error handlers. Any other tag is ignored. The count and edit branches require a non-null
        // bundle.
        if (apiTag == "API_SMS_COUNT")
            getSmsCount(bundle!!.getString("param_message"), bundle.getString("param_message_type")!!)
        else if (apiTag == "API_CREATE_NOTIFICATION")
            createNotification(bundle?.getString("PARAM_NOTIFICATION_DATA"))
        else if (apiTag == "API_EDIT_NOTIFICATION")
            editNotification(bundle?.getString("PARAM_NOTIFICATION_DATA"), bundle!!.getString("PARAM_NOTIFICATION_ID"))
    }

    override fun createNotification(notificationDetails: String?) {
        // Loading is shown before subscribing, and both the success and the error handler hide it.
        getView().showLoading()
        getCompositeDisposable().add(
            getDataManager().createNotification(
                getDataManager().getAccessToken(), parseJsonObject(notificationDetails)
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { handleCreateNotificationSuccess(it) },
                    { handleCreateNotificationError(notificationDetails, it) })
        )
    }

    override fun editNotification(notificationDetails: String?, notificationId: String?) {
        getView().showLoading()
        getCompositeDisposable().add(
            getDataManager().editNotification(
                getDataManager().getAccessToken(),
                notificationId,
                parseJsonObject(notificationDetails)
            )
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                    { handleEditNotificationSuccess(it) },
                    { handleEditNotificationError(notificationDetails, notificationId, it) })
        )
    }

    /**
     * The response body is not read. Create and edit success show the same toast and both call
     * onSuccess.
     */
    private fun handleCreateNotificationSuccess(response: BaseResponseModel) {
        getView().hideLoading()
        getView().showToast(ClassplusApplication.context.getString(R.string.sent_successfully))
        getView().onSuccess()
    }

    private fun handleEditNotificationSuccess(response: BaseResponseModel) {
        getView().hideLoading()
        getView().showToast(ClassplusApplication.context.getString(R.string.sent_successfully))
        getView().onSuccess()
    }

    private fun handleCreateNotificationError(notificationDetails: String?, error: Throwable) {
        getView().hideLoading()

        val bundle = Bundle()
        bundle.putString("PARAM_NOTIFICATION_DATA", notificationDetails)
        handleError(error as? RetrofitException, bundle, "API_CREATE_NOTIFICATION")
    }

    private fun handleEditNotificationError(notificationDetails: String?,notificationId : String?, error: Throwable) {
        getView().hideLoading()

        // These keys and the tag must match the reads in retryFailedApi's edit branch, or a retry
        // sends null data or a null id.
        val bundle = Bundle()
        bundle.putString("PARAM_NOTIFICATION_DATA", notificationDetails)
        bundle.putString("PARAM_NOTIFICATION_ID", notificationId)
        handleError(error as? RetrofitException, bundle, "API_EDIT_NOTIFICATION")
    }

}
