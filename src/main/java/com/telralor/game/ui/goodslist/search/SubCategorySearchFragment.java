/*
 * Search panel for picking a sub-category (face value) instead of a region and server. setupInputs
 * hides the region, server, way and number rows, shows the pay row, colours the search button and
 * starts loading the sub-categories. The loaded titles fill payView, whose selected position
 * indexes subCategoryInfos. buildParams turns that entry into sub_category_id. validateSelection
 * blocks the search while payView is empty or shows the placeholder text set when loading fails.
 */
package com.telralor.game.ui.goodslist.search;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategorySearchFragment extends BaseSearchPanel {
    private SuperAutoComplete payView;
    /**
     * Parallel to subCategoryNames: the title at position i is the suggestion for the info at
     * position i, which buildParams looks up through selectedIndex.
     */
    private ArrayList<SubCategoryInfo> subCategoryInfos = new ArrayList<SubCategoryInfo>();
    private ArrayList<String> subCategoryNames = new ArrayList<String>();
    /**
     * Defaults to 0, which matches the first suggestion that loadSubCategories preselects.
     */
    private int selectedIndex;

    public SubCategorySearchFragment(FragmentRoot root, FragmentCallbackData callbackData) {
        super(root, callbackData);
    }
    
    @Override
    protected View createView(LayoutInflater inflater, LinearLayout parent) {
        return inflater.inflate(R.layout.search_gold, parent);
    }
    
    @Override
	protected void setupInputs() {
		super.setupInputs();
		
		root.showLoading(false, false);
		AccountManager.getGameDataManager().getGame(config.game);
		LinearLayout mPayLayout = (LinearLayout)rootView.findViewById(R.id.game_pay_ll);
		LinearLayout mRegionLayout = (LinearLayout)rootView.findViewById(R.id.game_region_ll);
		LinearLayout mSeverLayout = (LinearLayout)rootView.findViewById(R.id.game_server_ll);
		LinearLayout mWaytabLL = (LinearLayout)rootView.findViewById(R.id.search_choose_way_ll);
		LinearLayout mNumbertabLL = (LinearLayout)rootView.findViewById(R.id.search_buynumber_ll);

		// Only the pay row stays visible; region, server, buy way and number are not used here.
		mPayLayout.setVisibility(View.VISIBLE);
		mRegionLayout.setVisibility(View.GONE);
		mSeverLayout.setVisibility(View.GONE);
		mWaytabLL.setVisibility(View.GONE);
		mNumbertabLL.setVisibility(View.GONE);
        
		payView = (SuperAutoComplete) rootView.findViewById(R.id.game_pay_tv);
        payView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                selectedIndex = position;
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        LinearLayout searchButtonLayout = (LinearLayout) rootView.findViewById(R.id.linear_searchbtn_ll);
        if (config.themeColor.length() > 0) {
            searchButtonLayout.setBackgroundColor(Color.parseColor(config.themeColor));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor(config.themeColor));
        } else {
            searchButtonLayout.setBackgroundColor(Color.parseColor("#000000"));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor("#000000"));
        }
		
        loadSubCategories();
    
        rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateSelection()) {
                	show();
                }
            }
        });
	}
	
	
	/**
	 * Requests only sub-categories that have products (has_product "1"). On success it fills the
	 * lists and preselects the first title. On failure it puts a placeholder text in payView,
	 * which validateSelection treats as "no goods".
	 */
	private void loadSubCategories() {
		subCategoryNames.clear();
        
        String url = String.format("%s/home/get_sub_category", MallRequest.apiUrl);
        MallRequest requestCallback = new MallRequest(url, 0);
		requestCallback.addParam("game", config.game);
		requestCallback.addParam("category", config.category);
		requestCallback.addParam("has_product", "1");
		
		requestCallback.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
			    root.showLoading(false, false);
				return SubCategorySearchFragment.this.root.isViewAlive();
			}

			@Override
			public void onResult(Object tag, String requestUrl, JSONObject json, boolean bSuccess) {
				if (bSuccess) {
					try {
						JSONArray jsonArray = (JSONArray) json.get("items");
						
						if (jsonArray != null && jsonArray.length() > 0) {
							
							int cnt = jsonArray.length();
                            for (int i = 0; i < cnt; ++i) {
                                JSONObject typeJson = jsonArray.getJSONObject(i); 
                                SubCategoryInfo info = new SubCategoryInfo();
                                info.subCategoryId = JsonUtil.getString(typeJson, "sub_category_id");
                                info.game = JsonUtil.getString(typeJson, "game");
                                info.category = JsonUtil.getString(typeJson, "category");
                                info.title = JsonUtil.getString(typeJson, "title");
                                subCategoryInfos.add(info);
                                // subCategoryNames was cleared before the request, so index i
                                // equals its current size and this adds at the end.
                                subCategoryNames.add(i, info.title);
                            }
						}
					} catch (JSONException e) {
						// 服务器数据格式不对
						e.printStackTrace();
					}
					
					if (subCategoryNames != null) {
					    payView.setSuggestionLists(subCategoryNames, null);
					    // Preselects the first entry, which matches the default selectedIndex of
					    // 0.
					    payView.setTextFromSuggestion(0);
					    payView.clearKeyListener();
					}
				} else {
			            // The placeholder is compared literally in validateSelection, so the two
			            // strings must stay identical.
			            payView.clearKeyListener();
			            payView.setText("暂无可选面值");
				    root.showLoading(false, false);
				}
			}
		});
	}
	
	@Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		if (GameTypes.isCategoryGame(config.game)) {
			params.add("game_category", "1");
		}
		params.add("game", config.game);
		params.add("category", config.category);
		// Needs an entry at selectedIndex in subCategoryInfos; ArrayList.get throws
		// IndexOutOfBoundsException otherwise.
		params.add("sub_category_id", subCategoryInfos.get(selectedIndex).subCategoryId);
	    params.add("buy_func", config.buyFunc);
		
		return params;
	}

	
	/**
	 * Empty text gives the "conditions cannot be empty" toast; the placeholder text gives the "no
	 * goods" toast. Both return false.
	 */
	private boolean validateSelection() {
		boolean valid = false;
		String selected = payView.getText().toString();
		if (selected.length() > 0 && !selected.equals("暂无可选面值")) {
			valid = true;
		} else {
			if (selected.equals("暂无可选面值")) {
                ToastUtil.show(root.getContext(), "暂无商品！");
			} else {
                ToastUtil.show(root.getContext(), "搜索条件不能为空");
			}
		}
		
		return valid;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	protected void search() {
		BaseSearchPanel.openResults(root, config, null, buildParams());
	}
    
    /**
     * One row from the sub-category response. Only title and subCategoryId are read elsewhere
     * here.
     */
    public class SubCategoryInfo {
        public String subCategoryId;
        public String game;
        public String category;
        public String title;
    }
}
