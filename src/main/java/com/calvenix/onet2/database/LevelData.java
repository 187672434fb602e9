package com.calvenix.onet2.database;

public class LevelData {

    public static int TYPE_SINGLE = 1;
    public static int TYPE_DOUBLE = 2;
    public static int DEFAULT_STAGE = 0;
    public static int DEFAULT_SCORE = 0;
    public static int TYPE_DEFAULT = TYPE_SINGLE;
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

    public LevelData(int chapterId, int levelIndex) {
        this.key = buildKey(chapterId, levelIndex);
    }

    public static String buildKey(int chapterId, int levelIndex) {
        return chapterId + "_" + levelIndex;
    }
}
