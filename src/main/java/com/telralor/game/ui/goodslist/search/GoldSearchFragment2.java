/*
 * Gold-currency search panel. It fetches the region list from the server, and when a region is
 * picked it fetches that region's servers; both lists fill the region and server suggestion
 * inputs. When config.buyFunc is BuyMallJB or BuyJB, it also shows a buy-way selector and a number
 * input. Any change to region, server or buy way re-requests the minimum purchase into
 * minBuyValues, which the search click then checks before calling show(). For BuyMallJB, show()
 * runs a goods query and opens the single item's detail page or the results list; every other
 * buyFunc falls back to the base panel's show().
 */
package com.telralor.game.ui.goodslist.search;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.data.game.GameConstants;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.goodslist.Goods_WP_detailFragment;
import com.telralor.game.ui.goodslist.GoodsListCallback;
import com.telralor.game.ui.goodslist.GoodsQuery;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.util.ViewUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldSearchFragment2 extends BaseSearchPanel {
    /**
     * Index 0 is the amount option and index 1 the quantity option; the buy-way watcher sets
     * buyWayIndex to match, and the click handler's switch reads it the same way.
     */
    private String[] wayOptions = { "按金额", "按数量" };
    /**
     * Defaults to 0 (amount mode) until the buy-way watcher reassigns it.
     */
    private int buyWayIndex;
    private SuperAutoComplete buyWayView;
    private SuperAutoComplete numberInput;
    public int mode;
    private TextView unitLabel;
    /**
     * Filled only by a successful loadMinBuy, always in this order: 0 minimum quantity, 1 minimum
     * amount, 2 quantity unit, 3 amount unit. A size below 4 means the minimums are not loaded
     * yet.
     */
    private ArrayList<String> minBuyValues = new ArrayList<String>();

    /**
     * regionInfos and regionNames are parallel: entry i of the names list shown as a suggestion
     * belongs to entry i of the infos, so a selected position indexes straight into regionInfos.
     * The server lists are built the same way.
     */
    private ArrayList<SellerInfo> regionInfos = new ArrayList<SellerInfo>();
    private ArrayList<SellerInfo> serverInfos = new ArrayList<SellerInfo>();
    private ArrayList<String> regionNames = new ArrayList<String>();
    private ArrayList<String> serverNames = new ArrayList<String>();
    /**
     * Records the last selected region position.
     */
    private int selectedIndex;
  
    
    
    /**
     * Region entries fill only gameOs and region; server entries also fill server and zhenying.
     */
    public class SellerInfo {
        public String server;
        public String region;
        public String gameOs;
        public String zhenying;
    }

    public GoldSearchFragment2(FragmentRoot root, FragmentCallbackData callbackData) {
        super(root, callbackData);
    }
    
    @Override
    protected View createView(LayoutInflater inflater, LinearLayout parent) {
        return inflater.inflate(R.layout.search_gold, parent);
    }
    
    /**
     * Both lists are cleared before the request, so a failed or empty response leaves the region
     * suggestions empty rather than stale.
     */
    private void loadRegions() {
    	regionInfos.clear();
		regionNames.clear();
        
        String url = String.format("%s/home/get_game_region", MallRequest.apiUrl);
        MallRequest requestCallback = new MallRequest(url, 0);
        // Category games send "1" and all others send "0".
        if (GameTypes.isCategoryGame(config.game)) {
        	requestCallback.addParam("game_category", "1");
        } else {
        	requestCallback.addParam("game_category", "0");
        }
		requestCallback.addParam("game", config.game);
		requestCallback.addParam("category", config.category);

		requestCallback.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				return GoldSearchFragment2.this.root.isViewAlive();
			}

			@Override
			public void onResult(Object tag, String requestUrl, JSONObject json, boolean bSuccess) {
				if (bSuccess) {
					try {
						// json.get throws JSONException when "items" is absent; the catch below
						// then leaves the lists as far as they were filled.
						JSONArray jsonArray = (JSONArray) json.get("items");
						if (jsonArray != null && jsonArray.length() > 0) {
                            int cnt = jsonArray.length();
                            for (int i = 0; i < cnt; ++i) {
                                JSONObject sellerJson = jsonArray.getJSONObject(i); 
                                SellerInfo info = new SellerInfo();
                            	info.gameOs = JsonUtil.getString(sellerJson, "seller_game_os");
                            	info.region = JsonUtil.getString(sellerJson, "seller_region");
                            	regionInfos.add(info);
                            	regionNames.add(info.region);
                            }
						}
					} catch (JSONException e) {
						// 服务器数据格式不对
						e.printStackTrace();
					}
				}
				
				// Runs whether or not the request succeeded, so the input always ends up with the
				// current contents of regionNames.
				regionInput.setSuggestionLists(regionNames, null);
				regionInput.clearKeyListener();
			}
		});
    }
    
    /**
     * Takes the chosen region's gameOs and region as filters, so the server list matches that
     * region. Like loadRegions, it clears the server lists before the request.
     */
    private void loadServers(SellerInfo info) {
    	serverInfos.clear();
		serverNames.clear();
        
        String url = String.format("%s/home/get_game_server", MallRequest.apiUrl);
        MallRequest requestCallback = new MallRequest(url, 0);
        if (GameTypes.isCategoryGame(config.game)) {
        	requestCallback.addParam("game_category", "1");
        } else {
        	requestCallback.addParam("game_category", "");
        }
		requestCallback.addParam("game", config.game);
		requestCallback.addParam("category", config.category);
		
		requestCallback.addParam("seller_game_os", info.gameOs);
		requestCallback.addParam("seller_region", info.region);
		
		requestCallback.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				return GoldSearchFragment2.this.root.isViewAlive();
			}

			@Override
			public void onResult(Object tag, String requestUrl, JSONObject json, boolean bSuccess) {
				if (bSuccess) {
					try {
						JSONArray jsonArray = (JSONArray) json.get("items");
						if (jsonArray != null && jsonArray.length() > 0) {
							
							int cnt = jsonArray.length();
                            for (int i = 0; i < cnt; ++i) {
                                JSONObject sellerJson = jsonArray.getJSONObject(i); 
                                SellerInfo info = new SellerInfo();
                            	info.gameOs = JsonUtil.getString(sellerJson, "seller_game_os");
                            	info.region = JsonUtil.getString(sellerJson, "seller_region");
                            	info.server = JsonUtil.getString(sellerJson, "seller_server");
                            	info.zhenying = JsonUtil.getString(sellerJson, "seller_zhenying");
                            	serverInfos.add(info);
                            	serverNames.add(info.server);
                            }
						}
					} catch (JSONException e) {
						// 服务器数据格式不对
						e.printStackTrace();
					}
				}
				
				// Runs on failure too, which leaves an empty server suggestion list.
				serverInput.setSuggestionLists(serverNames, null);
				serverInput.clearKeyListener();
			}
		});
    }
    
    /**
     * Base setup runs first; then the region load starts and the listeners and rows are configured
     * according to buyFunc.
     */
    @Override
	protected void setupInputs() {
		super.setupInputs();
		
		this.loadRegions();
		
        // 区域选择
        root.showLoading(false, false);
        regionInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Position is valid for regionInfos because regionNames was filled in the same
                // order.
                selectedIndex = position;
               
                SellerInfo info = regionInfos.get(position);
                loadServers(info);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                    
            }
            
        });

        // 判断是否需要显示游戏阵营
        if (AccountManager.getGameDataManager().getGame(config.game).hasZhenying()) {
        	View zhenyingPanel = rootView.findViewById(R.id.game_zhenying_ll);
        	zhenyingPanel.setVisibility(View.VISIBLE);
        	SuperAutoComplete zhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
        	zhenying.setSuggestions(GameConstants.ZHENYING_NAMES, null);
        	zhenying.clearKeyListener();
        	zhenying.setTextFromSuggestion(0);
        }
        
        LinearLayout mWaytabLL = (LinearLayout)rootView.findViewById(R.id.search_choose_way_ll);
        LinearLayout mNumbertabLL = (LinearLayout)rootView.findViewById(R.id.search_buynumber_ll);
        LinearLayout searchButtonLayout = (LinearLayout) rootView.findViewById(R.id.linear_searchbtn_ll);
        // An empty themeColor falls back to black. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (config.themeColor.length() > 0) {
            searchButtonLayout.setBackgroundColor(Color.parseColor(config.themeColor));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor(config.themeColor));
        } else {
            searchButtonLayout.setBackgroundColor(Color.parseColor("#000000"));
            rootView.findViewById(R.id.search_btn).setBackgroundColor(Color.parseColor("#000000"));
        }
        
        // 按钮是否显示需要判断游戏货币的buyfunc
		String buyFunc = config.buyFunc;
		// Only these two buy functions get the way and number inputs and the minimum-purchase
		// check. BuyBuyerJB and ShougouJB only need region and server. Any other value gets no
		// click listener from this method.
		if (buyFunc.equals("BuyMallJB") || buyFunc.equals("BuyJB")) {
			mWaytabLL.setVisibility(View.VISIBLE);
			mNumbertabLL.setVisibility(View.VISIBLE);
			// 初始化数据
			buyWayView = (SuperAutoComplete) rootView.findViewById(R.id.buygold_way_tv);
			numberInput = (SuperAutoComplete) rootView.findViewById(R.id.super_number_tv);
			unitLabel = (TextView) rootView.findViewById(R.id.gold_new_amount_unit);
			final TextView buyWayLabel = (TextView) rootView.findViewById(R.id.tv_buyway_show);

			buyWayView.setSuggestions(wayOptions, null);
			buyWayView.setTextFromSuggestion(0);
			buyWayView.clearKeyListener();

			rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // Checks in order: all three fields non-empty, then minimums loaded, then the
	                // entered value against the minimum for the current mode.
	                if (validateBuyInput()) {
	                	String gold = GoldSearchFragment2.this.numberInput.getText().toString();
	                	// minBuyValues is only filled after loadMinBuy succeeds. Until then the
	                	// lookup is requested again and the click does nothing else.
	                	if (GoldSearchFragment2.this.minBuyValues.size() < 4) {
	                		loadMinBuy();
	                		return;
	                	}
	                	// Index 0 is the quantity and index 1 the amount, as stored by loadMinBuy.
	                	String minQty = GoldSearchFragment2.this.minBuyValues.get(0);
	                	String minAmount = GoldSearchFragment2.this.minBuyValues.get(1);
	                	
	                	if (gold.length() == 0) {
	                		ToastUtil.show(root.getContext(), "输入量不能为空!");
	                		return;
	                	}

	                	// Compares as floats. Example: in amount mode with minAmount "10", an
	                	// input of "5" gives 5 < 10, so a toast names "10" plus the amount unit
	                	// and show() is not called.
	                	float fgold = PriceUtil.toFloat(gold);
	                	float fminAmount = PriceUtil.toFloat(minAmount);
	                	float fminqty = PriceUtil.toFloat(minQty);
	                	switch (buyWayIndex) {
	                	case 0:
	                		if (fgold < fminAmount) {
	                			ToastUtil.show(root.getContext(), "请输入" + 
	        							minBuyValues.get(1) + minBuyValues.get(3) + "以上的金额!");
	        				} else {
	        					show();
	        				}
	        				break;
	                	case 1:
	                		if (fgold < fminqty) {
	                			ToastUtil.show(root.getContext(), "请输入" + 
	        							minBuyValues.get(0) + minBuyValues.get(2) + "以上的数量!");
	        				} else {
	        					show();
	        				}
	        				break;
	                	}
	                }
	            }
	        });
			
			// 输入区域是否选择完成
			TextWatcher w = new TextWatcher()
	        {
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	loadMinBuy();
	            	numberInput.setText("");
	            }

	            public void afterTextChanged(Editable s) {
	            }
	        };
	        regionInput.addTextChangedListener(w);
	        serverInput.addTextChangedListener(w);
			
			// Switching the buy way updates the mode index and the labels, then refetches minimums
			// and clears the number, because the minimum and its unit differ between the two
			// modes.
			buyWayView.addTextChangedListener(new TextWatcher()
	        {
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	// Only the exact text of wayOptions[0] selects amount mode; any other text
	            	// selects quantity mode.
	            	if (buyWayView.getText().toString().equals(wayOptions[0])) {
	            		buyWayIndex = 0;
	            		buyWayLabel.setText("输入金额:");
	            		unitLabel.setText("元");
	            	} else {
	            		buyWayIndex = 1;
	            		buyWayLabel.setText("输入数量:");
	            		unitLabel.setText(config.getUnitName());
	            	}
	            	
	            	loadMinBuy();
	            	numberInput.setText("");
	            }

	            public void afterTextChanged(Editable s) {
	            }
	        });
		} else if (buyFunc.equals("BuyBuyerJB")) { // 求购
			mWaytabLL.setVisibility(View.GONE);
			mNumbertabLL.setVisibility(View.GONE);
			root.showLoading(false, false);
			rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (validateSearchInput()) {
						show();
					}
				}
			});
		} else if (buyFunc.equals("ShougouJB")) { // 收购
			root.showLoading(false, false);
			mWaytabLL.setVisibility(View.GONE);
			mNumbertabLL.setVisibility(View.GONE);
			rootView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (validateSearchInput()) {
						show();
					}
				}
			});
		}
    }
	
	/**
	 * Sends the current region, server and zhenying texts with the game and buy function. On
	 * success it replaces minBuyValues with four fresh entries and rewrites the number input hint
	 * for the current mode; on failure it shows the server's message or a default one.
	 */
	private void loadMinBuy() {
		String url = String.format("%s/jinbi/get_min_buy", MallRequest.apiUrl);
        MallRequest requestCallback = new MallRequest(url, 0);
		requestCallback.addParam("game", config.game);
		requestCallback.addParam("category", config.category);
		requestCallback.addParam("buy_func", config.buyFunc);
		requestCallback.addParam("seller_region", regionInput.getText().toString());
		requestCallback.addParam("seller_server", serverInput.getText().toString());
        final SuperAutoComplete zhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
		requestCallback.addParam("seller_zhenying", zhenying.getText().toString());
		requestCallback.addParam("seller_game_os", null);
		
		requestCallback.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				root.showLoading(false, false);
				return GoldSearchFragment2.this.root.isViewAlive();
			}

			@Override
			public void onResult(Object tag, String requestUrl, JSONObject json, boolean bSuccess) {
				if (bSuccess) {
					minBuyValues.clear();
					String minQty = JsonUtil.getString(json, "min_buy_qty");
					String minQtyUnit = JsonUtil.getString(json, "min_qty_unitname");
					String minAmount = JsonUtil.getString(json, "min_buy_amount");
					String minAmountUnit = JsonUtil.getString(json, "min_amount_unitname");
					// These positions are what the click handler reads: 0 and 1 for the comparison
					// values, 2 and 3 for the units in its toasts.
					minBuyValues.add(0, minQty);
					minBuyValues.add(1, minAmount);
					minBuyValues.add(2, minQtyUnit);
					minBuyValues.add(3, minAmountUnit);
					
					// 这里需要根据显示样式对数值进行单位处理
					if (buyWayView.getText().toString().equals("按数量")) {
						numberInput.setHint(minQty + minQtyUnit + "起售");
						unitLabel.setText(config.getUnitName());
					}
					else {
						numberInput.setHint(minAmount + minAmountUnit + "起售");
					}
					root.showLoading(false, false);
					
				} else {
					// getMessage is given a default text to use when the response carries no
					// usable message.
					String msg = MallRequest.getMessage(json, requestUrl, "未知错误");
					ToastUtil.show(root.getActivity(), msg);
					root.showLoading(false, false);
				}
			}
		});
	}

    /**
     * Builds the filters from game, category, server, region and the zhenying text when it is
     * non-empty. Buy functions without the number input send an empty user_buy_amount. The two buy
     * modes send user_buy_qty or user_buy_amount only when the parsed value is above 0.
     */
    @Override
	protected NamePairsList buildParams() {
		NamePairsList params = new NamePairsList();
		if (GameTypes.isCategoryGame(config.game)) {
			params.add("game_category", "1");
		}
		params.add("game", config.game);
		params.add("category", config.category);
		params.add("seller_server", serverInput.getText().toString());
		params.add("seller_region", regionInput.getText().toString());
        final SuperAutoComplete zhenying = (SuperAutoComplete) rootView.findViewById(R.id.game_zhenying_tv);
		if (zhenying.getText().length() > 0) {
			params.add("seller_zhenying", zhenying.getText().toString());
		}
		if (!config.buyFunc.equals("BuyMallJB") && !config.buyFunc.equals("BuyJB")) {
			params.add("user_buy_amount", "");
			params.add("unit_name", config.getUnitName());
		} else {
			String way = buyWayView.getText().toString();
			float gold = PriceUtil.toFloat(numberInput.getText().toString());
			if (way.equals("按数量")) {
				if (gold > 0) {
					// Float concatenation adds a decimal part: an input of "50" is sent as "50.0".
					params.add("user_buy_qty", "" + gold);
					params.add("unit_name", config.getUnitName());
				}
			} else {
				if (gold > 0) {
					params.add("user_buy_amount", "" + gold);
					params.add("unit_name", config.getUnitName());
				}
			}
		}
		
		return params;
	}
    
    @Override
	public void show() {
		// Only BuyMallJB takes the query path below; BuyJB and the other buy functions use the
		// base panel's show().
		if (!config.buyFunc.equals("BuyMallJB")) {
			super.show();
		} else {
			// Shows loading and hides the soft keyboard before the query starts.
			root.showLoading(true, false);
            
            ViewUtil.showSoftInput(rootView, false);
            
			// query and params are final so the callback can reach them; the same params go to the
			// detail page or the results list.
			final GoodsQuery query = new GoodsQuery();
			final NamePairsList params = buildParams();
			query.setGameInfo(config.game, config.category);
			query.setCallback(new GoodsListCallback() {

				@Override
				public void onLoadFinished(Object tag, boolean bSuccess) {
					root.showLoading(false, false);

					// Exactly one result opens that item's detail page directly, more than one
					// opens the results list, and zero shows a "no data" toast.
					int cnt = query.getCount();
					if (cnt == 1) {
						GoodsInfo gi = (GoodsInfo)query.getItem(0);
						Goods_WP_detailFragment fragment = new Goods_WP_detailFragment();
						fragment.setGoodsData(gi, params);
						FragmentNavigator.gotoFragment(root, fragment, 0, false);
					} else if (cnt > 1) {
						BaseSearchPanel.openResults(root, config, "", params);
					} else {
						ToastUtil.show(root.getContext(), "没有数据");
					}
					root.showLoading(false, false);
				}

				@Override
				public boolean isViewAlive() {
					return root.isViewAlive();
				}
			});
			query.setFilters(params);
			query.load(true);
		}
	}

	@Override
	protected void search() {
		// Opens the results list with a null title, whereas show() passes an empty string.
		BaseSearchPanel.openResults(root, config, null, buildParams());
	}
	
	/**
	 * Requires number, region and server to be non-empty; otherwise it shows a toast and returns
	 * false.
	 */
	private boolean validateBuyInput() {
		boolean valid = false;
		String server = serverInput.getText().toString();
		String region = regionInput.getText().toString();
		if (numberInput.getText().toString().length() > 0 && region.length() > 0 && server.length() > 0) {
			valid = true;
		} else {
			ToastUtil.show(root.getContext(), "搜索条件不能为空");
		}
		
		return valid;
	}
	
	/**
	 * Requires only region and server to be non-empty; this is the check used by the BuyBuyerJB
	 * and ShougouJB branches, which have no number input.
	 */
	private boolean validateSearchInput() {
		boolean valid = false;
		String server = serverInput.getText().toString();
		String region = regionInput.getText().toString();
		if (region.length() > 0 && server.length() > 0) {
			valid = true;
		} else {
		    ToastUtil.show(root.getContext(), "搜索条件不能为空");
		}
		
		return valid;
	}
}
