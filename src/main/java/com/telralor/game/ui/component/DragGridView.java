/*
 * Lets the user press and hold an item of this grid, then drag a translucent snapshot of it across
 * the grid. dispatchTouchEvent arms a delayed long-press task on each press of a draggable item,
 * and cancels it if the finger leaves that item or lifts. Once the task fires, onTouchEvent takes
 * over the gesture: it moves the snapshot window, moves the hidden slot to the item under the
 * finger and reports each move through OnChangeListener. A repeating task scrolls the grid while
 * the finger stays in the top or bottom quarter. The steps share state through fields that the
 * press writes and the later steps read.
 */
package com.telralor.game.ui.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class DragGridView extends GridView {
    /** 默认的拖动响应时间(长按响应拖动的时间) */
    private long dragResponseMs = 1000;

    /** 是否正在拖动，默认不是 */
    private boolean dragging = false;

    /** 正在拖动的View */
    private View dragView = null;

    /** 手指按下时的X和Y坐标 */
    private int downX;
    private int downY;

    /**
     * Last move point. onTouchEvent writes it and autoScrollRunnable reads it, since that runnable
     * has no event of its own.
     */
    private int moveX;
    private int moveY;

    /**
     * Screen position minus view position of the press. Adding it to a view-local point turns that
     * point into screen coordinates for the snapshot window.
     */
    private int rawOffsetX;
    private int rawOffsetY;

    /** 按下点相对于当前item的X和Y偏移 */
    private int itemOffsetX;
    private int itemOffsetY;

    /** 正在拖动的item的position */
    private int dragPosition;

    /** 正在拖动的图像 */
    private ImageView dragImage;
    private WindowManager windowManager;
    /**
     * Created in showDragImage, so updateDragPosition relies on the long-press task having run
     * first; the dragging and dragImage check in onTouchEvent ensures that.
     */
    private WindowManager.LayoutParams dragParams;
    /**
     * Copied from the pressed item's drawing cache on every press, so it is ready if the long
     * press fires.
     */
    private Bitmap dragBitmap;
    /**
     * Measured once in the constructor and subtracted from every snapshot y.
     */
    private int statusBarHeight;
    private Vibrator vibrator; // 震动

    /** 拖动时触发自动滚动的上下边界Y坐标 */
    private int upperBound;
    private int lowerBound;

    /** 每次自动滚动的偏移量 */
    private final static int SCROLL_STEP = 80;

    private OnChangeListener onChangeListener;
    private DragItemListener dragItemListener;

    /**
     * Receives the old and new adapter positions each time the hidden slot moves. The grid itself
     * only changes item visibility and does not reorder any data.
     */
    public interface OnChangeListener {
        void onItemMoved(int from, int to);
    }


    /**
     * Asked on press and for each candidate target. False stops a position from starting a drag or
     * taking the slot. With no listener every item can be dragged.
     */
    public interface DragItemListener {
        boolean canDrag(int position);
    }

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, because getStatusBarHeight casts it to one.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setDragItemListener(DragItemListener dragItemListener) {
        this.dragItemListener = dragItemListener;
    }

    /**
     * 设置拖动响应时间
     * @param dragResponseMS
     *                  响应时间
     */
    public void setDragResponseMS(long dragResponseMS) {
        // The delay is read on each press, so a new value applies from the next press.
        this.dragResponseMs = dragResponseMS;
    }

    /**
     * Runs before the grid's own touch handling, so it can time the long press without consuming
     * anything. Every branch still hands the event to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            // A press outside any item, or on an item the listener refuses, arms nothing and
            // leaves the previous drag fields as they were.
            if (position == INVALID_POSITION) {
                return super.dispatchTouchEvent(ev);
            }
            if (dragItemListener != null && !dragItemListener.canDrag(position)) {
                return super.dispatchTouchEvent(ev);
            }

            // Scheduled before the fields below are set. When it fires, the runnable reads downX,
            // downY, dragView and dragBitmap.
            handler.postDelayed(longPressRunnable, dragResponseMs);
            downX = x;
            downY = y;
            dragPosition = position;
            // getChildAt takes an index among the visible children, so the adapter position is
            // offset by the first visible position. For example, position 14 with first visible 12
            // is child 2.
            dragView = getChildAt(dragPosition - getFirstVisiblePosition());
            itemOffsetY = downY - dragView.getTop();
            itemOffsetX = downX - dragView.getLeft();
            // Example: a press at local (130, 40) that is raw (150, 240) gives rawOffsetX 20 and
            // rawOffsetY 200.
            rawOffsetY = (int) (ev.getRawY() - downY);
            rawOffsetX = (int) (ev.getRawX() - downX);
            // The auto-scroll zones are the top and bottom quarters of the grid. For a height of
            // 800 they are y < 200 and y > 600.
            upperBound = getHeight() / 4;
            lowerBound = getHeight() * 3 / 4;
            // The cache is turned on, copied into dragBitmap and then destroyed, so the snapshot
            // is taken while the item is still visible.
            dragView.setDrawingCacheEnabled(true);
            dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
            dragView.destroyDrawingCache();
            break;
        }
        case MotionEvent.ACTION_UP:
            // Lifting the finger cancels a pending long press and ends any auto-scroll loop.
            handler.removeCallbacks(longPressRunnable);
            handler.removeCallbacks(autoScrollRunnable);
            break;
        case MotionEvent.ACTION_MOVE:
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Leaving the pressed item's bounds before the delay ends cancels the long press, so
            // only a steady hold starts a drag.
            if (dragView != null && !isInView(dragView, x, y)) {
                handler.removeCallbacks(longPressRunnable);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The bounds include all four edges and use the same parent coordinates as the touch point.
     */
    private boolean isInView(View view, int x, int y) {
        int left = view.getLeft();
        int top = view.getTop();
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is live, the grid's own scrolling and clicking are skipped and the event is
        // consumed.
        if (dragging && dragImage != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                updateDragPosition(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
                // The dragging flag is reset only here, on ACTION_UP.
                stopDrag();
                dragging = false;
                break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 拖动item，在里面实现了item镜像的位置更新，item的相互交换以及GridView的自行滚动
     * @param x
     *            拖动的X坐标
     * @param y
     *            拖动的Y坐标
     */
    private void updateDragPosition(int x, int y) {
        // 镜像位置更新
        dragParams.x = x - itemOffsetX + rawOffsetX;
        // Example: with itemOffsetX 30 and rawOffsetX 20, a finger at x 200 puts the snapshot's
        // left edge at screen x 190, so the grab point stays under the finger. The y value is also
        // shifted up by the status bar height.
        dragParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImage, dragParams);
        // Item交换，交换要考虑到合法性
        changeDragPosition(x, y);
        // 自动滚动GridView视图
        handler.removeCallbacks(autoScrollRunnable);
        // Removing before posting keeps a single scroll loop running, however many move events
        // arrive.
        handler.post(autoScrollRunnable);
    }

    /**
     * 用于长按响应和自动滚动的Handler
     */
    private Handler handler = new Handler();

    /**
     * 实现长按手势的操作
     */
    private Runnable longPressRunnable = new Runnable() {
        // Hides the real item so the snapshot looks lifted out of the grid. From then on the empty
        // slot follows the finger.
        @Override
        public void run() {
            dragging = true;
            dragView.setVisibility(View.INVISIBLE);
            // 显示镜像
            showDragImage(dragBitmap, downX, downY);
        }
    };

    /**
     * Repeats every 25 ms while the last move point is in a scroll zone and stops itself
     * otherwise. With the finger at y 700 of 800, offset is -80, so the dragged item's top at 300
     * is asked to move to 220 and the content scrolls up. A swap is tried first because the item
     * under a still finger changes as the grid scrolls.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int offset;
            if (moveY > lowerBound) {
                offset = -SCROLL_STEP;
                handler.postDelayed(autoScrollRunnable, 25);
            } else if (moveY < upperBound) {
                offset = SCROLL_STEP;
                handler.postDelayed(autoScrollRunnable, 25);
            } else {
                offset = 0;
                handler.removeCallbacks(autoScrollRunnable);
            }
            changeDragPosition(moveX, moveY);
            View startView = getChildAt(dragPosition - getFirstVisiblePosition());
            // If the dragged position is off screen there is nothing to anchor the scroll to. Any
            // repeat posted above still runs.
            if (startView == null) {
                return;
            }
            int top = startView.getTop() + offset;
            smoothScrollToPositionFromTop(dragPosition, top);
        }
    };

    /**
     * 拖动的时候，根据当前的(X, Y)坐标交换拖动的GridView的item
     * 并且同时还要考虑到拖动item的合法性
     * @param x
     *            拖动的X坐标
     * @param y
     *            拖动的Y坐标
     */
    private void changeDragPosition(int x, int y) {
        // Invalid positions, the current slot and items the listener refuses are all ignored.
        int newPositon = pointToPosition(x, y);
        if (newPositon != dragPosition && newPositon != INVALID_POSITION) {
            if (dragItemListener != null) {
                if (!dragItemListener.canDrag(newPositon)) {
                    return;
                }
            }
            // The target comes from pointToPosition, so it is on screen. The old slot may have
            // scrolled away, which is why it is null-checked.
            getChildAt(newPositon - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
            View oldView = getChildAt(dragPosition - getFirstVisiblePosition());
            if (oldView != null) {
                oldView.setVisibility(View.VISIBLE);
            }
            if (onChangeListener != null) {
                onChangeListener.onItemMoved(dragPosition, newPositon);
            }
            dragPosition = newPositon;
        }
    }

    /**
     * 删除拖动镜像ImageView
     */
    private void removeDragImage() {
        // Setting dragImage to null also stops onTouchEvent from consuming further events.
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    /**
     * 停止拖动，显示隐藏的view并删除镜像
     */
    private void stopDrag() {
        // Shows the item at the final dragPosition, which may differ from where the drag began.
        View dropView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (dropView != null) {
            dropView.setVisibility(View.VISIBLE);
        }
        removeDragImage();
    }

    /**
     * 把拖动镜像使用WindowManager.LayoutParams添加到WindowManager中，从而实现镜像的操作
     * @param bitmap
     *            拖动的Item镜像
     * @param x
     *            X坐标
     * @param y
     *            Y坐标
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        // A fresh layout is built for each drag, at the same screen position the move formula
        // gives for the press point.
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = x - itemOffsetX + rawOffsetX;
        dragParams.y = y - itemOffsetY + rawOffsetY - statusBarHeight;
        dragParams.alpha = 0.55f;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so touches pass through to the grid beneath the snapshot; not focusable,
        // so the window never takes key input focus.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragParams);
    }

    /**
     * 获取状态栏高度
     * @param ctx
     *            上下文
     * @return 状态栏高度
     */
    private static int getStatusBarHeight(Context ctx) {
        // Reads the top of the visible display frame. If that is 0, it looks up the internal
        // status_bar_height dimension by reflection and converts it to pixels. If that lookup
        // throws, the stack trace is printed and 0 is returned.
        Rect frame = new Rect();
        ((Activity) ctx).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = ctx.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

}
