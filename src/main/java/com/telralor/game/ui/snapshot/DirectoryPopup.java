/*
 * Shows a popup list of image folders, each row with its name, a thumbnail loaded from the folder
 * path and an image count, and passes the tapped folder to a registered listener. initViews must
 * run before setListeners, because the click handler is attached to the list that initViews looks
 * up.
 */
package com.telralor.game.ui.snapshot;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telralor.game.zhaodd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择截图文件夹的列表.
 *
 */
public class DirectoryPopup extends ListPopupBase<DirInfo> {


	private ListView listView;

	public DirectoryPopup(int width, int height, List<DirInfo> data, View anchor) {
		super(anchor, width, height, true, data);
	}

	@Override
	public void initViews() {
		listView = (ListView) findView(R.id.id_list_dir);
		listView.setAdapter(new DirAdapter<DirInfo>(context, items, R.layout.pic_list_dir_item) {
			@Override
			public void bindItem(int position, ViewHolder helper, DirInfo item) {

				helper.setText(R.id.id_dir_item_name, item.getName());
				// The image loader takes a URI, so the local folder path gets a file scheme
				// prefix.
				String path = "file://" + item.getPath();
				ImageView imageView = (ImageView) helper.findView(R.id.id_dir_item_image);
				ImageLoader.getInstance().displayImage(path, imageView);
				helper.setText(R.id.id_dir_item_count, item.getCount() + "张");

			}
		});
		
	}

	public interface DirSelectListener {
		void onDirSelected(DirInfo dir);
	}
	
	private DirSelectListener listener;
	public void setListener(DirSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPrepare(Object... param) {
		
	}

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, taps are ignored; position indexes directly into items,
				// the same list handed to the adapter.
				if (listener != null) {
					listener.onDirSelected(items.get(position));
				}
			}
		});
	}

	@Override
	public void onDismiss() {
		
	}

}
