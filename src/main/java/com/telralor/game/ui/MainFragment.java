/*
 * Hosts the app's main screen: a two-page ViewPager (home and personal pages) with bottom tab
 * views, shortcut buttons and two badge counters for messages and orders. createView inflates the
 * layout, builds the pages, selects the current tab and fetches the badge counts, which are
 * fetched again on every tab selection and visibility change. On the first resume in the process a
 * startup chain runs: either a forced update dialog, or the home notice followed by a promotion
 * image, with the gift bag list loaded alongside. Back presses are intercepted so that leaving
 * takes two presses within two seconds. currentTab, pages and the pager adapter share one index
 * scheme, which must match the TAB_ constants.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.PreferenceStore;
import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.server.config.ConfigManager;
import com.telralor.game.manager.server.config.ConfigManager.HomeDialogs;
import com.telralor.game.manager.server.config.ConfigManager.UpdateInfo;
import com.telralor.game.model.OrderTips;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.action.GetInsistActionFragment;
import com.telralor.game.ui.component.BaseDialog;
import com.telralor.game.ui.component.NoticeDialog;
import com.telralor.game.ui.component.ImagePopup;
import com.telralor.game.ui.component.UpdateDialog;
import com.telralor.game.ui.money.GiftBagPopup;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment2;
import com.telralor.game.ui.user.SystemMessagesConversationsFragment;
import com.telralor.game.util.BidItem;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// app首页（主界面）
public class MainFragment extends FragmentRoot implements CommonFragmentActivity.BackPressListener {
    public static final int TAB_HOME = 0;
    public static final int TAB_PERSONA = 1;
    public static final int TAB_FULI = 2;
    /**
     * Inflated layout root; every findViewById in this class searches it, so it must be set before
     * bindViews, loadTips or bindClicks run.
     */
    View rootView;
    /**
     * Static, so it outlives any one instance: the startup dialogs are checked once per process,
     * not once per fragment.
     */
    static boolean firstResume = true;
    private boolean tabClicked;
    private TextView messageTipView;
    private TextView orderTipView;
    private ImageView centerButton;
    private int pendingTab = TAB_HOME;
    ViewPager viewPager;
    /**
     * Index of the page that onVisibilityChanged forwards visibility to; the tab click handlers
     * and activityResultListener set it before calling selectTab.
     */
    int currentTab = TAB_HOME;
    /**
     * Page 0 is the home page and page 1 the personal page; these positions are what selectTab,
     * onVisibilityChanged and MainPagerAdapter index into.
     */
    ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>(2);

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must follow the inflate because it looks up the badge views and the pager, and
        // loadTips must follow bindViews because showBadges writes to those badge views.
        rootView = inflater.inflate(R.layout.main_fragment, null);
        setupTitleBar();
        bindViews();
        loadTips();
        bindClicks();
        setBackPressInterceptor(true, this);

        return rootView;
    }

    /**
     * Fills the message and order badges from the server's tip counts; a logged-out user gets both
     * badges hidden without any request.
     */
    private void loadTips() {
        if (AccountManager.getLoginManager().isLoggedIn() == false) {
            showBadges(null);
            return;
        }

        // 提示信息
        String api_url = String.format("%s/user/user_tips2", MallRequest.apiUrl);
        // The callback's isAlive reports this fragment's isViewAlive state to the request; a
        // failed request leaves the badges as they were.
        new MallRequest(api_url, 1).execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object obj, String url, JSONObject result, boolean isSucc) {
                if (isSucc) {
                    OrderTips orderTips = null;
                    // If "ordertips" cannot be read, get throws before an OrderTips is created, so
                    // orderTips stays null and showBadges hides both counters.
                    try {
                        JSONObject jTips = (JSONObject) result.get("ordertips");
                        orderTips = new OrderTips();
                        orderTips.parse(jTips);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showBadges(orderTips);
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        setupTitleBar();
        setBackPressInterceptor(true, this);

        this.loadTips();

        BaseFragment fm = this.pages.get(this.currentTab);
        fm.notifyVisibility(visibility);
    }

    private void setupTitleBar() {
        // Builds a TitleBar on the host activity with an empty title, no left icon, no right part
        // and no backgrounds, giving the main screen a bare header.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideAllBackgrounds();
    }

    ///////////////////////////////////////////////
    // backpress interceptor methods
    private long lastBackPressTime = 0;

    @Override
    public boolean interceptBackPress() {
        long curTime = System.currentTimeMillis();
        if (curTime - this.lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), this.getString(R.string.exitapp_toast));
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.exitApp(getActivity());
        }

        return true;
    }

    private void bindViews() {
        this.messageTipView = (TextView) rootView.findViewById(R.id.tv_message_tips);
        this.orderTipView = (TextView) rootView.findViewById(R.id.tv_allorder_tips);

        setupPager();
        selectTab(this.currentTab);
    }

    /**
     * The order of the two adds fixes the page positions that the TAB_ constants and the adapter
     * assume; the adapter is set only after both pages exist, because instantiateItem reads them.
     */
    void setupPager() {
        BaseFragment page = new HomePageFragment(this);
        this.pages.add(0, page);

        page = new PersonalPageFragment(this);
        this.pages.add(1, page);

        this.viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        this.viewPager.setVisibility(View.VISIBLE);
        this.viewPager.setAdapter(new MainPagerAdapter());
    }

    /**
     * tab must be TAB_HOME or TAB_PERSONA, since pages holds only two entries. The chosen page is
     * told it is selected before the pager moves to it, then each tab view is marked selected only
     * when its index in allIds equals tab, so allIds must stay in the same order as the TAB_
     * constants.
     */
    public void selectTab(int tab) {
        BaseFragment page = this.pages.get(tab);
        if (page != null) {
            page.onSelected();
        }

        this.viewPager.setCurrentItem(tab);

        // tab选中效果设置
        int[] allIds = new int[]{
                R.id.HomePageTab, R.id.PersonaPageTab
        };
        for (int i = 0; i < allIds.length; ++i) {
            View view = rootView.findViewById(allIds[i]);
            view.setSelected(tab == i);
        }

        // Each tab change also refreshes the badge counts.
        this.loadTips();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;

            // 处理礼包、公告
            rootView.postDelayed(new Runnable() {
                public void run() {
                    checkStartupDialogs();
                }
            }, 0);
        }
    }

    //////////////////////////////////
    // checkStartupDialogs methods

    public class PromoItem {
        public String text = "";
        public String subText = "";
    }

    private List<PromoItem> fuliItems = new ArrayList<PromoItem>();

    private void checkStartupDialogs() {
        // update dialog
        UpdateInfo info = ConfigManager.getInstance().getUpdateInfo();
        // A forced update takes the place of the notice and gift bag chain. The update dialog
        // continues to the home notice only through its onLater callback.
        if (info != null && info.mustUpdate == true) {
            this.showUpdateDialog(info);
        } else {// 下一步骤
            // The notice and the gift bag request start together here; the gift bag does not wait
            // for the notice or the promotion.
            this.showHomeNotice();
            // 礼包
            this.loadFuliItems();
        }
    }

    private void loadFuliItems() {
        // The list is cleared first so a repeated call does not add to earlier entries.
        this.fuliItems.clear();
        String api_url = String.format("%s/mall/mall_fuli2", MallRequest.apiUrl);
        new MallRequest(api_url, 0).execute(
                new MallRequest.ResultCallback() {
                    @Override
                    public void onResult(Object obj, String url, JSONObject result, boolean isSucc) {
                        if (isSucc) {
                            try {
                                JSONArray jItems = (JSONArray) result.get("items");
                                if (jItems != null && jItems.length() > 0) {
                                    int len = jItems.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject json = jItems.getJSONObject(i);
                                        PromoItem item = new PromoItem();
                                        item.text = JsonUtil.getString(json, "msg");
                                        item.subText = JsonUtil.getString(json, "msg2");
                                        fuliItems.add(item);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (fuliItems != null && fuliItems.size() > 0) {
                                (new GiftBagPopup(getActivity(), rootView, fuliItems)).show();
                            }
                        }
                    }

                    @Override
                    public boolean isAlive() {
                        return isViewAlive();
                    }
                });
    }

    /**
     * Shows the update dialog only when minVersion is set and compareVersion of the installed
     * version name against minVersion is negative. In either no-dialog case nothing else in the
     * startup chain runs, because checkStartupDialogs took the forced-update branch.
     */
    private void showUpdateDialog(UpdateInfo info) {
        if (info.minVersion == null || info.minVersion.length() == 0) {
            return;
        }

        int ret = CommonUtils.compareVersion(GameApp.getVersionName(getActivity()), info.minVersion);
        if (ret < 0) {
            UpdateDialog dlg = new UpdateDialog(getActivity(), info.title, info.message, new UpdateDialog.Listener() {
                // Choosing update only reports the click; the notice and promotion steps continue
                // only from onLater.
                @Override
                public void onUpdate() {
                    reportUpdateClick();
                }

                @Override
                public void onLater() {
                    showHomeNotice();
                }
            });
            dlg.show();
        }
    }

    private void reportUpdateClick() {
        // Fire-and-forget report: the result is ignored, and isAlive returns true so the request
        // is not tied to this fragment's view.
        String api_url = MallRequest.apiUrl + "/Mall/click_update";
        new MallRequest(api_url, 0).execute(new MallRequest.ResultCallback() {
            @Override
            public void onResult(Object obj, String url, JSONObject result, boolean isSucc) {
            }

            @Override
            public boolean isAlive() {
                return true;
            }
        });
    }

    /**
     * Shows the configured "home" notice, then loads the promotion once the notice is dismissed,
     * whatever the close type. noticeUrl is always empty here.
     */
    private void showHomeNotice() {
        String noticeMsg = "";
        String noticeUrl = "";
        String noticeTitle = "";

        HomeDialogs homeDialogs = ConfigManager.getInstance().getDialogs("home");
        if (homeDialogs != null) {
            // The title and message are read only when the config holds exactly one home dialog;
            // with zero or several entries the message stays empty, no notice is shown, and the
            // promotion is not loaded either, since it is reached only through the dismiss
            // listener or the null branch.
            if (homeDialogs.count() == 1) {
                BidItem homeDialog = homeDialogs.get(0);
                noticeTitle = homeDialog.getString("title", noticeTitle);
                noticeMsg = homeDialog.getString("message", noticeMsg);
            }
            if (noticeMsg.length() > 0) {
                NoticeDialog noticeDlg = new NoticeDialog(getActivity(), noticeTitle, noticeMsg, noticeUrl);
                noticeDlg.setDismissListener(new BaseDialog.DismissListener() {
                    @Override
                    public void onDismiss(BaseDialog.CloseType closeType) {
                         loadPromotion();
                    }
                });
                noticeDlg.show(this.rootView);
            }
        }
        else  {
            loadPromotion();
        }
    }

    private void loadPromotion() {
        // This request uses jsonUrl rather than apiUrl, and relative image paths below are
        // resolved against the same base.
        String api_url = String.format("%s/home/v105/promotion.json", MallRequest.jsonUrl);
        new MallRequest(api_url, 0).execute(new MallRequest.ResultCallback(false) {
            @Override
            public void onResult(Object obj, String url, JSONObject result, boolean isSucc) {
                try {
                    if (isSucc) {
                        Object promoObj = result.opt("promotion");
                        if (promoObj != null) {
                            JSONArray jArray = (JSONArray) promoObj;
                            int len =jArray.length();
                            // Only the first entry is used; an empty array makes jArray.get(0)
                            // throw a JSONException, which the outer catch handles without showing
                            // anything.
                            for (int i = 0; i < 1; ++ i) {// 只处理一个
                                JSONObject json = (JSONObject) jArray.get(i);
                                String title = JsonUtil.getString(json, "title");
                                String promo_id = JsonUtil.getString(json, "id");
                                int maxCount = JsonUtil.getInt(json, "max_count", -1);
                                String promoImage = JsonUtil.getString(json, "image");
                                String promoUrl = JsonUtil.getString(json, "click_url");

                                // An entry without an image or an id is skipped, because the id is
                                // needed for the per-promotion counter key and the image is all
                                // the popup shows.
                                if (promoImage.length() == 0 || promo_id.length() == 0) {
                                    break;
                                }

                                String promoFullImage = promoImage;
                                // Example: an image of "/img/p.png" becomes jsonUrl +
                                // "/img/p.png", while one that starts with "http" is used as
                                // given.
                                if (promoImage.length() > 0 && promoImage.startsWith("http") == false) {
                                    promoFullImage = MallRequest.jsonUrl + promoImage;
                                }

                                // max_count of -1, which is also the default when the field is
                                // missing, means no limit and no counter is stored. Otherwise the
                                // count lives under "home_promotion" + id. With max_count 3: the
                                // first show stores "1", the next two store "2" and "3", and the
                                // fourth sees 3 >= 3 and returns without a popup. The first show
                                // never checks the limit, so even max_count 0 shows once.
                                if(maxCount != -1) {
                                    String countValueString = "1";
                                    String key = "home_promotion" + promo_id;
                                    String countValueInDb = PreferenceStore.getString(key);
                                    if (countValueInDb == null) {
                                        PreferenceStore.putString(key, countValueString);
                                    } else {
                                        int countNumInDb = PriceUtil.toInt(countValueInDb);
                                        if (countNumInDb >= maxCount) {
                                            return;
                                        }

                                        countNumInDb++;
                                        countValueString = "" + countNumInDb;
                                        PreferenceStore.putString(key, countValueString);
                                    }
                                }

                                // promoUrl is captured by the click listener below; a tap opens it
                                // only when it is non-empty.
                                ImagePopup promoDialog = new ImagePopup(getContext());
                                promoDialog.setImageUrl(promoFullImage);
                                promoDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (promoUrl.length() > 0) {
                                            CommonUtils.openUrl(getActivity(), MainFragment.this, promoUrl);
                                        }
                                    }
                                });
                                promoDialog.show(rootView);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isAlive() {
                return isViewAlive();
            }
        });
    }

    private void bindClicks() {
        // The message and gift shortcut buttons each open their fragment in a new
        // CommonFragmentActivity.
        ImageView msgButton = (ImageView) rootView.findViewById(R.id.MassageTab);
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fmName = SystemMessagesConversationsFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), fmName);
            }
        });

        ImageView fuliButton = (ImageView) rootView.findViewById(R.id.FuLiPageTab);
        fuliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fmName = GetInsistActionFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), fmName);
            }
        });

        this.centerButton = (ImageView) rootView.findViewById(R.id.centerBtn);
        this.centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order centre with its page type extra set to the wait-receive list.
                String fmName = MyOrderCentreFragment2.class.getName();
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), fmName);
                intent.putExtra(MyOrderCentreFragment2.pageTypeKey, MyOrderCentreFragment2.typeWaitReceive);
                startActivity(intent);
            }
        });

        // TabHost上的ViewPager切换
        rootView.findViewById(R.id.HomePageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentTab is set before selectTab so that later onVisibilityChanged calls
                // forward visibility to the page the user picked.
                currentTab = TAB_HOME;
                selectTab(TAB_HOME);
            }
        });

        rootView.findViewById(R.id.PersonaPageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClicked = false;
                currentTab = TAB_PERSONA;
                selectTab(TAB_PERSONA);
            }
        });
    }

    /**
     * A null orderTips, as when logged out, hides both badges. Each counter is shown with its
     * number only when that count is above zero; INVISIBLE keeps the badge's layout space.
     */
    private void showBadges(OrderTips orderTips) {
        if (orderTips != null && orderTips.getMessageCount() > 0) {
            this.messageTipView.setVisibility(View.VISIBLE);
            this.messageTipView.setText("" + orderTips.getMessageCount());
        } else {
            this.messageTipView.setVisibility(View.INVISIBLE);
        }

        if (orderTips != null && orderTips.getOrderCount() > 0) {
            this.orderTipView.setVisibility(View.VISIBLE);
            this.orderTipView.setText("" + orderTips.getOrderCount());
        } else {
            this.orderTipView.setVisibility(View.INVISIBLE);
        }
    }

    ///////////////////////////////////////
    // Listener method
    ResultListener activityResultListener = new ResultListener() {
        @Override
        public boolean onResult(int requestCode, int resultCode, Intent data) {
            // The listener removes itself before checking the result, so it handles only one
            // activity result per registration.
            setResultListener(null);

            // Only request code 257 with RESULT_OK switches to the personal tab; any other result
            // changes nothing, and false is returned in every case.
            if (requestCode == 257) {
                if (resultCode == Activity.RESULT_OK) {
                    currentTab = TAB_PERSONA;
                    selectTab(TAB_PERSONA);
                }
            }
            return false;
        }
    };

    /**
     * Serves the two pages' existing fragment views instead of creating new ones; destroyItem only
     * detaches a view, and the fragments in pages keep it, so the same view is added back when the
     * pager instantiates that position again.
     */
    private class MainPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at two to match the two entries in pages, so instantiateItem is only asked for
            // positions 0 and 1.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object returned from instantiateItem is the page view itself, so a view matches
            // only by identity.
            return (view == (View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case TAB_HOME:
                    BaseFragment page = pages.get(0);
                    container.addView(page.getView());
                    return page.getView();

                case TAB_PERSONA:
                    page = pages.get(1);
                    container.addView(page.getView());
                    return page.getView();
                default:
                    break;
            }

            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
