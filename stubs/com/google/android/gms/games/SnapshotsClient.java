/*
 * Stand-in for the Play Games saved-games client (see Games). Snapshots are kept by unique name:
 * opening one (creating it when asked) gives a copy of its contents, commitAndClose stores the
 * written bytes, the description and the time, load lists them, delete removes one. The stand-in
 * server never reports a conflict. The chooser screen is an intent the host would show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class SnapshotsClient {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	private final Games.Player player;

	SnapshotsClient(Games.Player player) {
		this.player = player;
	}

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
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}
	}

	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
		synchronized (player) {
			SnapshotMetadata metadata = player.snapshots.get(fileName);
			if (metadata == null) {
				if (!createIfNotFound)
					return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND, "No snapshot " + fileName)));
				metadata = new SnapshotMetadata(fileName, "", System.currentTimeMillis());
				player.snapshots.put(fileName, metadata);
				player.contents.put(fileName, new byte[0]);
			}
			return Tasks.forResult(new DataOrConflict<Snapshot>(new Snapshot(metadata, player.contents.get(fileName).clone()), null));
		}
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
		return open(metadata.getUniqueName(), false);
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		synchronized (player) {
			String name = snapshot.getMetadata().getUniqueName();
			if (!player.snapshots.containsKey(name))
				return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND, "No snapshot " + name)));
			String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
			SnapshotMetadata metadata = new SnapshotMetadata(name, description, System.currentTimeMillis());
			player.snapshots.put(name, metadata);
			player.contents.put(name, snapshot.getSnapshotContents().readBytes());
			return Tasks.forResult(metadata);
		}
	}

	public Task<Void> discardAndClose(Snapshot snapshot) {
		return Tasks.forResult(null);
	}

	/**
	 * forceReload is ignored: the stub always lists the snapshots in memory and never marks the
	 * result stale, unlike the SDK, which may answer from a cache.
	 */
	public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
		synchronized (player) {
			SnapshotMetadataBuffer buffer = new SnapshotMetadataBuffer(new ArrayList<SnapshotMetadata>(player.snapshots.values()));
			return Tasks.forResult(new AnnotatedData<SnapshotMetadataBuffer>(buffer, false));
		}
	}

	public Task<String> delete(SnapshotMetadata metadata) {
		synchronized (player) {
			String name = metadata.getUniqueName();
			if (player.snapshots.remove(name) == null)
				return Tasks.forException(new ApiException(new Status(GamesClientStatusCodes.SNAPSHOT_NOT_FOUND, "No snapshot " + name)));
			player.contents.remove(name);
			return Tasks.forResult(name);
		}
	}

	/** Keeps the given snapshot's contents as the resolved version. */
	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		synchronized (player) {
			String name = snapshot.getMetadata().getUniqueName();
			// conflictId is ignored, since this stub never reports a conflict. Only the bytes are
			// replaced; the stored description and time stay as they were.
			player.contents.put(name, snapshot.getSnapshotContents().readBytes());
			return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot, null));
		}
	}

	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
				.putExtra("title", title).putExtra("allowCreate", allowAddButton)
				.putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots));
	}
}
