// Stand-in for the cooguo video ad SDK, which can't be had: what it tells its caller.
package com.cooguo.advideo;

public interface VideoAdsListener {
	void onPlayedCompleted();

	void onIgnorePlayback();

	void onStartPlay(int duration);
}
