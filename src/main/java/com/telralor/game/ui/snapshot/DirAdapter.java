package com.telralor.game.ui.snapshot;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表/网格的通用Adapter: 每行由 itemLayoutId 生成, 子类在 bindItem 里通过 ViewHolder 填数据.
 */
public abstract class DirAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> items;
	private int itemLayoutId;

	public DirAdapter(Context context, List<T> items, int itemLayoutId) {
		this.context = context;
		this.items = items;
		this.itemLayoutId = itemLayoutId;
	}

	public abstract void bindItem(int position, ViewHolder holder, T item);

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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = ViewHolder.fromView(convertView);
		}
		holder.position = position;
		bindItem(position, holder, getItem(position));
		return convertView;
	}

	/**
	 * 一行的视图缓存, 保存在行视图的 tag 里.
	 */
	public static class ViewHolder {
		private final SparseArray<View> views = new SparseArray<View>();
		private final View itemView;
		private int position;

		ViewHolder(View itemView) {
			this.itemView = itemView;
			itemView.setTag(this);
		}

		public static ViewHolder fromView(View itemView) {
			return (ViewHolder) itemView.getTag();
		}

		public int getPosition() {
			return position;
		}

		public View findView(int id) {
			View v = views.get(id);
			if (v == null) {
				v = itemView.findViewById(id);
				views.put(id, v);
			}
			return v;
		}

		public ViewHolder setText(int id, String text) {
			((TextView) findView(id)).setText(text);
			return this;
		}
	}
}
