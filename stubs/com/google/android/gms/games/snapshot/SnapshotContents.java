/*
 * Stand-in for the contents of an opened Play Games snapshot: the bytes, until the snapshot is
 * committed.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	private byte[] bytes;

	SnapshotContents(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] readFully() throws IOException {
		return readBytes();
	}

	/** What the stand-in server stores on commit. */
	public byte[] readBytes() {
		return bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}
}
