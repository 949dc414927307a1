/*
 * Shows a drop-down menu in a popup window: a corner indicator image sits above a list of menu
 * items. The constructor builds the content through three protected factory methods, wires up an
 * adapter that shares this class's item list, then wraps the view in a focusable popup. addItem
 * and setItems change that shared list and notify the adapter. A click on a row goes to the
 * registered listener, and then the popup closes.
 */
package com.telralor.game.ui.component.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;

public class MorePopMenu {

    private Context context;
    private ImageView cornerIcon;
    private ListView menuListView;
    private PopupWindow popupWindow;

    /**
     * This is the same list instance handed to the adapter, so changes here appear in the rows
     * after notifyDataSetChanged.
     */
    private ArrayList<MenuItem> items;
    private BaseAdapter adapter;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, MenuItem clickedItem, int position);
    }

    /**
     * The factory methods are called from this constructor, so a subclass override runs before
     * that subclass's own fields are initialized.
     */
    public MorePopMenu(Context context) {
        this.context = context;
        items = new ArrayList<MenuItem>();

        View view = createContentView(context);
        // Lets the content view take focus so the key listener below receives the menu key.
        view.setFocusableInTouchMode(true);

        adapter = createAdapter(context, items);

        cornerIcon = findCornerIcon(view);
        menuListView = findMenuListView(view);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // popupWindow is read only when a click happens, which is after the constructor
                // has assigned it. The popup closes even when no listener is set.
                MenuItem item = (MenuItem) adapter.getItem(pos);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, item, pos);
                }
                popupWindow.dismiss();
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes a showing menu and consumes the event; any other key returns
                // false and gets default handling.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The last argument makes the popup focusable, which is what lets the content view get key
        // events.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // These setters style views found above, so they must run after findCornerIcon and
        // findMenuListView. The default is black at alpha 0x80 of 0xFF, about half transparent.
        setListBackground(Color.argb(0x80, 0x00, 0x00, 0x00));
        setCornerIconResource(R.drawable.menu_indicator);
    }

    public void setListBackground(int argb) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(argb);
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        background.setCornerRadius(5);

        menuListView.setBackgroundDrawable(background);
    }

    public void setCornerIconResource(int resourceId) {
        cornerIcon.setBackgroundResource(resourceId);
    }

    protected View createContentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final int layoutResId = R.layout.popmenu_more_layout;
        return inflater.inflate(layoutResId, null);
    }

    protected ImageView findCornerIcon(View contentView) {
        return (ImageView) contentView.findViewById(R.id.corner_iv);
    }

    protected ListView findMenuListView(View contentView) {
        return (ListView) contentView.findViewById(R.id.menu_listview);
    }

    protected BaseAdapter createAdapter(Context context, ArrayList<MenuItem> items) {
        return new MenuAdapter(context, items);
    }

    public void addItem(MenuItem item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<MenuItem> newItems) {
        if (newItems != null) {
            items.clear();
        }
        for (MenuItem item : newItems) {
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isShowing()
    {
        return popupWindow.isShowing();
    }
}
