/*
 * Shows the region and server pairs a seller supports for one game, lets the user check a row,
 * delete a row after confirming, or add a pair picked on a separate screen. The list is loaded
 * from the mall API into regionData, which the adapter reads directly; a null regionData shows an
 * empty list. Each add or delete changes regionData in memory, posts the whole list back with
 * saveServers, then reloads it from the server whatever the outcome. setAuthInfo must be called
 * before the view is created, because createView reads the game code from it.
 */
package com.telralor.game.ui.playwithpartners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**
 * 添加陪练游戏的大区服务器
 */
public class SupportRegionSeverFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    /**
     * Must be set through setAuthInfo before createView runs; its gameCode picks the game for
     * loading, saving and the region picker.
     */
    private SupportAuthGamesFragment.AuthGameInfo authInfo;          //外部传递进来的数据
    /**
     * Passed to both RegionData.parse and toJson, so the list is read and written in the same
     * format.
     */
    private boolean isSeller;               //是否是打手

    /**
     * Null while a load is in flight or after a failed load; the adapter then shows zero rows and
     * addRegion refuses to add.
     */
    RegionData regionData = null;           //服务器请求该用户的大区服务器数据

    private LayoutInflater inflater;

    private ServerAdapter serverAdapter;

    /**
     * Row position of the checked row; it starts at 0, so the first row is checked by default. It
     * is not reset on reload, so an index past the end of a shorter list leaves no row checked.
     */
    private int selectedIndex;

    /**
     * Request code for the region picker screen; onActivityResult only adds a region for results
     * carrying this code.
     */
    public static final int REQUEST_ALTER_REGION = 10;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_support_region_sever, container, false);
        // isSeller has to be set before loadServers, which parses with it, and initListView must
        // run first because loadServers calls serverAdapter.
        isSeller = GameTypes.isCategoryGame(authInfo.gameCode);

        initTitle();
        initListView();
        loadServers();

        return rootView;
    }

    /**
     * 获得大区服务器数据
     */
    private void loadServers() {
        // Clearing first empties the list on screen while the request is in flight.
        regionData = null;
        serverAdapter.notifyDataSetChanged();

        String url = String.format("%s/Pwpl/get_pwpl_seller_support_servers", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("game", authInfo.gameCode);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object callbackData, String url, JSONObject data, boolean isSuccess) {
                // On failure regionData stays null, so the list stays empty and adding is blocked
                // until a later load succeeds.
                if (isSuccess) {
                    regionData = RegionData.parse(isSeller, data, "items");
                }
                serverAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitle() {
        // A new title bar is built on each call; onVisibilityChanged calls this again when the
        // page is shown.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("添加游戏大区");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        Button alterButton = (Button) rootView.findViewById(R.id.bt_alterRegion);
        alterButton.setOnClickListener(this);

        ListView listView = (ListView) rootView.findViewById(R.id.listviewSupportRegion);

        serverAdapter = new ServerAdapter();
        listView.setAdapter(serverAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a changed selection triggers a redraw, which moves the checkmark through
                // updateCheck.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    serverAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    public void setAuthInfo(SupportAuthGamesFragment.AuthGameInfo authInfo) {
        this.authInfo = authInfo;
    }

    private void deleteRegion(String delRegion, String delServer) {
        if (null != regionData) {
            // remove returns false when the pair is not in the list; nothing is then sent.
            if (!regionData.remove(delRegion, delServer)) {
                ToastUtil.show(getActivity(), "删除失败!");
                return;
            }

            saveServers();
        }
    }

    private void addRegion(String newRegion, String newServer) {
        if (null == regionData) {
            // Without loaded data the full list is unknown, so nothing is saved and no request is
            // made.
            ToastUtil.show(getActivity(), "大区数据未加载,请稍后重试");
            return;
        }

        // add returns false for a pair already in the list, so duplicates never reach the server.
        if (!regionData.add(newRegion, newServer)) {
            ToastUtil.show(getActivity(), "该区服已存在!");
            return;
        }

        saveServers();
    }


    /**
     * Sends the full current list, not a single change; callers check that regionData is non-null
     * before calling.
     */
    private void saveServers() {
        showLoading(true, false);

        String url = MallRequest.apiUrl + "/Pwpl/set_pwpl_seller_support_servers";

        MallRequest request = new MallRequest(url, 1);

        NamePairsList params = new NamePairsList();
        params.add("game", authInfo.gameCode);
        params.add("items", regionData.toJson(isSeller));
        // game and items are wrapped in one JSON object and sent as the single jsondata parameter.
        request.addParam("jsondata", JsonUtil.toJson(params));

        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object callbackData, String url, JSONObject result, boolean bSucceed) {
                showLoading(false, false);
                if (bSucceed) {
                    String info = MallRequest.getMessage(result, url, "陪玩大区发布");
                    ToastUtil.show(getContext(), info);

                } else {
                    String info = MallRequest.getMessage(result, url, "未知错误");
                    ToastUtil.show(getContext(), info);
                }
                // Reloading after success and failure alike makes the list match the server, so a
                // local add or delete that failed to save disappears again.
                loadServers();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_alterRegion:

                Intent intent = CommonFragmentActivity.createIntent(getActivity(), AlterPlayRegionFragment.class.getName());
                intent.putExtra(AlterPlayRegionFragment.gameTagKey, authInfo.gameCode);
                startActivityForResult(intent, REQUEST_ALTER_REGION);
                break;
        }
    }

    /* ============================================== Adapter class ========================================= */
    class ServerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // With no data the count is zero, so getView, which dereferences regionData, is not
            // called before a load succeeds.
            return (null == regionData) ? 0 : regionData.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read regionData by position instead, so getItem and getItemId are not used to
            // build them.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServerHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_support_region_sever, null);
                holder = new ServerHolder();
                holder.lineImage   = (ImageView) convertView.findViewById(R.id.img_grm_lineimg);
                holder.regionText  = (TextView) convertView.findViewById(R.id.tv_supportRegion);
                holder.serverText  = (TextView) convertView.findViewById(R.id.tv_supportServer);
                holder.deleteText  = (TextView) convertView.findViewById(R.id.tv_deleteRegion);
                holder.alterCheck  = (CheckBox) convertView.findViewById(R.id.cb_isAlter);
                convertView.setTag(holder);
            } else {
                holder = (ServerHolder) convertView.getTag();
            }

            // Line colors cycle by position: position 5 gives 5 % 4 = 1, the orange line.
            int[] lineImagesIds = new int[] {R.drawable.line_blue, R.drawable.line_orange,
                    R.drawable.line_green, R.drawable.line_pink};

            //显示划线的图片资源
            int index = position % lineImagesIds.length;
            holder.lineImage.setImageResource(lineImagesIds[index]);

            RegionData.RegionItem item = regionData.getItem(position);

            if ((null != authInfo) && (null != item)) {
                holder.regionText.setText(item.region);
                holder.serverText.setText(item.server);
            }

            //更改打钩的状态
            updateCheck(position, holder);

            //绑定删除区组监听
            bindDeleteListener(position, holder, item);
            return convertView;
        }
    }

    /**
     * 绑定删除监听
     */
    private void bindDeleteListener(int position, ServerHolder holder, final RegionData.RegionItem item){
        // item is captured final so the dialog deletes the pair shown on this row when it was
        // bound.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("是否删除该游戏大区")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRegion(item.region, item.server);
                            }
                        }).setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * 更改打钩的状态
     */
    private void updateCheck(int chooseIndex, ServerHolder holder){
        // The checkbox only mirrors selectedIndex; one row at a time is checked.
        if(selectedIndex == chooseIndex){
            holder.alterCheck.setChecked(true);
        }else{
            holder.alterCheck.setChecked(false);
        }
    }

    public class ServerHolder{
        ImageView lineImage;
        TextView regionText;
        TextView serverText;
        TextView deleteText;
        CheckBox alterCheck;
    }

    @Override
    public void onVisibilityChanged(int bForwardOrBack) {
        initTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result intent returns early, before the request and result codes are checked.
        if (data == null) {
            return;
        }

        if ((requestCode == REQUEST_ALTER_REGION) && (resultCode == Activity.RESULT_OK)) {
            String newRegion = data.getStringExtra(AlterPlayRegionFragment.regionKey);
            String newServer = data.getStringExtra(AlterPlayRegionFragment.serverKey);

            // The pair goes through addRegion, which refuses it if data is not loaded or the pair
            // already exists.
            addRegion(newRegion, newServer);
        }

    }
}
