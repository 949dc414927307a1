/*
 * Shows the games a user can apply to be verified for, with each game's review state, and sends a
 * tap to the matching application screen. Loading runs as two chained requests: the supported-game
 * list fills supportGames, then the auth-info request writes state, date and reject reason onto
 * entries whose game code matches. Only after that is the adapter bound. The adapter keeps its
 * rows in the fragment field authItems, which the click listener also reads, so both index the
 * same list. The click branch depends on successCount, set by the second request, and on
 * hasPendingAuth, set by the click loop.
 */
package com.telralor.game.ui.playwithpartners;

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

public class VerdictAuthGameFragment extends FragmentRoot {

	/**
	 * One list row: game code, display name, apply date, review state and reject reason;
	 * rejectReason is set only from the auth-info response.
	 */
	public class AuthGameItem {
		public AuthGameItem(String gameCode, String gameName, String applyDate, int authState) {
			this.game = gameCode;
			this.name = gameName;
			this.applyDate = applyDate;
			this.authState = authState;// 0未认证\1待审核\2拒绝审核\3审核成功
		}
		String game;
		String name;
		String applyDate;
		int authState;
		String rejectReason;
	}

	/**
	 * Marks games that the auth-info response never mentions; getView draws it the same way as
	 * state 0.
	 */
	private static final int SUCCESS_UNSTARTED_STATE = -200;
	
	private LayoutInflater inflater;
	private	ArrayList<AuthGameItem> authItems;
	
	/**
	 * Cleared before the first request and refilled from its items; after bindAdapter the same
	 * list is reachable as authItems.
	 */
	private ArrayList<AuthGameItem> supportGames = new ArrayList<AuthGameItem>();
	
	private View rootView;
	private ListView listView;
	private AuthGameAdapter adapter;
	/**
	 * Set to 1 by the click handler when any row is in state 1; no line in this class clears it.
	 */
	private int hasPendingAuth;
	/**
	 * Number of games already verified, from the auth-info response; above zero, taps open the
	 * per-game application instead of the top-level one.
	 */
	private int successCount;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Kept because the adapter's getView inflates rows with it.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_verdict_auth_game, container, false);
		
		setupTitleBar();
		setupListView();
		// Starts the request chain; rows appear only once both requests have answered.
		loadSupportGames();
		return rootView;
	}
	
	/**
	 * Each supported game starts with an empty date and SUCCESS_UNSTARTED_STATE. After success,
	 * failure or a JSONException, the callback goes on to loadAuthGameInfo, so the list can still
	 * be bound.
	 */
	private void loadSupportGames() {
		this.supportGames.clear();
		showLoading(true, false);
		
		String url = String.format("%s/Pwpl/get_support_games", MallRequest.apiUrl);
		MallRequest query = new MallRequest(url, 1);
		query.execute(new MallRequest.ResultCallback() {
			
			@Override
			public boolean isAlive() {
				return VerdictAuthGameFragment.this.isViewAlive();
			}
			
			@Override
			public void onResult(Object requestObj, String result, JSONObject rspObject,
					boolean isOK) {
				// Hides the spinner, which loadAuthGameInfo shows again for the second request.
				showLoading(false, false);
				if (isOK) {
					JSONArray array;
					try {
						// org.json's get throws JSONException when items is missing; the catch
						// keeps whatever entries were added before the throw.
						array = (JSONArray) rspObject.get("items");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								String name = JsonUtil.getString(object, "name");
								String game = JsonUtil.getString(object, "game");
								
								AuthGameItem item = new AuthGameItem(game, name, "", SUCCESS_UNSTARTED_STATE);
								supportGames.add(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				loadAuthGameInfo();
			}
		});
	}
	
	/**
	 * Each record updates the first supportGames entry with an equal game code; records for codes
	 * not in the list are dropped. Example: supportGames holds A and B, and the response has one
	 * record for B with auth_state 2. A stays at SUCCESS_UNSTARTED_STATE, and B shows its reject
	 * reason.
	 */
	private void loadAuthGameInfo() {
		showLoading(true, false);
		String url = String.format("%s/Pwpl/get_auth_game_info", MallRequest.apiUrl);
		MallRequest query = new MallRequest(url, 1);
		query.execute(new MallRequest.ResultCallback() {
			
			@Override
			public boolean isAlive() {
				return VerdictAuthGameFragment.this.isViewAlive();
			}
			
			@Override
			public void onResult(Object requestObj, String result, JSONObject rspObject,
					boolean isOK) {
				if (isOK) {
					JSONArray array;
					try {
						// Read before items, so the count is kept even when the items lookup
						// throws.
						successCount = JsonUtil.getInt(rspObject, "success_cnt");
						
						array = (JSONArray) rspObject.get("items");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								String game = JsonUtil.getString(object, "game");
								String date = JsonUtil.getString(object, "apply_date");
								String rejectReason = JsonUtil.getString(object, "reject_reason");
								int gameState = JsonUtil.getInt(object, "auth_state");
								
								for (int index = 0; index < supportGames.size(); index++) {
									AuthGameItem item = supportGames.get(index);
									if (item.game.equals(game)) {
										item.authState = gameState;
										item.applyDate = date;
										item.rejectReason = rejectReason;
										break;
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Runs on success and on failure, so the supported games still show without auth
				// info.
				bindAdapter();
			}
		});
	}
	
	private void bindAdapter() {
		// A new adapter each time; its constructor points authItems at supportGames itself.
		adapter = new AuthGameAdapter(supportGames);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		showLoading(false, false);
	}
	
	/**
	 * Builds a new title bar on each call; onVisibilityChanged calls it again.
	 */
	private void setupTitleBar() {
		TitleBar titlebar = new TitleBar(getActivity());
		titlebar.setTitle("选择认证游戏");
		titlebar.showBackButton();
		titlebar.setRightVisible(false);
	}
	
	private void setupListView() {
		listView = (ListView) rootView.findViewById(R.id.listviewAuthGame);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// With successCount above zero, states 1 and 3 only show a toast, and any other state
			// opens ApplyOtherGameOneFragment for that game. With no verified game, one pending
			// row anywhere blocks every tap with a toast; otherwise ApplyTopLevelFragment opens.
			// Example: successCount 0 and row 2 in state 1, so tapping row 0 only shows the toast.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断是否有游戏正在审核中
				for (int i = 0; i < authItems.size(); i++) {
					if (authItems.get(i).authState == 1) {
						hasPendingAuth = 1;// 有正在审核中
					}
				}
				
				// position indexes authItems directly, in the same order getView draws the rows.
				AuthGameItem selectItem = authItems.get(position);
				
				if (successCount > 0) {// 已有认证成功的游戏
					if (selectItem.authState == 1) {// 该游戏审核中
						ToastUtil.show(getActivity(), "提交审核认证中！");
					} else if (selectItem.authState == 2) {// 拒绝审核
						ApplyOtherGameOneFragment frag = new ApplyOtherGameOneFragment();
						frag.setSelectedGame(selectItem);
						FragmentNavigator.gotoFragment(VerdictAuthGameFragment.this, frag, 0, false);
					} else if (selectItem.authState == 3){// 该游戏认证成功
						ToastUtil.show(getActivity(), "已认证成功！");
					} else {// 该游戏未认证
						ApplyOtherGameOneFragment frag = new ApplyOtherGameOneFragment();
						frag.setSelectedGame(selectItem);
						FragmentNavigator.gotoFragment(VerdictAuthGameFragment.this, frag, 0, false);
					}
				} else {
					if (hasPendingAuth == 1) {
						ToastUtil.show(getActivity(), "提交审核认证中！");
					} else {
						ApplyTopLevelFragment frag = new ApplyTopLevelFragment();
						frag.setAuthCallback(selectItem);
						FragmentNavigator.gotoFragment(VerdictAuthGameFragment.this, frag, 0, false);
					}
				}
			}
		});
	}
	
	/**
	 * Holds the four row views in the row's tag, so reused rows skip findViewById.
	 */
	class ViewHolder{
		TextView nameText;
		TextView stateText;
		TextView dateText;
		ImageView checkIcon;
	}
	
	class AuthGameAdapter extends BaseAdapter {
		
		public AuthGameAdapter(ArrayList<AuthGameItem> games) {
			// Stores the list in the fragment's field, not in the adapter, so the click listener
			// sees the same rows.
			authItems = games;
		}

		@Override
		public int getCount() {
			return (authItems == null)?0:authItems.size();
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
			ViewHolder holder;
			// Inflates only when there is no row to reuse; otherwise the holder comes back from
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_auth_game_info, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_gameName);
				holder.stateText = (TextView) convertView.findViewById(R.id.tv_authState);
				holder.dateText = (TextView) convertView.findViewById(R.id.tv_authDate);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checkIStrue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (authItems != null) {
				AuthGameItem item = authItems.get(position);
				holder.nameText.setText(item.name);
				holder.dateText.setText("申请时间：" + item.applyDate);
				
				if (item.authState == 1) {// 待审核
					holder.stateText.setText("提交审核认证中");
					holder.checkIcon.setImageResource(R.drawable.auth_support_game_start);
				} else if (item.authState == 2) {// 审核拒绝
					holder.stateText.setText(item.rejectReason);// 审核原因
					// Opaque red as an ARGB value.
					holder.stateText.setTextColor(0xFFFF4B5A);
					holder.checkIcon.setImageResource(R.drawable.auth_support_game_refuse);
				} else if (item.authState == 3) {// 审核成功
					holder.stateText.setText("认证成功");
					holder.checkIcon.setImageResource(R.drawable.auth_support_game_sucess);
				} else if (item.authState == SUCCESS_UNSTARTED_STATE || item.authState == 0) {// 默认未认证
					holder.stateText.setText("点击选择认证游戏");
					holder.checkIcon.setImageResource(R.drawable.auth_support_game_unstart);
					// The date line is hidden for rows in the unstarted states.
					holder.dateText.setVisibility(View.GONE);// 默认状态不显示日期
				} 
			}

			return convertView;
		}
	}
	/**
	 * Rebuilds the title bar on every visibility change.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		setupTitleBar();
	}
}
