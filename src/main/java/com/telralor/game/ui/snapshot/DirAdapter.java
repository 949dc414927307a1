package com.telralor.game.ui.snapshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 用同一个项布局显示一组数据的列表适配器，子类在 bindItem 里填充每一项。
 */
public abstract class DirAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	private final int itemLayoutId;

	public DirAdapter(Context context, List<T> items, int itemLayoutId) {
		this.context = context;
		this.items = items;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
		}
		ViewHolder holder = ViewHolder.fromView(convertView);
		holder.setPosition(position);
		bindItem(position, holder, getItem(position));
		return convertView;
	}

	public abstract void bindItem(int position, ViewHolder holder, T item);
}
