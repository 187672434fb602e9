/*
 * Callbacks for the settings screen: info, plus reading and toggling the sound state.
 */
package com.calvenix.onet2;

interface iSettingsClick {
	
	void onInfoClick();
	
	boolean isSoundState();

	boolean onSoundClick(boolean isOn);
}
