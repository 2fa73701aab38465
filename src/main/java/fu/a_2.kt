/*
 * d has an empty body, so calling it changes nothing.
 */
package fu

/** Called once as the content screen sets up; nothing in the code says what it does. */
object a_2 {
    fun d() {}
}
