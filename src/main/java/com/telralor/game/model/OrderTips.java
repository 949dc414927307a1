/*
 * Wraps the ordertips JSON and reads each count by key, defaulting to 0 when a key is missing.
 * parse replaces the whole object, and null resets it to an empty one, so every count then reads
 * 0. getOrderCount adds up the four in-progress buyer counts.
 */
package com.telralor.game.model;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

/**
 * 未读消息数与各状态的订单数（user/user_tips2 的 ordertips）。
 */
public class OrderTips {

    private JSONObject data = new JSONObject();

    public void parse(JSONObject json) {
        data = json == null ? new JSONObject() : json;
    }

    private int count(String key) {
        return JsonUtil.getInt(data, key, 0);
    }

    public int getMessageCount() {
        return count("messages");
    }

    /** 买家进行中的订单：待付款、待接单、进行中与待确认 */
    public int getOrderCount() {
        // Example: wait_pay 2, wait_take 1, receiving 0 and confirm 3 give 6; evaluate and refund
        // counts are not included.
        return getBuyerWaitPayCount() + getBuyerWaitTakeCount() + getBuyerReceivingCount() + getBuyerConfirmCount();
    }

    public int getBuyerWaitPayCount() {
        return count("buyer_wait_pay");
    }

    public int getBuyerWaitTakeCount() {
        return count("buyer_wait_take");
    }

    public int getBuyerReceivingCount() {
        return count("buyer_receiving");
    }

    public int getBuyerConfirmCount() {
        return count("buyer_confirm");
    }

    public int getBuyerEvaluateCount() {
        return count("buyer_evaluate");
    }

    public int getBuyerRefundCount() {
        return count("buyer_refund");
    }

    public int getSellerWaitAcceptCount() {
        return count("seller_wait_accept");
    }

    public int getSellerWaitDeliverCount() {
        return count("seller_wait_deliver");
    }

    public int getSellerConfirmCount() {
        return count("seller_confirm");
    }

    public int getSellerRefundCount() {
        return count("seller_refund");
    }

    public int getSellerRefundPendingCount() {
        return count("seller_refund_pending");
    }

    public int getSellerCompletedCount() {
        return count("seller_completed");
    }
}
