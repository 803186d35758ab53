// Stand-in for the DianDong ad SDK, which can't be had: the stored SDK settings, with the time they were
// stored.
package com.nd.diandong.android.entity;

public class SdkConfig {
	private long insertDate;

	public SdkConfig(long insertDate) {
		this.insertDate = insertDate;
	}

	public long getInsertDate() {
		return insertDate;
	}
}
