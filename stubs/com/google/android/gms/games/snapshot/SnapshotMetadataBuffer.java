/*
 * Stand-in for the list of snapshot metadata that Play Games' load gives.
 */
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

/**
 * Plain list, no release(), unlike Play Games' buffer.
 */
public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
	private final List<SnapshotMetadata> list;

	public SnapshotMetadataBuffer(List<SnapshotMetadata> list) {
		this.list = list;
	}

	@Override
	public Iterator<SnapshotMetadata> iterator() {
		return list.iterator();
	}
}
