/*
 * Stand-in for the metadata of a Play Games snapshot: unique name, description and time of the
 * last change. It is immutable, so freeze() gives itself.
 */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
	private final String uniqueName;
	private final String description;
	private final long lastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
		this.uniqueName = uniqueName;
		this.description = description;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public String getDescription() {
		return description;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public SnapshotMetadata freeze() {
		return this;
	}

	@Override
	public String toString() {
		return uniqueName + " (" + lastModifiedTimestamp + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uniqueName);
		out.writeString(description);
		out.writeLong(lastModifiedTimestamp);
	}

	public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
		public SnapshotMetadata createFromParcel(Parcel in) {
			return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
		}

		public SnapshotMetadata[] newArray(int size) {
			return new SnapshotMetadata[size];
		}
	};
}
