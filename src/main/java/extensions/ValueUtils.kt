/*
 * A null flag is neither true nor false: isTrue and isFalse both return false for it.
 */
package extensions

/** Reads the server's 0/1 flags and optional values. */
object ValueUtils {
    fun orFalse(value: Boolean?): Boolean = value ?: false

    fun isTrue(flag: Int?): Boolean = flag == 1

    fun isFalse(flag: Int?): Boolean = flag == 0

    fun isValid(text: String?): Boolean = !text.isNullOrBlank()
}
