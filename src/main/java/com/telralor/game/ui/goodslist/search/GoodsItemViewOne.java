/*
 * Builds a search form inside the base search panel. It has one row per ExtInfoConfig item, an
 * optional zhenying field, and, depending on the "select_ui" option, a start/target picker fed by
 * the game's market info, typed start/target conditions, or a filter-list button. In search mode a
 * MatchGroupList is loaded first, and the search inputs are only built in its load callback;
 * otherwise they are built at once. Popup picks set startIndex, targetIndex and targetText, which
 * buildParams and requestMinBuy read later. buildParams turns the form into a NamePairsList that
 * search, openFilterList, openMatchList and openResults pass on; a result set of exactly one item
 * opens its detail fragment directly.
 */
package com.telralor.game.ui.goodslist.search;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.model.AccountManager;
import com.telralor.game.data.config.game.ExtInfoConfig;
import com.telralor.game.manager.data.game.FragmentCallbackData;
import com.telralor.game.manager.data.game.GameTypes;
import com.telralor.game.goods.model.GoodsInfo;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.buy.BuyManager;
import com.telralor.game.ui.component.MinValueFocusListener;
import com.telralor.game.ui.component.RangeInputFilter;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.goodslist.AdvancedItemSublistFragment;
import com.telralor.game.ui.goodslist.DdItemList;
import com.telralor.game.ui.goodslist.Goods_DD_detailFragment;
import com.telralor.game.ui.goodslist.GoodsListCallback;
import com.telralor.game.ui.goodslist.GroupItemSublistFragment;
import com.telralor.game.ui.goodslist.MatchDetailList;
import com.telralor.game.ui.goodslist.MatchGroupList;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoodsItemViewOne extends BaseSearchPanel implements View.OnClickListener  {

    /**
     * Values for selectMode; the group-list load callback sets SELECT_TARGET when serial_select is
     * "1", otherwise SELECT_START when need_user_range is "1".
     */
    private static final int SELECT_NONE = 0;
    private static final int SELECT_START = 1;
    private static final int SELECT_TARGET = 2;

    /**
     * Assigned only when the game hasZhenying; buildParams reads it only while the zhenying row is
     * visible, so it is never touched when it is null.
     */
    private SuperAutoComplete zhenyingInput;
    /**
     * Suggestion list handed to zhenyingInput, whose key listener is cleared so only these entries
     * can be chosen; entry 0 is preselected.
     */
    private String[] zhenyingOptions=new String[]{"",""};

    /**
     * Assigned only by the validating search-button handler, just before show(), so it stays null
     * on the single_select/multi_select path; buildParams sends it as search_ext.
     */
    private String searchExt;
    private LayoutInflater layoutInflater;
    private ExtInfoConfig extInfoConfig;
    private LinearLayout extInfoLayout;

    TextView startDuanweiView, targetDuanweiView;
    int selectMode = SELECT_NONE;
    GameTypes.GameMarketInfo marketInfo;
    /**
     * names, titles and images are parallel lists copied from the market info in
     * setupDuanweiSelect; an index into one addresses the same entry in the others.
     */
    ArrayList<String> names;
    ArrayList<String> titles;
    ArrayList<String> images;
    /**
     * startIndex is a position in startNames, which equals an index in names because startNames is
     * names without its last entry; targetIndex is converted back to a names index when a target
     * is picked.
     */
    private int startIndex, targetIndex;
    /**
     * The target lists are rebuilt by refreshTargetNames from the entries after startIndex; the
     * start lists hold every entry but the last, so a chosen start always leaves at least one
     * target.
     */
    private ArrayList<String> targetNames = new ArrayList<String>();
    private ArrayList<String> startNames = new ArrayList<String>();
    private ArrayList<String> targetImages = new ArrayList<String>();
    private ArrayList<String> startImages = new ArrayList<String>();
    /**
     * Read from the "select_ui" option with default "0"; the values tested are single_select,
     * multi_select, select_start_target and input_start_target, and any other value gives the
     * validating search button with no start/target section.
     */
    private String selectUi = "";
    /**
     * A new popup is built on every click of a start or target view; an item click dismisses the
     * current one.
     */
    private BuyManager buyPopup;
    /**
     * Set in onClick before showDuanweiPopup, and read there and in initPopupList to choose both
     * the list contents and the popup anchor.
     */
    private int clickedViewId;

    /**
     * Label of the chosen target entry; buildParams adds next_pid only while this is non-empty.
     */
    private String targetText = "";
    private String lastInput = "";
    private LinearLayout targetDuanweiLayout;
    private TextView targetDuanweiText;
    /**
     * Created only in search mode by setupGroupList, so it is null otherwise; requestMinBuy,
     * buildParams and search all check for null before using it.
     */
    MatchGroupList matchGroup;
    private SuperAutoComplete targetPointInput;
    private SuperAutoComplete mingwenLevelInput;

    public GoodsItemViewOne(FragmentRoot root, FragmentCallbackData config) {
        super(root, config);
    }

    @Override
    protected View createView(LayoutInflater inflater, LinearLayout container) {
        layoutInflater = inflater;
        extInfoConfig = config.extInfoConfig;
        selectUi = config.getOption("select_ui", "0");
        return inflater.inflate(R.layout.search_duanwei, container);
    }

    @Override
    protected void setupInputs() {
        super.setupInputs();

        // The search row stays hidden until setupSearchInputs shows it; in search mode that
        // happens only after the group list has finished loading.
        rootView.findViewById(R.id.search_ll).setVisibility(View.INVISIBLE);
        setupExtInfo();

        if( config.isSearchMode() ) {
            setupGroupList();
        } else {
            setupSearchInputs();
        }

        LinearLayout targetPointLay = (LinearLayout)rootView.findViewById(R.id.game_targetXingNum);
        LinearLayout mingwenLevelLay = (LinearLayout)rootView.findViewById(R.id.game_mingwenLevel);

        targetPointInput = (SuperAutoComplete)rootView.findViewById(R.id.sc_targetXingNum);
        mingwenLevelInput = (SuperAutoComplete)rootView.findViewById(R.id.sc_mingwenLevel);

        // RangeInputFilter bounds the typed values, 1 to 5 for the target field and 0 to 150 for
        // the mingwen level.
        targetPointInput.setFilters(new InputFilter[]{new RangeInputFilter("1" , "5")});
        mingwenLevelInput.setFilters(new InputFilter[]{new RangeInputFilter("0","150")});
        // When config.game is null or the game is unknown, both rows keep their layout visibility;
        // otherwise subType and levelMode decide which rows are shown, and every unmatched case
        // hides both.
        if(config.game != null)
        {
            GameTypes game = AccountManager.getGameDataManager().getGame(config.game);
            if(game != null) {
                String subType = game.subType;
                if(subType != null && subType.equals("")) {
                    if(config.levelMode.equals(""))
                    {
                        targetPointLay.setVisibility(View.VISIBLE);
                        mingwenLevelLay.setVisibility(View.VISIBLE);
                    }
                    else if(config.levelMode.equals(""))
                    {
                        targetPointLay.setVisibility(View.GONE);
                        mingwenLevelLay.setVisibility(View.VISIBLE);
                    }
                    else{//其他模式则隐藏
                        targetPointLay.setVisibility(View.GONE);
                        mingwenLevelLay.setVisibility(View.GONE);
                    }
                }
                else{
                    targetPointLay.setVisibility(View.GONE);
                    mingwenLevelLay.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads one value per child row of extInfoLayout, in child order, and turns empty text into
     * "0". The result lines up with extInfoConfig indices because setupExtInfo adds exactly one
     * row per item, in order. Returns null when there is no config, so callers check the config
     * first.
     */
    private ArrayList<String> collectExtValues() {
        ArrayList<String> result = null;
        if( this.extInfoConfig == null) {
            return result;
        }
        result = new ArrayList<String>();

        int childCount = this.extInfoLayout.getChildCount();
        for(int i = 0; i < childCount ; ++i) {
            View itemLayout = this.extInfoLayout.getChildAt(i);
            View inputView = itemLayout.findViewById(R.id.super_buydd_addviewpd_value);
            String value = ((TextView) inputView).getText().toString();
            if( value.length() == 0 ) {
                value = "0";
            }
            result.add(value);
        }

        return result;
    }

    /**
     * Serializes the ext-info rows into a bracketed, comma-joined list of JsonUtil.toJson objects,
     * each with key, title and value. Example: two items whose rows hold "" and "3" give two
     * objects with values "0" and "3". Returns an empty string when there is no config or it has
     * zero items.
     */
    private String buildExtInfo() {
        String result = "";
        if( this.extInfoConfig == null) {
            return result;
        }
        int count = this.extInfoConfig.getCount();
        if( count == 0) {
            return result;
        }

        ArrayList<String> values = collectExtValues();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Iterates over the config count, not the row count; values.get(i) relies on both having
        // the same size.
        for(int i = 0; i < count; ++i ) {
            if( i > 0 ) {
                sb.append(",");
            }
            ExtInfoConfig.ExtInfoItem value = this.extInfoConfig.getItem(i);
            NamePairsList itemParams = new NamePairsList();
            itemParams.add("key", value.key);
            itemParams.add("title", value.title);
            itemParams.add("value", values.get(i));

            sb.append(JsonUtil.toJson(itemParams));
        }

        sb.append("]");

        result = sb.toString();
        return result;
    }

    /**
     * Adds one inflated row per ExtInfoConfig item to extInfoLayout. Items with options become a
     * pull-down SuperAutoComplete with typing disabled and the first option selected. Other items
     * become a pen-marked EditText, typed as text or number according to the item's type.
     */
    private void setupExtInfo() {
        this.extInfoLayout = (LinearLayout)rootView.findViewById(R.id.game_search_extinfo_ll);
        if( this.extInfoConfig == null) {
            return;
        }
        extInfoLayout.setVisibility(View.VISIBLE);

        int count = this.extInfoConfig.getCount();
        for( int i = 0; i < count; ++i ) {
            ExtInfoConfig.ExtInfoItem item = extInfoConfig.getItem(i);

            final String key = item.key;
            ArrayList<String> options = item.options;
            final String type = item.type;
            String title = item.title;
            final String hint = item.hint;
            final boolean required = item.required;

            View view = layoutInflater.inflate(R.layout.addview_search_extinfo, null);
            ImageView img_pulldown = (ImageView)view.findViewById( R.id.img_buydd_addviewpd_pulldown);
            ImageView img_pen = (ImageView)view.findViewById( R.id.img_buydd_addviewpd_pencil);
            TextView keyView = (TextView)view.findViewById( R.id.tv_buydd_addviewpd_key);

            if( options != null ) {
                img_pulldown.setVisibility(View.VISIBLE);
                img_pen.setVisibility(View.GONE);
                SuperAutoComplete valueAutoComp = (SuperAutoComplete)view.findViewById( R.id.super_buydd_addviewpd_value);
                keyView.setText(title + ":");
                valueAutoComp.clearKeyListener();
                valueAutoComp.setSuggestionLists(options, null);
                valueAutoComp.setTextFromSuggestion(0);
                this.extInfoLayout.addView(view);

            } else {
                img_pulldown.setVisibility(View.GONE);
                img_pen.setVisibility(View.VISIBLE);
                final EditText valueEdit = (EditText) view.findViewById(R.id.super_buydd_addviewpd_value);
                // A bound of -1 means no bound on that side, so listeners are only attached when
                // at least one bound is set.
                if (item.type.equals("int") && (item.minValue != -1 || item.maxValue != -1)) {
                    // A value below the minimum is replaced when the field loses focus, so a
                    // number can be typed digit by digit.
                    if (item.minValue != -1) {
                        valueEdit.setOnFocusChangeListener(new MinValueFocusListener(item.minValue,
                                item.title + "" + item.minValue));
                    }
                    // Clamps values above maxValue as they are typed. Example: with maxValue 100,
                    // typing "150" parses to 150, so the text is reset to "100" and a toast is
                    // shown. The reset fires onTextChanged again with 100, which is not above the
                    // bound, so it does not loop.
                    valueEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Records the latest text of whichever bounded int field changed last;
                            // all such fields write to this one field.
                            lastInput = s.toString();
                            if (start >= 0) {
                                int curTotal = PriceUtil.toInt(s.toString());
                                if (item.maxValue != -1 && curTotal > item.maxValue) {
                                    valueEdit.setText("" + item.maxValue);
                                    ToastUtil.show(rootView.getContext(),
                                            item.title
                                                    + "" + item.maxValue);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }


                if (type.equals("string")) {
                    valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (type.equals("int")) {
                    valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                keyView.setText(title + ":");
                valueEdit.setHint(hint);
                this.extInfoLayout.addView(view);
            }
        }
    }


    /**
     * Returns true when there is no config or it has zero items. Otherwise it toasts and returns
     * false at the first required item whose value is empty. The result becomes true only once at
     * least one required item has passed, so a config whose items are all optional yields false.
     */
    private boolean validateExtInfo() {
        boolean result = true;
        if( this.extInfoConfig == null) {
            return result;
        }
        int count = this.extInfoConfig.getCount();
        if( count == 0) {
            return result;
        }

        ArrayList<String> values = collectExtValues();
        result = false;
        for(int i = 0; i < count; ++i) {
            ExtInfoConfig.ExtInfoItem SearchItem = this.extInfoConfig.getItem(i);
            String title = SearchItem.title;
            boolean required = SearchItem.required;
            if( required == false) {
                continue;
            }

            String value = values.get(i);
            if( value.length() == 0) {
                ToastUtil.show(rootView.getContext(), title + "信息不能为空");
                return false;
            }

            result = true;
        }

        return result;
    }


    /**
     * Runs either directly from setupInputs or from the group-list load callback. It shows the
     * zhenying row when the game has one, colours the search button, wires region edits and the
     * start/target section, and picks the button behaviour from selectUi.
     */
    private void setupSearchInputs() {
        // getGame is dereferenced without a null check here, unlike in setupInputs and
        // validateSearch.
        if( AccountManager.getGameDataManager().getGame(config.game).hasZhenying() )
        {
            LinearLayout zhenying_ll = (LinearLayout)rootView.findViewById(R.id.game_zhenying_ll);
            zhenying_ll.setVisibility(View.VISIBLE);
            zhenyingInput = (SuperAutoComplete)rootView.findViewById(R.id.game_zhenying_tv);
            zhenyingInput.setSuggestions(zhenyingOptions, null);
            zhenyingInput.clearKeyListener();
            zhenyingInput.setTextFromSuggestion(0);
        }

        targetDuanweiLayout = (LinearLayout)rootView.findViewById(R.id.linear_show_target_duanwei_ll);
        targetDuanweiText = (TextView)rootView.findViewById(R.id.tv_show_target_duanwei);

        rootView.findViewById(R.id.search_ll).setVisibility(View.VISIBLE);
        TextView btn = (TextView)rootView.findViewById( R.id.search_btn);
        CornersLinearLayout searchBtnLayout = (CornersLinearLayout)rootView.findViewById( R.id.linear_searchbtn_ll);

        if( config.themeColor.length() > 0) {
            searchBtnLayout.setBackgroundColor(Color.parseColor(config.themeColor));
            btn.setBackgroundColor(Color.parseColor(config.themeColor));
        } else {
            searchBtnLayout.setBackgroundColor(Color.parseColor(""));
            btn.setBackgroundColor(Color.parseColor(""));
        }
        // Any region edit hides the min-buy row, because the quantity it shows came from a request
        // that used the previous region.
        regionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                targetDuanweiLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setupTargetCondition();


        // In the two select modes the button only opens the filter list, with no validation. In
        // every other mode the button validates the form and builds the ext-info JSON before
        // show(), so searchExt always reflects the rows at the time of the click.
        if( this.selectUi.equals("single_select") || this.selectUi.equals("multi_select")) {
            btn.setText("");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilterList();
                }
            });
        } else {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( validateSearch()) {
                        searchExt = buildExtInfo();
                        show();
                    }
                }
            });
        }
    }

    private void setupTargetCondition() {
        // select_start_target uses the popup pickers. input_start_target shows two typed condition
        // fields, both labelled with the config's condition title. Any other value adds no
        // start/target section.
        if( this.selectUi.equals("select_start_target") ) {
            setupDuanweiSelect();
        } else if( this.selectUi.equals("input_start_target") ) {
            String conditionName = config.getConditionTitle();
            View view = rootView.findViewById(R.id.search_condition_ll);
            view.setVisibility(View.VISIBLE);
            TextView tv = (TextView)rootView.findViewById(R.id.start_condition_describe);
            tv.setText("" + conditionName + ": ");
            tv = (TextView)rootView.findViewById(R.id.target_condition_describe);
            tv.setText("" + conditionName + ": ");

        } else if( needsCondition()) {
        }

        // 隐藏正在加载
        root.showLoading(false, false);
    }


    /**
     * Loads the match groups before any search input exists. setupSearchInputs runs in the
     * callback whether or not the load succeeded; only selectMode depends on isOk, with
     * serial_select taking precedence over need_user_range.
     */
    private void setupGroupList() {
        matchGroup = new MatchGroupList();
        matchGroup.setGameInfo(config.game, config.category);
        matchGroup.setCallback(new GoodsListCallback() {
            @Override
            public boolean isViewAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onLoadFinished(Object tag, boolean isOk) {
                if( isOk ) {
                    if( config.getOption("serial_select", "0").equals("1")) {
                        selectMode = SELECT_TARGET;
                    } else if( config.getOption("need_user_range", "0").equals("1")) {
                        selectMode = SELECT_START;
                    }
                }

                setupSearchInputs();
            }
        });
        matchGroup.load(true);
    }

    /**
     * True when the config defines groups or the panel is in search mode.
     */
    boolean usesGroupSearch() {
        return config.getGroupCount() > 0 || config.isSearchMode();
    }

    /**
     * Builds a fresh popup from listview_buydd, sized to the start view's width for both anchors,
     * and drops it 10 pixels below the clicked view. The clickedViewId must already be set,
     * because it selects both the list contents and the anchor.
     */
    private void showDuanweiPopup() {

        View mContentView = LayoutInflater.from(root.getContext()).inflate(R.layout.listview_buydd,null);
        initPopupList(mContentView);

        int width = startDuanweiView.getWidth();

        buyPopup = (new BuyManager.BuyPopupBuilder(root.getActivity())).setContentView(mContentView)
                .setFocusable(true).setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false).setBackgroundAlpha(0.9f)
                .create();

        switch(clickedViewId)
        {
            case R.id.start_duanwei:
                buyPopup.showAsDropDown(startDuanweiView,0,10);
                break;
            case R.id.target_duanwei:
                buyPopup.showAsDropDown(targetDuanweiView,0,10);
                break;
        }
    }

    /**
     * Fills the popup list from the start or target lists. The adapters wrap the field lists
     * themselves, so the lists must not change while the popup is open.
     */
    private void initPopupList(View contentView)
    {
        switch(clickedViewId)
        {
            case R.id.start_duanwei:
                ListView listView = (ListView)contentView.findViewById(R.id.listV_buyDD_upspeed);
                DuanweiAdapter startAdapter = new DuanweiAdapter(startNames,startImages);
                listView.setAdapter(startAdapter);
                startAdapter.notifyDataSetChanged();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Order matters: startIndex must be set before refreshTargetNames rebuilds
                        // the targets from it, and before requestMinBuy uses the position as a
                        // group item index.
                        startIndex = position;
                        refreshTargetNames();
                        requestMinBuy(position);

                        TextView tv = (TextView)view.findViewById(R.id.tv_show_duanwei);
                        String strShow = tv.getText().toString();

                        // Setting the start text fires the start view's TextWatcher, which clears
                        // the target view, so a target picked for an earlier start never survives.
                        startDuanweiView.setText(strShow);
                        buyPopup.dismiss();
                    }
                });
                break;
            case R.id.target_duanwei:
                listView = (ListView)contentView.findViewById(R.id.listV_buyDD_upspeed);
                DuanweiAdapter targetAdapter = new DuanweiAdapter(targetNames,targetImages);
                listView.setAdapter(targetAdapter);
                targetAdapter.notifyDataSetChanged();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Converts a target list position into a names index. Example: with
                        // startIndex 2, position 0 refers to names[3], the first entry after the
                        // start.
                        targetIndex = startIndex + position + 1;
                        TextView tv = (TextView)view.findViewById(R.id.tv_show_duanwei);
                        targetText = tv.getText().toString();
                        targetDuanweiView.setText(targetText);
                        if(targetText.equals(""))
                        {
                            targetPointInput.setText("1");
                            targetPointInput.clearKeyListener();
                        }
                        buyPopup.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.start_duanwei:
            case R.id.target_duanwei:
                clickedViewId = view.getId();
                showDuanweiPopup();
                break;
        }
    }

    /**
     * Hides the section when selectUi is not select_start_target or the market info has no
     * entries. Otherwise it copies every entry but the last into the start lists and wires both
     * views to the popup. Example: names [A,B,C,D] give start entries [A,B,C]; picking B later
     * yields targets [C,D].
     */
    private void setupDuanweiSelect() {

        View view = rootView.findViewById(R.id.duanwei_info_ll);

        GameTypes game = AccountManager.getGameDataManager().getGame(config.game);
        boolean isDuanwei = false;
        if (config.game.equals("glory")) {
            isDuanwei = true;
        }

        if( this.selectUi.equals("select_start_target") == false) {
            view.setVisibility(View.GONE);
        }
        else {
            // Uses game without a null check, so the game must be known to the data manager when
            // this mode is configured.
            marketInfo = game.getMarketInfo();
            if( marketInfo.getCount() == 0 ) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                names = marketInfo.getNames();
                titles = marketInfo.getTitles();
                images = marketInfo.getImages();
                startNames.clear();
                startImages.clear();
                for(int i = 0; i < names.size() ; ++i) {
                    startNames.add(names.get(i));
                    startImages.add(images.get(i));
                }
                startNames.remove(startNames.size()-1);
                startImages.remove(startImages.size()-1);

                startDuanweiView = (TextView)rootView.findViewById(R.id.start_duanwei);
                targetDuanweiView = (TextView)rootView.findViewById(R.id.target_duanwei);

                startDuanweiView.setOnClickListener(this);
                targetDuanweiView.setOnClickListener(this);

                // The target list depends on the chosen start, so any change to the start text
                // clears the target label.
                startDuanweiView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        targetDuanweiView.setText("");
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

            }
        }
    }

    /**
     * Rebuilds the target lists from the entries after startIndex, so startIndex must already hold
     * the new selection and names must have been loaded by setupDuanweiSelect.
     */
    private void refreshTargetNames()
    {
        targetNames.clear();
        targetImages.clear();
        for(int i = startIndex+1; i < names.size() ; ++i) {
            targetNames.add(names.get(i));
            targetImages.add(images.get(i));
        }
    }
    /**
     * Asks the server for the minimum buy quantity of the chosen start entry, sending the seller
     * region, server, zhenying and, for category games, the platform. It is only sent when
     * matchGroup has groups, and it uses item index of group 0 as pid, which assumes group 0 items
     * line up with the start list. A non-empty min_buy_qty shows the row; an empty value or a
     * failed request hides it.
     */
    private void requestMinBuy(int index)
    {
        String url = String.format("%s/dd/get_min_buy", MallRequest.apiUrl);
        MallRequest req = new MallRequest(url, 0);

        req.addParam("game", config.game);
        req.addParam("category", config.category);

        if(matchGroup != null && matchGroup.getGroupCount()>0) {
            req.addParam("pid",matchGroup.getGroup(0).getItem(index).value);
            req.addParam("need_user_range", "0");
            req.addParam(KEY_START_DUANWEI,startDuanweiView.getText().toString());

            req.addParam("seller_region",regionInput.getText().toString());
            req.addParam("seller_server",serverInput.getText().toString());
            req.addParam("seller_zhenying",((SuperAutoComplete)rootView.findViewById(R.id.game_zhenying_tv)).getText().toString());
            if(GameTypes.isCategoryGame(config.game)) {
                req.addParam("game_os", platformInput.getText().toString());
            }

            req.execute(new MallRequest.ResultCallback() {
                @Override
                public void onResult(Object tag, String errmsg, JSONObject jo, boolean isOk) {
                    if(isOk) {
                        String cnt = JsonUtil.getString(jo,"min_buy_qty");
                        if(cnt.length() > 0) {
                            targetDuanweiLayout.setVisibility(View.VISIBLE);
                            targetDuanweiText.setText("" + cnt+ "");
                        }
                        else{
                            targetDuanweiLayout.setVisibility(View.GONE);
                        }
                    }
                    else{
                        targetDuanweiLayout.setVisibility(View.GONE);
                    }
                }

                // Lets the request drop its callback once the root view is gone, so the row is not
                // updated on a dead view.
                @Override
                public boolean isAlive() {
                    return root.isViewAlive();
                }
            });
        }
    }

    /**
     * Collects the current form into request parameters: the platform for category games, the
     * glory-only mingwen level and next step, search_ext, game, category, server and region. It
     * then adds start/target values according to selectUi, but only while their section is
     * visible, and the zhenying value only while its row is visible.
     */
    @Override
    protected NamePairsList buildParams() {
        NamePairsList params = new NamePairsList();

        if(GameTypes.isCategoryGame(config.game))
        {
            params.add("game_category","1");
            params.add("game_os",platformInput.getText().toString());
        }
        if(config.game.equals("glory"))
        {
            params.add("mingwen_level",mingwenLevelInput.getText().toString());
            if(matchGroup != null && !targetText.equals(""))
            {
                // targetIndex is a names index, so this reads the group 0 item for the chosen
                // target entry; it relies on group 0 having as many items as names.
                String next_pid = matchGroup.getGroup(0).getItem(targetIndex).value;
                // An empty next_pid sends target_point "1" instead of the typed value.
                if(next_pid.equals(""))
                {
                    params.add("target_point","1");
                }
                else{
                    params.add("target_point",targetPointInput.getText().toString());
                }
                params.add("next_pid",next_pid);
            }
        }
        params.add("search_ext", searchExt);
        params.add("game", config.game);
        params.add("category", config.category);
        String server = serverInput.getText().toString();
        params.add("seller_server", server);
        String region = regionInput.getText().toString();
        params.add("seller_region", region);

        if( this.selectUi.equals("select_start_target") ) {
            if( rootView.findViewById(R.id.duanwei_info_ll).getVisibility() == View.VISIBLE) {
                String start_qty= startDuanweiView.getText().toString();
                String target_qty = targetDuanweiView.getText().toString();
                params.add(KEY_START_DUANWEI, startDuanweiView.getText().toString());
                params.add(KEY_TARGET_DUANWEI, targetDuanweiView.getText().toString());
            }
        } else if( this.selectUi.equals("input_start_target") ) {
            if( rootView.findViewById(R.id.search_condition_ll).getVisibility() == View.VISIBLE) {
                params.add("start_qty", ((TextView) rootView.findViewById(R.id.start_condition)).getText().toString());
                params.add("target_qty", ((TextView) rootView.findViewById(R.id.target_condition)).getText().toString());
                // need_user_range is sent only in the typed-condition mode; the popup mode sends
                // the chosen labels without it.
                params.add("need_user_range", "1");
            }
        }


        if( rootView.findViewById(R.id.game_zhenying_ll).getVisibility() == View.VISIBLE) {
            params.add("seller_zhenying", zhenyingInput.getText().toString());
        }

        return params;
    }

    /**
     * Uses GroupItemSublistFragment when the config defines groups, otherwise
     * AdvancedItemSublistFragment fed with matchGroup, which is null outside search mode. Both
     * fragments receive the current params from buildParams.
     */
    private void openFilterList() {

        if( this.config.getGroupCount() > 0 ) {
            GroupItemSublistFragment subFragment = new GroupItemSublistFragment();
            subFragment.setCategory(this.config);
            subFragment.setPairsList(buildParams());
            FragmentNavigator.gotoFragment(root, subFragment, 0, false);

        } else {
            AdvancedItemSublistFragment subFragment = new AdvancedItemSublistFragment();
            subFragment.setData(matchGroup);
            subFragment.setCategory(this.config);
            subFragment.setFilters(buildParams());
            FragmentNavigator.gotoFragment(root, subFragment, 0, false);
        }
    }

    /**
     * True for searchKind 2, or for searchKind 1 when the config has a range option.
     */
    boolean needsCondition() {
        return this.config.searchKind == 2 || (this.config.searchKind  == 1 && config.hasRangeOption());
    }

    /**
     * Checks that the start and target values of the visible start/target section are non-empty,
     * then checks the mingwen level under the same subType/levelMode conditions that show its row
     * in setupInputs. It toasts and returns false at the first empty value it finds.
     */
    private boolean validateSearch() {
        if( this.selectUi.equals("select_start_target") ) {
            if( rootView.findViewById(R.id.duanwei_info_ll).getVisibility() == View.VISIBLE) {
                String startText = ((TextView)rootView.findViewById(R.id.start_duanwei)).getText().toString();
                if( startText.length() == 0) {
                    ToastUtil.show(rootView.getContext(),
                            "搜索条件不能为空");
                    return false;
                }

                String endText = ((TextView)rootView.findViewById(R.id.target_duanwei)).getText().toString();
                if( endText.length() == 0) {
                    ToastUtil.show(rootView.getContext(),
                            "搜索条件不能为空");
                    return false;
                }
            }
        } else if( this.selectUi.equals("input_start_target") ) {
            if( rootView.findViewById(R.id.search_condition_ll).getVisibility() == View.VISIBLE) {

                String startText = ((TextView)rootView.findViewById(R.id.start_condition)).getText().toString();
                if( startText.length() == 0) {
                    ToastUtil.show(rootView.getContext(),
                            "搜索条件不能为空");
                    return false;
                }

                String endText = ((TextView)rootView.findViewById(R.id.target_condition)).getText().toString();
                if( endText.length() == 0) {
                    ToastUtil.show(rootView.getContext(),
                            "搜索条件不能为空");
                    return false;
                }
            }

        }

        if(config.game != null)
        {
            GameTypes game = AccountManager.getGameDataManager().getGame(config.game);
            if(game != null) {
                String subType = game.subType;
                if(subType != null && subType.equals("")) {
                    if(config.levelMode.equals(""))
                    {
                        if(mingwenLevelInput.getText().toString().isEmpty())
                        {
                            ToastUtil.show(rootView.getContext(),"铭文等级不能为空");
                            return false;
                        }
                    }
                    else if(config.levelMode.equals("")) {
                        if (mingwenLevelInput.getText().toString().isEmpty()) {
                            ToastUtil.show(rootView.getContext(),"铭文等级不能为空");
                            return false;
                        }
                    }

                }
            }
        }
        return true;

    }

    @Override
    protected void search() {
        String idList = "";
        if( matchGroup != null) {
            matchGroup.setFilters(buildParams());
            idList = matchGroup.getKey(true);
        }

        if( config.isDdGoods() || config.isWpGoods() ) {
            if( matchGroup == null || matchGroup.getGroupCount() <= 0) {
                openResults(this.root, this.config, idList, buildParams());
            } else {
                openMatchList(this.root, this.config, idList, buildParams());
            }
        }
    }

    /**
     * Loads the details for the given id list with the given filters. Exactly one item opens its
     * detail fragment, more than one opens the results list, and none shows a toast. The loading
     * indicator is hidden whenever the list checks isViewAlive, and again after the load finishes.
     */
    public static void openMatchList(final FragmentRoot root,
                                     final FragmentCallbackData config,
                                     final String idList, final NamePairsList filters ) {
        final MatchDetailList matchList = new MatchDetailList();
        matchList.setFilters(filters);
        matchList.setGameInfo(config.game, config.category);
        matchList.setPids(idList);
        matchList.setCallback(new GoodsListCallback() {
            @Override
            public boolean isViewAlive() {
                root.showLoading(false, false);
                return root.isViewAlive();
            }

            @Override
            public void onLoadFinished(Object tag, boolean isOk) {
                int count = matchList.getCount();
                if (count == 1) {
                    GoodsInfo goods = (GoodsInfo) matchList.getItem(0);
                    Goods_DD_detailFragment subFragment = new Goods_DD_detailFragment();
                    subFragment.setGoodsData(goods, filters);
                    FragmentNavigator.gotoFragment(root, subFragment, 0, false);

                } else if (count > 1) {
                    openResults(root, config, idList, filters);

                } else {
                    ToastUtil.show(root.getActivity(), "");
                }

                root.showLoading(false, false);
            }
        });

        matchList.load(true);
    }

    /**
     * Same flow as openMatchList but over DdItemList, without an id list; several items open the
     * results with a null id list.
     */
    public void openDdList(final FragmentRoot root,
                            final FragmentCallbackData config,
                            final NamePairsList filters) {
        final DdItemList ddList = new DdItemList();
        ddList.setFilters(filters);
        ddList.setGameInfo(config.game, config.category);

        ddList.setCallback(new GoodsListCallback() {
            @Override
            public boolean isViewAlive() {
                return root.isViewAlive();
            }

            @Override
            public void onLoadFinished(Object tag, boolean isOk) {
                root.showLoading(false, false);

                int count = ddList.getCount();
                if (count == 1) {
                    GoodsInfo goods = (GoodsInfo) ddList.getItem(0);
                    Goods_DD_detailFragment subFragment = new Goods_DD_detailFragment();

                    subFragment.setGoodsData(goods, filters);
                    FragmentNavigator.gotoFragment(root, subFragment, 0, false);

                } else if (count > 1) {
                    openResults(root, config, null, filters);
                } else {
                    ToastUtil.show(root.getActivity(), "");
                }

                root.showLoading(false, false);
            }
        });

        ddList.load(true);
    }

    /**
     * Lists entry names with their icons for the popup. It keeps the lists it is given rather than
     * copies, so clearing startNames or targetNames also empties an open adapter. getItem and
     * getItemId return placeholders, which is why the click handlers rely on the position and the
     * row's TextView.
     */
    public class DuanweiAdapter extends BaseAdapter {
        private final ArrayList<String> names;
        private final ArrayList<String> images;

        public DuanweiAdapter(ArrayList<String> name,ArrayList<String>image) {
            super();
            this.names = name;
            this.images= image;
        }
        @Override
        public int getCount() {
            return this.names.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            private ImageView icon;
            private TextView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled, caching its icon and label in a
            // ViewHolder stored as the view tag.
            if (convertView == null) {
                convertView = GoodsItemViewOne.this.root.getActivity().getLayoutInflater().inflate(R.layout.item_startduanwei_type, null);
                holder = new DuanweiAdapter.ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.img_startduanwei_show);
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_show_duanwei);

                convertView.setTag(holder);
            } else {
                holder = (DuanweiAdapter.ViewHolder)convertView.getTag();
            }

            // Whether the icon is shown depends only on the game, not on whether this entry has an
            // image.
            if(config.game.equals("") || config.game.equals("glory")) {
                holder.icon.setVisibility(View.VISIBLE);
            }
            else{
                holder.icon.setVisibility(View.GONE);
            }

            String title = this.names.get(position);
            holder.nameView.setText(title);
            String imgUrl = images.get(position);
            // An image is only requested for a non-empty URL; the row's label is always set from
            // names at the same position.
            if (imgUrl.length() > 0) {
                ImageLoaderUtils.displayImageOrResource(imgUrl, holder.icon);
            }
            return convertView;
        }
    }
}
