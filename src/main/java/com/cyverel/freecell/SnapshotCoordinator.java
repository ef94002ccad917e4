/*
 * A single shared instance from getInstance sits between the callers and the SnapshotsClient. Each
 * open marks the name opened; commitAndClose, discardAndClose and resolveConflict move it to
 * closing before the client call and clear it when that task completes, whether or not it
 * succeeded, which also completes every task that waitForClosed handed out for the name. load,
 * delete and getSelectSnapshotIntent pass straight through without touching the sets. The sets and
 * the waiting map are only read or changed inside synchronized methods, so the completion
 * callbacks and callers on other threads see one state.
 */
package com.cyverel.freecell;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands each snapshot call on to the SnapshotsClient and keeps track of which snapshot names are
 * open or closing, so that a load or save of a name waits until an earlier use of it is closed.
 */
public class SnapshotCoordinator {
	static final String LOG_TAG = "javamaze";
	/**
	 * Created eagerly, so every caller shares the same sets.
	 */
	private static final SnapshotCoordinator instance = new SnapshotCoordinator();

	/**
	 * opened holds names from an open until a close begins or the open fails; closing holds names
	 * whose close is still running.
	 */
	private final Set<String> opened = new HashSet<String>();
	private final Set<String> closing = new HashSet<String>();
	/**
	 * Per name, the pending waits; setClosed removes the whole list at once.
	 */
	private final Map<String, List<TaskCompletionSource<Result>>> waiting = new HashMap<String, List<TaskCompletionSource<Result>>>();

	private SnapshotCoordinator() {
	}

	public static SnapshotCoordinator getInstance() {
		return instance;
	}

	/**
	 * Completes at once when the name is neither open nor closing, else once it is closed.
	 */
	public synchronized Task<Result> waitForClosed(String filename) {
		// A name never opened, or already closed, gets an already successful task.
		if (!opened.contains(filename) && !closing.contains(filename))
			return Tasks.forResult((Result) Status.RESULT_SUCCESS);

		// Otherwise the caller gets a pending task that setClosed completes.
		TaskCompletionSource<Result> source = new TaskCompletionSource<Result>();
		List<TaskCompletionSource<Result>> list = waiting.get(filename);
		if (list == null) {
			list = new ArrayList<TaskCompletionSource<Result>>();
			waiting.put(filename, list);
		}
		list.add(source);
		return source.getTask();
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
		// The name is marked before the client's task can finish, so a waitForClosed call right
		// after this sees it as open.
		return markOpened(metadata.getUniqueName(), client.open(metadata));
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String filename, boolean createIfNotFound) {
		return markOpened(filename, client.open(filename, createIfNotFound));
	}

	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		String filename = snapshot.getMetadata().getUniqueName();
		// The name moves to closing before the close call starts, so waits keep blocking until it
		// completes.
		markClosing(filename);
		return markClosed(filename, client.commitAndClose(snapshot, change));
	}

	public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
		String filename = snapshot.getMetadata().getUniqueName();
		markClosing(filename);
		return markClosed(filename, client.discardAndClose(snapshot));
	}

	public Task<AnnotatedData<SnapshotMetadataBuffer>> load(SnapshotsClient client, boolean forceReload) {
		// Loading the list opens nothing, so no name is marked.
		return client.load(forceReload);
	}

	public Task<String> delete(SnapshotsClient client, SnapshotMetadata metadata) {
		return client.delete(metadata);
	}

	/**
	 * Resolving closes the opened snapshot, so the resolved name can be opened again.
	 */
	public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
		String filename = snapshot.getMetadata().getUniqueName();
		markClosing(filename);
		return markClosed(filename, client.resolveConflict(conflictId, snapshot));
	}

	public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
		return client.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
	}

	private synchronized <T> Task<T> markOpened(String filename, Task<T> task) {
		opened.add(filename);
		// addOnCompleteListener returns the same task, so the caller gets the client's own task
		// with this listener attached.
		return task.addOnCompleteListener(new OnCompleteListener<T>() {
			@Override
			public void onComplete(Task<T> task) {
				// A failed open leaves nothing open.
				if (!task.isSuccessful())
					setClosed(filename);
			}
		});
	}

	private synchronized void markClosing(String filename) {
		// Moving the name from one set straight to the other in one synchronized step leaves no
		// moment in which a wait would complete too early.
		opened.remove(filename);
		closing.add(filename);
	}

	private <T> Task<T> markClosed(String filename, Task<T> task) {
		return task.addOnCompleteListener(new OnCompleteListener<T>() {
			@Override
			public void onComplete(Task<T> task) {
				// This runs on success and failure alike, so a failed close still releases the
				// waiters.
				setClosed(filename);
			}
		});
	}

	private synchronized void setClosed(String filename) {
		opened.remove(filename);
		closing.remove(filename);
		// Removing the list means each waiter is completed once, and a later wait starts a fresh
		// list.
		List<TaskCompletionSource<Result>> list = waiting.remove(filename);
		if (list != null) {
			for (TaskCompletionSource<Result> source : list)
				source.setResult(Status.RESULT_SUCCESS);
		}
	}
}
