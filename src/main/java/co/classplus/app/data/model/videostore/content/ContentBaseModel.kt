/*
 * Data holder for a course item, filled from server data and read by the content screens. type is
 * compared with ContentType values, url drives viewing and downloads, and the test fields serve
 * test items. It is Serializable, so it can be stored in a Bundle.
 */
package co.classplus.app.data.model.videostore.content

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** One item of a course folder: a folder, video, PDF, test or linked course. */
class ContentBaseModel : Serializable {
    var id: Int = 0
    var type: Int = 0
    var name: String? = null
    var description: String? = null
    var thumbnailUrl: String? = null
    /**
     * Parsed into a Uri for the download state and fetched by downloadPdf; it may be null.
     */
    var url: String? = null
    var host: String? = null
    var videoType: String? = null
    /**
     * A nullable flag that ContentAdapter reads through ValueUtils.isTrue to show the lock mark
     * and to route downloads.
     */
    var locked: Int? = null
    var status: Int = 0
    var courseId: Int = 0
    var courseName: String? = null
    var contentCourseId: Int? = null
    var emblem: Emblem? = null
    var tag: Emblem? = null
    var thresholdText: String? = null
    var thresholdColor: String? = null
    var videoMaxCount: Int? = null
    var videoCountKey: String? = null
    var videoCountColor: String? = null
    var videoMaxDuration: Long? = null
    var videoDurationKey: String? = null
    var videoDurationColor: String? = null
    var lastSeek: Long? = null
    var duration: Long? = null
    var durationInMiliSecond: Long? = null
    var securedDownloads: Int? = null
    var isSamplingEnabled: Int? = null
    var samplingDuration: Long = 0
    var sourceType: Int? = null
    var scheduledMessage: String? = null
    var testId: String? = null
    var typeOfTest: Int? = null
    var isTestNative: Int = 0
    var totalAttempts: Int = 0
    var numberOfAttemptsRemaining: Int = 0
    var scoredMarks: Double? = null
    var testUrl: String? = null
    var solutionUrl: String? = null
    var cmsAccessToken: String? = null

    /** The course a linked-course item points at, -1 when it names none. */
    fun getContentCourseId(): Int = contentCourseId ?: -1

    /** A label with its text colour and background, shown as emblem or tag. */
    class Emblem(var text: String? = null, var color: String? = null, var bgColor: String? = null) : Serializable, Parcelable {
        /**
         * 0 means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes text, color and bgColor in this order. createFromParcel reads them back in the
         * same order, so the two must change together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
            dest.writeString(color)
            dest.writeString(bgColor)
        }

        /**
         * A companion named CREATOR gives Emblem the static CREATOR field that Android looks up to
         * rebuild a Parcelable.
         */
        companion object CREATOR : Parcelable.Creator<Emblem> {
            override fun createFromParcel(source: Parcel) = Emblem(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<Emblem?> = arrayOfNulls(size)
        }
    }
}
