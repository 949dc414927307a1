/*
 * Holds one user's profile, the seller's shop fields and an optional VipInfo, filled from JSON
 * through JsonUtil or set by callers. vipInfo starts null and is created only by parseVipInfo or
 * activate. The shop-active and promotion accessors tolerate a null vipInfo, but hasVip and the
 * VIP getters built on it read vipInfo directly, so one of those two methods must have run first.
 */
package com.telralor.game.model.user;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;

import org.json.JSONObject;

//
// 用户信息
//
public class UserInfo {
    public static final String KEY_SID = "sid";
    public static final String KEY_ACCID = "accid";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_SELLER_UUID = "seller_uuid";

    public static final int ROLE_NORMAL = 0;        //普通用户
    public static final int ROLE_SELLER = 1;        //商户
    public static final int ROLE_ADMIN = 2;         //管理员

    // 资质
    public static class VipInfo {
        public int vipLevel;        // vip等级
        public String vipName;
        public String yearFeeEndTime;
        public int mallRecommend;   //  商城推荐
        public int shopActive;      //  店铺是否开通 1：开通
        public boolean tuiguangOpen ;   // 是否开启推广
    }

    public static class ShopInfo {
        public String primary;
        public String secondary;
        public String tertiary;
        public String quaternary;
    }


    public String userId = "";        //用户UID
    public String nickname = "";      //用户昵称
    public int state;                 //是否已验证
    /**
     * getUserIdEncoded does not read this field; it hashes userId again on every call.
     */
    public String userIdEncoded = "";

    public String phoneNumber;          //电话号码
    public String avatarUrl;            //头像链接

    public String region = "";       //用户所在地区
    public String accountId = "";    //账号id
    public int sellerLevel;          //卖家等级
    public int sellerScore;         //卖家积分
    public boolean verified;
    public VipInfo vipInfo;         //资质

    public String shopLogo = "";       //商家logo
    public String shopAddress = "";    //商家地址
    public String shopDesc = "";       //商家描述
    public String shopName = "";       //商城名称
    public String shopAlias = "";      //商城别名
    public ShopInfo shopInfo;           //商城其他信息

    public String defaultHead = "head_def";    //用户默认头像
    public String head = "";                   //用户头像
    public int rank = 0;                       //用户会员等级
    public int approveState = -1;              //是否批准
    public boolean banned = false;

    public String remark = "";           //用户备注
    public int loginCount = 0;        //登录记录
    public boolean online = false;    //在线状态

    /* 用于更新用户vip信息 */
    public void parseVipInfo(JSONObject json_obj) {
        if (vipInfo==null) {
            vipInfo = new UserInfo.VipInfo();
        }

        vipInfo.vipLevel = JsonUtil.getInt(json_obj, "mallvip", 0);
        vipInfo.vipName = JsonUtil.getString(json_obj, "vip_name");
        vipInfo.yearFeeEndTime = JsonUtil.getString(json_obj, "mall_yearfee_endtime");
        banned = JsonUtil.getInt(json_obj, "is_mall_my_seller") != 0;
        vipInfo.mallRecommend = JsonUtil.getInt(json_obj, "mall_recommend");
        vipInfo.shopActive = JsonUtil.getInt(json_obj, "shop_active");
        vipInfo.tuiguangOpen = JsonUtil.getInt(json_obj, "is_open_tuiguang") != 0;
    }

    /* 商户（工作室）信息：资质与店铺描述 */
    public void parseStudio(JSONObject studio) {
        // The studio object carries both the VIP fields and desc, so the same JSON feeds
        // parseVipInfo and then shopDesc.
        parseVipInfo(studio);
        shopDesc = JsonUtil.getString(studio, "desc");
    }

    public String getUserId() {
        return this.userId;
    }
    /* 编码后的用户Id */
    public String getUserIdEncoded() {
        // Computed from userId on each call, so it always matches the current userId.
        return Md5Util.md5(this.userId);
    }
    /* 未编码的用户Id */
    public String getUserIdRaw(){
        return this.userId;
    }
    public String getNickname(){
        return this.nickname;
    }

    public String getShopLogo() {
        return shopLogo;
    }
    public String getShopAddress() {
        return shopAddress;
    }
    /* 商城的显示名称：有别名时返回别名，否则返回商城名称 */
    public String getDisplayShopName() {
        // shopAlias must not be null. An empty alias falls back to the name: with alias "" and
        // name "A" the result is "A"; with alias "B" it is "B".
        return shopAlias.isEmpty() ? shopName : shopAlias;
    }
    public String getShopName() {
        return shopName;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public boolean isVerified() {
        // Only state 1 counts as verified, and activate is the method that sets it.
        return state == 1 ;
    }
    /**
     * A VipInfo is created, and the shop marked active, only when none exists yet. An existing
     * vipInfo keeps its shopActive value. setShopActive runs after the creation because it does
     * nothing while vipInfo is null.
     */
    public void activate() {
        state = 1;
        if (vipInfo ==null ) {
            vipInfo = new UserInfo.VipInfo();
            setShopActive(1);
        }
    }
    public boolean isApproved() {
        return this.approveState == 1 ;
    }
    public void approve() {
        this.approveState = 1 ;
    }
    public boolean isShopActive(){
        return vipInfo !=null && vipInfo.shopActive == 1;
    }
    /**
     * Silently does nothing while vipInfo is null.
     */
    public void setShopActive(int active) {
        if(vipInfo !=null)
            vipInfo.shopActive = active;
    }
    public void setTuiguangOpen(boolean b) {
        if(vipInfo !=null)
            vipInfo.tuiguangOpen = b;
    }

    public boolean isTuiguangOpen(){
        return vipInfo !=null && vipInfo.tuiguangOpen;
    }

    public boolean hasVip() {
        // vipInfo must exist, through parseVipInfo or activate, before this is called. A level of
        // 0 means no VIP.
        return vipInfo.vipLevel != 0;
    }

    /**
     * Non-VIP users get "" here and in getVipEndTime, and 0 in getVipLevel, whatever the stored
     * fields hold.
     */
    public String getVipName() {
        return hasVip() ? vipInfo.vipName : "";
    }
    public String getAccountIdValue(){
        return accountId;
    }

    public String getVipEndTime() {
        return hasVip() ? vipInfo.yearFeeEndTime : "";
    }

    public int getVipLevel() {
        return hasVip() ? vipInfo.vipLevel : 0;
    }

    public String getHeadOrDefault(){
        // head must not be null, because length() is called on it. An empty head falls back to
        // defaultHead, "head_def" by default.
        if (this.head.length() > 0)
            return this.head;
        else
            return this.defaultHead;
    }
    public void setHead(String head) {
        this.head = head;
    }
    public void setAccountId(String accountId){
        this.accountId = accountId;
    }
}
