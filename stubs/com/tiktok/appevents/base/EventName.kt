// Stand-in for the TikTok Business SDK's standard event names.
package com.tiktok.appevents.base

enum class EventName { LOGIN, REGISTRATION }
