/*
 * Numeric ids for logged events; a content view is logged as 1.
 */
package events

enum class EventType(val eventId: Int) { CONTENT_VIEW(1) }
