/*
 * Pairs a Status with its data, which may be null.
 */
package base

import co.classplus.app.ui.base.Status

class Resource<T>(val status: Status, val data: T?)
