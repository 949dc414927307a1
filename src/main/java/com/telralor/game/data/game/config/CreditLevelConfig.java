/*
 * Maps a credit value to a level id and to a count of icons within that level, from a table loaded
 * by parse. Both lookups use the first level whose [min, max) range holds the value.
 */
package com.telralor.game.data.game.config;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用等级表：每级 {id, min, max, step}，信用值落在 [min, max) 的属于该级，级内每 step 分一颗。
 * id 0-2 为卖家的星、钻、冠，3-5 为买家的。
 */
public class CreditLevelConfig {

    private static class Level {
        int id;
        int min;
        int max;
        int step;
    }

    private final List<Level> levels = new ArrayList<Level>();

    /**
     * Replaces the table on each call; a null array leaves it empty. Missing keys default to id
     * -1, min 0 and max Integer.MAX_VALUE, and step is forced to at least 1 so getLevelCount never
     * divides by zero.
     */
    public void parse(JSONArray array) {
        levels.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Level level = new Level();
            level.id = JsonUtil.getInt(json, "id", -1);
            level.min = JsonUtil.getInt(json, "min", 0);
            level.max = JsonUtil.getInt(json, "max", Integer.MAX_VALUE);
            level.step = Math.max(1, JsonUtil.getInt(json, "step", 1));
            levels.add(level);
        }
    }

    /** 没有对应的等级时返回 -1 */
    public int getLevelId(int value) {
        Level level = find(value);
        return level == null ? -1 : level.id;
    }

    public int getLevelCount(int levelId, int value) {
        Level level = find(value);
        if (level == null || level.id != levelId) {
            return 0;
        }
        // Example: level {min 10, max 40, step 10} and value 25 give (25-10)/10+1 = 2; value 10
        // gives 1.
        return (value - level.min) / level.step + 1;
    }

    private Level find(int value) {
        for (Level level : levels) {
            if (value >= level.min && value < level.max) {
                return level;
            }
        }
        return null;
    }
}
