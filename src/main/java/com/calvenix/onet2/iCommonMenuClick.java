/*
 * Callbacks for the shared menu buttons: share, rate, info, settings, mode selection and VIP.
 */
package com.calvenix.onet2;

import android.widget.RadioGroup;

interface iCommonMenuClick {
	
	void onShareClick();
	
	void onRateClick();
	
	void onInfoClick();
	
	void onSettingsClick();
	
	boolean onModeClick(RadioGroup group, int checkedId);
	
	int getCurrentMode();

    void onVipClick();
}
