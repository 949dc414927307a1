/*
 * Holds one game-service order read from a server JSON object and turns its fields into the status
 * text shown to a buyer or a seller. The constructor creates the buyer object and the four lists,
 * and parse writes into them: it fills the scalar fields, the nested buyer details and the
 * optional BidItem objects. It then fills ddItems, extraDdInfos, ddInfos and imInfos through the
 * list helpers. Last, it sets identity by comparing the current account's nickname with the studio
 * member and subcontract ids. The static status methods and the small getters only read fields, so
 * their results mean something only after parse has run.
 */
package com.telralor.game.model;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.model.payment.BuyerInfo;
import com.telralor.game.util.BidItem;
import com.telralor.game.account.crypto.PasswordEncoder;
import com.telralor.game.util.PriceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail {
    /**
     * Same values as STATE_CLOSED and STATE_ABNORMAL; getBuyerOrderStatus compares state against
     * the literals 99 and 100 rather than these names.
     */
    public static final int STATE_CLOSED_ALT = 99;
    public static final int STATE_ABNORMAL_ALT = 100;

    /**
     * Indexed by refundState through getRefundStateName, which returns an empty string for any
     * index outside 0 to 5.
     */
    public static final String[] REFUND_STATE_NAMES = {"未处理", "已被退款方处理", "客服协调", "总监确认客服接口", "财务打款中", "完成"};

    public enum OrderRole {
        EnOrderRole_Play,
        EnOrderRole_Seller
    }

    /**
     * Set at the end of every parse from dealType, subcontractState and the current user;
     * getSellerOrderStatus tests two of these values to choose its subcontract text.
     */
    public enum IdentityType {
        EnIdentity_Owner_Normal,
        EnIdentity_Owner_Distribute,
        EnIdentity_Owner_Subcontract_Normal,
        EnIdentity_Owner_Subcontract_Refuse,
        EnIdentity_Studio_Member_Deal,
        EnIdentity_Subcontract_Personal_Deal,
        EnIdentity_Unkonwn;

        /**
         * Maps 0 to 5 onto the first six constants in declaration order; any other value, negative
         * or above 5, falls through the switch and yields EnIdentity_Unkonwn. For example,
         * fromValue(3) gives EnIdentity_Owner_Subcontract_Refuse and fromValue(7) gives
         * EnIdentity_Unkonwn.
         */
        public static IdentityType fromValue(int val) {
            IdentityType identity = EnIdentity_Unkonwn;
            switch (val) {
                case 0:
                    identity = EnIdentity_Owner_Normal;
                    break;
                case 1:
                    identity = EnIdentity_Owner_Distribute;
                    break;
                case 2:
                    identity = EnIdentity_Owner_Subcontract_Normal;
                    break;
                case 3:
                    identity = EnIdentity_Owner_Subcontract_Refuse;
                    break;
                case 4:
                    identity = EnIdentity_Studio_Member_Deal;
                    break;
                case 5:
                    identity = EnIdentity_Subcontract_Personal_Deal;
                    break;
            }
            return identity;
        }
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DISTRIBUTE = 1;
    public static final int TYPE_SUBCONTRACT = 2;
    public static final int TYPE_REFUSE = 3;
    public static final int SUB_STATE_ONE = 1;
    public static final int SUB_STATE_TWO = 2;
    public static final int SUB_STATE_THREE = 3;
    /**
     * These are the values getBuyerOrderStatus treats as a closed or abnormal order when it
     * decides between the not-taken and the waiting text.
     */
    public static final int STATE_CLOSED = 99;
    public static final int STATE_ABNORMAL = 100;
    public static final int PAY_NONE = 0;
    public static final int PAY_DONE = 1;

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    public static final int PROGRESS_SIX = 6;
    public static final int PROGRESS_EIGHT = 8;
    public static final int PROGRESS_NINE = 9;

    public String successOrderCnt;
    public String webName;
    public String introduce;
    public String voiceTime;
    public String voiceUrl;
    public String urlImage;
    /**
     * discountType and the three discount amounts fall back to 0 in parse when their keys are
     * absent.
     */
    public int discountType;
    public float buyDiscount;
    public float roleRangeDiscount;
    public float couponDiscount;
    public String orderNo;
    public String dbNo;

    public int tradeType;
    public String sellerRole;
    public String orderPayTime;
    public String sellerUuid;
    public String seller;
    public String sellerPhone;
    public String sellerQq;
    public String sellerHeadUrl;
    public String roleRangeName;
    public String deliverType;
    public String gameName;
    public String category;
    public int gameCategory;
    public boolean needGameScreenshot;
    
    public String equipName;
    public String title;
    public String orderException;
    public int orderType;
    public int saleType;
    public int allowRefund;
    public String unitName;
    /**
     * price and qty default to 0 when the keys are missing; qty is a float, unlike the integer
     * quantities in DdItem.
     */
    public float price;
    public float qty;
    public int finish;
    public int msgBuyerNewCnt;
    public String msgLast;

    /**
     * These money fields are read with the two-argument getFloat, so JsonUtil decides their value
     * when a key is missing.
     */
    public float amount;
    public float equivPrice;
    public float addExtraFee;
    public float depositComplete;
    public float depositDdsafe;
    public float depositNostock;
    /**
     * getAdditionalDdCount counts this deposit as one extra item when its rounded value is
     * positive.
     */
    public float buyExtraDeposit;

    /**
     * Created once by the constructor; parse writes into its fields and never replaces the object.
     */
    public BuyerInfo buyer;
    public String buyerUuid;

    /**
     * Added to the extra-deposit count in getAdditionalDdCount; zero or negative values add
     * nothing.
     */
    public int extraDdCnt;
    /**
     * Read in getBuyerOrderStatus: 0 means awaiting payment, and 99 or 100 mark an order that was
     * never taken.
     */
    public int state;
    public int subState;
    public boolean started;

    public String ddEndTime;
    public String createDate;
    public int payEnd;
    public int progress;
    public String tradeTime;
    public String ddBeginDate;
    public String ddEndDate;
    public String ddRemainTime;
    public String content;
    public String promise;
    public String require;
    public String taocanTitle;
    /**
     * Only the value 1 makes parseDdItems fill ddItems; for any other value the list is cleared
     * and left empty.
     */
    public int ddType;
    public int ddExceptionCnt;
    /**
     * Any positive count makes getSellerOrderStatus report an exception ahead of every other case;
     * getBuyerOrderStatus reports it only once the order is taken.
     */
    public int ddExceptionNew;
    public ArrayList<DdItem> ddItems;
    public ArrayList<KeyValueItem> ddInfos;
    public ArrayList<ExtraDdInfo> extraDdInfos;
    public ArrayList<ImInfo> imInfos;

    public float sellerAmount;
    public float sellerIncome;
    public float subcontractIncome;
    public float subcontractDepositDdsafe;

    /**
     * A non-empty value switches getSellerOrderStatus to the "抛单" texts and makes hasPjno return
     * true.
     */
    public String pjno;
    /**
     * Starts as EnIdentity_Owner_Normal from the constructor and is overwritten at the end of each
     * parse.
     */
    public IdentityType identity;

    /**
     * parse treats 1 as a studio-member deal and 2 as a subcontract deal; any other value gives
     * the owner-normal identity.
     */
    public int dealType;
    public String studioMemberUuid;
    public String studioName;
    public String studioUuid;

    /**
     * Index into REFUND_STATE_NAMES; for example 4 maps to "财务打款中".
     */
    public  int refundState;

    /**
     * getSellerOrderStatus reads 1 as awaiting confirmation and 2 as accepted, and treats every
     * other value as a refusal; parse uses 3 to pick the refuse identity.
     */
    public int subcontractState;
    public String subcontractApplyTime;
    public float subcontractDepositComplete;
    public String subcontractUuid;
    public String subcontractUserid;

    /**
     * Start at 0 and are overwritten on each parse with the adjust_price and add_chajia values.
     */
    public float adjustPrice = 0;
    public float addChajia = 0;

    /**
     * Checks in a fixed order and stops at the first match: unpaid state 0 first, then an order
     * not yet taken, then a new exception, else "正常". The not-taken text depends on saleType: 1
     * gives the 打手 wording and any other value the 商家 wording. For example, state 99, isTakeOrder
     * false and saleType 1 give "打手未接单".
     */
    public static String getBuyerOrderStatus(OrderDetail orderDetail) {
        String strDes = "正常";
        if (orderDetail.state == 0) {
            strDes = "待支付";
        } else if (orderDetail.isTakeOrder == false) {
            // Closed or abnormal orders that were never taken get the "未接单" text; every other
            // state gets the waiting text.
            if (orderDetail.state == 99 || orderDetail.state == 100) {
                if (orderDetail.saleType == 1) {
                    strDes = "打手未接单";
                } else {
                    strDes = "商家未接单";
                }
            } else {
                if (orderDetail.saleType == 1) {
                    strDes = "等待打手接单";
                } else {
                    strDes = "等待商家处理";
                }
            }
        } else if (orderDetail.ddExceptionNew > 0) {
            strDes = "代练异常, 请及时处理!";
        }
        return strDes;
    }

    /**
     * A new exception overrides everything. When bUperOrder is true and there is no exception the
     * result stays "正常". Otherwise the dealType branch picks a text and a non-empty pjno can then
     * replace it.
     */
    public static String getSellerOrderStatus(boolean bUperOrder, OrderDetail orderDetail) {
        String orderStatus = "正常";

        if (orderDetail.ddExceptionNew > 0) {
            orderStatus = "代练异常, 等待对方处理!";
        } else if (bUperOrder == false) {
            // dealType 1 gives the studio-member text whatever the identity is.
            if (orderDetail.dealType == 1) {
                orderStatus = "工作室员工-处理中";
            } else if (orderDetail.dealType == 2) {
                // In state 1 only the two listed identities change the text; any other identity
                // keeps "正常".
                if (orderDetail.subcontractState == 1) {
                    if (orderDetail.identity == IdentityType.EnIdentity_Owner_Subcontract_Normal) {
                        orderStatus = "派单-等待对方确认接单";
                    } else if (orderDetail.identity == IdentityType.EnIdentity_Subcontract_Personal_Deal) {
                        orderStatus = "接单-待确认";
                    }
                } else if (orderDetail.subcontractState == 2) {
                    if (orderDetail.identity == IdentityType.EnIdentity_Owner_Subcontract_Normal) {
                        orderStatus = "派单-对方接单";
                    } else {
                        orderStatus = "正常";
                    }
                } else {
                    orderStatus = "派单-对方拒绝接单";
                }
            }

            // Runs after the dealType branch and replaces its text whenever pjno is non-empty. It
            // calls length() on pjno and subcontractUuid directly, so both must be non-null after
            // parse.
            if (orderDetail.pjno.length() > 0) {
                orderStatus = "抛单";
                // orderType 3 counts as taken at once. Otherwise the order is taken only when a
                // subcontract id exists and subcontractState is 2; else the text stays "抛单".
                if (orderDetail.orderType == 3) {
                    orderStatus = "抛单-已接单";
                } else {
                    if (orderDetail.subcontractUuid.length() > 0) {
                        if (orderDetail.subcontractState == 2) {
                            orderStatus = "抛单-已接单";
                        }
                    }
                }
            }
        }

        return orderStatus;
    }

    /**
     * Adds one for a positive rounded buyExtraDeposit and then adds extraDdCnt when it is
     * positive. For example, buyExtraDeposit 5.0 and extraDdCnt 2 give 3. A deposit that
     * PriceUtil.round takes to 0 counts nothing.
     */
    public int getAdditionalDdCount() {
        int additionDd = 0;
        if (PriceUtil.round(buyExtraDeposit) > 0) {
            additionDd = 1;
        }
        if (extraDdCnt > 0) {
            additionDd += extraDdCnt;
        }
        return additionDd;
    }

    /**
     * tradeType 0, 1 or 2 selects the matching entry of GoodsInfo.kindLabels; any other value
     * gives an empty string.
     */
    public String getTradeTypeName() {
        String strTradeType = "";
        if (tradeType == 0) {
            strTradeType = GoodsInfo.kindLabels[0];
        } else if (tradeType == 1) {
            strTradeType = GoodsInfo.kindLabels[1];
        } else if (tradeType == 2) {
            strTradeType = GoodsInfo.kindLabels[2];
        }
        return strTradeType;
    }

    /**
     * The bounds check keeps out-of-range values from indexing the array; for example refundState
     * 6 or -1 returns "".
     */
    public String getRefundStateName() {
        String strRefundState = "";
        if (refundState >= 0 && refundState < REFUND_STATE_NAMES.length) {
            strRefundState = REFUND_STATE_NAMES[refundState];
        }
        return strRefundState;
    }

    /**
     * Creates the buyer and the four lists that parse and its helpers write into and clear, so
     * parse must not run on an instance built any other way. saleType -1 matches the default parse
     * uses when sale_type is absent.
     */
    public OrderDetail() {
        orderException = "";
        saleType = -1;
        allowRefund = 0;
        buyer = new BuyerInfo();
        ddExceptionCnt = 0;
        ddExceptionNew = 0;

        ddItems = new ArrayList<DdItem>();
        ddInfos = new ArrayList<KeyValueItem>();
        extraDdInfos = new ArrayList<ExtraDdInfo>();
        imInfos = new ArrayList<ImInfo>();

        identity = IdentityType.EnIdentity_Owner_Normal;
        refundState = 0;
    }

    /**
     * Overwrites this object's fields from obj. Keys given an explicit default fall back to it
     * when missing, and the rest use JsonUtil's own default. JSONExceptions in the list helpers
     * are caught inside them, and every path that reaches the end returns true.
     */
    public boolean parse(JSONObject obj) {
        // Only the exact value 1 counts as complete; any other number, or a missing key, gives
        // false.
        isBuyerInfoComplete = JsonUtil.getInt(obj, "is_buyer_info_complete", 0) == 1;
        discountType = JsonUtil.getInt(obj, "discount_type", 0);
        successOrderCnt = JsonUtil.getString(obj, "success_order_cnt", "");
        webName = JsonUtil.getString(obj, "webname", "");
        introduce = JsonUtil.getString(obj, "introduce", "");
        voiceTime = JsonUtil.getString(obj, "voice_time", "");
        voiceUrl = JsonUtil.getString(obj, "voice_url", "");
        urlImage = JsonUtil.getString(obj, "url_image", "");
        orderNo = JsonUtil.getString(obj, "orderno", "");
        dbNo = JsonUtil.getString(obj, "dbno", "");
        sellerRole = JsonUtil.getString(obj, "seller_role", "");
        orderPayTime = JsonUtil.getString(obj, "order_paytime", "");
        sellerHeadUrl = JsonUtil.getString(obj, "seller_head_url", "");
        roleRangeName = JsonUtil.getString(obj, "role_range_name", "");
        deliverType = JsonUtil.getString(obj, "deliver_type", "");
        ddEndTime = JsonUtil.getString(obj, "dd_end_time", "");

        buyDiscount = JsonUtil.getFloat(obj, "buy_discount", 0.0f);
        roleRangeDiscount = JsonUtil.getFloat(obj, "role_range_discount", 0.0f);
        couponDiscount = JsonUtil.getFloat(obj, "coupon_discount", 0.0f);

        gameName = JsonUtil.getString(obj, "game", "");

        orderException = JsonUtil.getString(obj, "order_exception", "");
        title = JsonUtil.getString(obj, "title", "");
        orderType = JsonUtil.getInt(obj, "order_type", 0);
        // The -1 default keeps the constructor's unset marker when the server omits sale_type.
        saleType = JsonUtil.getInt(obj, "sale_type", -1);
        mallCloseOrder = JsonUtil.getInt(obj, "mall_close_order", 0);

        qty = JsonUtil.getFloat(obj, "qty", 0.0f);
        unitName = JsonUtil.getString(obj, "unit_name");

        msgLast = JsonUtil.getString(obj, "msg_last");

        price = JsonUtil.getFloat(obj, "price", 0.0f);

        finish = JsonUtil.getInt(obj, "finish", 0);

        msgBuyerNewCnt = JsonUtil.getInt(obj, "msg_buyer_new_cnt", 0);

        amount = JsonUtil.getFloat(obj, "amount");
        equivPrice = JsonUtil.getFloat(obj, "equiv_price");
        addExtraFee = JsonUtil.getFloat(obj, "add_extra_fee");
        depositNostock = JsonUtil.getFloat(obj, "deposit_nostock");
        depositComplete = JsonUtil.getFloat(obj, "deposit_complete");
        depositDdsafe = JsonUtil.getFloat(obj, "deposit_ddsafe");
        buyExtraDeposit = JsonUtil.getFloat(obj, "buy_extra_deposit");
        extraDdCnt = JsonUtil.getInt(obj, "extra_dd_cnt");

        state = JsonUtil.getInt(obj, "state", 0);
        subState = JsonUtil.getInt(obj, "sub_state", 0);
        // 服务已开始（sub_state 非 0），开始与结束时间才有意义
        started = subState != 0;

        sellerUuid = JsonUtil.getString(obj, "seller_uuid", "");
        seller = JsonUtil.getString(obj, "seller", "");
        sellerPhone = JsonUtil.getString(obj, "seller_phone", "");
        sellerQq = JsonUtil.getString(obj, "seller_qq", "");

        tradeType = JsonUtil.getInt(obj, "trade_type", 0);
        ddType = JsonUtil.getInt(obj, "ddtype", 0);

        buyerUuid = JsonUtil.getString(obj, "buyer_uuid");

        buyer.gameOs = JsonUtil.getString(obj, "buyer_game_os", "");
        buyer.role = JsonUtil.getString(obj, "buyer_role", "");
        buyer.faction = JsonUtil.getString(obj, "buyer_zhenying", "");
        buyer.profession = JsonUtil.getString(obj, "buyer_zhiye", "");
        buyer.talent = JsonUtil.getString(obj, "buyer_tianfu");
        buyer.server = JsonUtil.getString(obj, "buyer_server", "");
        buyer.region = JsonUtil.getString(obj, "buyer_region", "");
        buyer.game = JsonUtil.getString(obj, "buyer_game", "");
        // Falls back to buyer_game when game is empty, so it has to follow the read of buyer.game.
        if (gameName.length() == 0) {
            gameName = buyer.game;
        }
        // Looked up from buyer.game through the game data manager, which is why it comes after
        // that field is read.
        buyer.gameType = AccountManager.getGameDataManager().getGame(buyer.game);

        buyer.phone = JsonUtil.getString(obj, "buyer_phone", "");
        // Empty values skip PasswordEncoder.decode and stay empty; the qq field below follows the
        // same rule.
        if (buyer.phone.length() > 0) {
            buyer.phone = PasswordEncoder.decode(buyer.phone);
        }

        buyer.qq = JsonUtil.getString(obj, "buyer_qq", "");
        if (buyer.qq.length() > 0) {
            buyer.qq = PasswordEncoder.decode(buyer.qq);
        }

        buyer.name = JsonUtil.getString(obj, "buyer_name");
        buyer.address = JsonUtil.getString(obj, "buyer_address");
        buyer.msg = JsonUtil.getString(obj, "buyer_msg");
        buyer.tradeLocationId = JsonUtil.getString(obj, "buyer_trade_location", "");
        progress = JsonUtil.getInt(obj, "progress", 0);

        createDate = JsonUtil.getString(obj, "createdate", "");
        payEnd = JsonUtil.getInt(obj, "pay_end", 0);
        tradeTime = JsonUtil.getString(obj, "trade_time");
        ddBeginDate = JsonUtil.getString(obj, "ddbegindate");
        ddEndDate = JsonUtil.getString(obj, "ddenddate");
        ddRemainTime = JsonUtil.getString(obj, "dd_remain_time");
        content = JsonUtil.getString(obj, "content");

        promise = JsonUtil.getString(obj, "promise");
        require = JsonUtil.getString(obj, "require");
        taocanTitle = JsonUtil.getString(obj, "taocan_title");

        ddExceptionCnt = JsonUtil.getInt(obj, "dd_exception_cnt");
        ddExceptionNew = JsonUtil.getInt(obj, "dd_exception_new");

        category = JsonUtil.getString(obj, "category");
        gameCategory = JsonUtil.getInt(obj, "game_category", 0);
        // Any non-zero value counts as true here, unlike the flags that require exactly 1.
        needGameScreenshot = JsonUtil.getInt(obj, "need_game_screenshot", 0) != 0;

        sellerAmount = JsonUtil.getFloat(obj, "seller_amount");
        sellerIncome = JsonUtil.getFloat(obj, "seller_income");

        dealType = JsonUtil.getInt(obj, "deal_type");

        studioMemberUuid = JsonUtil.getString(obj, "studio_member_uuid");

        subcontractUuid = JsonUtil.getString(obj, "subcontract_uuid");
        subcontractState = JsonUtil.getInt(obj, "subcontract_state");
        subcontractApplyTime = JsonUtil.getString(obj, "subcontract_apply_time");
        subcontractIncome = JsonUtil.getFloat(obj, "subcontract_income");
        subcontractDepositDdsafe = JsonUtil.getFloat(obj, "subcontract_deposit_ddsafe");
        subcontractDepositComplete = JsonUtil.getFloat(obj, "subcontract_deposit_complete");
        subcontractUserid = JsonUtil.getString(obj, "subcontract_userid");

        pjno = JsonUtil.getString(obj, "pjno");
        refundState = JsonUtil.getInt(obj, "refund_state");

        // Passes the current value as the default, so a missing key keeps the constructor's 0 or
        // the value from an earlier parse.
        allowRefund = JsonUtil.getInt(obj, "is_allow_refund", allowRefund);
        adjustPrice = JsonUtil.getFloat(obj, "adjust_price");
        addChajia = JsonUtil.getFloat(obj, "add_chajia");
        // These three flags are true only for exactly 1; isTakeOrder decides which branch
        // getBuyerOrderStatus takes.
        isTakeOrder = JsonUtil.getInt(obj, "is_take_order", 0) == 1;
        isPlacing = JsonUtil.getInt(obj, "is_placing", 0) == 1;
        isSellerPayed = JsonUtil.getInt(obj, "is_seller_payed", 0) == 1;

        // These parse defaults (-1, 1, 3, 1) differ from the field initializers, so after a parse
        // a missing score key leaves these numbers rather than -1.
        orderScore = JsonUtil.getInt(obj, "order_score", -1);
        efficientScore = JsonUtil.getInt(obj, "efficient_score", 1);
        workerScore = JsonUtil.getInt(obj, "worker_score", 3);
        workerEfficientScore = JsonUtil.getInt(obj, "worker_efficient_score", 1);

        totalDiscount = JsonUtil.getFloat(obj, "total_discount", 0.0f);
        randomDiscount = JsonUtil.getFloat(obj, "random_discount", 0.0f);
        requireWorkerLevel = JsonUtil.getString(obj, "require_worker_level");
        buyWorkerLevelAmount = JsonUtil.getFloat(obj, "buy_worker_level_amount", 0.0f);
        spGift = JsonUtil.getString(obj, "sp_gift");

        // Builds a BidItem only when the key is present and not JSON null; otherwise externalInfo
        // keeps its earlier value, which is null on the first parse. The cast requires the value
        // to be a JSON object.
        Object jsonData = obj.opt("external_info");
        if ((jsonData == null) || (jsonData == JSONObject.NULL)) {
        } else {
            JSONObject jsonExternalInfo = (JSONObject) jsonData;
            externalInfo = new BidItem();
            externalInfo.parse(jsonExternalInfo);
        }

        // The same null check as external_info, with the im value cast to a JSONObject for imInfo.
        jsonData = obj.opt("im");
        if ((jsonData == null) || jsonData == JSONObject.NULL) {
        } else {
            JSONObject jsonImInfo = (JSONObject)jsonData;
            imInfo = new BidItem();
            imInfo.parse(jsonImInfo);
        }

        // When refund_data is a JSON object its apply_role sets applyRole; otherwise applyRole
        // keeps its earlier value.
        jsonData = obj.opt("refund_data");
        if ((jsonData == null) || (jsonData == JSONObject.NULL)) {
        } else {
            JSONObject jsonObject = (JSONObject) jsonData;
            applyRole = JsonUtil.getInt(jsonObject, "apply_role");
            String applyRefundTime = JsonUtil.getString(jsonObject, "applay_refund_time");

        }

        // Runs after ddType is read, because parseDdItems decides from ddType whether to fill
        // ddItems.
        parseDdItems(obj);
        parseExtraDdInfos(obj);
        parseDdInfos(obj);
        parseImInfos(obj);

        // Determine the current user's identity for this order
        String userId = AccountManager.getInstance().getUserInfo().getNickname();
        // The current account's nickname is compared with studioMemberUuid: a match makes this
        // user the studio member handling the order, and any other user is the distributing owner.
        if (dealType == 1) {
            if (userId.equals(studioMemberUuid)) {
                identity = IdentityType.EnIdentity_Studio_Member_Deal;
            } else {
                identity = IdentityType.EnIdentity_Owner_Distribute;
            }
        } else if (dealType == 2) {
            // Calls equals on subcontractUuid, so it must be non-null. A match makes this user the
            // subcontractor; otherwise subcontractState 3 gives the refuse identity and any other
            // state the normal subcontract identity.
            if (subcontractUuid.equals(userId)) {
                identity = IdentityType.EnIdentity_Subcontract_Personal_Deal;
            } else {
                if (subcontractState == 3) {
                    identity = IdentityType.EnIdentity_Owner_Subcontract_Refuse;
                } else {
                    identity = IdentityType.EnIdentity_Owner_Subcontract_Normal;
                }
            }
        } else {
            identity = IdentityType.EnIdentity_Owner_Normal;
        }

        return true;
    }

    public boolean isBuyerInfoComplete;

    /**
     * One entry of ddItems, filled only when ddType is 1. The constructor sets isDirectFinish and
     * isAutoClose to 1 and the other flags to 0, but parse overwrites them through JsonUtil's
     * two-argument getters.
     */
    public static class DdItem {
        public int isTitle;
        public String pid;
        public String pidTitle;
        public String describe;
        public String zbPlace;
        public int finish;			// 是否完成
        public int isNeedResultInfo;    // 是否需要填写指标结果
        public String zbResult;          // 指标结果
        public int isResultFinish;   // 是否结果达到指标
        public String ddEndTime;         // 代练结束时间
        public int isDirectFinish;     // 是否符合直接完成代练
        public int isAutoClose;      // 是否自动关闭代练
        public int isOrderItem;
        public int isMultiQty;     // 是否支持多数量提交
        public float price;
        public String unitName;
        public int buyQty;
        public int finishQty;
        public int successQty;
        public int failQty;
        public int isProbability; //是否为概率类型
        public float sellerAmount;      // 指定项目打手能收入
        /**
         * parse never writes sortIndex or isChecked, so they keep whatever the caller set,
         * starting at -1 and false.
         */
        public int sortIndex = -1;      // 排序顺序
        public boolean isChecked = false;


        public DdItem() {
            isTitle = 0;
            pid = "";
            pidTitle = "";
            describe = "";
            zbPlace = "";
            finish = 0;
            isNeedResultInfo = 0;
            isResultFinish = 0;
            isDirectFinish = 1;
            isAutoClose = 1;
            isOrderItem = 0;
            isMultiQty = 0;
            unitName = "";
            buyQty = 0;
            finishQty = 0;
            successQty = 0;
            failQty = 0;
            isProbability = 0;
        }

        /**
         * Every key except zb_result is read without an explicit default, so a missing key takes
         * JsonUtil's default rather than the constructor's value.
         */
        public void parse(JSONObject obj) {
            isTitle = JsonUtil.getInt(obj, "istitle");
            price = JsonUtil.getFloat(obj, "price");
            sellerAmount = JsonUtil.getFloat(obj, "seller_amount");
            pid = JsonUtil.getString(obj, "pid");
            zbPlace = JsonUtil.getString(obj, "zbplace");
            pidTitle = JsonUtil.getString(obj, "pid_title");
            describe = JsonUtil.getString(obj, "describe");
            finish = JsonUtil.getInt(obj, "finish");
            isNeedResultInfo = JsonUtil.getInt(obj, "is_need_result_info");
            zbResult = JsonUtil.getString(obj, "zb_result", "");
            isResultFinish = JsonUtil.getInt(obj, "is_result_finish");
            ddEndTime = JsonUtil.getString(obj, "dd_end_time");
            isDirectFinish = JsonUtil.getInt(obj, "is_direct_finish");
            isAutoClose = JsonUtil.getInt(obj, "is_auto_close");
            isOrderItem = JsonUtil.getInt(obj, "is_order_item");
            isMultiQty = JsonUtil.getInt(obj, "is_multi_qty");
            buyQty = JsonUtil.getInt(obj, "buy_qty");
            finishQty = JsonUtil.getInt(obj, "finish_qty");
            successQty = JsonUtil.getInt(obj, "success_qty");
            failQty = JsonUtil.getInt(obj, "fail_qty");
            unitName = JsonUtil.getString(obj, "unit_name");
            isProbability = JsonUtil.getInt(obj, "isprobability");
        }
    }

    /**
     * One entry of ddInfos, read from the key and value fields of each dd_infos element.
     */
    public static class KeyValueItem {
        public String key;
        public String value;

        public KeyValueItem() {
            key = "";
            value = "";
        }

        public void parse(JSONObject obj) {
            key = JsonUtil.getString(obj, "key");
            value = JsonUtil.getString(obj, "value");
        }
    }

    /**
     * Filled by parse from is_take_order, is_placing and is_seller_payed.
     */
    public boolean isTakeOrder;
    public boolean isPlacing;
    public boolean isSellerPayed;
    public float randomDiscount = 0.0f;
    public float totalDiscount = 0.0f;

    public String requireWorkerLevel = "";
    public float buyWorkerLevelAmount = 0.0f;
    public int mallCloseOrder;

    /**
     * One entry of extraDdInfos; its cost, compensation and percent fields are read as whole
     * integers.
     */
    public static class ExtraDdInfo {
        public int addExtraCost;
        public int failPeichang;
        public int addExtraPercent;
        public String extraTitle;

        public ExtraDdInfo() {
            addExtraCost = 0;
            failPeichang = 0;
            addExtraPercent = 0;
            extraTitle = "";
        }

        public void parse(JSONObject obj) {
            addExtraCost = JsonUtil.getInt(obj, "add_extra_cost");
            failPeichang = JsonUtil.getInt(obj, "fail_peichang");
            addExtraPercent = JsonUtil.getInt(obj, "add_extra_percent");
            extraTitle = JsonUtil.getString(obj, "extra_title");
        }
    }


    /**
     * One entry of imInfos, holding the kefu_im and buyer_im values of one im element.
     */
    public static class ImInfo {
        public String kefuIm;
        public String buyerIm;

        public ImInfo() {
            kefuIm = "";
            buyerIm = "";
        }

        public void parse(JSONObject obj) {
            kefuIm = JsonUtil.getString(obj, "kefu_im");
            buyerIm = JsonUtil.getString(obj, "buyer_im");
        }
    }

    /**
     * Clears first so that a repeated parse does not add to an old list. If a JSONException stops
     * the loop partway, the items already added stay in the list.
     */
    public void parseDdItems(JSONObject obj) {
        ddItems.clear();

        if (ddType == 1) {
            ddItems.clear();

            try {
                if (obj.has("dditems")) {
                    JSONArray dditem = obj.getJSONArray("dditems");
                    if ((dditem != null) && (dditem.length() > 0)) {
                        int count = dditem.length();
                        for (int i = 0; i < count; ++i) {
                            JSONObject itemNew = dditem.getJSONObject(i);
                            DdItem item = new DdItem();
                            item.parse(itemNew);
                            ddItems.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filled whatever ddType is. As in the other helpers, an error partway leaves the earlier
     * entries in place.
     */
    public void parseExtraDdInfos(JSONObject obj) {
        extraDdInfos.clear();

        try {
            if (obj.has("extra_dd_info")) {
                JSONArray extraInfo = obj.getJSONArray("extra_dd_info");
                if ((extraInfo != null) && (extraInfo.length() > 0)) {
                    int count = extraInfo.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject itemNew = extraInfo.getJSONObject(i);
                        ExtraDdInfo item = new ExtraDdInfo();
                        item.parse(itemNew);
                        extraDdInfos.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the im value is not a JSON array, getJSONArray throws JSONException, which is caught and
     * printed, and imInfos stays empty.
     */
    public void parseImInfos(JSONObject obj) {
        imInfos.clear();

        try {
            if (obj.has("im")) {
                JSONArray imArray = obj.getJSONArray("im");
                if ((imArray != null) && (imArray.length() > 0)) {
                    int count = imArray.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject itemNew = imArray.getJSONObject(i);
                        ImInfo item = new ImInfo();
                        item.parse(itemNew);
                        imInfos.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads dd_infos into ddInfos as key/value pairs; a missing or empty array leaves the cleared
     * list empty.
     */
    private void parseDdInfos(JSONObject obj) {
        ddInfos.clear();

        try {
            if (obj.has("dd_infos")) {
                JSONArray dditem = obj.getJSONArray("dd_infos");
                if ((dditem != null) && (dditem.length() > 0)) {
                    int count = dditem.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject itemNew = dditem.getJSONObject(i);
                        KeyValueItem item = new KeyValueItem();
                        item.parse(itemNew);
                        ddInfos.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stay null until parse finds a JSON object under external_info or im.
     */
    public BidItem externalInfo = null;
    public BidItem imInfo = null;

    /**
     * Uses the same non-empty test as getSellerOrderStatus, and pjno must be non-null after parse.
     */
    public boolean hasPjno() {
        int length = pjno.length();
        boolean valid = length > 0;
        return valid;
    }

    public BidItem refundData = null;
    /**
     * Set only when refund_data is a JSON object.
     */
    public int applyRole;

    // 订单评分, 默认是-1
    public int orderScore = -1;
    // 订单效率评分, 默认是-1
    public int efficientScore = -1;

    // worker_score	用户的评分
    public int workerScore = -1;

    // worker_efficient_score	用户的效率评分
    public int workerEfficientScore = -1;

    /**
     * parse overwrites it with the sp_gift value.
     */
    public String spGift = "";
}
