package com.dalretra.mdm.player;

/**
 * Clicks on the ad overlay of the player (skip, details).
 */
public interface AdClickListener {
	void onSkipADClicked();

	void onADDetailClicked(int adId);
}
