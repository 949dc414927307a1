/*
 * Customer service screen: it lists support contacts fetched from the server and links to the
 * complaint and common-question screens. createView keeps the inflater and root view in fields,
 * sets the title, and binds the adapter in initViews. Only after that does it call loadFeedback,
 * whose callback fills the shared servicers list and refreshes the adapter. Each row shows one
 * contact. Long-pressing the qq or weixin text copies it, and tapping the phone text opens the
 * dialer.
 */
package com.telralor.game.ui.user;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心界面
 */
public class CustomerServicerFragment extends FragmentRoot implements View.OnClickListener
{

    private ServicerAdapter servicerAdapter;

    private View rootView;
    /**
     * Kept from createView so ServicerAdapter.getView can inflate rows.
     */
    private LayoutInflater inflater;


    /**
     * Written only by the loadFeedback callback and read by ServicerAdapter for its count and
     * rows.
     */
    ArrayList<ServicerInfo> servicers = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_customer_servicer, container,false);
        setupTitle();
        // Must run before loadFeedback because the request callback calls notifyDataSetChanged on
        // servicerAdapter, which initViews creates.
        initViews();
        loadFeedback();
        return rootView;
    }

    private void loadFeedback(){
        // Cleared before the request so a reload does not keep contacts from an earlier response.
        servicers.clear();
        // The callback turns the loading state off again on both the success and the failure path.
        showLoading(true, false);
        String url = String.format("%s/common/get_feedback_list", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 0);
        request.execute(new MallRequest.ResultCallback() {
            @Override
            public boolean isAlive() {
                return isViewAlive();
            }

            @Override
            public void onResult(Object obj, String message, JSONObject jsObj, boolean bSuccessful) {
                if(bSuccessful){
                    try {
                        // A JSONException, such as a missing items key, ends parsing early;
                        // contacts added before it are still shown because the refresh below runs
                        // after the catch.
                        JSONArray ja = (JSONArray) jsObj.get("items");
                        if(ja != null && ja.length() > 0){
                            for(int i = 0; i < ja.length(); ++i){
                                ServicerInfo servicer = new ServicerInfo();
                                JSONObject jsonObject = ja.getJSONObject(i);
                                servicer.server = JsonUtil.getString(jsonObject, "cservice");
                                servicer.phone = JsonUtil.getString(jsonObject, "phone");
                                servicer.qq = JsonUtil.getString(jsonObject, "qq");
                                servicer.weixin = JsonUtil.getString(jsonObject, "weixin");
                                servicer.comment = JsonUtil.getString(jsonObject, "comment");
                                servicer.sn = JsonUtil.getInt(jsonObject, "sn");
                                servicers.add(servicer);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    servicerAdapter.notifyDataSetChanged();
                    showLoading(false, false);
                }else {
                    // On failure the list stays empty and a toast reports the error, with 未知错误
                    // passed as the default text.
                    showLoading(false, false);
                    String error = MallRequest.getMessage(jsObj, message, "未知错误");
                    ToastUtil.show(getContext(), error);
                }

            }
        });
    }

    /**
     * init the view, including bind listviewAdapter and other
     */
    private void initViews(){
        ListView listView = (ListView) rootView.findViewById(R.id.lv_customSever);
        servicerAdapter = new ServicerAdapter();
        listView.setAdapter(servicerAdapter);
        LinearLayout complain_suggest = (LinearLayout) rootView.findViewById(R.id.ll_complain_suggest);
        complain_suggest.setOnClickListener(this);
        LinearLayout common_question = (LinearLayout) rootView.findViewById(R.id.ll_common_question);
        common_question.setOnClickListener(this);
    }

    /**
     * 设置标题栏
     */
    private void setupTitle() {
        TitleBar navTitleBar = new TitleBar(getActivity());
        navTitleBar.setTitle("客服中心");
        navTitleBar.showBackButton();
        navTitleBar.setRightVisible(false);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Called with any visibility value, and the title is rebuilt each time.
        setupTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each tap creates a new fragment instance and opens it through FragmentNavigator with
            // the arguments 0 and false.
            case R.id.ll_complain_suggest:
                ComplainSuggestFragment complainSuggestFm = new ComplainSuggestFragment();
                FragmentNavigator.gotoFragment(this, complainSuggestFm, 0, false);
                break;
            case R.id.ll_common_question:
                CommonQuestionFragment commonQuestionFm = new CommonQuestionFragment();
                FragmentNavigator.gotoFragment(this,commonQuestionFm, 0, false);
                break;
        }
    }
    class ServicerViewHolder{
        TextView serverText;
        TextView qqText;
        TextView weixinText;
        TextView phoneText;
    }

    /**
     * One row per entry in servicers, so the list is empty until the request callback fills it.
     */
    class ServicerAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return servicers.size();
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

            ServicerViewHolder servicerViewHolder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.list_item_custom_sever, null);
                servicerViewHolder = new ServicerViewHolder();
                servicerViewHolder.serverText = (TextView) convertView.findViewById(R.id.tv_saleServer);
                servicerViewHolder.qqText = (TextView) convertView.findViewById(R.id.tv_saleQQ);
                servicerViewHolder.weixinText = (TextView) convertView.findViewById(R.id.tv_saleWeiXin);
                servicerViewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_salePhone);
                convertView.setTag(servicerViewHolder);
            }else {
                servicerViewHolder = (ServicerViewHolder) convertView.getTag();
            }
            ServicerInfo servicerInfo = servicers.get(position);
            // The server name and the comment are joined with no separator.
            servicerViewHolder.serverText.setText(servicerInfo.server + servicerInfo.comment);
            servicerViewHolder.qqText.setText(servicerInfo.qq);
            servicerViewHolder.phoneText.setText(servicerInfo.phone);
            servicerViewHolder.weixinText.setText(servicerInfo.weixin);
            // Listeners are bound again on every bind and each reads the holder's text when it
            // fires, so a recycled row copies or dials the contact it currently shows.
            bindQqLongClickCopyQq(servicerViewHolder);
            bindWeixinLongClickCopy(servicerViewHolder);
            bindPhoneDial(servicerViewHolder);
            return convertView;
        }
    }

    private void bindQqLongClickCopyQq(final ServicerViewHolder holder)
    {
        holder.qqText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the qq text currently shown to the system clipboard; returning true
                // consumes the long press.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                clipboard.setText(holder.qqText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                return true;
            }
        });
    }

    private void bindWeixinLongClickCopy(final ServicerViewHolder holder)
    {
        holder.weixinText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same copy step as for qq, applied to the weixin text.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                clipboard.setText(holder.weixinText.getText());
                ToastUtil.show(getContext(), "已复制到剪切板");
                return true;
            }
        });
    }


    private void bindPhoneDial(final ServicerViewHolder holder)
    {
        holder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent =  new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + holder.phoneText.getText().toString()));
                startActivity(intent);
            }
        });
    }

    /**
     * Holds one parsed contact, filled field by field in the loadFeedback callback.
     */
    class ServicerInfo
    {
        String server;
        String qq;
        String phone;
        String weixin;
        String comment;
        int sn;
    }
}
