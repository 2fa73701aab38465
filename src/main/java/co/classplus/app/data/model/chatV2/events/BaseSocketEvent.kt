package co.classplus.app.data.model.chatV2.events

/** An event on the Application's event bus. */
open class BaseSocketEvent
