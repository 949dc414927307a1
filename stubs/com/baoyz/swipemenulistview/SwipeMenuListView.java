// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview) in stubs/: written from the app's calls.
// A ListView whose rows open their menu (built by the SwipeMenuCreator) on a long press, shown as a
// strip of buttons over the row's right end; a button click reports (row position without headers,
// menu, button index) to the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu, true to keep it open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int listPosition, long id) {
                int position = listPosition - getHeaderViewsCount();
                if (position < 0 || getAdapter() == null
                        || listPosition >= getAdapter().getCount() - getFooterViewsCount()) {
                    return false;
                }
                return openMenu(row, position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    private boolean openMenu(View row, final int position) {
        final SwipeMenu menu = new SwipeMenu(getContext());
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        if (menu.getMenuItems().isEmpty()) {
            return false;
        }
        LinearLayout strip = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(strip, LinearLayout.LayoutParams.WRAP_CONTENT,
                row.getHeight() > 0 ? row.getHeight() : LinearLayout.LayoutParams.WRAP_CONTENT, true);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, 0, pad, 0);
            if (item.getBackground() != null) {
                button.setBackground(item.getBackground());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        popup.dismiss();
                    }
                }
            });
            strip.addView(button, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(position);
                }
            }
        });
        if (swipeListener != null) {
            swipeListener.onSwipeStart(position);
        }
        strip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(row, row.getWidth() - strip.getMeasuredWidth(), -row.getHeight());
        return true;
    }
}
