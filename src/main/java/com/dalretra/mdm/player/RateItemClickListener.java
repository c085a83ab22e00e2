/*
 * One shared listener for all rate-menu buttons; each button's id is its program index, which is
 * passed to selectProgram before the menu closes.
 */
package com.dalretra.mdm.player;

import android.view.View;

class RateItemClickListener implements View.OnClickListener {
	final PlayerActivity activity;
	
	RateItemClickListener(PlayerActivity player) {
		this.activity = player;
	}

	public void onClick(View view) {
		activity.selectProgram(view.getId());
		activity.hideRateMenu();
	}
}
