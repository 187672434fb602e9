/*
 * Holds plain public fields that the screens set and read directly. Because the class is
 * Serializable, a whole level can travel inside a Bundle and be restored with it.
 */
package com.calvenix.onet2.map;

import java.io.Serializable;

/**
 * The level model passed between the screens, through Bundles and the dialogs. A campaign level
 * comes from GameUtils.parseLevelConfig and a challenge board from the difficulty dialog.
 */
public class MapItem implements Serializable {
    /**
     * The value is fixed, so an item serialized before a compatible field change still
     * deserializes, and any added fields get their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Game type: LevelData.TYPE_CAMPAIGN for the campaign, LevelData.TYPE_CHALLENGE for the challenge.
     */
    public int type;
    /**
     * Challenge difficulty: LevelData.STAGE_EASY (easy), STAGE_MEDIUM (normal) or STAGE_HARD
     * (hard). With type it forms the key of the saved game and of the high score.
     */
    public int stage;
    /**
     * Defaults to 1, so an item built without setting a level counts as the first level.
     */
    public int gameLevel = 1;
    /**
     * Board size: columns and rows of play cells.
     */
    public int horizontalSize;
    public int verticalSize;
    /**
     * Number of tile kinds on the first board, and the most kinds a later level may reach.
     */
    public int tileTypeCount;
    /**
     * Stays 40 unless the code that creates the item sets another cap.
     */
    public int maxKinds = 40;
    /**
     * Sliding rule of a campaign level, see GamePlayView.removePair.
     */
    public int moveTileStyle;
    /**
     * Level time in seconds, and the seconds left when the level ended.
     */
    public int timeLimit;
    public int timeRemaining;
    public int score;
    /**
     * Continues bought after a game over in this game; each one doubles the next price.
     */
    public int reviveCount;
    public int themeIndex;
}
