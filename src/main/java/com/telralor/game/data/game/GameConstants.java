/*
 * Hard-coded game data: camp names, race lists per camp, and a fixed table of classes with their
 * talent specs, looked up by exact name through findOccupation. 熊猫人 appears in both race lists.
 */
package com.telralor.game.data.game;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定的游戏常量：阵营，以及魔兽世界的种族、职业与天赋。
 */
public class GameConstants {

    /** 阵营 */
    public static final String[] ZHENYING_NAMES = {"联盟", "部落"};

    /** 联盟种族 */
    public static final String[] CAMP_ALLIANCE = {"人类", "矮人", "暗夜精灵", "侏儒", "德莱尼", "狼人", "熊猫人"};
    /** 部落种族 */
    public static final String[] CAMP_HORDE = {"兽人", "亡灵", "牛头人", "巨魔", "血精灵", "地精", "熊猫人"};

    public static class Talent {
        public String name;

        Talent(String name) {
            this.name = name;
        }
    }

    public static class Occupation {
        public String name;
        public List<Talent> talents = new ArrayList<Talent>();

        /**
         * Each talent name becomes a Talent in the given order; with no names, talents stays
         * empty.
         */
        Occupation(String name, String... talentNames) {
            this.name = name;
            for (String t : talentNames) {
                talents.add(new Talent(t));
            }
        }
    }

    /**
     * findOccupation searches in this order; all names are distinct, so at most one entry matches.
     */
    private static final Occupation[] OCCUPATIONS = {
            new Occupation("战士", "武器", "狂怒", "防护"),
            new Occupation("圣骑士", "神圣", "防护", "惩戒"),
            new Occupation("猎人", "野兽控制", "射击", "生存"),
            new Occupation("盗贼", "奇袭", "狂徒", "敏锐"),
            new Occupation("牧师", "戒律", "神圣", "暗影"),
            new Occupation("死亡骑士", "鲜血", "冰霜", "邪恶"),
            new Occupation("萨满祭司", "元素", "增强", "恢复"),
            new Occupation("法师", "奥术", "火焰", "冰霜"),
            new Occupation("术士", "痛苦", "恶魔学识", "毁灭"),
            new Occupation("武僧", "酒仙", "织雾", "踏风"),
            new Occupation("德鲁伊", "平衡", "野性", "守护", "恢复"),
            new Occupation("恶魔猎手", "浩劫", "复仇"),
    };

    /** 按职业名查找；不认识的职业（含正在输入的文字）给出没有天赋的职业 */
    public static Occupation findOccupation(String name) {
        // Linear search with equals, so a differently spelled or padded name misses. Known names
        // return the shared table instance, whose talents list must not be edited; a miss builds a
        // new instance on each call.
        for (Occupation o : OCCUPATIONS) {
            if (o.name.equals(name)) {
                return o;
            }
        }
        return new Occupation(name);
    }
}
