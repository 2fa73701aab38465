/*
 * Three phases of asynchronous work: running, finished successfully, or failed.
 */
package co.classplus.app.ui.base

enum class Status { LOADING, SUCCESS, ERROR }
