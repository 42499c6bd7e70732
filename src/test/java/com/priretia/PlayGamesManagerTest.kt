/*
 * Robolectric tests of PlayGamesManager's sign-in, achievements, scores, events and saved games.
 * Results come back asynchronously and idle lets them finish. Data-callback results are appended
 * to got in arrival order, so the indexes asserted later count the calls made before. Screens the
 * manager opens are read back from the activity's shadow by request code.
 */
package com.priretia

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.SnapshotsClient.RESOLUTION_POLICY_MANUAL
import com.google.android.gms.games.event.EventBuffer
import com.google.android.gms.games.snapshot.Snapshot
import com.qk.unity.idle
import com.torrora.android.sdk.innerbean.DataCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayGamesManagerTest {
    /**
     * JUnit makes a new instance per test, so the activity and got start fresh each time.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A 2x2 cover that the saved-game tests compare by identity.
     */
    private val cover = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
    private val got = mutableListOf<Any?>()

    /**
     * Success and failure both append to got, a failure as "fail " plus its message, so one list
     * keeps the order of all answers.
     */
    private fun <T> back() = object : DataCallBack<T> {
        override fun onSuccess(data: T) {
            got += data
        }

        override fun onFailure(message: String) {
            got += "fail $message"
        }
    }

    /**
     * Takes the next startActivityForResult and checks its request code.
     */
    private fun started(requestCode: Int): Intent {
        val r = shadowOf(activity).nextStartedActivityForResult
        assertEquals(requestCode, r.requestCode)
        return r.intent
    }

    /** Signs in; [meanwhile] runs before the answers come in. */
    private fun checkSignIn(meanwhile: () -> Unit = {}): List<String> {
        val out = mutableListOf<String>()
        PlayGamesManager.checkSignIn(activity, object : LoginListener() {
            override fun onLoginSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
                out += listOf(uid, userName, accessToken, appToken, openType)
            }

            override fun onLoginError(openType: String, message: String) {
                out += listOf(openType, message)
            }
        })
        meanwhile()
        idle()
        return out
    }

    @Test
    fun signInLogsInAsTheDevicePlayer() {
        // With a com.google account on the device, the test expects a non-empty uid, the address's
        // local part as user name, the text "null" as access token, an empty app token and open
        // type 17.
        shadowOf(AccountManager.get(activity)).addAccount(Account("ann@example.com", "com.google"))
        val r = checkSignIn()
        assertTrue(r[0].isNotEmpty())
        assertEquals(listOf("ann", "null", "", "17"), r.drop(1))
    }

    @Test
    fun signInFailureReportsTheErrorWith17() {
        // With no account, onLoginError gets open type 17 and a message mentioning no Google
        // account.
        val r = checkSignIn()
        assertEquals("17", r[0])
        assertTrue(r[1], r[1].contains("no Google account"))
        // Signed in, but the player can't be loaded: the account went away in between
        val accounts = shadowOf(AccountManager.get(activity))
        accounts.addAccount(Account("ann@example.com", "com.google"))
        // Removing the account before idle gives the same error.
        val r2 = checkSignIn { accounts.removeAllAccounts() }
        assertEquals("17", r2[0])
        assertTrue(r2[1], r2[1].contains("no Google account"))
    }

    @Test
    fun achievementsAndScoresReachTheClientAndTheirUisOpen() {
        // One plain unlock and one incremental by 3; the achievements screen (request 9003)
        // carries the unlocked ids and the step map, the leaderboard screen (9004) the submitted
        // score.
        PlayGamesManager.updateAchievement(activity, false, "ach_once", 5)
        PlayGamesManager.updateAchievement(activity, true, "ach_steps", 3)
        PlayGamesManager.submitScore(activity, "board", 420L)
        PlayGamesManager.showAchievements(activity)
        idle()
        val a = started(9003)
        assertEquals(listOf("ach_once"), a.getStringArrayListExtra("unlocked"))
        assertEquals(mapOf("ach_steps" to 3), @Suppress("DEPRECATION") a.getSerializableExtra("steps"))
        PlayGamesManager.showLeaderboard(activity, "board")
        idle()
        assertEquals(420L, started(9004).getLongExtra("score", 0))
    }

    @Test
    fun eventsIncrementAndLoad() {
        PlayGamesManager.incrementEvent(activity, "ev_win", 2)
        PlayGamesManager.loadEvents(activity, back())
        PlayGamesManager.loadEventsByIds(activity, arrayOf("ev_win"), back())
        idle()
        // Destructuring takes got[0] from loadEvents and got[1] from loadEventsByIds; both list
        // ev_win at 2.
        val (all, byIds) = got.map { (it as EventBuffer).map { e -> e.eventId to e.value } }
        assertEquals(listOf("ev_win" to 2L), all)
        assertEquals(all, byIds)
    }

    @Test
    fun savedGameWritesAndReadsBack() {
        // writeSnapshot returns a task whose result, after idle, has the given description and the
        // same cover instance.
        val meta = PlayGamesManager.writeSnapshot(activity, "slot1", "level 7".toByteArray(), cover, "Chapter 2")
        idle()
        assertEquals("Chapter 2", meta.result.description)
        assertSame(cover, meta.result.coverImage)
        PlayGamesManager.loadSnapshotBytes(activity, "slot1", RESOLUTION_POLICY_MANUAL, back())
        PlayGamesManager.showSelectSnapshot(activity, "Saves", true, false, 5)
        idle()
        // got[0] holds the saved bytes; the select screen was started with request 9009.
        assertEquals("level 7", String(got[0] as ByteArray))
        started(9009)
    }

    @Test
    fun conflictingWritesResolveToTheLaterSnapshot() {
        // Two writes to slot2 leave a conflict, so the load fails with a null message in got[0].
        PlayGamesManager.writeSnapshot(activity, "slot2", "first".toByteArray(), cover, "a")
        PlayGamesManager.writeSnapshot(activity, "slot2", "second".toByteArray(), cover, "b")
        idle()
        PlayGamesManager.loadSnapshotBytes(activity, "slot2", RESOLUTION_POLICY_MANUAL, back())
        idle()
        assertEquals("fail null", got[0])
        // Each open answers with a DataOrConflict, got[1] and got[2]; resolving the first gives
        // got[3], a snapshot holding the later write's bytes.
        repeat(2) { PlayGamesManager.openSnapshot(activity, "slot2", RESOLUTION_POLICY_MANUAL, back()) }
        idle()
        val (conflict, again) = got.drop(1).map { @Suppress("UNCHECKED_CAST") (it as SnapshotsClient.DataOrConflict<Snapshot>) }
        PlayGamesManager.resolveSnapshot(activity, conflict, back())
        idle()
        assertEquals("second", String((got[3] as Snapshot).snapshotContents.readFully()))
        // The same conflict, opened twice, is already resolved the second time
        PlayGamesManager.resolveSnapshot(activity, again, back())
        idle()
        // got[4] is the failed second resolve; the load that follows reads "second" into got[5].
        assertTrue(got[4].toString(), got[4].toString().startsWith("fail") && got[4].toString().contains("conflict missing"))
        PlayGamesManager.loadSnapshotBytes(activity, "slot2", RESOLUTION_POLICY_MANUAL, back())
        idle()
        assertEquals("second", String(got[5] as ByteArray))
    }
}
