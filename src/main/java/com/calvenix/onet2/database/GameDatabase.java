/*
 * Stores the game's persistent state in a local SQLite database: one saved game per mode key,
 * per-level campaign scores and item counts, theme unlock flags, high scores per mode key, and a
 * single settings row holding coins, hints, shuffles, ad-watch data, the selected theme and a
 * start time. Each public method opens the writable database, runs one update-then-insert or one
 * query, and closes the database in its finally block, so no connection is held between calls.
 * Writes update the matching rows first and insert only when none matched, which is what keeps one
 * row per key, since no column is declared unique. Errors are caught and the method returns its
 * default value instead of throwing.
 */
package com.calvenix.onet2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every method reopens the database through the helper, so callers can use any method in any order
 * without opening or closing anything themselves.
 */
public class GameDatabase extends SQLiteOpenHelper  {
    /**
     * The settings table is treated as a single row with _id 1. Every settings getter queries this
     * id, and most setters also put it into their values so that a fallback insert creates exactly
     * that row.
     */
    private static final int ROW_ID = 1;
    /**
     * Type code that selects the get_help column in game_campaign. Any other value, not just one
     * specific code, selects get_shuffle.
     */
    private static final int GET_HELP = 1;

    public GameDatabase(final Context context) {
        // Database file name and schema version 8. When the stored version is lower, onUpgrade
        // runs and drops every table.
        super(context, "onet2.db", null, 8);
    }

    /**
     * Upserts the saved game whose game_mode equals data.key. Several fields go into columns whose
     * names differ from them: reviveCount goes into index_background, themeIndex into
     * index_background_tile, hintCount into index_theme, and levelFailed into shuffle_count.
     * loadGame reads from the same columns, so a change here must be mirrored there. The result is
     * the number of rows updated, the new row id from the insert, -1 if the insert fails, or 0 if
     * an exception occurs before any write.
     */
    public long saveGame(final LevelData data) {
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("level", data.level);
            // Boolean values are bound as integer 1 or 0, which is why loadGame tests these
            // columns with == 1.
            values.put("is_reward_video_used", data.timerOff);
            values.put("index_background", data.reviveCount);
            values.put("index_background_tile", data.themeIndex);
            values.put("index_theme", data.hintCount);
            values.put("score", data.gameScore);
            values.put("horizontal_size", data.horizontalSize);
            values.put("vertical_size", data.verticalSize);
            values.put("replay", data.hasBonus);
            values.put("continue", data.inGame);
            values.put("shuffle_count", data.levelFailed);
            values.put("time_remaining", data.timeRemaining);
            values.put("live", data.lives);
            values.put("game_mode", data.key);
            values.put("check_on_list", data.cellStates);
            values.put("id_image_list", data.cellKinds);
            // Stamped on every save; getLastPlayedMode orders rows by this column to find the most
            // recent mode.
            values.put("last_play_time", System.currentTimeMillis());
            // The key is written into the clause inside double quotes rather than bound as an
            // argument. SQLite treats double-quoted text that does not name a column as a string
            // literal, so this compares game_mode with the key.
            result = db.update("game_play", values, "game_mode=\"" + data.key + "\"", (String[])null);
            // Zero updated rows means no saved game exists yet for this key, so a new row is
            // inserted with all the same values, game_mode included.
            if (result == 0L) {
                result = db.insert("game_play", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * Upserts the score for one campaign level. Only the level and score columns are written, so
     * get_help and get_shuffle already on that row are kept. The result starts at -1, so an
     * exception before the update returns -1.
     */
    public long saveCampaignScore(final int level, final int score) {
        SQLiteDatabase db = null;
        long result = -1L;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("level", level);
            values.put("score", score);
            // The level is an int, so plain concatenation gives a numeric literal such as level=12
            // and needs no quoting.
            result = db.update("game_campaign", values, "level=" + String.valueOf(level), (String[])null);
            if (result == 0L) {
                result = db.insert("game_campaign", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * Stores an item count for a campaign level. The score parameter is the value written into
     * get_help when type equals GET_HELP, or into get_shuffle otherwise. For example,
     * saveCampaign(5, 1, 2) sets get_help to 2 on the level 5 row and creates that row if it is
     * missing.
     */
    public long saveCampaign(final int levelIndex, final int type, final int score) {
        SQLiteDatabase db = null;
        long result = -1L;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("level", levelIndex);
            // Must use the same type-to-column rule as getCampaignItem, or reads and writes would
            // address different columns.
            final String field = (type == GET_HELP) ? "get_help" : "get_shuffle";
            values.put(field, score);
            result = db.update("game_campaign", values, "level=" + levelIndex, (String[])null);
            if (result == 0L) {
                result = db.insert("game_campaign", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * Upserts the unlock flag of one theme, keyed by index_theme. The boolean is stored as 1 or 0,
     * and getThemeUnlock returns that integer.
     */
    public long setThemeUnlock(final int index, final boolean unlock) {
        SQLiteDatabase db = null;
        long result = 0L;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("index_theme", index);
            values.put("unlock", unlock);
            // The index is quoted as text, for example index_theme="3". The integer affinity of
            // the column converts the literal to a number, so the comparison still matches rows
            // stored as 3.
            result = db.update("game_themes", values, "index_theme=\"" + index + "\"", (String[])null);
            if (result == 0L) {
                result = db.insert("game_themes", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
    
    /**
     * Writes the difficulty into the settings row and returns the argument unchanged, whether or
     * not the write succeeded. Unlike setCoin, it does not put _id, so if the update finds no row,
     * the inserted row gets an id chosen by AUTOINCREMENT.
     */
    public int setDifficult(final int difficult) {
        SQLiteDatabase db = null;
        int value = difficult;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("difficult", difficult);
            if (db.update("game_settings", values, "_id=" + 1, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Stores an absolute coin total, not a change, so callers pass the new balance. The argument
     * is returned whether or not the write succeeded.
     */
    public int setCoin(final int coin) {
        SQLiteDatabase db = null;
        int value = coin;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            // Putting _id 1 makes the fallback insert create the very row that getCoin and the
            // other getters look up. A row created this way leaves every other settings column
            // NULL.
            values.put("_id", 1);
            values.put("coin", coin);
            if (db.update("game_settings", values, "_id=" + 1, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Writes campaign_data_version into the settings row and returns the argument. Like
     * setDifficult, it leaves _id to AUTOINCREMENT when it has to insert.
     */
    public int setCampaignDataVersion(final int version) {
        SQLiteDatabase db = null;
        int value = version;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("campaign_data_version", version);
            if (db.update("game_settings", values, "_id=" + 1, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Stores the absolute hint count in the help column of row 1 and returns the argument. getHelp
     * returns its default of 3 until this has been written.
     */
    public int setHelp(final int help) {
        SQLiteDatabase db = null;
        int value = help;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("_id", ROW_ID);
            values.put("help", help);
            if (db.update("game_settings", values, "_id=" + ROW_ID, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Stores the absolute shuffle count in row 1 and returns the argument. getShuffle falls back
     * to 3 while the column is NULL.
     */
    public int setShuffle(final int shuffle) {
        SQLiteDatabase db = null;
        int value = shuffle;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("_id", ROW_ID);
            values.put("shuffle", shuffle);
            if (db.update("game_settings", values, "_id=" + ROW_ID, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * The theme chosen in the shop, which is also the tile skin of the board. It is kept in the
     * settings row's extra_1 column.
     */
    public int setSelectedTheme(final int theme) {
        SQLiteDatabase db = null;
        int value = theme;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("_id", ROW_ID);
            values.put("extra_1", theme);
            // Binding the id as an argument gives the same match as the concatenated "_id=1" used
            // by the other setters.
            if (db.update("game_settings", values, "_id=?", new String[] { String.valueOf(ROW_ID) }) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * The time of the first launch, kept in the settings row's extra_2 column.
     */
    public long setStartTime(final long time) {
        SQLiteDatabase db = null;
        long value = time;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("_id", ROW_ID);
            values.put("extra_2", time);
            if (db.update("game_settings", values, "_id=?", new String[] { String.valueOf(ROW_ID) }) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Stores a time value in watch_ads_time on row 1 and returns the argument. Once this has run,
     * hasWatchAdsTime reports true.
     */
    public long setWatchAdsTime(final long time) {
        SQLiteDatabase db = null;
        long value = time;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("_id", ROW_ID);
            values.put("watch_ads_time", time);
            if (db.update("game_settings", values, "_id=" + ROW_ID, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Writes value + 1 into watch_ads_count, so the caller supplies the current count. For
     * example, passing 4 stores 5. The sum is computed before the database is opened.
     */
    public long incrementWatchAdsCount(final long value) {
        SQLiteDatabase db = null;
        long increment = -1L;
        try {
            increment = value + 1L;
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("_id", ROW_ID);
            values.put("watch_ads_count", increment);
            if (db.update("game_settings", values, "_id=" + ROW_ID, (String[])null) == 0L) {
                db.insert("game_settings", (String)null, values);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
        return value;
    }
    
    /**
     * Overwrites the high score for the mode key built from type and stage, without comparing it
     * to the stored value. A caller that wants to keep only the best score must compare against
     * getHighScore first. The score argument is returned on both success and failure.
     */
    public int saveHighScore(final int type, final int stage, final int score) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("high_score", score);
            if (db.update("game_high_score", values, "game_mode=\"" + LevelData.buildKey(type, stage) + "\"", (String[])null) == 0L) {
                // game_mode is added only on the insert path, because the update already selects
                // the row by that key.
                values.put("game_mode", LevelData.buildKey(type, stage));
                db.insert("game_high_score", (String)null, values);
            }
            return score;
        }
        catch (Exception e) {
            e.printStackTrace();
            return score;
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Sums the score column over every campaign row, so the total reflects only levels that have a
     * row. The result is 0 when the table is empty or the query fails, and partial sums are also
     * returned if iteration throws.
     */
    public int getTotalScore() {
        SQLiteDatabase db = null;
        int totalScore = 0;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            // No selection arguments are needed, since every row is read. Reads also go through
            // getWritableDatabase, as in every getter here.
            cursor = db.rawQuery("SELECT score FROM game_campaign", (String[])null);
            while (cursor.moveToNext()) {
                totalScore += cursor.getInt(cursor.getColumnIndex("score"));
            }
            return totalScore;
        }
        catch (Exception e) {
            e.printStackTrace();
            return totalScore;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Reads get_help or get_shuffle for a level, using the same column rule as saveCampaign. It
     * returns 0 when the level has no row or the query fails.
     */
    public int getCampaignItem(final int level, final int type) {
        SQLiteDatabase db = null;
        int item = 0;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_campaign", (String[])null, "level=?", new String[] { String.valueOf(level) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                final String field = (type == GET_HELP) ? "get_help" : "get_shuffle";
                item = cursor.getInt(cursor.getColumnIndex(field));
            }
            return item;
        }
        catch (Exception e) {
            e.printStackTrace();
            return item;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Returns -1 when the level has no campaign row, which keeps a level without a row distinct
     * from one stored with score 0.
     */
    public int getScore(final int level) {
        SQLiteDatabase db = null;
        int score = -1;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_campaign", (String[])null, "level=?", new String[] { String.valueOf(level) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                score = cursor.getInt(cursor.getColumnIndex("score"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return score;
    }
    
    /**
     * The parameter is matched against index_theme. The result is the stored flag (1 unlocked, 0
     * locked), or -1 when the theme has no row or an error occurs.
     */
    public int getThemeUnlock(final int level) {
        SQLiteDatabase db = null;
        int unlock = -1;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_themes", (String[])null, "index_theme=?", new String[] { String.valueOf(level) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                unlock = cursor.getInt(cursor.getColumnIndex("unlock"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return unlock;
    }
    
    /**
     * Returns null when no saved game exists for the key built from type and stage. Otherwise it
     * creates a LevelData for that type and stage and fills its fields from the row, using the
     * column mapping written by saveGame. horizontal_size, vertical_size and last_play_time are
     * stored but are not read back here.
     */
    public LevelData loadGame(final int type, final int stage) {
        SQLiteDatabase db = null;
        LevelData data = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_play", (String[])null, "game_mode=?", new String[] { String.valueOf(LevelData.buildKey(type, stage)) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                data = new LevelData(type, stage);
                data.cellKinds = cursor.getString(cursor.getColumnIndex("id_image_list"));
                data.cellStates = cursor.getString(cursor.getColumnIndex("check_on_list"));
                // Flags come back as integers; only the value 1 counts as true, so NULL or any
                // other number reads as false.
                data.inGame = (cursor.getInt(cursor.getColumnIndex("continue")) == 1);
                data.reviveCount = cursor.getInt(cursor.getColumnIndex("index_background"));
                data.levelFailed = (cursor.getInt(cursor.getColumnIndex("shuffle_count")) == 1);
                data.level = cursor.getInt(cursor.getColumnIndex("level"));
                data.gameScore = cursor.getInt(cursor.getColumnIndex("score"));
                data.lives = cursor.getInt(cursor.getColumnIndex("live"));
                data.timeRemaining = cursor.getInt(cursor.getColumnIndex("time_remaining"));
                data.stars = cursor.getInt(cursor.getColumnIndex("index_background"));
                data.themeIndex = cursor.getInt(cursor.getColumnIndex("index_background_tile"));
                data.hintCount = cursor.getInt(cursor.getColumnIndex("index_theme"));
                data.hasBonus = (cursor.getInt(cursor.getColumnIndex("replay")) == 1);
                data.timerOff = (cursor.getInt(cursor.getColumnIndex("is_reward_video_used")) == 1);
            }
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
            return data;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Returns 0 when the mode key has no high-score row or the query fails, so a stored score of 0
     * and a missing row look the same.
     */
    public int getHighScore(final int type, final int stage) {
        SQLiteDatabase db = null;
        int score = 0;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_high_score", (String[])null, "game_mode=?", new String[] { String.valueOf(LevelData.buildKey(type, stage)) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                score = cursor.getInt(cursor.getColumnIndex("high_score"));
            }
            return score;
        }
        catch (Exception e) {
            e.printStackTrace();
            return score;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Returns the hint count from row 1, or the default of 3 when the row is missing, the column
     * is NULL, or any error occurs.
     */
    public int getHelp() {
        SQLiteDatabase db = null;
        int helpCount = 3;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                // Throwing here sends a NULL column into the silent catch, so the default 3 is
                // kept. For example, a row created by setCoin has help NULL, so this reports 3
                // until setHelp runs.
                if (cursor.isNull(cursor.getColumnIndex("help"))) {
                    throw new Exception("null Column");
                }
                helpCount = cursor.getInt(cursor.getColumnIndex("help"));
            }
        }
        catch (Exception e) {
            // fall back to the default value
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return helpCount;
    }
    
    /**
     * Returns campaign_data_version from row 1, or 0 when the row is missing or the query fails.
     * There is no NULL check, so the column value is read as stored.
     */
    public int getCampaignDataVersion() {
        SQLiteDatabase db = null;
        int version = 0;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(cursor.getColumnIndex("campaign_data_version"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return version;
    }
    
    /**
     * Returns the coin total from row 1, or 0 when the row is missing, the column is NULL, or any
     * error occurs.
     */
    public int getCoin() {
        SQLiteDatabase db = null;
        int coin = 0;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(cursor.getColumnIndex("coin"))) {
                    throw new Exception("null Column");
                }
                coin = cursor.getInt(cursor.getColumnIndex("coin"));
            }
        }
        catch (Exception e) {
            // fall back to the default value
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return coin;
    }
    
    /**
     * Returns the shuffle count from row 1, or the default of 3 when the row is missing, the
     * column is NULL, or any error occurs.
     */
    public int getShuffle() {
        SQLiteDatabase db = null;
        int shuffleCount = 3;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(cursor.getColumnIndex("shuffle"))) {
                    throw new Exception("null Column");
                }
                shuffleCount = cursor.getInt(cursor.getColumnIndex("shuffle"));
            }
        }
        catch (Exception e) {
            // fall back to the default value
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return shuffleCount;
    }
    
    /**
     * Reads back the value written by setSelectedTheme from extra_1. A NULL column or a missing
     * row leaves the default.
     */
    public int getSelectedTheme() {
        SQLiteDatabase db = null;
        // Theme 0, the default theme, until one is selected.
        int theme = 0;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(cursor.getColumnIndex("extra_1"))) {
                    throw new Exception("null Column");
                }
                theme = cursor.getInt(cursor.getColumnIndex("extra_1"));
            }
        }
        catch (Exception e) {
            // fall back to the default value
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return theme;
    }
    
    /**
     * Returns watch_ads_time from row 1, or 0 when it was never set. Callers that need to tell 0
     * apart from unset can use hasWatchAdsTime.
     */
    public long getWatchAdsTime() {
        SQLiteDatabase db = null;
        long time = 0L;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(cursor.getColumnIndex("watch_ads_time"))) {
                    throw new Exception("null Column");
                }
                time = cursor.getLong(cursor.getColumnIndex("watch_ads_time"));
            }
        }
        catch (Exception e) {
            // fall back to the default value
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return time;
    }
    
    /**
     * Returns watch_ads_count from row 1, or 0 when the row or value is missing. Unlike the other
     * defaulting getters, it prints the stack trace when the column is NULL.
     */
    public long getWatchAdsCount() {
        SQLiteDatabase db = null;
        long count = 0L;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                if (cursor.isNull(cursor.getColumnIndex("watch_ads_count"))) {
                    throw new Exception("null Column");
                }
                count = cursor.getLong(cursor.getColumnIndex("watch_ads_count"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;
    }
    
    /**
     * Reports whether watch_ads_time holds a value. It returns false when the settings row is
     * missing or the query fails.
     */
    public boolean hasWatchAdsTime() {
        SQLiteDatabase db = null;
        boolean hasTime = false;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                // XOR with true negates the NULL test, so a stored value gives true.
                hasTime = (cursor.isNull(cursor.getColumnIndex("watch_ads_time")) ^ true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return hasTime;
    }
    
    /**
     * Reports whether setStartTime has stored a value in extra_2. It returns false when the query
     * fails.
     */
    public boolean hasStartTime() {
        SQLiteDatabase db = null;
        boolean hasTime = false;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("game_settings", (String[])null, "_id=?", new String[] { String.valueOf(ROW_ID) }, (String)null, (String)null, (String)null);
            if (cursor.moveToFirst()) {
                // True only when the settings row exists and extra_2 holds a value.
                hasTime = !cursor.isNull(cursor.getColumnIndex("extra_2"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return hasTime;
    }
    
    /**
     * Among the saved challenge games for the easy, medium and hard stages, finds the one saved
     * most recently and returns its stage constant. STAGE_MEDIUM is returned when none of the
     * three has a saved row or the query fails.
     */
    public int getLastPlayedMode() {
        int mode = LevelData.STAGE_MEDIUM;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        final String EASY = LevelData.buildKey(LevelData.TYPE_CHALLENGE, LevelData.STAGE_EASY);
        final String MEDIUM = LevelData.buildKey(LevelData.TYPE_CHALLENGE, LevelData.STAGE_MEDIUM);
        final String HARD = LevelData.buildKey(LevelData.TYPE_CHALLENGE, LevelData.STAGE_HARD);
        try {
            db = getWritableDatabase();
            // Sorting by last_play_time descending puts the latest save first, so only the first
            // row is examined. For example, if EASY was saved after HARD, EASY comes first and
            // STAGE_EASY is returned.
            cursor = db.query("game_play", new String[] { "game_mode", "last_play_time" }, "game_mode IN(?,?,?)", new String[] { EASY, MEDIUM, HARD }, (String)null, (String)null, "last_play_time DESC");
            if (cursor.moveToFirst()) {
                final String key = cursor.getString(cursor.getColumnIndex("game_mode"));
                if (EASY.equals(key)) {
                    mode = LevelData.STAGE_EASY;
                }
                else if (MEDIUM.equals(key)) {
                    mode = LevelData.STAGE_MEDIUM;
                }
                else if (HARD.equals(key)) {
                    mode = LevelData.STAGE_HARD;
                }
            }
            return mode;
        }
        catch (Exception e) {
            e.printStackTrace();
            return mode;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
    
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Builds the five tables used by this class. Each has an AUTOINCREMENT _id, and no column
        // is unique, so the one-row-per-key rule depends on the update-before-insert pattern in
        // the writers.
        final String GAME_PLAY = "CREATE TABLE game_play (_id INTEGER PRIMARY KEY AUTOINCREMENT,game_mode TEXT,continue INTEGER,time_remaining INTEGER,help_remaining INTEGER,is_reward_video_used INTEGER,index_background INTEGER,index_background_tile INTEGER,level INTEGER,score INTEGER,live INTEGER,replay INTEGER,index_theme INTEGER,shuffle_count INTEGER,horizontal_size INTEGER,vertical_size INTEGER,last_play_time INTEGER,extra_1 INTEGER,extra_2 INTEGER,extra_3 TEXT,extra_4 TEXT,check_on_list TEXT,id_image_list TEXT);";
        final String GAME_SETTINGS = "CREATE TABLE game_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,difficult INTEGER,watch_ads_count INTEGER,watch_ads_time INTEGER,sound_state INTEGER,shuffle INTEGER,extra_1 INTEGER,extra_2 INTEGER,extra_3 TEXT,extra_4 TEXT,coin INTEGER,campaign_data_version INTEGER,help INTEGER);";
        final String GAME_HIGH_SCORE = "CREATE TABLE game_high_score (_id INTEGER PRIMARY KEY AUTOINCREMENT,game_mode TEXT,extra_1 INTEGER,extra_2 INTEGER,extra_3 TEXT,extra_4 TEXT,high_score INTEGER);";
        final String GAME_THEMES = "CREATE TABLE game_themes (_id INTEGER PRIMARY KEY AUTOINCREMENT,index_theme INTEGER,unlock INTEGER,extra_1 INTEGER,extra_2 INTEGER,extra_3 TEXT,extra_4 TEXT,high_score INTEGER);";
        final String GAME_CAMPAIGN = "CREATE TABLE game_campaign (_id INTEGER PRIMARY KEY AUTOINCREMENT,level INTEGER,get_shuffle INTEGER,get_help INTEGER,score INTEGER,is_lock INTEGER,extra_1 INTEGER,extra_2 INTEGER,extra_3 TEXT,extra_4 TEXT,star INTEGER);";
        // The tables have no foreign keys, so their creation order does not matter. All five are
        // needed before any method here can run.
        db.execSQL(GAME_PLAY);
        db.execSQL(GAME_SETTINGS);
        db.execSQL(GAME_HIGH_SCORE);
        db.execSQL(GAME_THEMES);
        db.execSQL(GAME_CAMPAIGN);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version change drops all five tables, discarding saved games, scores, coins and
        // settings. onCreate then rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS game_play");
        db.execSQL("DROP TABLE IF EXISTS game_settings");
        db.execSQL("DROP TABLE IF EXISTS game_high_score");
        db.execSQL("DROP TABLE IF EXISTS game_themes");
        db.execSQL("DROP TABLE IF EXISTS game_campaign");
        onCreate(db);
    }

    /**
     * Returns the highest level number stored in game_campaign, or 1 when the table is empty, the
     * top value is NULL, or an error occurs.
     */
    public int getMaxLevel() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int level = 1;
        try {
            db = getWritableDatabase();
            db = getWritableDatabase();
            // Only the level column is fetched. Because the rows are sorted descending, the first
            // row holds the maximum.
            cursor = db.query("game_campaign", new String[] { "level" }, (String)null, (String[])null, (String)null, (String)null, "level DESC");
            if (cursor.moveToFirst()) {
                if (cursor.isNull(cursor.getColumnIndex("level"))) {
                    throw new Exception("null Column");
                }
                level = cursor.getInt(cursor.getColumnIndex("level"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return level;
    }
}
