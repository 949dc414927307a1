/*
 * Base for goods-list loaders. Callers set the game, category, filters, sort and callback, then
 * call load. load builds a MallRequest from the subclass's getUrl and buildParams, passes the
 * response to the subclass's parse, and reports through finish. Results pile up across loads until
 * a reload calls clear. Both response paths ask the callback whether its view is alive. With no
 * callback set, the request counts as alive.
 */
package com.telralor.game.ui.goodslist;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.ActionListener;

import org.json.JSONObject;

/**
 * 商品列表的加载：子类给出地址、参数与解析。getRequestMethod 为 0 时结果按 JSON 交给 parse，
 * 为 1 时把原文交给 parse（json 为 null）。
 */
public abstract class GoodsListPresenter {

    /** 排序标签，顺序即 sorttype 的值（从 1 起） */
    private static final String[] SORT_TITLES = {"销量", "价格", "发货时间", "商家信誉"};

    protected String gameTag = "";
    protected String category = "";
    /** 搜索条件，随请求一起发送 */
    protected NamePairsList extraParams = new NamePairsList();
    protected String sortType = "default";
    private GoodsListCallback callback;

    public void setGameInfo(String game, String category) {
        this.gameTag = game;
        this.category = category;
    }

    public void setFilters(NamePairsList filters) {
        this.extraParams = filters != null ? filters : new NamePairsList();
    }

    public void setCallback(GoodsListCallback callback) {
        this.callback = callback;
    }

    /** 按列表页的排序标签设置排序 */
    public void setTabTitle(String title) {
        String type = "default";
        for (int i = 0; i < SORT_TITLES.length; i++) {
            if (SORT_TITLES[i].equals(title)) {
                type = String.valueOf(i + 1);
            }
        }
        setSortType(type);
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setPids(String pids) {
    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    /** 解析一次结果，追加到列表；失败返回 false */
    public abstract boolean parse(JSONObject json, String result);

    protected abstract void clear();

    protected abstract String getUrl();

    protected abstract NamePairsList buildParams();

    protected int getRequestMethod() {
        return 0;
    }

    protected boolean requiresLogin() {
        return false;
    }

    /** reload 为 true 时先清空已有的结果 */
    public void load(boolean reload) {
        if (reload) {
            clear();
        }
        // requiresLogin picks the request mode. Subclasses that need a signed-in user override it
        // to return true.
        MallRequest request = new MallRequest(getUrl(), requiresLogin() ? MallRequest.MODE_LOGIN_REQUIRED : MallRequest.MODE_NONE);
        if (getRequestMethod() == 1) {
            request.execute(buildParams(), new ActionListener() {
                @Override
                public boolean isAlive() {
                    return callback == null || callback.isViewAlive();
                }

                @Override
                public void onAction(Object sender, String resultStr, boolean parsed) {
                    // Raw-text path: parse receives null for the JSON and the whole response text.
                    // A null response counts as a failure without calling parse.
                    boolean ok = resultStr != null && parse(null, resultStr);
                    finish(ok);
                }
            });
        } else {
            request.execute(buildParams(), new MallRequest.ResultCallback() {
                @Override
                public boolean isAlive() {
                    return callback == null || callback.isViewAlive();
                }

                @Override
                public void onResult(Object sender, String resultStr, JSONObject json, boolean success) {
                    // JSON path: a null json fails without calling parse. The success flag is not
                    // read here, so parse alone decides whether the result is usable.
                    boolean ok = json != null && parse(json, resultStr);
                    finish(ok);
                }
            });
        }
    }

    /**
     * The presenter itself is passed as the tag, so one callback can tell apart the loaders it
     * listens to.
     */
    private void finish(boolean success) {
        if (callback != null) {
            callback.onLoadFinished(this, success);
        }
    }
}
