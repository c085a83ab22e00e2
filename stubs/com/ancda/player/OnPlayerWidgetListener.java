/* Stand-in for the Ancda camera SDK's player listener (com.ancda.player.OnPlayerWidgetListener). */
package com.ancda.player;

public interface OnPlayerWidgetListener {
	void onCommandState(int classId, int paramId);

	void onPlayerState(int state, int err);
}
