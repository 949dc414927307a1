/*
 * Holds one goods listing as public display fields, with nested subclasses for each goods type
 * (Golden, WP_Normal, timed equipment, custom timed equipment, bid and CDKey), whose constructors
 * set goodsType and sometimes kind. The describe and format methods read these fields and build
 * display text through PriceUtil, CommonUtils and TipStrings, and subclasses override them to
 * change the text. Timed types report start, end and remaining time through the TimeInfo
 * interface. cast narrows a base reference to a requested subclass or gives null, and getKindLabel
 * maps a kind number and game code to an entry of kindLabels.
 */
package com.telralor.game.goods.model;

import com.telralor.game.GameApp;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.goods.common.tips.TipStrings;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.PriceUtil;

import java.util.ArrayList;

/**
 * 商品信息类
 *
 */
public class GoodsInfo implements Cloneable {
    // 商品基本信息
    public String name;           // 商品名称

    public String title;
    public String subtitle;
    public String description;
    public String icon;
    public String image;
    public String category;
    public String brand;
    public String rarity;
    public String level;
    public String quality;
    public String durability;
    public String weight;
    public String requirement;
    public String effect;
    public String source;
    public String notes;
    public String expireText;
    public String startText;
    public String priceText;
    /**
     * Stays null until a caller assigns a list, so readers must check for null before iterating.
     */
    public ArrayList<GoodsOption> options = null;
    public String sellerName;
    public int stock = 0;

    public String sellerId;    // 卖家ID
    public String shopName;    // 店铺名称
    public String shopIcon;    // 店铺头像
    public String shopUrl;     // 店铺链接
    public String shopNote;    // 店铺备注
    public String orderId;     // 订单ID
    public String orderTime;   // 订单时间
    public String orderStatus; // 订单状态

    // 商品类型
    public enum GoodsType {
        None,
        Golden,
        WP_Normal,
        Equipment_Time,     // 时间装备
        CustomEquip_Time,   // 自定义时间装备
        Bid,                // 竞拍商品
        CDKey,              // CDKey商品
    };

    /**
     * Each subclass constructor overwrites this, so only a plain GoodsInfo keeps None.
     */
    public GoodsType goodsType = GoodsType.None;
    public int priority = 0;            // 商品权重
    /**
     * The default of -1 matches none of the KIND_ constants, so neither branch of describe runs
     * for it.
     */
    public int kind = -1;               // 商品种类

    public String code = "";            // 商品代码
    public String countText = "0";
    public String valueText = "";

    public String subValue = "";
    public String prefix = "";
    public String suffix = "";
    public String plainText = "";
    public String displayName = "";

    public String timeText = "";
    public String serialNo = "";
    public String unit = "";
    public String remark = "";
    public String tag = "";
    public int minCount = 0;
    public int maxCount = 0;
    public String summary = "";
    public String hint = "";
    public String detail = "";
    public String caption = "";
    public String footer = "";
    public String header = "";
    public String badge = "";
    public String marker = "";
    public String banner = "";
    public String memo = "";
    public String tooltip = "";
    public String quantity = "";
    public String price = "";
    public String tipText = "";
    public String subLabel = "";
    public String rangeText = "";
    public String limitText = "";
    public String leftText = "";
    public String rightText = "";
    public boolean isLocked = false;
    public String fromText = "";
    public String toText = "";
    public boolean isNew = false;
    public boolean isFavorite = false;
    public boolean isSelected = false;

    // 卖家区服与商品属性
    public String server = "";          // 服务器
    public String region = "";          // 大区（手游为账号类型）
    public String gameOs = "";          // 系统/平台
    public String zhenying = "";        // 阵营
    public String profession = "";      // 职业等附加属性
    public String credit = "0";         // 卖家信用值
    public String soldCount = "0";      // 已售单数
    public String minAmount = "";       // 收购的最低数量
    public int dealType = 0;            // 1 为代练商品
    public String ddSafe = "";          // 代练的账号安全保证金
    public int reduceAmount = 0;        // 卖家立减的金额（元）
    public String reduceCondition = ""; // 立减的条件，如“满1”
    public String reduceUnit = "";      // 条件的单位，如“单”

    public static interface TimeInfo {
        public static final String TIME_INFO_TAG = "TimeInfo";
        public String getEndText();
        public String getStartText();
        public String getRemainingText();   // 剩余时间
    }

    public GoodsInfo() {
    }

    /**
     * Only the six listed subclasses are recognised; any other clazz, including GoodsInfo itself,
     * gives null, and a null info also gives null because instanceof is false. The instanceof test
     * also accepts subclasses: a CustomEquipTimeInfo cast to EquipmentTimeInfo or WpNormalInfo is
     * returned, because it extends both.
     */
    @SuppressWarnings("unchecked")
    public static <T extends GoodsInfo> T cast(GoodsInfo info, Class<T> clazz) {
        boolean valid = false;
        if (clazz == GoldenInfo.class) {
            valid = info instanceof GoldenInfo;
        } else if (clazz == WpNormalInfo.class) {
            valid = info instanceof WpNormalInfo;
        } else if (clazz == EquipmentTimeInfo.class) {
            valid = info instanceof EquipmentTimeInfo;
        } else if (clazz == CustomEquipTimeInfo.class) {
            valid = info instanceof CustomEquipTimeInfo;
        } else if (clazz == BidInfo.class) {
            valid = info instanceof BidInfo;
        } else if (clazz == CdKeyInfo.class) {
            valid = info instanceof CdKeyInfo;
        }

        if (valid) {
            return (T)info;
        } else {
            return null;
        }
    }

    /**
     * super.clone makes a shallow copy, so the options list, and a subclass's attributes or items
     * list, are shared between the copy and the original. The class implements Cloneable, so the
     * exception branch does not run here.
     */
    @Override
    public Object clone() {
        Object o = null;  
        try {  
            o = (GoodsInfo)super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。  
        } catch(CloneNotSupportedException e) {
        }  
        return o;  
    }

    /**
     * Default extra text; every subclass shown overrides it.
     */
    public String getExtra() {
        return "";
    }

    /**
     * The result is chosen by kind: KIND_SPECIAL and KIND_NONE share the common tip, and
     * KIND_NORMAL uses the equipment tip and label. In each branch quantity is parsed with
     * PriceUtil.toLong, and only a count above zero uses the formatted quantity; zero or less
     * falls back to TipStrings' empty text. Any other kind, such as -1 or CdKeyInfo's 20, returns
     * text unchanged.
     */
    public String describe() {
        String text = "";
        if (this.kind == KIND_SPECIAL || this.kind == KIND_NONE) {
            text = "";
            long count = PriceUtil.toLong(this.quantity);
            if (count > 0) {
                text = String.format("", this.quantity);
            } else {
                text = TipStrings.getEmptyText(TipStrings.TIP_COMMON);
            }
        } else if (this.kind == KIND_NORMAL) {
            text = "";
            long count = PriceUtil.toLong(this.quantity);
            if (count > 0) {
                text = String.format("", TipStrings.getLabel(TipStrings.TIP_EQUIP), this.quantity);
            } else {
                text = TipStrings.getEmptyText(TipStrings.TIP_EQUIP);
            }
        }

        return text;
    }

    public String formatValue() {
        return String.format("", this.valueText);
    }

    /**
     * In GameApp's raw price mode, displayName is appended unformatted to a prefix chosen by
     * split. Otherwise PriceUtil.formatPrice receives the name and the split flag.
     */
    public String formatTitle(boolean split) {
        if (GameApp.isRawPriceMode()) {
            String text = split ? "" : "";
            text += this.displayName;
            return text;
        }

        return PriceUtil.formatPrice(this.displayName, split);
    }

    /**
     * Same path as formatTitle but on plainText; EquipmentTimeInfo extends this result with its
     * unit.
     */
    public String formatSubtitle(boolean split) {
        if (GameApp.isRawPriceMode()) {
            String text = split ? "" : "";
            text += this.plainText;
            return text;
        }

        return PriceUtil.formatPrice(this.plainText, split);
    }

    /**
     * Sets only goodsType, so kind keeps the base default of -1.
     */
    public static class GoldenInfo extends GoodsInfo {
        public String goldenValue = "";
        public String goldenNote = "";

        public String goldenName = "";

        public GoldenInfo() {
            this.goodsType = GoodsType.Golden;
        }

        /**
         * When goldenName has not been filled in, it is looked up from the game data manager's
         * callback data keyed by subValue and prefix, and cached in the field so later calls skip
         * the lookup. A null lookup leaves the name as it was. A goldenValue that parses to zero
         * selects the name-based text; any other value is formatted by PriceUtil.
         */
        public String formatPrice() {
            if (this.goldenName == "") {
                FragmentCallbackData unitInfo = AccountManager.getGameDataManager().getCallbackData(this.subValue, this.prefix);
                if (unitInfo != null) {
                    this.goldenName = unitInfo.getUnitName();
                }
            }

            String text;
            if (PriceUtil.toLong(this.goldenValue) == 0L) {
                text = String.format("", this.goldenName);
            } else {
                text = String.format("", PriceUtil.formatPrice(this.goldenValue, false));
            }

            return text;
        }

        /**
         * Same lookup as formatPrice. In the non-zero case goldenName is appended to the pattern,
         * so the unit name follows the formatted amount.
         */
        public String formatPriceShort() {
            if (this.goldenName == "") {
                FragmentCallbackData unitInfo = AccountManager.getGameDataManager().getCallbackData(this.subValue, this.prefix);
                if (unitInfo != null) {
                    this.goldenName = unitInfo.getUnitName();
                }
            }

            String text;
            if (PriceUtil.toLong(this.goldenValue) == 0) {
                text = String.format("", this.goldenName);
            } else {
                text = String.format("" + this.goldenName, PriceUtil.formatPrice(this.goldenValue, false));
            }

            return text;
        }
    }

    /**
     * kind is set to KIND_SPECIAL, so describe takes its common-tip branch for this type.
     */
    public static class WpNormalInfo extends GoodsInfo {
        public String wpName = "";          // 名称

        public String wpType = "";          // 类型
        public String wpNote = "";

        public String wpEffect = "";
        public String wpSource = "";

        public String wpRemark = "";
        public String wpTag = "";           // 标签

        public WpNormalInfo() {
            this.goodsType = GoodsType.WP_Normal;
            this.kind = KIND_SPECIAL;
        }

        /**
         * Text is produced only when wpNote is non-empty.
         */
        @Override
        public String getExtra(){
            String text = "";
            if (this.wpNote.length() > 0) {
                text = String.format("", this.wpNote);
            }
            return text;
        }

        /**
         * All three conditions are needed: timeText and unit are non-empty and timeText parses to
         * a non-zero number. The formatted amount is then followed directly by unit.
         */
        public String formatEffect() {    // 格式化效果字符串
            String text = "";
            if (this.timeText.length() > 0
                    && this.unit.length() > 0
                    && PriceUtil.toLong(this.timeText) != 0L) {
                String duration = PriceUtil.formatPrice(this.timeText, false);
                text = String.format(duration + this.unit);
            }
            return text;
        }
    }

    /**
     * Inherits the WpNormalInfo fields but resets kind to KIND_NORMAL, so describe uses the
     * equipment branch, and getExtra shows remaining time instead of the note.
     */
    public static class EquipmentTimeInfo extends WpNormalInfo implements TimeInfo {
        public String endTime = "";
        public String startTime = "";
        public String timeValue = "";
        public String timeUnit = "";
        public String timeNote = "";
        public String timeLabel = "";
        public String timeSource = "";
        public String timeStatus = "";
        public String timeRemark = "";
        public String timeHint = "";
        public String timeTag = "";
        public String timeText2 = "";
        public String timeExtra = "";
        public String timeFlag = "";

        public EquipmentTimeInfo() {
            this.goodsType = GoodsType.Equipment_Time;
            this.priority = 0;
            this.kind = KIND_NORMAL;
        }

        @Override
        public String getEndText() {
            return this.endTime;
        }

        @Override
        public String getStartText() {
            return this.startTime;
        }

        /**
         * Turns null into an empty string, so later formatting never receives null from this
         * setter.
         */
        public void setTimeValue(String value) {
            if (value == null) {
                value = "";
            } else if (value.equals("")) {
                value = "";
            }

            this.timeValue = value;
        }

        /**
         * A null or empty unit is stored as "1". If this setter is never called, the field keeps
         * its initial empty value.
         */
        public void setTimeUnit(String unit) {
            if (unit == null) {
                unit = "1";
            } else if (unit.equals("")) {
                unit = "1";
            }

            this.timeUnit = unit;
        }

        /**
         * getEndText is called virtually, so this reads endTime here, and any override of
         * getEndText changes the source. The end value is parsed with PriceUtil.toInt and passed
         * with timeValue and timeUnit to CommonUtils.formatDuration.
         */
        @Override
        public String getRemainingText() {
            int value = PriceUtil.toInt(this.getEndText());
            String duration = CommonUtils.formatDuration(value, this.timeValue, this.timeUnit);
            return duration;
        }

        @Override
        public String getExtra() {
            String text = "";
            text += this.getRemainingText();    //  剩余时间

            return text;
        }

        /**
         * Adds "/" and unit after the base subtitle only when unit is non-empty.
         */
        @Override
        public String formatSubtitle(boolean split) {
            String text = super.formatSubtitle(split);
            if (this.unit.length() > 0) {
                text += "/" + this.unit;
            }

            return text;
        }
    }

    /**
     * Attributes live in a private list that is reachable only through the add, clear, count and
     * get methods below.
     */
    public static class CustomEquipTimeInfo extends EquipmentTimeInfo implements TimeInfo {

        public int attrLimit = -1;          // 属性限制
        public int attrCount = -1;          // 属性数量
        public int count = 0;
        public String orderSuccess = "";    // 成交单数
        public String orderCancel = "";     // 撤单数
        public String sellerQq = "";
        public String sellerWeixin = "";

        private ArrayList<CustomEquipTimeInfo.EquipAttribute> attributes = new ArrayList<CustomEquipTimeInfo.EquipAttribute>();  // 装备属性列表

        public CustomEquipTimeInfo() {
            this.goodsType = GoodsType.CustomEquip_Time;
            this.priority = 0;
            this.kind = KIND_NORMAL;
        }

        public int getCount() {
            return this.count;
        }

        /**
         * Splits valueText on ":" and, with two or more parts, returns the second. For example
         * "a:b:c" gives "b". Otherwise it falls back to the plain format.
         */
        @Override
        public String formatValue() {
            String[] values = this.valueText.split(":");
            if (values.length >= 2) {
                return values[1];
            }

            return String.format("", this.valueText);
        }

        @Override
        public String getExtra() {
            String text = "";
            text += this.getRemainingText();    //  剩余时间

            return text;
        }

        public void addAttribute(CustomEquipTimeInfo.EquipAttribute attribute) {
            this.attributes.add(attribute);
        }

        public void clearAttributes() {
            this.attributes.clear();
        }

        public int getAttributeCount() {
            return this.attributes.size();
        }

        /**
         * index must lie in 0 to getAttributeCount() - 1, or ArrayList.get throws
         * IndexOutOfBoundsException.
         */
        public CustomEquipTimeInfo.EquipAttribute getAttribute(int index) {
            return this.attributes.get(index);
        }

        public static class EquipAttribute {        // 装备属性
            public String attrName = "";        // 属性名
            public String attrType = "";
            public String attrValue = "";       // 属性值
            public String attrMax = "";
            public String attrMin = "";
            public boolean attrLocked = false;
            public String attrIcon = "";
            public String attrHint = "";
            public boolean attrNew = false;
            public String attrNote = "";
            public String attrText = "";
            public String attrSource = "";
            public String attrPrefix = "";
            public String attrUnit = "";
            public String attrDivisor = "";
            public boolean attrFlag = false;

            /**
             * attrValue is parsed as an int and formatted by CommonUtils.formatDuration together
             * with attrUnit and attrDivisor.
             */
            public String getDescription() {
                int value = PriceUtil.toInt(this.attrValue);
                String description = CommonUtils.formatDuration(value, this.attrUnit, this.attrDivisor);
                return description;
            }

            /**
             * Integer division truncates: attrValue "7" with attrDivisor "2" gives 3. A divisor of
             * zero or less returns the count itself, which avoids dividing by zero.
             */
            public int getAverageValue() {
                int count = PriceUtil.toInt(this.attrValue);
                int averageCount = PriceUtil.toInt(this.attrDivisor);
                if (averageCount > 0) {
                    int averageValue = count / averageCount;
                    return averageValue;
                } else {
                    return count;
                }
            }

            /**
             * Despite its name, this writes attrUnit; null is stored as an empty string.
             */
            public void setPrefix(String prefix) {
                if (prefix == null) {
                    prefix = "";
                } else if (prefix.equals("")) {
                    prefix = "";
                }

                this.attrUnit = prefix;
            }

            /**
             * A null or empty divisor is stored as "1" instead of being left empty.
             */
            public void setDivisor(String divisor) {
                if (divisor == null) {
                    divisor = "1";
                } else if (divisor.equals("")) {
                    divisor = "1";
                }

                this.attrDivisor = divisor;
            }
        }
    }

    /**
     * kind 20 matches no KIND_ constant, so describe skips both branches and getKindLabel maps it
     * to the KIND_NONE label.
     */
    public static class CdKeyInfo extends GoodsInfo {
        public String cdKeyNote = "";
        public CdKeyInfo() {
            this.goodsType = GoodsType.CDKey;
            this.kind = 20;
        }

        @Override
        public String getExtra() {
            String text = "";
            return text;
        }
    }

    /**
     * items is created only on the first addItem. Until then getItemCount returns 0 and getItem
     * returns null.
     */
    public static class BidInfo extends GoodsInfo implements TimeInfo {
        public String sellerNote = "";

        public String bidStart = "";
        public String bidEnd = "";
        public String bidStatus = "";
        public String bidPrice = "";
        public String bidStep = "";

        public String bidLeader = "";
        public String bidCount = "";

        public ArrayList<BidItem> items;   // 拍卖品列表
        public String bidNote = "";

        public String bidEndText = "";

        public BidInfo() {
            this.goodsType = GoodsType.Bid;
        }

        @Override
        public String getExtra(){
            String text = "";
            return text;
        }

        public void addItem(BidItem item) {
            if (this.items == null) {
                this.items = new ArrayList<BidItem>();
            }

            this.items.add(item);
        }

        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        /**
         * Once the list exists, an out-of-range index throws IndexOutOfBoundsException.
         */
        public BidItem getItem(int index) {
            if (this.items == null) {
                return null;
            }

            return this.items.get(index);
        }

        /**
         * End text comes from bidEndText, not from bidEnd, and getRemainingText parses this value.
         */
        @Override
        public String getEndText() {
            return this.bidEndText;
        }

        @Override
        public String getStartText() {
            return this.bidStart;
        }

        /**
         * Only a parsed end value above zero is formatted by CommonUtils.formatWeekDayHour. Zero
         * or less leaves result empty before the final format.
         */
        @Override
        public String getRemainingText() {
            int value = PriceUtil.toInt(this.getEndText());

            String result = "";
            if (value > 0) {
                result = CommonUtils.formatWeekDayHour(value);
            }

            String text = String.format("", result);
            return text;
        }

    }

    public static class GoodsOption {  // 商品选项
        public String optionKey = "";    // 选项名称
        public String optionValue = "";   // 选项值
        public String optionHint = "";   // 选项提示
    }

    /**
     * When type is not 1 and kind is 0, the game is looked up by gameCode; if it exists with mode
     * "2", the KIND_SPECIAL label is returned. Otherwise any kind other than KIND_NORMAL or
     * KIND_SPECIAL maps to the KIND_NONE label, so only 1 or 2 ever index the array. For example
     * kind 20 gives kindLabels[0].
     */
    public static String getKindLabel(int type, int kind, String gameCode) {
        GameTypes gt;
        String content;
        if (type != 1 && kind == 0) {
            content = kindLabels[KIND_SPECIAL];
            gt = AccountManager.getGameDataManager().getGame(gameCode);
            if (gt != null && gt.mode.equals("2")) {
                return content;
            }
        }

        return kind != KIND_NORMAL && kind != KIND_SPECIAL
                ? kindLabels[KIND_NONE]
                : kindLabels[kind];
    }

    /**
     * These values double as indexes into kindLabels, which must therefore keep at least three
     * entries.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_NORMAL = 1;
    public static final int KIND_SPECIAL = 2;

    public static final String[] kindLabels = new String[]{"", "", "",};
}
