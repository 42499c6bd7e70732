// Stand-in for Play Games v2 saved games: snapshots kept in memory; a commit from an older version is a conflict, and resolving one already resolved fails.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    private static final int CONFLICT_MISSING = 4006;

    /** Per file name: [0] the stored snapshot, [1] a commit made from an older version, if any. */
    private static final Map<String, Snapshot[]> FILES = new HashMap<>();
    private static long lastStamp;

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        return open(fileName, createIfNotFound, RESOLUTION_POLICY_MANUAL);
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        Snapshot[] f = FILES.get(fileName);
        // createIfNotFound is ignored: an unknown name always gets an empty snapshot, where Play
        // Games fails with a not-found status instead.
        if (f == null) {
            SnapshotMetadata m = new SnapshotMetadata(fileName, null, null, 0);
            FILES.put(fileName, f = new Snapshot[] {new Snapshot(m, new SnapshotContents(new byte[0]), 0), null});
        }
        if (f[1] != null) {
            if (conflictPolicy == RESOLUTION_POLICY_MANUAL) {
                return Tasks.forResult(new DataOrConflict<>(null,
                        new SnapshotConflict(fileName, copy(f[0], f[0].getVersion()), copy(f[1], f[1].getVersion()))));
            }
            // Any policy other than manual keeps the later-modified version here, while Play Games
            // also offers policies such as longest playtime and highest progress.
            Snapshot later = f[0].getMetadata().getLastModifiedTimestamp()
                    < f[1].getMetadata().getLastModifiedTimestamp() ? f[1] : f[0];
            resolve(f, later);
        }
        return Tasks.forResult(new DataOrConflict<>(copy(f[0], f[0].getVersion()), null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata m = snapshot.getMetadata();
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        m = new SnapshotMetadata(m.getUniqueName(),
                change.getDescription() != null ? change.getDescription() : m.getDescription(),
                change.getCoverImage() != null ? change.getCoverImage() : m.getCoverImage(), lastStamp);
        Snapshot[] f = FILES.get(m.getUniqueName());
        Snapshot done = new Snapshot(m, snapshot.getSnapshotContents(), snapshot.getVersion());
        if (snapshot.getVersion() == f[0].getVersion()) {
            f[0] = copy(done, f[0].getVersion() + 1);
        } else {
            f[1] = copy(done, done.getVersion());
        }
        return Tasks.forResult(m);
    }

    /** Stores the chosen snapshot and gives the file as it now opens; a conflict already resolved fails. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        Snapshot[] f = FILES.get(conflictId);
        if (f == null || f[1] == null) {
            return Tasks.forException(new ApiException(new Status(CONFLICT_MISSING, "snapshot conflict missing")));
        }
        resolve(f, snapshot);
        return open(conflictId, true, RESOLUTION_POLICY_MANUAL);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
            int maxSnapshots) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putExtra("title", title).putExtra("allowAdd", allowAddButton)
                .putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots));
    }

    private static void resolve(Snapshot[] f, Snapshot chosen) {
        f[0] = copy(chosen, f[0].getVersion() + 1);
        f[1] = null;
    }

    private static Snapshot copy(Snapshot s, int version) {
        return new Snapshot(s.getMetadata(), new SnapshotContents(s.getSnapshotContents().readFully()), version);
    }

    /** The opened snapshot, or the two versions in conflict. */
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
