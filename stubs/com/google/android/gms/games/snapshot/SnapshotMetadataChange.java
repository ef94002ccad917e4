/*
 * Stand-in for a Play Games snapshot metadata change: the new description.
 */
package com.google.android.gms.games.snapshot;

/**
 * Holds only a description, unlike Play Games, whose change can also set played time and a cover
 * image.
 */
public class SnapshotMetadataChange {
	private final String description;

	private SnapshotMetadataChange(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public static final class Builder {
		private String description;

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description);
		}
	}
}
