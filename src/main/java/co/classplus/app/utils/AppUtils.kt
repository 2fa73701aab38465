/*
 * A process-wide singleton offering the video-type enum and a BigDecimal amount formatter.
 */
package co.classplus.app.utils

import java.math.BigDecimal
import java.math.RoundingMode

class AppUtils private constructor() {

    enum class VideoType(val type: String) { YOUTUBE("youtube"), EXO_HOSTED("exo_hosted") }

    /** The amount with the given number of decimals, e.g. "499.0" with 2 gives "499.00". */
    fun formatAmount(amount: String, decimals: Int): String =
        BigDecimal(amount).setScale(decimals, RoundingMode.HALF_UP).toPlainString()

    companion object {
        private val instance = AppUtils()

        fun getInstance(): AppUtils = instance
    }
}
