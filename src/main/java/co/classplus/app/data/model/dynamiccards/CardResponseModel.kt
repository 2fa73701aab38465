/*
 * Holds one dynamic card as parsed from the server, with every field nullable: texts, a deeplink,
 * an Emblem label, two footer shapes, menu entries and the status inputs. Readers must allow for
 * any of them being absent.
 */
package co.classplus.app.data.model.dynamiccards

/**
 * One event card. Dates are in DateFormatPatterns.DATE and times in DateFormatPatterns.TIME;
 * statusType is TEXT (statusText shown) or TIMESERIES (status computed from the dates).
 */
class CardResponseModel {
    var heading: String? = null
    var subHeading: String? = null
    var text: String? = null
    var title: String? = null
    var deeplink: String? = null
    var emblem: Emblem? = null
    var footer: Footer? = null
    var footer1: Footer1? = null
    var threeDotMenu: ArrayList<String>? = null
    var statusType: String? = null
    var statusText: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var startTime: String? = null
    var endTime: String? = null

    /**
     * A label's text with its text and background colours.
     */
    class Emblem(var text: String? = null, var color: String? = null, var bgColor: String? = null)

    class Footer(var heading: String? = null, var icon: String? = null, var deeplink: String? = null)

    class Footer1(var txt: String? = null, var epoch1: Long? = null, var epoch2: Long? = null)
}
