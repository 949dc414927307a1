/*
 * Shows the platform's system messages as a plain list, with a hint layout in place of the list
 * when there are none. createView builds the title bar and views, then loadMessages fetches the
 * messages, fills the shared list and calls refreshList, which redraws the adapter and switches
 * between list and hint. The title bar's right button opens the customer-service screen in a
 * separate activity.
 */
package com.telralor.game.ui.user;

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
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMessagesFragment extends FragmentRoot {

	private ListView listView; 
	private MessageAdapter adapter;
	
	private LinearLayout emptyHint;

	/**
	 * Filled by loadMessages and read by MessageAdapter and refreshList.
	 */
	private ArrayList<Message2> messages = new ArrayList<Message2>();

	
	@Override
	protected View createView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = null;
		// rootView is a fresh local that is null here, so the branch runs on every call and each
		// createView inflates, initialises and loads again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_system_messages, null);

			initTitleBar();
			initViews(rootView);
			loadMessages();
			
		}
		return rootView;
	}

	private void loadMessages() {
		// Cleared before the request, so a failed or empty response ends with the empty hint
		// rather than stale rows.
		messages.clear();
		this.showLoading(true, false);

		String url = String.format("%s/message/get_user_msg_by_platform", MallRequest.apiUrl);
		new MallRequest(url, 1).execute(new MallRequest.ResultCallback() {
			
			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
			
			@Override
			public void onResult(Object cancellationSignal, String strUrl, JSONObject result, boolean success) {
				if (success) {
					try {

						// optJSONArray returns null when "items" is absent, null or not an array,
						// and the null check that follows then leaves the list empty.
						JSONArray jsonArrayMessages = result.optJSONArray("items");
						// An "items" array with no elements also leaves the list empty.
						if(jsonArrayMessages != null && jsonArrayMessages.length() > 0){
							for (int i = 0; i < jsonArrayMessages.length(); i++) {
								JSONObject jsonMsg = jsonArrayMessages.getJSONObject(i);

								Message2 msg = new Message2();
								msg.id = JsonUtil.getString(jsonMsg, "msg_id");
								msg.title = JsonUtil.getString(jsonMsg, "msg_title");
								msg.subtitle = JsonUtil.getString(jsonMsg, "msg_subtitle");
								msg.content = JsonUtil.getString(jsonMsg, "msg_content");
								msg.sendTime = JsonUtil.getString(jsonMsg, "send_time");
								messages.add(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				
				// Both outcomes reach here: on success the filled list is shown, on failure the
				// still-empty list brings up the hint, with no error message shown.
				showLoading(false, false);
				refreshList();
			}
		});
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("系统消息");
		titleBar.showBackButton();
		
		titleBar.setRightVisible(true);
		titleBar.showRightText("客服", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The customer-service screen is started by class name inside
				// CommonFragmentActivity rather than pushed onto this fragment's navigation.
				String name = CustomerServicerFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), name);
			}
		});
	}

	private void initViews(View rootView) {
		emptyHint = (LinearLayout)rootView.findViewById(R.id.ll_warm_prompt);
		listView = (ListView)rootView.findViewById(R.id.listV_sm);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Redraws first, then picks the view: zero messages hides the list with GONE and shows the
	 * hint; one or more does the reverse.
	 */
	private void refreshList() {
        adapter.notifyDataSetChanged();
        
		if (messages.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyHint.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Left empty, so unlike the conversations screen this list is only loaded when the view is
	 * created, not when it becomes visible again.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
	}
	
	public class MessageHolder {
		TextView titleView;
		TextView timeView;
		TextView contentView;
	}

	class MessageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageHolder holder = null;
			if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_sm_systemmessage, null);
				holder = new MessageHolder();

				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_applyBackOrder);

				convertView.setTag(holder);
			} else {
				holder = (MessageHolder)convertView.getTag();
			}
			
			// Only send time, title and content are shown; id and subtitle are read but not
			// displayed.
			Message2 msg = messages.get(position);
			holder.timeView.setText(msg.sendTime);
			holder.titleView.setText(msg.title);
			holder.contentView.setText(msg.content);

			return convertView;
		}
	}
	
	/**
	 * One parsed message; loadMessages sets id, title, subtitle, content and sendTime, and leaves
	 * the four extra fields unset.
	 */
	public class Message2 {
		public String id;
		public String title;
		public String subtitle;

		public String content;
		public String sendTime;

		public String extra1;
		public String extra2;
		public String extra3;
		public String extra4;
	}

}
