// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview) in stubs/: written from the app's calls.
// A plain ListView. Rows get a menu only through a menu creator, which the app never sets, so no
// menu opens and no swipe starts: the menu and swipe listeners the app sets are never called.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu, true to keep it open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dropped here; the library keeps this listener and calls it.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
    }
}
