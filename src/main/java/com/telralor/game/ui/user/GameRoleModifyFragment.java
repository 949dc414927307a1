/*
 * Form for adding a game role or editing one, where the mode chooses the title, whether a delete
 * icon appears, and whether fields are prefilled and locked. setGameCode and setMode, plus setRole
 * in edit mode, must be called before createView, because createView reads the game config to set
 * the platform, camp and occupation flags. Those flags decide which optional field groups are
 * shown, filled, read and sent. Save copies the inputs into fields and posts them as one JSON
 * parameter to the create_role endpoint; delete asks first, then posts to a separate remove
 * endpoint. A successful request of either kind presses back to leave the form.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.model.AccountManager;
import com.telralor.game.data.account.AccountData;
import com.telralor.game.data.game.GameConstants;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.model.game.region.LoadCallback;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.AutoCompleteController;
import com.telralor.game.ui.component.ConfirmPopup;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameRoleModifyFragment extends FragmentRoot implements View.OnClickListener {
	public static final int MODE_ADD = 1;		// 添加角色
	public static final int MODE_EDIT = 2;		// 角色编辑/修改
	
	private View rootView;
	private Button saveButton;
	private SuperAutoComplete platformSelect;
	private SuperAutoComplete areaSelect;
	private SuperAutoComplete serverSelect;
	private SuperAutoComplete nameInput;
	private SuperAutoComplete tianfuSelect;
	private SuperAutoComplete occupationSelect;
	private SuperAutoComplete campSelect;
	private SuperAutoComplete raceSelect;
	private SuperAutoComplete osSelect;
	private CheckBox defaultCheck;
	private String gameCode;

	/**
	 * MODE_ADD or MODE_EDIT; initTitleBar, bindViews and submitRole all read it, so it must be set
	 * before the view is created.
	 */
	private int mode;
	/**
	 * Role being edited; used only in edit mode, for the prefill, the id sent on save and the id
	 * deleted.
	 */
	private AccountData.AccountDetail role;
	private GameTypes roleConfig;
	private AutoCompleteController autoComplete;
	/**
	 * Offered in the OS picker when the game has a platform; on save, os is read back from the
	 * field's text.
	 */
	private String[] osOptions = {"安卓系统", "苹果系统"};
	/**
	 * Set from the checkbox on save; submitRole uses it only in add mode.
	 */
	private boolean isDefault;
	private boolean occupationLoaded;
	private boolean hasOccupation;
	private boolean hasCamp;
	private boolean hasPlatform;
	
	/**
	 * Values for the optional groups, captured in onClick just before submitRole reads them; a
	 * group whose flag is off leaves its fields null and is not sent.
	 */
	private String occupation;
	private String camp;
	private String race;
	private String os;
	private String tianfu;

	public void setGameCode(String gameCode){
		this.gameCode = gameCode;
	}
	
	public void setRole(AccountData.AccountDetail acc) {
		role = acc;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView =null;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_game_role_xiugai, null);
		}
		
		// The flags must be set here, before bindViews and initPickers, which both branch on them.
		this.roleConfig = AccountManager.getGameDataManager().getGame(this.gameCode);
		this.hasPlatform = GameTypes.isCategoryGame(gameCode);
		this.hasCamp = this.roleConfig.hasZhenying();
		this.hasOccupation = this.roleConfig.hasZhiye();
		
		// initialize views
		initTitleBar();
		// bindViews runs before initPickers, so the edit-mode texts it sets on camp and occupation
		// are in place before the text watchers are added, and they do not clear race or talent.
		bindViews(rootView);
		initPickers();
		
		return rootView;
	}
	
    private void initPickers() {
    		this.autoComplete = new AutoCompleteController();
    		// The controller loads area and server data for gameCode; when it reports back, the
    		// area and server inputs are bound whether or not the load succeeded, and isAvailable
    		// reports whether the view is still alive.
    		this.autoComplete.setSource(new LoadCallback(){
			@Override
			public boolean isAvailable() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object loadTag, boolean success) {
				autoComplete.bindInputs(rootView, R.id.super_grx_area, R.id.super_grx_server);
			}
    		}, this.gameCode);
    		
    		if (hasPlatform) {
    			View line = rootView.findViewById(R.id.shadow_linear_grx_platform);
    			View areaView = rootView.findViewById(R.id.linear_grx_platform);
    			areaView.setVisibility(View.VISIBLE);
    			line.setVisibility(View.VISIBLE);
    			
    			// Two fixed OS names, with no separate values.
    			osSelect.setSuggestions(this.osOptions, null);
    		}
    		
    		if (hasCamp) {
    			View areaView = rootView.findViewById(R.id.linear_grx_zhengying);
    			areaView.setVisibility(View.VISIBLE);
    			
    			View lineView = rootView.findViewById(R.id.shadow_grx_tianfu);
    			areaView = rootView.findViewById(R.id.linear_grx_tianfu);
    			lineView.setVisibility(View.VISIBLE);
    			areaView.setVisibility(View.VISIBLE);
    			
    			this.campSelect.setSuggestions(GameConstants.ZHENYING_NAMES, null);
    			// Only the two exact camp names switch the race list, and race is cleared first so
    			// a race from the other camp can't remain; any other text leaves race and its
    			// suggestions as they were.
    			this.campSelect.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence arg0, int start, int before, int count) {
						String text = campSelect.getText().toString();
						
						if(text.equals("联盟")) {
							raceSelect.setText("");
							raceSelect.setSuggestions(GameConstants.CAMP_ALLIANCE, null);
						}
						else if(text.equals("部落")) {
							raceSelect.setText("");
							raceSelect.setSuggestions(GameConstants.CAMP_HORDE, null);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {						
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {						
					}
				});
    		}
    		
    		if (this.hasOccupation ) {
    			View lineView = rootView.findViewById(R.id.shadow_grx_zhiye);
    			View areaView = rootView.findViewById(R.id.linear_grx_zhiye);
    			lineView.setVisibility(View.VISIBLE);
    			areaView.setVisibility(View.VISIBLE);
    			
        		GameTypes.OccupationList occup = this.roleConfig.getOccupationList();
        		// Suggestions are set only when the config has at least one occupation; titles and
        		// values are parallel arrays of the same size, so the i-th name is shown for the
        		// i-th value.
        		if (occup != null) {
        			int size = occup.count();
        			if (size > 0) {
        				this.occupationLoaded = true;
            			String[] titles = new String[size];
            			occup.names().toArray(titles);
            			String[] values = new String[size];
            			occup.values().toArray(values);
            			this.occupationSelect.setSuggestions(titles, values);
        			}
        		} 		
    		}
    	
    		// The talent lookup applies only to this one game code; every change to the occupation
    		// text, even one typed character, clears the talent field and reloads its suggestions
    		// from GameConstants.
    		if(this.gameCode.equals("wow")) {
    			// refill the talent suggestions whenever the occupation changes
    			this.occupationSelect.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int start, int before, int count) {
						String occup = occupationSelect.getText().toString();
						List<GameConstants.Talent> items = GameConstants.findOccupation(occup).talents;
						int size = items.size();
						ArrayList<String> talentItems = new ArrayList<String>();
						for (int i = 0; i < size; i++) {
							talentItems.add(items.get(i).name);
						}
						
						tianfuSelect.setText("");
						tianfuSelect.setSuggestionLists(talentItems, null);
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
							int arg3) {						
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {						
					}
				});
    		}

    }

	private void bindViews(View rootView) {
		// INVISIBLE rather than GONE, so in edit mode the default row keeps its space while its
		// checkbox can't be reached.
		LinearLayout line = (LinearLayout)rootView.findViewById(R.id.linear_grx_default);
		if (this.mode == MODE_EDIT) {
			line.setVisibility(View.INVISIBLE);
		}

		this.platformSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_platform);
        this.areaSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_area);
        this.serverSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_server);
        this.nameInput = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_name);
        this.osSelect =  (SuperAutoComplete)rootView.findViewById(R.id.super_grx_platform);
        this.campSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_zhengying);
        this.raceSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_zhongzu);
        this.occupationSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_zhiye);
        this.tianfuSelect = (SuperAutoComplete)rootView.findViewById(R.id.super_grx_tianfu);
        
        this.saveButton = (Button)rootView.findViewById(R.id.btn_grx_save);
        this.saveButton.setOnClickListener(this);
        
        this.defaultCheck = (CheckBox)rootView.findViewById(R.id.checkb_grxiuga_moren);
        
        // In edit mode role must be non-null. Identity fields are locked, and every matching flag
        // group (camp, platform, occupation) is filled.
        if (this.mode == MODE_EDIT) {
        		fillFields();
        		
        		if (hasCamp) {
        			this.occupationSelect.disable();
        			this.occupationSelect.setText(role.occupation);
        			this.campSelect.disable();
        			this.raceSelect.disable();
        			this.tianfuSelect.disable();
        			this.tianfuSelect.setText(role.tianfu);
        			this.campSelect.setText(role.camp);
        			this.raceSelect.setText(role.race);
        		}
        		if (hasPlatform){
        			this.osSelect.disable();
        			this.osSelect.setText(role.os);
        		}
        		if (hasOccupation) {
        			this.occupationSelect.disable();
        			this.occupationSelect.setText(role.occupation);
        		}
        		
        }
	}

	/**
	 * Area and server are locked while the role name stays editable, so an edit can rename a role
	 * but not move it.
	 */
	private void fillFields() {
		this.areaSelect.disable();
		this.serverSelect.disable();
		this.areaSelect.setText(this.role.area);
		this.serverSelect.setText(this.role.server);
		this.nameInput.setText(this.role.roleName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_grx_save:
			{
				// Only area, server and role name are required; the optional group fields may be
				// empty and are sent as they are.
				String area = areaSelect.getText().toString();
				String server = serverSelect.getText().toString();
				String roleName = nameInput.getText().toString();
				this.isDefault = defaultCheck.isChecked();
				
				// Each flag group is captured on its own, so every group that submitRole sends is
				// filled; occupation reads the same field in the camp and occupation groups.
				if (hasCamp) {
					this.tianfu = tianfuSelect.getText().toString();
					this.occupation = occupationSelect.getText().toString();
					this.camp = campSelect.getText().toString();
					this.race = raceSelect.getText().toString();
				}	
				if (hasPlatform) {
					this.os = osSelect.getText().toString();
				}
				if (hasOccupation) {
					this.occupation = occupationSelect.getText().toString();
				}
				// For example, with area and server filled but an empty name, the toast is shown
				// and no request is made.
				if (area.length() != 0 && server.length() != 0 && roleName.length() != 0) {
					this.submitRole(area, server, roleName);
				}
				else {
					ToastUtil.show(getContext(), "请填写完整信息");
				}
			}
			break;
		default:
			break;
		}
	}

    /**
     * Titles exist only for the two modes, and any other mode leaves the title unset; the delete
     * icon appears only in edit mode.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        if (this.mode == MODE_EDIT) {
            titleBar.setTitle("游戏角色修改");
        }
        else if(this.mode == MODE_ADD) {
        		titleBar.setTitle("添加游戏角色");
        }
        titleBar.showBackButton();
        if (this.mode == MODE_EDIT) {
	        titleBar.showRightIcon(R.drawable.common_title_delete_normal, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}    	    		
	    		});
        	titleBar.setRightVisible(true);
        }
    }

    /**
     * Deletion uses role.id, and it is reached only from the edit-mode title icon; onCancel does
     * nothing, so the form stays open.
     */
    private void confirmDelete() {
		ConfirmPopup popup = new ConfirmPopup(
				getActivity(), "确定删除此游戏角色？",
				new ConfirmPopup.ConfirmListener() {
					@Override
					public void onConfirm() {
						deleteRole(gameCode, role.id);
					}

					@Override
					public void onCancel() {
					}
				});
		popup.show(rootView);
    }
    
	/**
	 * Add and edit share one endpoint; edit is told apart by the id parameter, and add sends
	 * default_role only when the box was checked.
	 */
	private void submitRole(String area, String server, String role) {
		String apiUrl = String.format("%s/user/create_role", MallRequest.apiUrl);
		MallRequest request = new MallRequest(apiUrl, 1);
		
		// Gathered as name pairs, then sent as a single json_role parameter holding their JSON
		// form.
		NamePairsList params = new NamePairsList();
		params.add("region", area);
		params.add("server", server);
		params.add("role", role);
		params.add("game", this.gameCode);
		
		switch (this.mode) {
			case MODE_ADD:
				if (this.isDefault) params.add("default_role", "1");
				break;
			case MODE_EDIT:
				params.add("id", this.role.id);
				break;
		}

		// Each optional group adds its keys only when the game's flag is set, matching the groups
		// read in onClick.
		if (this.hasPlatform) {
			params.add("game_os", this.os);
		}
		if (this.hasCamp) {
			params.add("zhiye", this.occupation);
			params.add("zhenying", this.camp);
			params.add("zhongzu", this.race);
			params.add("tianfu", this.tianfu);
		}
		if (this.hasOccupation){
			params.add("zhiye", this.occupation);
		}

		request.addParam("json_role", JsonUtil.toJson(params));
		
		request.execute(new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object statusTag, String tag, JSONObject json, boolean status) {
				// On success the form leaves by pressing back; on failure it stays open and shows
				// the server's message as a toast.
				if (status) {
					getActivity().onBackPressed();
				}
				else {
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
	
	/**
	 * Unlike submitRole, game and id go as plain parameters rather than as a JSON payload.
	 */
	public void deleteRole(String game, String id) {
		String apiUrl = String.format("%s/player/gameroles/remove2", MallRequest.apiUrl);
		MallRequest request = new MallRequest(apiUrl, 1);
		
		request.addParam("game", game);
		request.addParam("id", id);
		
		request.execute(new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object statusTag, String tag, JSONObject json, boolean status) {
				if (status) {
					getActivity().onBackPressed();
				}
				else {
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

	/**
	 * Nothing is refreshed here: the form's content is fixed when the view is created.
	 */
	@Override
	public void onVisibilityChanged(int visibility) {
		
	}
}
