/*
 * Plain data holder for one saved level or game state, identified by a key built from a game type
 * and a stage.
 */
package com.calvenix.onet2.database;

public class LevelData {

    /**
     * The STAGE_ values pick a difficulty and the TYPE_ values pick campaign or challenge; both
     * feed buildKey.
     */
    public static int STAGE_MEDIUM = 1;
    public static int STAGE_HARD = 2;
    public static int STAGE_EASY = 0;
    public static int TYPE_CAMPAIGN = 0;
    public static int TYPE_CHALLENGE = 1;
    public String cellStates;
    public String cellKinds;
    public int stars;
    public int reviveCount;
    public int timeRemaining;
    public int lives;
    public int tileCount;
    public int level;
    public boolean hasBonus;
    public int hintCount;
    public boolean timerOff;
    public int themeIndex;
    public int gameScore;
    public boolean inGame;
    public boolean levelFailed;
    public int stage = 0;
    public int score = 0;
    // board size of a saved game, columns and rows
    public int horizontalSize;
    public int verticalSize;
    String key;

    public LevelData(int type, int stage) {
        this.key = buildKey(type, stage);
    }

    /**
     * Joins type and stage with an underscore, e.g. TYPE_CHALLENGE with STAGE_HARD gives "1_2".
     */
    public static String buildKey(int type, int stage) {
        return type + "_" + stage;
    }
}
