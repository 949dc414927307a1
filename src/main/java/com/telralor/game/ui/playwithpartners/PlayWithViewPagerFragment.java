/*
 * Lists the sellers for one game in a grid, as a page of the tab pager. The host calls setGame
 * with a game id. loadSellers then empties the list, requests sellers for that id and, if the
 * reply is still for the latest id, refills sellers and redraws the grid. Tapping a cell opens
 * PlayerDetailFragment for that seller's dbno, and tapping the voice-length label plays the
 * seller's voice clip with an animated background.
 */
package com.telralor.game.ui.playwithpartners;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.audio.VoicePlayer;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayWithViewPagerFragment extends PlayWithPageBase {

    /**
     * Kept so initGrid can find its views after inflation.
     */
    View rootView;

    /**
     * Saved in createView before initGrid creates the adapter, so getView always has it when it
     * inflates cells.
     */
    private LayoutInflater inflater;

    /**
     * One seller from the list reply; every field is kept as the string read from JSON, except
     * onlineState.
     */
    class SellerInfo {
        String dbno;
        String webname;
        String sex;
        String photoUrl;
        String voiceUrl;
        String voiceTime;
        String unitPrice;
        String unitName;
        String sellerServer;
        String sellerRegion;
        String authState;
        int    onlineState;
    }


    /**
     * The adapter's data: cleared when a load starts and refilled from a successful reply.
     */
    private List<SellerInfo> sellers = new ArrayList<>();

    private SellerAdapter adapter;
    /**
     * The id most recently passed to setGame; replies for any other id are ignored.
     */
    private String gameName;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_play_with_view_pager, null);
        showLoading();
        initGrid();
        return rootView;
    }

    @Override
    public void setGame(String gameName) {
        // The id is stored before loading so the reply check compares against the newest one.
        // Example: setGame("a") then setGame("b") before a's reply arrives; that reply sees "b"
        // and is dropped.
        this.gameName = gameName;
        loadSellers(gameName);
    }

    private void loadSellers(final String gameName) {
        showLoading(true, false);
        // Emptying the list and redrawing right away keeps the previous game's sellers off screen
        // while the new list loads; adapter is still null if setGame runs before createView.
        sellers.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String url = String.format("%s/Pwpl/list_pw_sellers", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.addParam("game", gameName);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                // Ties the request to this page's view through isViewAlive.
                return isViewAlive();
            }

            @Override
            public void onResult(Object userData, String sResultCode, JSONObject objResult, boolean success) {
                // A reply for a game that is no longer selected is dropped.
                if (!gameName.equals(PlayWithViewPagerFragment.this.gameName)) {
                    return;
                }
                // The parsing branch is taken only when success is true; the other branch
                // treats the result as a failure and shows the server message, or "未知错误" when
                // there is none.
                if (success) {
                    // Cleared again because two setGame calls with the same id both pass the check
                    // above; without this the second reply would append to the first.
                    sellers.clear();
                    try {
                        // When the "items" key is missing, JSONException is caught below, and
                        // sellers keeps whatever was parsed before the failure.
                        JSONArray jsonArray = (JSONArray) objResult.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SellerInfo sellerInfo = new SellerInfo();
                                sellerInfo.dbno = JsonUtil.getString(jsonObject, "dbno");
                                sellerInfo.webname = JsonUtil.getString(jsonObject, "webname");
                                sellerInfo.sex = JsonUtil.getString(jsonObject, "sex");
                                sellerInfo.photoUrl = JsonUtil.getString(jsonObject, "photo_url");
                                sellerInfo.voiceUrl = JsonUtil.getString(jsonObject, "voice_url");
                                sellerInfo.voiceTime = JsonUtil.getString(jsonObject, "voice_time");
                                sellerInfo.unitPrice = JsonUtil.getString(jsonObject, "unit_price");
                                sellerInfo.unitName = JsonUtil.getString(jsonObject, "unit_name");
                                sellerInfo.sellerServer = JsonUtil.getString(jsonObject, "seller_server");
                                sellerInfo.sellerRegion = JsonUtil.getString(jsonObject, "seller_region");
                                sellerInfo.authState = JsonUtil.getString(jsonObject, "auth_state");
                                // Read as an int; getView shows the online badge only for 1.
                                sellerInfo.onlineState = JsonUtil.getInt(jsonObject, "online_state");

                                sellers.add(sellerInfo);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    showLoading(false, false);
                    String sErrMsg = MallRequest.getMessage(objResult, sResultCode, "未知错误");
                    ToastUtil.show(getActivity(), sErrMsg);
                }
                // Runs on both branches, ending the loading state and redrawing the grid with the
                // new list or an empty one.
                showLoading(false, false);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Sets the title bar with its title, a back button and the right area hidden, the same as the
     * host fragment does.
     */
    private void showLoading() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("陪玩陪练");
        title.showBackButton();
        title.setRightVisible(false);
    }

    private void initGrid() {
        LinearLayout mWarmPrompt = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        GridView mGridPlayWith = (GridView) rootView.findViewById(R.id.gridV_playwith);

        adapter = new SellerAdapter();
        mGridPlayWith.setAdapter(adapter);
        mGridPlayWith.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The grid position matches the sellers index because the adapter reads sellers by
                // position.
                PlayerDetailFragment detailFragment = new PlayerDetailFragment();
                detailFragment.setDbno(sellers.get(index).dbno);
                FragmentNavigator.gotoFragment(PlayWithViewPagerFragment.this, detailFragment, 0, false);
            }
        });
    }

    @Override
    public void onVisibilityChanged(int index) {
        // Reapplies the title bar each time visibility changes.
        showLoading();
    }

    /**
     * Binds sellers to grid cells; getItem returns null and getItemId returns 0, so click handling
     * reads sellers directly.
     */
    class SellerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sellers == null ? 0 : sellers.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayWithViewPagerFragment.ViewHolder holder = null;

            // The first inflation caches the child views in a holder stored as the tag; recycled
            // cells reuse that holder instead of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_playwithpartner_goodsdata, null);
                holder = new ViewHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.img_head_show);
                holder.onlineImage = (ImageView) convertView.findViewById(R.id.img_online);
                holder.sexImage = (ImageView) convertView.findViewById(R.id.img_sex);
                holder.voiceTimeText = (TextView) convertView.findViewById(R.id.tv_music_time);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_priceHour);
                holder.sexText = (TextView) convertView.findViewById(R.id.tv_sex);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SellerInfo seller = sellers.get(position);

            ImageLoaderUtils.displayImage2(seller.photoUrl, holder.headImage, false);
            // Example: voiceTime "15" is shown as "15s".
            holder.voiceTimeText.setText(seller.voiceTime + "s");
            final ViewHolder finalHolder = holder;
            // The listener is set again on every bind, so a recycled cell plays the clip of the
            // seller it now shows.
            holder.voiceTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label is disabled while playing so repeated taps do not start it again;
                    // its background is replaced by the animation drawable and started through
                    // Animatable.
                    finalHolder.voiceTimeText.setEnabled(false);
                    finalHolder.voiceTimeText.setBackgroundResource(R.drawable.voice_animation);
                    ((Animatable) finalHolder.voiceTimeText.getBackground()).start();
                    VoicePlayer.play(seller.voiceUrl, finalHolder.voiceTimeText);
                }
            });
            // Any value other than 1 hides the badge with INVISIBLE, which keeps its space in the
            // layout.
            if (seller.onlineState == 1) {
                holder.onlineImage.setVisibility(View.VISIBLE);
                holder.onlineImage.setImageResource(R.drawable.ic_online);
            } else {
                holder.onlineImage.setVisibility(View.INVISIBLE);
            }
            // Only the exact string "女" takes the first branch; any other value falls to the
            // second.
            if (seller.sex.equals("女")) {
                holder.sexText.setText("认证妹子");
                holder.sexImage.setImageResource(R.drawable.ic_girl);
            } else {
                holder.sexText.setText("认证男神");
                holder.sexText.setTextColor(0xFF77ECDD);
                holder.sexImage.setImageResource(R.drawable.ic_boy);
            }
            // Example: unitPrice "20" and unitName "局" give "¥20/局".
            holder.priceText.setText("¥" + seller.unitPrice + "/" + seller.unitName);
            return convertView;
        }
    }

    /**
     * The child views of one grid cell, stored as that cell's tag.
     */
    public class ViewHolder {
        private ImageView headImage;
        private ImageView onlineImage;
        private ImageView sexImage;
        private TextView voiceTimeText;
        private TextView priceText;
        private TextView sexText;
    }
}
