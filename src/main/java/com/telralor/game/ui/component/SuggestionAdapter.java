/*
 * Backs a drop-down list of items, each shown as its text plus an optional description. items and
 * descs are parallel lists, and shown holds the indexes of the items currently listed. Every
 * change to the items resets shown to all items and replaces snapshot with a new list of
 * lowercased texts. The filter works on that snapshot on its worker thread, and its results are
 * applied only if snapshot is still the same list, so results computed from older items are
 * dropped.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * SuperAutoComplete 的下拉列表: 每项是文字加可选说明. 默认按输入前置匹配过滤;
 * showAllListAlways 时总列出全部, 输入框内容就是其中一项(刚选中的或程序设置的)时也列出全部.
 */
public class SuggestionAdapter<T> extends BaseAdapter implements Filterable {
	private Context context;
	private int resource;
	private final List<T> items = new ArrayList<T>();
	private final List<String> descs = new ArrayList<String>();
	/**
	 * A list position maps to an index into items through this list, so getItem and getView read
	 * items.get(shown.get(position)).
	 */
	private List<Integer> shown = new ArrayList<Integer>();
	/**
	 * This is volatile because performFiltering reads it on the filter's worker thread while
	 * showAll replaces it on the caller's thread.
	 */
	private volatile List<String> snapshot = new ArrayList<String>();
	private boolean showAllListAlways = false;
	private String currentText = "";
	private Filter filter;

	/**
	 * @param resource 行布局(含 android.R.id.text1, 可选 text2); 0 使用内置的行
	 */
	public SuggestionAdapter(Context context, int resource, List<T> texts, List<String> desc) {
		this.context = context;
		this.resource = resource;
		setItems(texts, desc);
	}

	public void setItems(List<T> texts, List<String> desc) {
		items.clear();
		descs.clear();
		if (texts != null) {
			for (int i = 0; i < texts.size(); i++) {
				items.add(texts.get(i));
				// A missing or shorter desc list gives null descriptions, which getView shows as
				// empty text.
				descs.add(desc != null && i < desc.size() ? desc.get(i) : null);
			}
		}
		showAll();
	}

	/**
	 * @param pos 插入位置, -1 加到末尾
	 */
	public void addItem(T text, String desc, int pos) {
		// Out-of-range positions, including -1, append at the end.
		if (pos < 0 || pos > items.size()) {
			pos = items.size();
		}
		items.add(pos, text);
		descs.add(pos, desc);
		showAll();
	}

	public void clearItems() {
		items.clear();
		descs.clear();
		showAll();
	}

	public void setCurrentText(String text) {
		currentText = text == null ? "" : text;
	}

	public void setShowAllListAlways(boolean always) {
		showAllListAlways = always;
	}

	private void showAll() {
		List<String> texts = new ArrayList<String>();
		shown = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			shown.add(i);
			texts.add(String.valueOf(items.get(i)).toLowerCase());
		}
		snapshot = texts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public T getItem(int position) {
		if (position < 0 || position >= shown.size()) {
			return null;
		}
		return items.get(shown.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		TextView descView;
		if (convertView == null) {
			if (resource != 0) {
				convertView = LayoutInflater.from(context).inflate(resource, parent, false);
			} else {
				LinearLayout row = new LinearLayout(context);
				int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
				row.setPadding(pad, pad, pad, pad);
				TextView text = new TextView(context);
				text.setId(android.R.id.text1);
				text.setTextColor(0xFF333333);
				row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				TextView desc = new TextView(context);
				desc.setId(android.R.id.text2);
				desc.setTextColor(0xFF999999);
				row.addView(desc);
				convertView = row;
			}
		}
		textView = (TextView) convertView.findViewById(android.R.id.text1);
		descView = (TextView) convertView.findViewById(android.R.id.text2);

		int index = shown.get(position);
		String text = String.valueOf(items.get(index));
		textView.setText(text);
		// The row is marked selected only when its text equals currentText exactly, with case
		// counted.
		textView.setSelected(text.equals(currentText));
		if (descView != null) {
			String desc = descs.get(index);
			descView.setText(desc == null ? "" : desc);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					String prefix = constraint == null ? "" : constraint.toString().toLowerCase();
					List<String> texts = snapshot;
					// Everything is listed when always-show is on, when the input is empty, or
					// when the input equals currentText ignoring case.
					boolean all = showAllListAlways || prefix.length() == 0 || prefix.equals(currentText.toLowerCase());
					// 输入框显示的就是某一项（如 setTextFromSuggestion 选中的）时也列出全部
					for (int i = 0; i < texts.size() && !all; i++) {
						all = texts.get(i).equals(prefix);
					}
					List<Integer> result = new ArrayList<Integer>();
					for (int i = 0; i < texts.size(); i++) {
						// Otherwise items match by lowercase prefix; for example, input "Ab"
						// matches "abc" but not "cab".
						if (all || texts.get(i).startsWith(prefix)) {
							result.add(i);
						}
					}
					FilterResults results = new FilterResults();
					// The snapshot travels with the result so that publishResults can tell whether
					// the items changed in the meantime.
					results.values = new Object[] {texts, result};
					results.count = result.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					Object[] values = (Object[]) results.values;
					// This compares references: if setItems, addItem or clearItems ran after
					// filtering started, snapshot is a new list, so the stale indexes are ignored
					// and showAll's full list stays.
					if (values != null && values[0] == snapshot) {
						shown = (List<Integer>) values[1];
					}
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
