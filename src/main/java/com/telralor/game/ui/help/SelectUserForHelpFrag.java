/*
 * Shows a three-entry help menu and routes each tap. menuTitles and menuIcons are parallel arrays
 * read by position in HelpMenuAdapter. initListeners maps positions 0, 1 and 2 to the buyer help
 * page, the official site in a browser, and the customer service list. The title bar's back action
 * cancels and finishes the hosting activity.
 */
package com.telralor.game.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.user.CustomerServicerFragment;
import com.telralor.game.zhaodd.R;

public class SelectUserForHelpFrag extends FragmentRoot {

	View rootView;
	ListView listView;
	/**
	 * Same order and length as menuIcons; getCount uses only this array's length, so both arrays
	 * must change together.
	 */
	private String[] menuTitles = {"买家帮助", "访问官网", "客服大全"};
	private int[] menuIcons = {R.drawable.shouhou_juese, R.drawable.player_url_visit, R.drawable.player_waiters};

	public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.select_game_for_product, container, false);
		initViews();
		// Runs after initViews, which assigns the listView this method attaches to.
		initListeners();

		return rootView;
	}

	@Override
	public void onVisibilityChanged(int nSource) {
		// Rebuilt on every visibility change, in addition to the call from initViews.
		initTitleBar();

	}

	private void initTitleBar()
	{
		TitleBar titleBar = new TitleBar(getActivity());
		
		titleBar.setTitle("帮助");
		titleBar.showLeftIcon(0, new View.OnClickListener(){
			public void onClick(View v) {
				// Reports RESULT_CANCELED to the caller before finishing the activity.
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});
		titleBar.setRightVisible(false);
	}
	
	private void initViews() {

		initTitleBar();

		
		listView = (ListView) rootView.findViewById(R.id.product_game_lv);

		HelpMenuAdapter adapter = new HelpMenuAdapter();
		listView.setAdapter(adapter);
	}

	private class HelpMenuAdapter extends  BaseAdapter {
		public HelpMenuAdapter() {

		}

		public int getCount() {
			if (menuTitles != null) {
				return menuTitles.length;
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		private View createItemView(int position)
		{
			// Inflated with no parent, so the ListView supplies the row's layout params.
			return LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
		}
		
		public void bindItemView(View convertView, int  position){
			convertView.findViewById(R.id.lv_text_gap).setVisibility(View.VISIBLE);

			TextView tvTitle = (TextView) convertView.findViewById(R.id.lv_item_title);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			iv.setVisibility(View.VISIBLE);

			tvTitle.setText(menuTitles[position]);
			iv.setImageResource(menuIcons[position]);
		}

		// 填充listView内容
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one and inflates only otherwise;
			// binding always runs to overwrite the old title and icon.
			if (convertView == null) {
				convertView = createItemView(position);
			}

			bindItemView(convertView, position);

			return convertView;
		}
	}

	private void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions follow menuTitles order.
				if (position == 0) {
					openHelpPage(0, "买家帮助");
				} else if (position == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.official-site.example"));
					startActivity(intent);
				} else if (position == 2) {
					String fragName = CustomerServicerFragment.class.getName();
					CommonFragmentActivity.startWithFragment(getActivity(), fragName);
				}
			}

		});
	}

	/**
	 * Opens HelpFragment in place, with source 0 and the menu title as its title text.
	 */
	private void openHelpPage(int eSource, String strTitle) {
		HelpFragment nextFragment = new HelpFragment();
		nextFragment.setSource(eSource, "");
		nextFragment.setTitleText(strTitle);
		FragmentNavigator.gotoFragment(SelectUserForHelpFrag.this, nextFragment, 0, false);
	}

}
