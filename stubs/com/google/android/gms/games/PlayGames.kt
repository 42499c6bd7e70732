// Stand-in for Play Games Services v2: sign-in as the device's Google account; achievements, scores and events kept in memory.
package com.google.android.gms.games

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.games.event.Event
import com.google.android.gms.games.event.EventBuffer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** The stand-in needs nothing set up, not even the context. */
object PlayGamesSdk {
    fun initialize(context: Context?) {}
}

object PlayGames {
    fun getGamesSignInClient(activity: Activity) = GamesSignInClient(activity)
    fun getPlayersClient(activity: Activity) = PlayersClient(activity)
    fun getAchievementsClient(activity: Activity) = AchievementsClient()
    fun getLeaderboardsClient(activity: Activity) = LeaderboardsClient()
    fun getEventsClient(activity: Activity) = EventsClient()
    fun getSnapshotsClient(activity: Activity) = SnapshotsClient()
}

class AuthenticationResult(val isAuthenticated: Boolean)

class Player(val playerId: String, val displayName: String)

/** Wraps a loaded value, as the service does for cached or fresh data. */
class AnnotatedData<T>(private val data: T) {
    fun get(): T = data
}

/** The player is the device's first Google account; with none, sign-in is required. */
private fun player(context: Context) =
    AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
        ?.let { Player("g" + Integer.toUnsignedString(it.name.hashCode()), it.name.substringBefore('@')) }

private fun signInRequired() =
    ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no Google account on this device"))

class GamesSignInClient(private val context: Context) {
    val isAuthenticated: Task<AuthenticationResult>
        get() = Tasks.forResult(AuthenticationResult(player(context) != null))

    fun signIn(): Task<AuthenticationResult> =
        if (player(context) != null) isAuthenticated else Tasks.forException(signInRequired())
}

class PlayersClient(private val context: Context) {
    val currentPlayer: Task<Player>
        get() = player(context)?.let { Tasks.forResult(it) } ?: Tasks.forException(signInRequired())
}

private val steps = HashMap<String, Int>()
private val unlocked = LinkedHashSet<String>()
private val scores = HashMap<String, Long>()
private val events = LinkedHashMap<String, Long>()

/** The achievements UI intent carries the progress it shows: steps per id and the unlocked ids. */
class AchievementsClient {
    val achievementsIntent: Task<Intent>
        get() = Tasks.forResult(
            Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").putExtra("steps", HashMap(steps))
                .putStringArrayListExtra("unlocked", ArrayList(unlocked))
        )

    fun unlock(id: String) {
        unlocked += id
    }

    fun increment(id: String, numSteps: Int) {
        steps[id] = (steps[id] ?: 0) + numSteps
    }
}

/** Keeps each leaderboard's best score; its UI intent carries it. */
class LeaderboardsClient {
    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> = Tasks.forResult(
        Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId)
            .apply { scores[leaderboardId]?.let { putExtra("score", it) } }
    )

    fun submitScore(leaderboardId: String, score: Long) {
        scores[leaderboardId] = maxOf(score, scores[leaderboardId] ?: score)
    }
}

/** Event counts; an event never incremented counts 0. */
class EventsClient {
    fun increment(eventId: String, incrementAmount: Int) {
        events[eventId] = (events[eventId] ?: 0L) + incrementAmount
    }

    fun load(forceReload: Boolean) = loadByIds(forceReload, *events.keys.toTypedArray())

    fun loadByIds(forceReload: Boolean, vararg eventIds: String): Task<AnnotatedData<EventBuffer>> =
        Tasks.forResult(AnnotatedData(EventBuffer(eventIds.map { Event(it, events[it] ?: 0L) })))
}
