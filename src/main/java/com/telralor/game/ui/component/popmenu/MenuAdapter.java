/*
 * Turns a list of menu items into list rows that each show an icon and a title. The list is held
 * by reference, so its owner can change it and then call notifyDataSetChanged to redraw the rows.
 * Each row view is inflated once and then reused, and a holder stored as the view's tag keeps its
 * child views.
 */
package com.telralor.game.ui.component.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MenuItem> items;

    public MenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * Typed form of getItem; an index outside 0 to size minus one throws IndexOutOfBoundsException
     * from the list.
     */
    public MenuItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means no recycled row was offered, so a new row is inflated and given the
        // holder that is read back below.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.popmenu_more_one_item, null);
            ViewHolder vh = new ViewHolder();
            vh.icon = (ImageView) view.findViewById(R.id.menu_icon);
            vh.text = (TextView) view.findViewById(R.id.menu_text);
            view.setTag(vh);
        } else {
            // A view can have only one parent, so a reused row that is still attached somewhere is
            // detached before it is returned.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        ViewHolder vh = (ViewHolder) view.getTag();
        MenuItem item = items.get(i);
        // An icon id of 0 names no resource, so the icon is set to GONE and the title takes its
        // space. The else branch must restore VISIBLE because a recycled row may have been hidden
        // earlier.
        if (item.getIconResId() == 0) {
            vh.icon.setVisibility(View.GONE);
        } else {
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setImageResource(item.getIconResId());
        }
        vh.text.setText(item.getTitle());
        return view;
    }

    private class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
