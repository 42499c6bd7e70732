// Stand-in for Play Games v2 events: an event's id and count, and the buffer a load returns.
package com.google.android.gms.games.event

class Event(val eventId: String, val value: Long)

class EventBuffer(events: List<Event>) : Iterable<Event> by events
