/*
 * Shows the current user's wallet entries fetched from the server. createView inflates the layout,
 * builds the title bar and the adapter, then starts a load, and every visibility change starts
 * another. The request callback rebuilds the shared walletItems list from the response's "items"
 * array and then notifies the adapter, which renders that same list directly.
 */
package com.telralor.game.ui.action;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.model.AccountManager;
import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的数字钱包界面 */
public class MyWalletFragment extends FragmentRoot implements View.OnClickListener {

	/**
	 * Caches the three child views of one row; it is stored as the row view's tag, so a recycled
	 * row skips the findViewById lookups.
	 */
	public class WalletViewHolder {
		private RoundImageView image;
		private TextView title;
		private TextView price;
	}

	/**
	 * Shared state: the request callback clears and refills this list in place, and the adapter
	 * reads it directly.
	 */
	private ArrayList<WalletItem> walletItems = new ArrayList<WalletItem>(); // 我的金币list
	private WalletAdapter walletAdapter;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = null;
		if (null == v) {
			v = inflater.inflate(R.layout.fragment_my_wallet, null);
		}
		initTitleBar(); // title
		initListView(v);
		loadItems();
		return v;
	}

	/**
	 * Each response replaces the list with the server items, so overlapping loads show them once.
	 */
	private void loadItems() {
		String url = String.format("%s/Produce/user_all_finance", MallRequest.apiUrl);
		MallRequest request = new MallRequest(url, 1);
		// The sid parameter is filled from the shop logo value of the current user's info.
		request.addParam("sid", AccountManager.getInstance().getUserInfo().getShopLogo());
		request.execute(new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object o, String url, JSONObject jsonOjb, boolean isSuccess) {
				walletItems.clear();
				if (isSuccess) {
					try {
						// If the response has no "items" key, get throws JSONException, the catch
						// below logs it and the list stays empty.
						JSONArray jsonArray = (JSONArray) jsonOjb.get("items");
						if (null != jsonArray) {
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// A parse failure part way through keeps what was already
									// added: if the third element is not an object, getJSONObject
									// throws and the first two items remain.
									JSONObject json = jsonArray.getJSONObject(i);
									WalletItem item = new WalletItem();
									item.logo = JsonUtil.getString(json, "logo");
									item.title = JsonUtil.getString(json, "title");
									item.gold = JsonUtil.getString(json, "gold");
									walletItems.add(item);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The server's message is shown as a toast, with "未知错误" as the fallback text.
					String msg = MallRequest.getMessage(jsonOjb, url, "未知错误");
					ToastUtil.show(getActivity(), msg);
				}
				// Refreshes after both success and failure, so a failed load leaves the cleared
				// list empty on screen.
				if (walletAdapter != null) {
					walletAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public boolean isAlive() {
				// Ties the callback to the fragment by reporting isViewAlive().
				return isViewAlive();
			}
		});
	}

	private void initListView(View v) {
		ListViewVScrollView listWallet = (ListViewVScrollView) v.findViewById(R.id.listv_allmoney);
		// The adapter is created before createView calls loadItems, so the null check in the
		// callback passes for loads started from there.
		walletAdapter = new WalletAdapter();
		listWallet.setAdapter(walletAdapter);
		listWallet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/** 自定义适配器 */
	class WalletAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows walletItems directly, so the list must change only together with a
			// notifyDataSetChanged call.
			return walletItems.size();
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
			WalletViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_all_money_info, null);
				holder = new WalletViewHolder();
				holder.image = (RoundImageView) convertView.findViewById(R.id.img_pic_head);
				holder.title = (TextView) convertView.findViewById(R.id.tv_show_title);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (WalletViewHolder) convertView.getTag();
			}
			// With an empty list the row is returned unbound; otherwise position must lie within
			// the list's current size.
			if (walletItems.size() > 0) {
				WalletItem item = walletItems.get(position);
				// A null or empty logo shows the pictures_no placeholder; any other value is
				// loaded through ImageLoaderUtils.
				if (item.logo != null && item.logo.length() > 0) {
					ImageLoaderUtils.displayImage2(item.logo, holder.image, false);
				} else {
					holder.image.setImageResource(R.drawable.pictures_no);
				}
				holder.title.setText(item.title);
				// The gold value is shown as the raw string read from the JSON.
				holder.price.setText(item.gold);
			}
			return convertView;
		}
	}

	/**
	 * One parsed wallet entry, with all three fields kept as the strings read from the response.
	 */
	public class WalletItem {
		public String logo;
		public String title;
		public String gold;
	}

	private void initTitleBar() {
		// A new TitleBar is built on each call, so repeated calls reapply the same title and
		// button settings.
		TitleBar title = new TitleBar(getActivity());
		title.setTitle("我的数字钱包");
		title.showBackButton();
		title.setRightVisible(false);
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		initTitleBar(); // title
		loadItems();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

}
