/*
 * Shows the buyer the account details of an order as titled groups of key/value rows, with
 * optional image thumbnails that can be tapped to open a larger view. createView inflates the
 * layout, builds the title bar, attaches AccountInfoAdapter to the list and then starts the
 * request. The request's callback appends the parsed groups to accountInfos, the list that the
 * adapter reads by position, and then refreshes it. The request reads orderNo only at that point,
 * so setOrderNo has to be called before the view is created.
 */
package com.telralor.game.ui.order.buyer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.bean.AccountParams;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LoadingImageView;
import com.telralor.game.ui.user.CustomerServicerFragment;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LookAccountInfoFragment extends FragmentRoot {
	
	private String orderNo;

	private View rootView;
	private LayoutInflater inflater;
	
	/**
	 * Starts empty, so the list shows no rows until the response arrives; only the request
	 * callback adds to it.
	 */
	private List<AccountParams.Group> accountInfos = new ArrayList<AccountParams.Group>();
	private AccountInfoAdapter adapter;
	
	/**
	 * 大图显示时需要的图片地址全局变量
	 */
	private ArrayList<String> cardImageUrls = new ArrayList<String>();
	/**
	 * Each tap clears its list and puts in exactly one URL, so the viewer always opens at index 0
	 * showing only the tapped image.
	 */
	private ArrayList<String> idImageUrls = new ArrayList<String>();
	private ArrayList<String> idImageUrls2 = new ArrayList<String>();
	
	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_look_account_info2, container, false);
		
		initTitleBar();
		
		// Must run before loadAccountInfo, because the request callback calls notifyDataSetChanged
		// on the adapter created here.
		initListView();
		
		loadAccountInfo();
		
		return rootView;
	}


	private void loadAccountInfo() {
		// The indicator is turned off in both the success and the failure branch.
		showLoading(true, false);
		String url = String.format("%s/game_account/get_account_param_by_buyer", MallRequest.apiUrl);
        MallRequest request = new MallRequest(url, 1);
        request.addParam("orderno", orderNo);

        request.execute(new MallRequest.ResultCallback() {
			
			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
			
			@Override
			public void onResult(Object tag, String errMsg, JSONObject jResp, boolean success) {
				if (success) {
					AccountParams params = new AccountParams();
					params.parse(jResp);
					
					// Groups are appended to whatever accountInfos already holds rather than
					// replacing it.
					int size = params.getGroupCount();
                    for (int i = 0; i < size; i++) {
                    	AccountParams.Group info = params.getGroup(i);
                        accountInfos.add(info);
                    }
                    
					showLoading(false, false);
				} else {
					showLoading(false, false);
				}
				// Runs on both outcomes; on failure the list keeps its previous contents, which is
				// empty after a first load.
				adapter.notifyDataSetChanged();
			}
		});
	}

	class AccountInfoAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return accountInfos == null ? 0 : accountInfos.size();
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
			View v;
			// convertView is ignored, so every call inflates a new row and no state carries over
			// from a recycled view.
			v = inflater.inflate(R.layout.fragment_look_account_info, null);
			
			TextView textView = (TextView) v.findViewById(R.id.tv_title);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_showAccountInfo);
			
			// Each parameter becomes one row; for example key "server" and value "S1" produce the
			// texts "server:" and "S1".
			List<AccountParams.Param> childList = accountInfos.get(position).getParams();
			List<String> tv1List = new ArrayList<String>();
			List<String> tv2List = new ArrayList<String>();
			
			for (int i = 0; i < childList.size(); i++) {
				tv1List.add(childList.get(i).key + ":");
				tv2List.add(childList.get(i).value);
			}
			
			// Clears any children the inflated layout already had before the parameter rows are
			// added.
			layout.removeAllViews();
			for (int i = 0; i < tv1List.size(); i++) {
				View view = inflater.inflate(R.layout.add_account_info, null);
				
				TextView tv1 = (TextView) view.findViewById(R.id.key);
				TextView tv2 = (TextView) view.findViewById(R.id.value);
				ImageView iv1 = (ImageView) view.findViewById(R.id.iv_secretCard);
				ImageView iv2 = (ImageView) view.findViewById(R.id.iv_secretID);
				ImageView iv3 = (ImageView) view.findViewById(R.id.iv_secretID2);
				
				final String cardUrl = childList.get(i).cardImageUrl;
				// A thumbnail is made visible only for a non-null, non-empty URL; otherwise the
				// ImageView keeps the visibility set in the layout.
				if (cardUrl != null && cardUrl.length() > 0) {
					iv1.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayImage2(childList.get(i).cardImageUrl, iv1, true);
					iv1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cardImageUrls.clear();
							cardImageUrls.add(cardUrl);
							// The index argument 0 selects the first, and only, URL in the list.
							LoadingImageView.showImages(LookAccountInfoFragment.this, cardImageUrls, 0, false);
						}
					});
				}
				final String idUrl = childList.get(i).idImageUrl;
				if (idUrl != null && idUrl.length() > 0) {
					iv2.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayImage2(childList.get(i).idImageUrl, iv2, true);
					iv2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							idImageUrls.clear();
							idImageUrls.add(idUrl);
							LoadingImageView.showImages(LookAccountInfoFragment.this, idImageUrls, 0, false);
						}
					});
				}
				final String idUrl2 = childList.get(i).idImageUrl2;
				if (idUrl2 != null && idUrl2.length() > 0) {
					iv3.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayImage2(childList.get(i).idImageUrl2, iv3, true);
					iv3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							idImageUrls2.clear();
							idImageUrls2.add(idUrl2);
							LoadingImageView.showImages(LookAccountInfoFragment.this, idImageUrls2, 0, false);
						}
					});
				}
				
				tv1.setText(tv1List.get(i));
				tv2.setText(tv2List.get(i));
				layout.addView(view);
			}
			
			textView.setText(accountInfos.get(position).getTitle());
			
			return v;
		}

	}
	
	private void initListView() {
		ListView listview = (ListView) rootView.findViewById(R.id.listView_lookAccount);
		adapter = new AccountInfoAdapter();
        listview.setAdapter(adapter);
	}
	
	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("账号信息");
		titleBar.showBackButton();
		titleBar.setRightVisible(true);
		// The right-hand text opens the customer service screen in a new CommonFragmentActivity.
		titleBar.showRightText("客服", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String className = CustomerServicerFragment.class.getName();
        		CommonFragmentActivity.startWithFragment(getActivity(), className);
			}
		});
	}

	/**
	 * Empty, so nothing is refreshed when visibility changes.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		
	}
	
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
