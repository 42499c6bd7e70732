/*
 * Wraps the Play Games v2 client APIs behind one singleton: sign-in and player lookup,
 * achievements, leaderboards, events and saved-game snapshots. Each public method first checks the
 * initialized flag set once in the init block, and does nothing when the SDK could not be set up;
 * writeSnapshot returns a failed task instead. Work is asynchronous: a method gets a per-activity
 * client from PlayGames, starts a Task, and reports through DataCallBack or LoginListener, or
 * launches a UI intent for result with fixed request codes. Snapshot reads chain
 * SnapshotBytesReader and the two snapshot listener classes, and conflicts are resolved by a
 * bounded recursive retry.
 */
package com.priretia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.EventsClient
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.event.EventBuffer
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.torrora.android.sdk.QGSdk
import com.torrora.android.sdk.innerbean.DataCallBack

object PlayGamesManager {
    /**
     * Written only by the init block; while false, every public method returns early.
     */
    private var initialized = false

    init {
        // Runs once, on first access of the object. The reflective lookup throws
        // ClassNotFoundException when the games library is not on the classpath, which lands in
        // the catch and leaves initialized false, so the rest of the object stays inert instead of
        // failing on first use.
        try {
            Class.forName("com.google.android.gms.games.PlayGamesSdk")
            PlayGamesSdk.initialize(QGSdk.getInstance().context)
            initialized = true
            Log.w("GSPlayGameV2Manager", "init finish")
        } catch (e: Exception) {
            Log.w("GSPlayGameV2Manager", "init ex ${e.message}")
        }
    }

    private val ACHIEVEMENTS_REQUEST_CODE = 9003
    /**
     * Exposed as static getters so Java callers can match these codes in onActivityResult; 9003 is
     * used by showAchievements.
     */
    @JvmStatic
    val achievementsRequestCode: Int
        get() = ACHIEVEMENTS_REQUEST_CODE


    private val LEADERBOARD_REQUEST_CODE = 9004
    /**
     * Used by showLeaderboard when launching the leaderboard UI.
     */
    @JvmStatic
    val leaderboardRequestCode: Int
        get() = LEADERBOARD_REQUEST_CODE

    /**
     * check isAuthenticated, signing in when needed
     */
    fun checkSignIn(
        activity: Activity,
        listener: LoginListener?
    ) {
        if (!initialized) return
        val gamesSignInClient = PlayGames.getGamesSignInClient(activity)
        // Checks the existing session first, so the interactive signIn is only attempted when not
        // already authenticated; result is read only after isSuccessful is confirmed, because
        // reading the result of a failed task throws.
        gamesSignInClient.isAuthenticated.addOnCompleteListener { isAuthenticatedTask: Task<AuthenticationResult> ->
            if (isAuthenticatedTask.isSuccessful && isAuthenticatedTask.result.isAuthenticated) {
                // Continue with Play Games Services
                loadCurrentPlayer(activity, gamesSignInClient, listener)
            } else {
                gamesSignInClient.signIn().addOnCompleteListener { signInTask ->
                    if (signInTask.isSuccessful && signInTask.result.isAuthenticated) {
                        loadCurrentPlayer(activity, gamesSignInClient, listener)
                    } else if (signInTask.exception != null) {
                        Log.e(
                            "GSPlayGameV2Manager",
                            "Sign-in failed: " + signInTask.exception?.message
                        )
                        // Every login error path, here and in loadCurrentPlayer, reports the same
                        // "17" code, with either the exception message or a fixed text when
                        // sign-in finished without an exception.
                        listener?.onLoginError("17", signInTask.exception?.message)
                    } else {
                        Log.e("GSPlayGameV2Manager", "Sign-in failed: Unknown error")
                        listener?.onLoginError("17", "failed: Unknown error")
                    }
                }
            }
        }
    }

    /**
     * Show the achievements UI
     */
    fun showAchievements(activity: Activity){
        if (!initialized) return
        // Only success is handled; if the intent cannot be obtained, nothing is shown and no
        // caller is told.
        PlayGames.getAchievementsClient(activity).achievementsIntent.addOnSuccessListener {
            intent: Intent ->
            activity.startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE)
        }
    }

    fun loadEvents(activity: Activity,
                   callBack: DataCallBack<EventBuffer>?) {
        if (!initialized) return
        val eventsClient: EventsClient = PlayGames.getEventsClient(activity)
        // Passing true forces a fresh load rather than cached data.
        eventsClient.load(true).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The buffer is taken from the annotated result; a null result here throws instead
                // of reaching the callback.
                callBack?.onSuccess(task.result?.get()!!)
            } else {
                // Uses the status code from an ApiException when available, otherwise falls back
                // to 10; the failure message matches the one in loadEventsByIds.
                val statusCode = if (task.exception is ApiException) (task.exception as ApiException).statusCode else 10
                callBack?.onFailure("Error loading events $statusCode")
                Log.d("GSPlayGameV2Manager", "Error loading events $statusCode")
            }
        }
    }

    /**
     * @param incrementAmount number of increments
     * Increments an event by a specified amount.
     */
    fun incrementEvent(activity: Activity, eventId: String, incrementAmount: Int) {
        if (!initialized) return
        val eventsClient = PlayGames.getEventsClient(activity)
        // Fire and forget: the returned task is not observed, so a failed increment is not
        // reported.
        eventsClient.increment(eventId, incrementAmount)
    }

    fun loadEventsByIds(activity: Activity, eventIds: Array<String>,
                        callBack: DataCallBack<EventBuffer>?) {
        if (!initialized) return
        val eventsClient = PlayGames.getEventsClient(activity)
        // Same flow as loadEvents, restricted to the given ids spread as varargs.
        eventsClient.loadByIds(true, *eventIds).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                callBack?.onSuccess(task.result?.get()!!)
            } else {
                val statusCode = if (task.exception is ApiException) (task.exception as ApiException).statusCode else 10
                callBack?.onFailure("Error loading events $statusCode")
                Log.d("GSPlayGameV2Manager", "Error loading events $statusCode")

            }
        }
    }

    /**
     * Open a snapshot (saved game) by fileName. create=true will create if missing
     */
    fun openSnapshot(
        activity: Activity,
        fileName: String,
        conflictPolicy: Int,
        callBack: DataCallBack<SnapshotsClient.DataOrConflict<Snapshot>>
    ) {
        if (!initialized) return
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        // create is fixed to true, so a missing file is created; a conflict is not resolved here
        // but handed to the callback inside DataOrConflict, which resolveSnapshot can then take.
        snapshotsClient.open(fileName, true, conflictPolicy).addOnSuccessListener{callBack.onSuccess(it)}.addOnFailureListener {
            Log.e("GSPlayGameV2Manager", "Error while loadSnapshot opening Snapshot.", it)
            callBack.onFailure(it.message.toString())
        }
    }

    /**
     * Read bytes (blob) from a Snapshot.
     * Delivers the byte[] stored in the snapshot to callBack
     */
    fun loadSnapshotBytes(activity: Activity, fileName: String, conflictPolicy: Int,
                                  callBack: DataCallBack<ByteArray>
    )
    {
        if (!initialized) return
        val snapshotsClient: SnapshotsClient = PlayGames.getSnapshotsClient(activity)
        // Pipeline: open, then the failure listener logs an open error, SnapshotBytesReader turns
        // the opened snapshot into bytes, and LoadSnapshotBytesListener reports the outcome. A
        // failed open makes the reader's result read throw, so the final task fails and the
        // callback gets the exception message; null bytes, as from a conflict or a read error,
        // reach the callback as a failure with the text "null".
        snapshotsClient.open(fileName, true, conflictPolicy).addOnFailureListener(
            LoadSnapshotFailureListener()
        ).continueWith(
            SnapshotBytesReader()
        ).addOnCompleteListener(LoadSnapshotBytesListener(callBack))
    }

    /**
     * Write bytes to a Snapshot and commit metadata.
     *
     * @param fileName The snapshot to open (created if missing)
     * @param bytes The raw bytes you want to save; nothing is written when null
     * @param coverImage Bitmap shown in saved-games UI
     * @param desc Description displayed in UI
     */
    fun writeSnapshot(
        activity: Activity,
        fileName: String,
        bytes: ByteArray?,
        coverImage: Bitmap,
        desc: String): Task<SnapshotMetadata> {
        // Returns an already failed task rather than returning silently, because callers expect a
        // Task back.
        if (!initialized) return Tasks.forException( Exception("not init"))
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        // Opens with the default conflict policy. Reading it.result throws when the open failed,
        // which fails the returned task with that exception.
        return snapshotsClient.open(fileName, true).continueWithTask {
            val result =
                it.result ?: return@continueWithTask  Tasks.forException( Exception("snapshotsClient open result is null"))
            // data is null when the open returned a conflict, so a conflicted save fails rather
            // than overwriting either version.
            val snapshot =
                result.data ?: return@continueWithTask  Tasks.forException( Exception("result data is null"))
            // With null bytes, the existing contents stay and only the cover image and description
            // are committed.
            bytes?.let { snapshot.snapshotContents.writeBytes(it) }
            val metadataChange = SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription(desc)
                .build()
            // commitAndClose has to follow writeBytes; its task becomes the result of the chain,
            // so callers see the committed metadata.
            val task = snapshotsClient.commitAndClose(snapshot, metadataChange)
                ?: return@continueWithTask  Tasks.forException( Exception("result data is null"))
            task
        }.addOnFailureListener {
                it.printStackTrace()
            Log.e("GSPlayGameV2Manager", "Error while writeSnapshot opening Snapshot.", it)
            }
    }

    /**
     * Resolve a snapshot conflict outside the open flow (for example on a DataOrConflict returned by openSnapshot)
     * This uses PlayGames.getSnapshotsClient(activity).resolveConflict(...)
     */
    fun resolveSnapshot(
        activity: Activity,
        result: SnapshotsClient.DataOrConflict<Snapshot>, callBack: DataCallBack<Snapshot>
    ) {
        if (!initialized) return
        // Starts the retry counter at 0.
        resolveSnapshotConflict(activity, result, 0, callBack)
    }

    /**
     * Show the system UI to choose a snapshot.
     *
     * @param activity your activity
     * @param title Title for the selection UI
     * @param allowAddButton whether user can create/add a new snapshot from the UI
     * @param allowDelete whether user can delete snapshots from the UI
     * @param maxSnapshots maximum number of snapshots to display
     */
    @Suppress("deprecation")
    fun showSelectSnapshot(
        activity: Activity,
        title: String,
        allowAddButton: Boolean,
        allowDelete: Boolean,
        maxSnapshots: Int
    ) {
        if (!initialized) return
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        val intentTask = snapshotsClient.getSelectSnapshotIntent(
            title, allowAddButton, allowDelete, maxSnapshots
        )

        intentTask.addOnSuccessListener { intent: Intent ->
            // Launch the select snapshot UI; the result is delivered to the Activity via onActivityResult with request code 9009.
            activity.startActivityForResult(intent, 9009)
        }
    }


    /**
     * Resolves one conflict per call and recurses on the result. startCount counts attempts: calls
     * with 0 through 9 retry on a new conflict, and the call with 10 fails if it still gets one,
     * so at most 11 resolveConflict calls are made.
     */
    private fun resolveSnapshotConflict(
        activity: Activity, conflict: SnapshotsClient.DataOrConflict<Snapshot>,
        startCount: Int, callBack: DataCallBack<Snapshot>
    ) {
        if (!initialized) return
        if (!conflict.isConflict) {
            // Sets conflict.data on an already completed TaskCompletionSource and reads it back
            // from the task, yielding that same value for onSuccess.
            val snapshot = kotlin.run<Snapshot> {
                val data = TaskCompletionSource<Snapshot>()
                data.setResult(conflict.data)
                data.task.result
            }

            callBack.onSuccess(snapshot)
            return
        }

        // Conflict occurred: merge if you have custom logic, otherwise pick one.
        val snapshotsClient = PlayGames.getSnapshotsClient(activity)
        // conflict is present whenever isConflict is true; it holds both versions and the id that
        // resolveConflict needs.
        val snapshot = conflict.conflict!!.snapshot
        val conflictSnapshot = conflict.conflict!!.conflictingSnapshot

        // Simple strategy: choose the snapshot with later modified timestamp
        val resolved =
            if (snapshot.metadata
                    .lastModifiedTimestamp
                < conflictSnapshot.metadata.lastModifiedTimestamp
            ) conflictSnapshot
            else snapshot

        // Resolve by committing resolved one
        snapshotsClient.resolveConflict(conflict.conflict!!.conflictId, resolved)
            .continueWith { conflictTask ->
                if (!conflictTask.isSuccessful) {
                    callBack.onFailure(conflictTask.exception?.message.toString())
                } else if (startCount < 10 || !conflictTask.result.isConflict) {
                    // A result without a conflict also recurses here, where the non-conflict
                    // branch delivers its snapshot to onSuccess regardless of startCount.
                    resolveSnapshotConflict(
                        activity,
                        conflictTask.result, startCount + 1, callBack
                    )
                } else {
                    Log.d("GSPlayGameV2Manager", "Could not resolve snapshot conflicts")
                    callBack.onFailure("Could not resolve snapshot conflicts")
                }
            }
    }


    private fun loadCurrentPlayer(
        activity: Activity,
        client: GamesSignInClient,
        listener: LoginListener?
    ) {
        val playersClient = PlayGames.getPlayersClient(activity)
        // Called only after authentication succeeds; a failed lookup reports the same "17" error
        // as sign-in does.
        playersClient.currentPlayer.addOnCompleteListener { playerTask: Task<Player> ->
            if (!playerTask.isSuccessful) {
                listener?.onLoginError("17", playerTask.exception?.message)
                return@addOnCompleteListener
            }
            Log.d("GSPlayGameV2Manager", "login success " + playerTask.result.playerId)
            val player = playerTask.result
            // Passes the player id and display name, then the literal strings "null" and "", and
            // the same "17" used on the error paths.
            listener?.onLoginSuccess(
                player.playerId,
                player.displayName,
                "null",
                "",
                "17"
            )
        }
    }


    /**
     * Show the system leaderboard UI
     */
    @Suppress("deprecation")
    fun showLeaderboard(activity: Activity, leaderboardId: String) {
        if (!initialized) return
        val leaderboardsClient = PlayGames.getLeaderboardsClient(activity)
        // As in showAchievements, a failure to get the intent is ignored.
        leaderboardsClient.getLeaderboardIntent(leaderboardId)
            .addOnSuccessListener { intent: Intent? ->
                activity.startActivityForResult(intent, leaderboardRequestCode)
            }
    }

    /**
     * Submit score to leaderboard
     */
    @Suppress("deprecation")
    fun submitScore(
        activity: Activity,
        leaderBoardID: String,
        score: Long
    ) {
        if (!initialized) return
        val leaderboardsClient = PlayGames.getLeaderboardsClient(activity)
        // Submits without waiting for or reporting the result.
        leaderboardsClient.submitScore(leaderBoardID, score)
    }


    /**
     * Update achievement state: unlock or increment. If incremental=true we increment by 'incrementBy' else unlock.
     */
    // Incremental achievement (increment by amount) -> call when incremental==true
    // Standard achievement (unlock) -> call when incremental==false
    fun updateAchievement(activity: Activity, incremental: Boolean, achievementsID: String, incrementBy: Int) {
        if (!initialized) return
        val achClient = PlayGames.getAchievementsClient(activity)
        // Neither call's task is observed, so failures go unreported.
        if (incremental) {
            achClient.increment(
                achievementsID,
                incrementBy
            )
        } else {
            achClient.unlock(achievementsID)
        }
    }
}
