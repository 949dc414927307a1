/*
 * Wraps AutoCompleteTextView so that a tap toggles the suggestion list and gaining focus opens it.
 * It uses an internal SuggestionAdapter built on first use by setSuggestionLists or addSuggestion.
 * dropDownShowing records whether this view last opened the list, and the click handler compares
 * it with isPopupShowing to choose between showing and closing. Outside callers cannot install
 * their own adapter, and selections reach them through setOnItemSelectedListener instead.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.Arrays;
import java.util.List;

public class SuperAutoComplete extends AutoCompleteTextView {
	private boolean dropDownShowing = false;
	private SuggestionAdapter<String> suggestionAdapter = null;
	private boolean showAllListAlways = false; //总是列出所有,默认是前置匹配
	
	/**
	 * When set, showDropDown anchors the list to this view and matches its width.
	 */
	View dropDownRefWidthView = null;
	
	/**
	 * Stored and returned by the threshold accessors, but enoughToFilter ignores it and only
	 * checks for an adapter.
	 */
	private int threshold;
	AdapterView.OnItemSelectedListener  itemSelectedListener;
	
	public SuperAutoComplete(Context context) {
		super(context);
		initListeners(); 
	}
	public SuperAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners(); 
	}
	public SuperAutoComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners(); 
	}
	
	public void initListeners() {
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean popupShowingNow = isPopupShowing();
				// Remembered open with the popup gone gives show. Remembered open with the popup
				// visible gives close. Remembered closed gives show.
				boolean resultBefore = dropDownShowing && !popupShowingNow ? true : !dropDownShowing;  
				// Without an adapter the tap always takes the close branch, so nothing opens.
				resultBefore = suggestionAdapter == null ? false : resultBefore;
				if (!resultBefore) {
					// 已经在显示，关闭
					if (popupShowingNow) {
						dismissDropDown(); 
					}
					dropDownShowing = false;
				} else {
					// 没有显示,显示
					if (!popupShowingNow) {
						// Filters on the current text first so the list matches what is typed
						// before it appears.
						performFiltering(getText(), 0);
						showDropDown();
					}
					dropDownShowing = true;
				}
			}
		});
		
		 // item click
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View subview,
					int index, long id) {
				if (suggestionAdapter != null) {
					// Hands the adapter the field's text after the pick so later filtering starts
					// from it.
					suggestionAdapter.setCurrentText(getText().toString());
				}
				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(parent, subview, index, id);
				}
				// The list is treated as closed after a pick, so the next tap opens it again.
				dropDownShowing = false;
			}
		});
	}
	
	 /** 
     * 处理items selected,不能直接使用 setOnItemClickListener
     */  
	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		// Called from the item-click listener set up in initListeners, with the clicked position
		// and id.
		itemSelectedListener = listener;
	}
	
	
	
	@Override  
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {  
        // Rejects outside adapters; createAdapter reaches the base method through super, so this
        // override is bypassed.
        throw new RuntimeException("setAdapter was called internally only"); 
    }  
	
	/**
	 * 设置列表项
	 * @param texts
	 * @param desc
	 */
	public void setSuggestions(String[] texts, String[] desc) {
		List<String> textList = texts != null ? Arrays.asList(texts) : null;
		List<String> descList = desc != null ? Arrays.asList(desc) : null;
		setSuggestionLists(textList, descList);
	}
	
	private void createAdapter() {
		suggestionAdapter = new SuggestionAdapter<String>(getContext(), 0, null, null);
		super.setAdapter(suggestionAdapter);
		// Pushes the stored mode so a value set before the adapter existed still applies.
		suggestionAdapter.setShowAllListAlways(showAllListAlways);
	}
	/**
	 * 禁用autocomplete
	 */
	public void disable() {
		clearKeyListener();
		setEnabled(false);
	}
	
	/**
	 * 禁用text输入
	 */
	public void clearKeyListener() {
        setKeyListener(null); 
	}
	/**
	 * 设置列表项
	 * @param texts
	 * @param desc
	 */
	public void setSuggestionLists(List<String> texts, List<String> desc) {
		if (suggestionAdapter == null) {
			createAdapter();
		}
		suggestionAdapter.setItems(texts, desc);
	}
	
	public void addSuggestion(String text, String desc) {
		if (suggestionAdapter == null) {
			createAdapter();
		}
		suggestionAdapter.addItem(text, desc, -1);
	}
	
	public void setTextFromSuggestion(int pos) {
		if (suggestionAdapter != null) {
			String text = suggestionAdapter.getItem(pos);
			// A null item becomes empty text.
			setText(text == null ? "" : text);
		}
	}
	
	/**
	 * 列表项在外部改动后刷新显示
	 */
	public void refreshSuggestions() {
		if (suggestionAdapter != null) {
			suggestionAdapter.notifyDataSetChanged();
		}
	}
	
	public void clearSuggestions() {
		if (suggestionAdapter != null) {
			suggestionAdapter.clearItems();
		}
	}
	
	/**
	 * 设置dropdown显示的行为方式
	 * @param always : true , 总是显示列表, false 根据输入的字符按前置匹配过滤列表
	 */
	public void setShowAllListAlways(boolean always) {
		this.showAllListAlways = always;
		if (suggestionAdapter != null) {
			suggestionAdapter.setShowAllListAlways(this.showAllListAlways);
		}
	}
	
	@Override
    public boolean enoughToFilter() {
		// Filtering is allowed whenever an adapter exists, even with an empty field, so the whole
		// list can show before anything is typed.
		return suggestionAdapter != null;
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		if (focused) {
			if (suggestionAdapter != null) {
				suggestionAdapter.setCurrentText(getText().toString());
				performFiltering(getText(), 0);
				showDropDown();
				dropDownShowing = true;
			}
		} else {
			dropDownShowing = false;
		}
	}
	
	@Override
	public void setThreshold(int i) {
		threshold = i < 0 ? 0 : i;
	}
	@Override
	public int getThreshold() {
		return threshold;
	}
	
	@Override
	public void showDropDown() {
		if (dropDownRefWidthView != null) {
			setDropDownAnchor(dropDownRefWidthView.getId());
			// Width is read each time the list opens, so the reference view must already be laid
			// out to give a nonzero value.
			setDropDownWidth(dropDownRefWidthView.getWidth());
		}
		
		super.showDropDown();
		
	}
	
	@Override
	public void dismissDropDown() {
		super.dismissDropDown();
	}
	
	public void setDropDownRefWidthView(View v) {
		dropDownRefWidthView = v;
	}
	
}
