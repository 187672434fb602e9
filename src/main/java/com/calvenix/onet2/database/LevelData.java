package com.calvenix.onet2.database;

public class LevelData {

    public static int TYPE_SINGLE = 1;
    public static int TYPE_DOUBLE = 2;
    public static int DEFAULT_STAGE = 0;
    public static int DEFAULT_SCORE = 0;
    public static int TYPE_DEFAULT = TYPE_SINGLE;
    public String title;
    public String description;
    public int stars;
    public int levelIndex;
    public int rowCount;
    public int columnCount;
    public int tileCount;
    public int moves;
    public boolean hasBonus;
    public int lockState;
    public boolean completed;
    public int bestScore;
    public int timeLimit;
    public boolean unlocked;
    public boolean isNew;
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
