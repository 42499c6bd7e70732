// Stand-in for Play Games v2 events: an event's id and count, and the buffer a load returns.
package com.google.android.gms.games.event

class Event(val eventId: String, val value: Long)

class EventBuffer(private val events: List<Event>) : Iterable<Event> by events {
    val count get() = events.size

    operator fun get(index: Int) = events[index]
}
