/*
 * Sets the player's coins before start(), so that the menu shows them when it is built, then
 * checks that the coin text reads 120 and that both mode buttons are shown.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppRunner {
    @Test
    public void menuShowsCoinsAndModes() {
        MainApp.getPlayerData().setCoin(120);
        start();
        TextView coins = activity.findViewById(R.id.txtCurrentCoin);
        assertEquals("120", coins.getText().toString().trim());
        assertTrue(activity.findViewById(R.id.campaign).isShown());
        assertTrue(activity.findViewById(R.id.challenge).isShown());
    }
}
