/*
 * Shows a game's roles as a list in which one checked row marks the default role, and lets the
 * user change the default, add a role or edit one. setGameCode must be called before the view is
 * created, since createView looks up the game's icon and loadRoles reads the roles and the stored
 * default index for that code. roles and selectedIndex are shared state: loadRoles fills them,
 * RoleAdapter draws from them, and a row click or a refresh on becoming visible rewrites them. Add
 * and edit both open GameRoleModifyFragment with this game code and a mode.
 */
package com.telralor.game.ui.user;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.model.AccountManager;
import com.telralor.game.data.account.AccountData;
import com.telralor.game.model.user.AccountQuery;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.util.ActionListener;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.List;

import org.json.JSONObject;

public class GameRoleManagementFragment extends FragmentRoot implements View.OnClickListener{
	private ListView roleListView;
	private LinearLayout emptyView;
	private RoleAdapter roleAdapter;
    
    private String gameCode;
    /**
     * Roles for gameCode as returned by AccountQuery.getRoles; a null value makes the adapter show
     * the empty view instead of the list.
     */
    public List<AccountData.AccountDetail> roles;
    /**
     * Row position of the default role, or -1 when no row is checked; getView compares it with
     * each position.
     */
    private int selectedIndex;
    /**
     * Game image URL shown on every row, read once from the game data in createView.
     */
    private String iconUrl;
    GameTypes gameInfo;
    
	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = null;
    		if (rootView == null) {
    			rootView = inflater.inflate(R.layout.fragment_game_role_management, null);
    		}
    		
    		gameInfo = AccountManager.getGameDataManager().getGame(this.gameCode);
    		this.iconUrl = gameInfo.imageUrl;
    		
    		// Roles are loaded before bindViews creates the adapter, so the first getCount already
    		// sees them.
    		loadRoles();
    		initTitleBar();
    		bindViews(rootView);

    		// Set only after bindViews, which is where roleListView is found.
    		roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// Clicking the row that is already checked sends nothing. Otherwise the check
				// moves at once, before the server answers; on failure only a toast is shown, and
				// selectedIndex keeps the new row until the next refresh.
				if (selectedIndex != position) {
					selectedIndex = position;
					roleAdapter.notifyDataSetChanged();
					setDefaultRole(gameCode, roles.get(position));
				}				
			}
		});
    		
    		return rootView;
	}
	
	/**
	 * selectedIndex stays -1 unless queryRole writes a real index into the holder, so with
	 * no stored default no row is checked.
	 */
	private void loadRoles() {
		AccountQuery q = AccountManager.getAccountQuery();
		roles = q.getRoles(gameCode);
		
		AccountQuery.IndexHolder holder = new AccountQuery.IndexHolder(-1);
		q.queryRole(gameCode, holder);
		selectedIndex = holder.index;
	}
		
	/**
	 * Sends the chosen role as this game's default; the callback only reports errors, and isAlive
	 * passes on whether the view is still alive.
	 */
	private void setDefaultRole(String gameCode, AccountData.AccountDetail acc) {
		AccountManager.getAccountQuery().setDefaultRole(gameCode, acc, new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object statusTag, String tag, JSONObject json, boolean status) {
				if (!status) {
					// MallRequest.getMessage takes the error text from the response, with the
					// fixed text as the fallback.
					String msg = MallRequest.getMessage(json, tag, "未知错误");
					ToastUtil.show(getActivity(), msg);
				}
			}
			
			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
		});
	}

	public void setGameCode(String gameCode){
		this.gameCode = gameCode;
	}

    private void bindViews(View rootView) {
    		emptyView = (LinearLayout) rootView.findViewById(R.id.linear_grm_smile);
    		roleListView = (ListView) rootView.findViewById(R.id.listV_GameRoleManage);
    		
    		Button btn = (Button)rootView.findViewById(R.id.btn_grm_add);
        btn.setOnClickListener(this);
        
        roleAdapter = new RoleAdapter();
        roleListView.setAdapter(roleAdapter);
    }
    
    /**
     * Builds a new TitleBar for the host activity on each call, from createView and from every
     * visibility change, with only the back button shown.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("游戏角色管理");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opens the form in add mode; only the game code is passed, no role.
		case R.id.btn_grm_add:
			{			
				GameRoleModifyFragment fg = new GameRoleModifyFragment();
				fg.setGameCode(gameCode);
				fg.setMode(GameRoleModifyFragment.MODE_ADD);
				FragmentNavigator.gotoFragment(this, fg, 0, false);
			}
			break;
		default:
			break;
		}
	}

    /**
     * Views of one row, kept in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    public class RoleViewHolder {
    		public TextView regionView;
    		public TextView serverView;
    		public TextView roleView;
    		public TextView editView;
    		public ImageView gameImage;
    		public ImageView lineImage;
    		public CheckBox defaultCheck;
    }
	
	/**
	 * Draws one row per entry of roles. getItem and getItemId return placeholders, and rows are
	 * addressed by position into roles instead.
	 */
	class RoleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	// Besides counting, this switches which view shows: a null roles shows the empty view,
        	// while a non-null but empty list still shows the list, with zero rows.
        	int count = 0;
        	if( roles != null ) {
        		emptyView.setVisibility(View.GONE);
        		roleListView.setVisibility(View.VISIBLE);
        		count = roles.size();
        	}
        	else {
        		emptyView.setVisibility(View.VISIBLE);
        		roleListView.setVisibility(View.GONE);
        	}
        	return count;

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
        	RoleViewHolder holder;
         	if (convertView == null) {
         		convertView = getActivity().getLayoutInflater().inflate(R.layout.item_gamerolemange, null);
         		holder = new RoleViewHolder();
         		
         		holder.regionView = (TextView)convertView.findViewById(R.id.tv_role_region);
         		holder.roleView = (TextView)convertView.findViewById(R.id.tv_role_role);
         		holder.serverView = (TextView)convertView.findViewById(R.id.tv_role_server);
         		holder.editView = (TextView)convertView.findViewById(R.id.tv_gamerolem_xiugai);
         		holder.defaultCheck = (CheckBox)convertView.findViewById(R.id.checkb_grm_moren);
         		holder.gameImage = (ImageView)convertView.findViewById(R.id.img_grm_gameimg);
         		holder.lineImage = (ImageView)convertView.findViewById(R.id.img_grm_lineimg);

         		convertView.setTag(holder);
         	}
         	else {
         		holder = (RoleViewHolder)convertView.getTag();
         	}
         	
         	// Row stripes cycle through four colours by position: position 5 gives 5 % 4 = 1, the
         	// orange line.
         	int[] lineImgs = {R.drawable.line_blue, R.drawable.line_orange, 
        				R.drawable.line_green, R.drawable.line_pink};
         	int imgId = lineImgs[position%lineImgs.length];
        	holder.lineImage.setImageResource(imgId);
        	
        	ImageLoaderUtils.displayImageOrResource(iconUrl, holder.gameImage);
        	holder.regionView.setText(roles.get(position).area);
        	holder.serverView.setText(roles.get(position).server);
        	holder.roleView.setText(roles.get(position).roleName);
        	// The listener is replaced on every bind, so a recycled row opens the role at its
        	// current position and not the one it first showed.
        	holder.editView.setOnClickListener(new View.OnClickListener(){  
				@Override  
				public void onClick(View v) { 
					AccountData.AccountDetail acc = roles.get(position);
					GameRoleModifyFragment fg = new GameRoleModifyFragment();
					fg.setGameCode(gameCode);
					fg.setMode(GameRoleModifyFragment.MODE_EDIT);
					fg.setRole(acc);
					FragmentNavigator.gotoFragment(GameRoleManagementFragment.this, fg, 0, false);
				}  
			}); 
        	
        	// Both branches are needed because a recycled row still carries the checked state of
        	// the row it last showed.
        	if (selectedIndex == position) {
        		holder.defaultCheck.setChecked(true);
        	}
        	else {
        		holder.defaultCheck.setChecked(false);
        	}
        	
        	return convertView;
        }
    }

	/**
	 * Each time the view turns visible, the roles and the default index are refreshed through
	 * AccountQuery and the list is redrawn.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		initTitleBar();
		if( visibility == View.VISIBLE ) {
			refreshRoles();
		}
	}
	
	private void refreshRoles() {
		// The listener ignores status: roles and the default index are reloaded and the list
		// redrawn whether or not the refresh succeeded.
		AccountManager.getAccountQuery().refresh(new ActionListener(){
			@Override
			public void onAction(Object statusTag, String tag, boolean status) {
				loadRoles();
				roleAdapter.notifyDataSetChanged();
			}
			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
			
		});
	}
}
