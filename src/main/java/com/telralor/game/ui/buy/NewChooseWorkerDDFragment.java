/*
 * Lets the user pick up to four workers from one of three worker levels, then hands the chosen
 * level and workers to a buy fragment or a submit-order fragment. The caller sets the goods
 * params, price, target type, target fragment and initial workers and level before the view is
 * created, because createView reads them right away. createView binds the views, then requests the
 * level descriptions, which fill the spinner. It also requests one worker list per level code, and
 * each result fills its own list and adapter. Picks open a detail popup that gets this fragment as
 * its callback, while addWorker and removeSelectedWorker change the grid's selected list; the
 * confirm button or the spinner's cancel entry send the result and go back.
 */
package com.telralor.game.ui.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChooseWorkerDDFragment extends FragmentRoot implements
		View.OnClickListener {
	/**
	 * 购买代打
	 */
	public static final int MODE_BUY = 1;
	/**
	 * 提交订单
	 */
	public static final int MODE_SUBMIT_ORDER = 2;
	
	/**
	 * MODE_BUY or MODE_SUBMIT_ORDER decides which target fragment gets the result; with any other
	 * value nothing is sent, though the confirm button still navigates back.
	 */
	private int targetType;
	private GoodsInfo ddParams;
	/**
	 * Sent to the level-description request after formatting with PriceUtil.formatPrice.
	 */
	private float price;
	private BuyDDFragment buyFragment;
	private NewDDSubmitOrderFragment submitOrderFragment;

	private LayoutInflater inflater;
	private TextView hintText;
	private GridView workerGrid;
	private ListView standardList;
	private ListView excellentList;
	private ListView topList;
	private LinearLayout noDataLayout;
	
	private WorkerGridAdapter workerAdapter;
	/**
	 * Grid position of the worker whose popup was last opened from the grid; removeSelectedWorker
	 * deletes at this index, so a grid click must set it first.
	 */
	private int removeIndex;
	
	private ChooseWorkerAdapter standardAdapter;
	private ChooseWorkerAdapter excellentAdapter;
	private ChooseWorkerAdapter topAdapter;
	private EditText searchEdit;
	private ImageView clearIcon;
	private LinearLayout sureLayout;
	/**
	 * True only while the user drags a list by touch; the one scroll listener shared by all three
	 * lists reads and writes it.
	 */
	private boolean scrolling;
	/**
	 * Candidate from the latest addWorker call; isUniqueWorker compares against this field rather
	 * than a parameter.
	 */
	private Worker selectedWorker;
	
	/**
	 * Spinner entries, one per entry of levels in the same order, followed by a final cancel
	 * entry.
	 */
	private ArrayList<String> levelNames = new ArrayList<String>();
	private ArrayList<WorkerLevel> levels = new ArrayList<WorkerLevel>();
	private ArrayList<Worker> standardWorkers = new ArrayList<Worker>();
	private ArrayList<Worker> excellentWorkers = new ArrayList<Worker>();
	private ArrayList<Worker> topWorkers = new ArrayList<Worker>();
	/**
	 * Workers shown in the grid, at most four and unique by uuid; bindViews may replace it with
	 * the caller's list.
	 */
	private ArrayList<Worker> selectedWorkers = new ArrayList<Worker>();
	private SuperAutoComplete levelSpinner;
	/**
	 * Spinner position last picked; onClick uses it as the index into levels when initialLevel is
	 * -1.
	 */
	private int selectedLevelIndex = 0;
	/**
	 * Level codes requested one by one; loadAllWorkers matches them to pick the standard,
	 * excellent or top list.
	 */
	private String[] workerLevels = { "1", "2", "3" };

	private ArrayList<Worker> initialWorkers;
	/**
	 * -1 means no preset level; 1 to 3 preselect that level and map to levels index initialLevel -
	 * 1.
	 */
	private int initialLevel;
	
	/**
	 * Must run before createView: bindViews adopts the list, and the level-description callback
	 * reads the level, so levelIndex 2 opens with the excellent list.
	 */
	public void setInitialWorkers(ArrayList<Worker> workers, int levelIndex) {
		initialWorkers = workers;
		initialLevel = levelIndex;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public void setDdParams(GoodsInfo ddParams) {
		this.ddParams = ddParams;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setBuyFragment(BuyDDFragment fragment) {
		buyFragment = fragment;
	}
	
	public void setSubmitOrderFragment(NewDDSubmitOrderFragment fragment) {
		submitOrderFragment = fragment;
	}
	
	/**
	 * Deletes at removeIndex, which the last grid click set; with isDelete false nothing changes.
	 */
	public void removeSelectedWorker(boolean isDelete) {
		if (isDelete) {
			selectedWorkers.remove(removeIndex);
			workerAdapter.notifyDataSetChanged();
		}
	}

	public void addWorker(boolean isAdd,Worker selectedWorker) {
		// Stored before the checks because isUniqueWorker reads this field.
		this.selectedWorker = selectedWorker;
		int size = selectedWorkers.size();
		if (isAdd) {
			// size < 4 caps the grid at four: once four are chosen, any further add is refused
			// with a toast.
			if (size < 4) {
				if (isUniqueWorker()) {
					selectedWorkers.add(selectedWorker);
				}else {
					ToastUtil.show(getContext(), "该打手已经添加!");
				}
			}else {
				ToastUtil.show(getContext(), "最多只能添加4位打手!");
			}
			// Refreshes the grid after every add attempt, accepted or refused.
			workerAdapter.notifyDataSetChanged();
		}
	}
	
	//判断添加的打手是否是唯一的
	private boolean isUniqueWorker() {
		// Linear scan by uuid: an empty list gives true, and the first match ends the scan with
		// false, so uuids [a, b] with candidate b give false.
		int size = selectedWorkers.size();
		boolean result = true;
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				if (selectedWorkers.get(i).uuid.equals(selectedWorker.uuid)) {
					result = false;
					break;
				}else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * getCount reads the outer selectedWorkers field while getView reads the constructor's list,
	 * so both must be the same object; bindViews builds the adapter after any reassignment to keep
	 * them equal.
	 */
	class WorkerGridAdapter extends BaseAdapter {
		private final ArrayList<Worker> workers;

		public WorkerGridAdapter(ArrayList<Worker> workers) {
			this.workers = workers;
		}

		@Override
		public int getCount() {
			return selectedWorkers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and id 0; the grid click reads selectedWorkers by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			// Inflates a row and caches its two child views only for a fresh row; recycled rows
			// reuse the holder kept in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_gridv_new_choose_worker, null);
				holder = new GridItemHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.img_seller_head_gridv);
				holder.webNameView = (TextView) convertView
						.findViewById(R.id.tv_webname_gridv);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			Worker worker = workers.get(position);
			String avatarUrl = worker.headUrl;
			// A null or empty URL falls back to the bundled default head image.
			if (avatarUrl == null || avatarUrl.length() <= 0) {
				holder.avatar.setImageResource(R.drawable.head_0);
			} else {
				ImageLoaderUtils.displayImage2(avatarUrl, holder.avatar, true);
			}
			holder.webNameView.setText(worker.workerName);
			return convertView;
		}
	}

	/**
	 * Row cache for the grid adapter's avatar and name views.
	 */
	public class GridItemHolder {
		private ImageView avatar;
		private TextView webNameView;
	}

	@Override
	protected View createView(LayoutInflater _inflater,
			@Nullable ViewGroup _container, @Nullable Bundle savedInstanceState) {

		View ret = null;
		if (ret == null) {

			ret = _inflater.inflate(R.layout.fragment_new_choose_worker_dd,
					null);
		}
		// Saved before the adapters are bound, because WorkerGridAdapter inflates its rows with
		// it.
		this.inflater = _inflater;
		bindViews(ret);
		// 加载打手所有的等级账号
		loadLevelDescs();
		showChooseDialog();
		//加载等级对应的打手信息
		loadWorkersForLevels();
		
		// Checked right after the requests are issued; each worker callback checks again when its
		// data arrives.
		if (standardWorkers.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
		}else {
			noDataLayout.setVisibility(View.VISIBLE);
		}
		return ret;
	}
	
	private void loadWorkersForLevels() {
		// One request per level code in workerLevels order; each callback fills its own list, so
		// the order in which they finish does not matter.
		for (int i = 0; i < workerLevels.length; i++) {
			loadAllWorkers(workerLevels[i]);
		}
	}
	
	public void loadAllWorkers(final String workerLevel) {
		// Each of the three calls shows the indicator, and each callback hides it again.
		showLoading(true,false);
		String url = String.format("%s/PlacingOrder/list_order_workers",
				MallRequest.apiUrl);
		MallRequest req = new MallRequest(url, 0);
		// ddParams must be set before the view is created, or these reads throw on null.
		req.addParam("dbno", ddParams.code);
		req.addParam("game", ddParams.subValue);
		req.addParam("worker_level", workerLevel);
		req.execute(new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject result,
					boolean isOK) {
				if (isOK) {
					// A missing items key throws JSONException from get, which is caught below;
					// the hint and loading state are still updated afterwards.
					try {
						// 解析数据，添加到listview
						JSONArray cates = (JSONArray) result.get("items");
						 if (cates != null && cates.length() > 0) {
							 int length = cates.length();
							 for (int i = 0; i < length; i++) {
								JSONObject value = cates.getJSONObject(i);
								 Worker worker = new Worker();
								 worker.uuid = JsonUtil.getString(value, "uuid");
								 worker.workerScore = JsonUtil.getString(value, "worker_score");
								 worker.efficientScore = JsonUtil.getString(value, "worker_efficient_score");
								 worker.webName = JsonUtil.getString(value, "webname");
								 worker.headUrl = JsonUtil.getString(value, "seller_head_url");
								 worker.totalDdTimes = JsonUtil.getString(value, "total_dd_times");
								 worker.authDuanwei = JsonUtil.getString(value, "auth_game_duanwei");
								 worker.workerName = JsonUtil.getString(value, "worker");
								 worker.sex = JsonUtil.getString(value, "sex");
								 
								 // Appends to the list that matches the requested code and
								 // refreshes that adapter after each worker; the three cases match
								 // workerLevels.
								 switch (workerLevel) {
								case "1":
									standardWorkers.add(worker);
									standardAdapter.notifyDataSetChanged();
									break;
								case "2":
									excellentWorkers.add(worker);
									excellentAdapter.notifyDataSetChanged();
									break;
								case "3":
									topWorkers.add(worker);
									topAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The empty hint follows the list on screen (standard until a level is shown).
					ArrayList<Worker> shown = standardList.getVisibility() == View.VISIBLE ? standardWorkers
							: excellentList.getVisibility() == View.VISIBLE ? excellentWorkers : topWorkers;
					if (shown.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					}else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					showLoading(false,false);
				}else {
					String errorMsg = MallRequest.getMessage(result, url, "wrong");
					ToastUtil.show(getActivity(), errorMsg);
					showLoading(false,false);
				}
			}

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
		});
	}
	
	/**
	 * The results fill levels and levelNames, then the spinner, and then apply initialLevel to
	 * choose the shown list.
	 */
	private void loadLevelDescs() {//加载打手所有的等级账号信息
		showLoading(true,false);
		String url = MallRequest.apiUrl + "/PlacingOrder/get_worker_level_desc";
		MallRequest req = new MallRequest(url, 0);
		req.addParam("dbno", ddParams.code);
		// Sends the formatted price together with the safety and completion options from ddParams.
		req.addParam("price", PriceUtil.formatPrice(price, false));
		req.addParam("ddsafe", ddParams.ddSafe);
		req.addParam("ddcomplete", ddParams.requirement);
		req.execute(new MallRequest.ResultCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject result,
					boolean isOK) {
				// Returns early here, so levels and the spinner entries are left unchanged; the
				// loading indicator is hidden.
				if (!isOK) {
					ToastUtil.show(getActivity(), "数据错误");
					showLoading(false,false);
					return;
				}

				// Parse errors are swallowed, and any levels read before the failure are kept.
				try {
					JSONArray cates = (JSONArray) result.get("items");
					if (cates != null && cates.length() > 0) {
						int length = cates.length();
						for (int i = 0; i < length; i++) {
							JSONObject value = cates.getJSONObject(i);
							WorkerLevel level = new WorkerLevel();
							level.amount = JsonUtil.getString(value, "amount");
							level.mainTitle = JsonUtil.getString(value, "main_title");
							level.subTitle = JsonUtil.getString(value, "sub_title");
							level.content1 = JsonUtil.getString(value, "content1");
							level.content2 = JsonUtil.getString(value, "content2");
							level.workerDdSafe = JsonUtil.getString(value, "worker_ddsafe");
							level.workerDdComplete = JsonUtil.getString(value, "worker_ddcomplete");
							level.level = JsonUtil.getString(value, "level");
							levels.add(level);
						}
					}
				} catch (JSONException e) {
				}
				
				//初始化下拉列表中的文本
				for (int i = 0; i < levels.size(); i++) {
					StringBuilder sb = new StringBuilder();
					String amount = levels.get(i).amount;
					// Entry text is mainTitle, then 打手+, then amount with two decimals, then 元; an
					// amount of "12.5" shows as 12.50.
					sb.append(levels.get(i).mainTitle).append("打手+").append(String.format("%.2f", PriceUtil.toFloat(amount))).append("元");
					levelNames.add(sb.toString());
				}
				// The cancel entry comes last, so with three levels it is position 3, which
				// onItemSelected handles as cancel.
				levelNames.add("取消选择");
				
				levelSpinner.setSuggestionLists(levelNames, null);
				levelSpinner.clearKeyListener();

				// 按传入的等级显示对应的打手列表
				if (initialLevel == -1) {//默认加载普通打手
					// With no preset level the spinner shows entry 0 and only the standard list's
					// visibility is set here.
					levelSpinner.setTextFromSuggestion(0);
					standardList.setVisibility(View.VISIBLE);
				} else {
					// initialLevel counts from 1 and levels from 0: initialLevel 3 reads levels
					// index 2 and selects spinner entry 2.
					WorkerLevel level = levels.get(initialLevel - 1);
					hintText.setText(level.mainTitle + "打手：" + level.subTitle + "、"
							+ level.content1 + "、" + level.content2);
					switch (initialLevel) {
					case 1:
						levelSpinner.setTextFromSuggestion(0);
						standardList.setVisibility(View.VISIBLE);
						excellentList.setVisibility(View.GONE);
						topList.setVisibility(View.GONE);
						if (standardWorkers.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						}else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						levelSpinner.setTextFromSuggestion(1);
						standardList.setVisibility(View.GONE);
						excellentList.setVisibility(View.VISIBLE);
						topList.setVisibility(View.GONE);
						if (excellentWorkers.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						}else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
						break;
					case 3:
						levelSpinner.setTextFromSuggestion(2);
						standardList.setVisibility(View.GONE);
						excellentList.setVisibility(View.GONE);
						topList.setVisibility(View.VISIBLE);
						if (topWorkers.size() > 0) {
							noDataLayout.setVisibility(View.GONE);
						}else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
				showLoading(false,false);
			}

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}
		});
	}

	private void showChooseDialog() {
		// Builds a title bar with the choose-worker title, the left icon shown and the right item
		// hidden; it runs again on each visibility change.
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("选择打手");
		titleBar.setLeftIconVisible(true);
		titleBar.setRightVisible(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure_add_workerlevel:
			// A visible no-data hint means the shown level has no workers, so confirming is
			// refused.
			if (noDataLayout.getVisibility() == View.VISIBLE) {
				ToastUtil.show(getContext(), "暂无该类型打手,请选择其他类型打手!");
				return;
			}
			// With no level loaded there is no level to send back.
			if (levels.isEmpty()) {
				ToastUtil.show(getContext(), "数据错误");
				return;
			}
			// Joins uuids with commas: workers a and b give "a,b", and no workers give an empty
			// string.
			int count = selectedWorkers.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(selectedWorkers.get(i).uuid);
			}
			String uuids = sb.toString();
			
			int levelIndex = 0;
			// A preset level applies until the spinner changes, because onItemSelected resets
			// initialLevel to -1; initialLevel 2 gives index 1.
			if (initialLevel == -1) {
				levelIndex = selectedLevelIndex;
			}else {
				levelIndex = initialLevel - 1;
			}
			WorkerLevel targetLevel = levels.get(levelIndex);
			
			String levelName = targetLevel.mainTitle;
			String duanwei = targetLevel.level;
			String amount = targetLevel.amount;
			String ddSafe = targetLevel.workerDdSafe;
			String ddComplete = targetLevel.workerDdComplete;
			
			// Both branches pass this fragment's selectedWorkers list object, the level's title,
			// its level and option values parsed with PriceUtil.toInt, its amount parsed with
			// toFloat, and the joined uuids.
			if (this.targetType == MODE_BUY) {
				buyFragment.setSelectedWorkers(selectedWorkers);
				buyFragment.setWorkerInfo(levelName, PriceUtil.toInt(duanwei),
						PriceUtil.toFloat(amount),
						PriceUtil.toInt(ddSafe), PriceUtil.toInt(ddComplete),uuids);
			} else if (this.targetType == MODE_SUBMIT_ORDER) {
				submitOrderFragment.setChosenWorkers(selectedWorkers);
				submitOrderFragment.setWorkerChoice(levelName, PriceUtil.toInt(duanwei),
						PriceUtil.toFloat(amount),
						PriceUtil.toInt(ddSafe), PriceUtil.toInt(ddComplete),uuids);
			}
			// Leaves the screen once the result is handed over, and also when targetType matches
			// neither mode.
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}

	private void bindViews(View v) {
		clearIcon = (ImageView) v.findViewById(R.id.ivDeleteText);
		sureLayout = (LinearLayout) v.findViewById(R.id.linear_sure_btn);
		Button sureBtn = (Button) v.findViewById(R.id.btn_sure_add_workerlevel);
		sureBtn.setOnClickListener(this);
		noDataLayout = (LinearLayout) v.findViewById(R.id.linear_nodata_smile);
		hintText = (TextView) v.findViewById(R.id.tv_worker_hint);
		levelSpinner = (SuperAutoComplete) v.findViewById(R.id.super_new_choose_worker_show);
		standardList = (ListView) v.findViewById(R.id.listV_standardInfo);
		excellentList = (ListView) v.findViewById(R.id.listV_excellentInfo);
		topList = (ListView) v.findViewById(R.id.listV_topInfo);
		workerGrid = (GridView) v.findViewById(R.id.gridV_workerInfo);
		
		// With caller workers, the grid adopts the caller's list object itself, so later adds and
		// removals change that list.
		if (initialWorkers == null) {
			workerAdapter = new WorkerGridAdapter(this.selectedWorkers);
			workerGrid.setAdapter(workerAdapter);
		}else {
			selectedWorkers = initialWorkers;
			workerAdapter = new WorkerGridAdapter(this.selectedWorkers);
			workerGrid.setAdapter(workerAdapter);
		}
		
		standardAdapter = new ChooseWorkerAdapter(getContext(), standardWorkers);
		standardList.setAdapter(standardAdapter);
		
		excellentAdapter = new ChooseWorkerAdapter(getContext(), excellentWorkers);
		excellentList.setAdapter(excellentAdapter);
		
		topAdapter = new ChooseWorkerAdapter(getContext(), topWorkers);
		topList.setAdapter(topAdapter);
		
		searchEdit = (EditText) v.findViewById(R.id.edit_search);
		// Each text change filters all three adapters, so the same filter is already in place when
		// another level is shown.
		searchEdit.addTextChangedListener(new TextWatcher() {
			//编辑框文本变化前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			//编辑框文本变化时
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				standardAdapter.getFilter().filter(s);
				excellentAdapter.getFilter().filter(s);
				topAdapter.getFilter().filter(s);
			}
			//编辑框文本变化后
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any pick clears the preset, so onClick then uses this position, and it also
				// empties the grid of chosen workers.
				selectedLevelIndex = position;
				initialWorkers = null;
				initialLevel = -1;
				selectedWorkers.clear();
				workerAdapter.notifyDataSetChanged();
				switch (position) {
				case 0:
					// levels.get needs the level-description request to have returned at least
					// position + 1 levels.
					WorkerLevel standard = levels.get(position);
					hintText.setText(standard.mainTitle + "打手：" + standard.subTitle + "、" + standard.content1 + "、" + standard.content2);
					standardList.setVisibility(View.VISIBLE);
					excellentList.setVisibility(View.GONE);
					topList.setVisibility(View.GONE);
					if (standardWorkers.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					}else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					WorkerLevel excellent = levels.get(position);
					hintText.setText(excellent.mainTitle + "打手：" + excellent.subTitle + "、" + excellent.content1 + "、" + excellent.content2);
					standardList.setVisibility(View.GONE);
					excellentList.setVisibility(View.VISIBLE);
					topList.setVisibility(View.GONE);
					if (excellentWorkers.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					}else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					WorkerLevel top = levels.get(position);
					hintText.setText(top.mainTitle + "打手：" + top.subTitle + "、" + top.content1 + "、" + top.content2);
					standardList.setVisibility(View.GONE);
					excellentList.setVisibility(View.GONE);
					topList.setVisibility(View.VISIBLE);
					if (topWorkers.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					}else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					break;
				// The cancel entry sends an empty choice (null title and uuids, level -1, zero
				// values) to the target and goes back.
				case 3:
					if (targetType == MODE_BUY) {
						buyFragment.setWorkerInfo(null, -1, 0, 0, 0, null);
					}else if (targetType == MODE_SUBMIT_ORDER) {
						submitOrderFragment.setWorkerChoice(null, -1, 0, 0, 0, null);
					}
					getActivity().onBackPressed();
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		bindScrollListener();
		
		workerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Remembered for removeSelectedWorker; grid popups use mode 2 with the grid
				// position, while list popups use mode 1.
				removeIndex = position;
				Worker worker = selectedWorkers.get(position);
				WorkerDetailPopWnd popWnd = new WorkerDetailPopWnd(getContext());
				popWnd.setModeAndPosition(2,position);
				popWnd.setWorker(worker);
				popWnd.setCallback(NewChooseWorkerDDFragment.this);
				popWnd.show(getView());
			}
		});
		//普通打手列表点击事件
		standardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Takes the worker from the adapter's items at the clicked position, then brings
				// back the confirm bar that scrolling down can hide.
				Worker worker = standardAdapter.items.get(position);
				showWorkerEditDialog(position,worker);
				sureLayout.setVisibility(View.VISIBLE);
			}
		});
		
		excellentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Worker worker = excellentAdapter.items.get(position);
				showWorkerEditDialog(position,worker);
				sureLayout.setVisibility(View.VISIBLE);
			}
		});
		
		topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Worker worker = topAdapter.items.get(position);
				showWorkerEditDialog(position,worker);
				sureLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Opens the detail popup in mode 1 with this fragment as its callback.
	 */
	private void showWorkerEditDialog(int position,Worker worker) {
		WorkerDetailPopWnd popWnd = new WorkerDetailPopWnd(getContext());
		popWnd.setCallback(this);
		popWnd.setWorker(worker);
		popWnd.setModeAndPosition(1,position);
		popWnd.show(getView());
	}
	
	
	
	@Override
	public void onVisibilityChanged(int visibility) {
		showChooseDialog();
	}
	
	// 监听滑动状态
	private void bindScrollListener() {
		AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
			// One listener instance serves all three lists, so this last position is shared
			// between them.
			private int lastFirstVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger drag counts; a fling or the idle state clears the flag, so those
				// scrolls leave the bar alone.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					scrolling = true;
				} else {
					scrolling = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrolling) {
					// Moving down the list hides the confirm bar and moving up shows it: a first
					// visible item going from 3 to 5 hides it, and from 5 to 4 shows it.
					if (firstVisibleItem > lastFirstVisible) {
						sureLayout.setVisibility(View.GONE);
					}
					if (firstVisibleItem < lastFirstVisible) {
						sureLayout.setVisibility(View.VISIBLE);
					}

					if (firstVisibleItem != lastFirstVisible) {
						lastFirstVisible = firstVisibleItem;
					}
				}
			}
		};
		standardList.setOnScrollListener(listener);
		excellentList.setOnScrollListener(listener);
		topList.setOnScrollListener(listener);
	}
	
	/**
	 * Level description from get_worker_level_desc; the fields default to empty strings, and
	 * onClick parses them with PriceUtil.
	 */
	public class WorkerLevel {
		private String amount = "";
		private String mainTitle = "";
		private String subTitle = "";
		private String content1 = "";
		private String content2 = "";
		private String workerDdSafe = "";
		private String workerDdComplete = "";
		private String level = "";
	}
	
	/**
	 * Worker row from list_order_workers; uuid identifies the worker in duplicate checks and in
	 * the joined id list.
	 */
	public class Worker {
		public String uuid = "";
		public String workerScore = "";
		public String efficientScore = "";
		public String webName = "";
		public String headUrl = "";
		public String totalDdTimes = "";
		public String authDuanwei = "";
		public String workerName = "";
		public String sex = "";
	}
}
