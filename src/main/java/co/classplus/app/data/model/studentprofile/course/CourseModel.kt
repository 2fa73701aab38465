package co.classplus.app.data.model.studentprofile.course

/** A course on a profile; buyDate and expiresAt are ISO-8601 strings. */
class CourseModel(
    var name: String? = null,
    var thumbnail: String? = null,
    var buyDate: String? = null,
    var expiresAt: String? = null,
    var hasPermission: Int = 0
)
