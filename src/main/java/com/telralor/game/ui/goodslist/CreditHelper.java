/*
 * Turns a numeric credit score into a CreditLevel that holds the tier (star, diamond or crown) and
 * the count within that tier, and picks a drawable for it. The tier id and count both come from
 * the credit config. Seller scores expect config tier ids 0 to 2 and buyer scores expect 3 to 5,
 * and both ranges map onto the same LEVEL_ indexes. Callers build a CreditLevel with createCredit
 * and then read getLevelValue and getLevelIcon from it.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.model.config.loader.ConfigLoader;
import com.telralor.game.data.game.config.CreditLevelConfig;
import com.telralor.game.zhaodd.R;

// 帮助类:信用信息
public class CreditHelper {

    public static final int KIND_SELLER   = 0; // 卖家信用
    public static final int KIND_BUYER   = 1;  // 买家信用

    public static final int LEVEL_STAR = 0;    // 信用等级
    public static final int LEVEL_DIAMOND = 1;
    public static final int LEVEL_CROWN   = 2;

    /**
     * The result for one score: levels has one slot per LEVEL_ constant, and the create methods
     * fill only the slot at index, so the other two stay 0.
     */
    public static class CreditLevel {
        public int kind = CreditHelper.KIND_BUYER;
        public int value = 0;
        public int[] levels;
        public int index = 0;

        public CreditLevel(int kind) {
            this.kind = kind;
            this.levels = new int[3];
            this.levels[LEVEL_STAR] = 0;
            this.levels[LEVEL_DIAMOND] = 0;
            this.levels[LEVEL_CROWN] = 0;
        }
    }

    public static CreditLevel createCredit(int value, boolean isSeller) {
        if (isSeller) {
            return createSellerCredit(value);
        }else {
            return createBuyerCredit(value);
        }
    }

    public static CreditLevel createSellerCredit(int value) {
        CreditLevelConfig config = ConfigLoader.getInstance().getCreditConfig();

        CreditLevel levelObj = new CreditLevel(CreditHelper.KIND_SELLER);
        levelObj.value = value;

        // The tier id is taken from the whole score first, and the count within that tier is then
        // looked up from both the id and the score.
        int levelId = config.getLevelId(value);
        int levelCount = config.getLevelCount(levelId, value);

        // A tier id outside 0 to 2 leaves every slot at 0 and index at LEVEL_STAR, so
        // getLevelValue then returns 0.
        if (levelId == 0) {
            levelObj.levels[LEVEL_STAR] = levelCount;
            levelObj.index = LEVEL_STAR;
        }else if (levelId == 1) {
            levelObj.levels[LEVEL_DIAMOND] = levelCount;
            levelObj.index = LEVEL_DIAMOND;
        }else if (levelId == 2) {
            levelObj.levels[LEVEL_CROWN] = levelCount;
            levelObj.index = LEVEL_CROWN;
        }
        return levelObj;
    }


    public static CreditLevel createBuyerCredit(int value) {
        CreditLevelConfig config = ConfigLoader.getInstance().getCreditConfig();

        CreditLevel levelObj = new CreditLevel(CreditHelper.KIND_BUYER);
        levelObj.value = value;

        int levelId = config.getLevelId(value);
        int levelCount = config.getLevelCount(levelId, value);

        // Buyer tier ids are 3, 4 and 5, so an id such as 1 falls through here and leaves the star
        // slot at 0.
        if (levelId == 3) {
            levelObj.levels[LEVEL_STAR] = levelCount;
            levelObj.index = LEVEL_STAR;
        }else if (levelId == 4) {
            levelObj.levels[LEVEL_DIAMOND] = levelCount;
            levelObj.index = LEVEL_DIAMOND;
        }else if (levelId == 5) {
            levelObj.levels[LEVEL_CROWN] = levelCount;
            levelObj.index = LEVEL_CROWN;
        }
        return levelObj;
    }
    /**
     * Reads the slot the create methods filled: a seller tier id of 1 with a count of 3 gives
     * index LEVEL_DIAMOND, and this returns 3.
     */
    public static int getLevelValue(CreditLevel level) {
        return level.levels[level.index];
    }

    public static int getLevelIcon(CreditLevel level) {
        // Star is the default, so buyer credit gets the star icon whatever its index, and only
        // seller credit switches on index.
        int iconIdx = R.drawable.credit_star;
        if (level.kind == CreditHelper.KIND_SELLER) {  // 卖家信用
            switch (level.index) {
                case CreditHelper.LEVEL_STAR:
                    iconIdx = R.drawable.credit_star;
                    break;
                case CreditHelper.LEVEL_DIAMOND:
                    iconIdx = R.drawable.credit_diamond;
                    break;
                case CreditHelper.LEVEL_CROWN:
                    iconIdx = R.drawable.credit_imperialcrown;
                    break;
            }

        }
        return iconIdx;
    }
}
