/*
 * Window-manager based popup: the view given to the constructor is the popup's content, and each
 * show wraps it in a new PopupContainer and adds that container as its own window, with flags,
 * size and token worked out from the fields at that moment. Setters only record settings, so
 * changes take effect on the next show. dismiss removes the window and detaches the content view
 * from the container so a later show can wrap it again. The container dismisses on touches outside
 * its bounds and gives an optional touch listener first look at every touch.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

public class PopupWindowHelper {
	public static final int MODE_NORMAL          = 0;
	public static final int MODE_FOCUSABLE          = 1;
	public static final int MODE_FOCUSABLE_IM    = 2;
	public static final int ALIGN_START = 0;
	public static final int ALIGN_END = 1;
	public static final int ALIGN_CENTER = 2;

	/**
	 * Marks layoutInScreenMode as unset, which lets isLayoutInScreen fall back to the target SDK.
	 */
	private static final int NO_VALUE = -1;
	private static final int DEFAULT_GRAVITY = Gravity.TOP | Gravity.START;
	private static final int[] ZERO_INT_ARRAY = new int[1];
	private int focusMode = MODE_NORMAL;
	private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
	private boolean focusable;
	private boolean clippedToScreen;
	private boolean attachedToView;
	private boolean showing;
	private boolean dismissing;
	private boolean touchable = true;
	private boolean outsideTouchable = false;
	private boolean watchOutsideTouch = true;
	private boolean notTouchModal;
	private int layoutInScreenMode = NO_VALUE;
	private int customWidth;
	private int customHeight;
	private boolean fitsSystemWindows = false;
	private boolean splitTouch = true;
	private boolean splitTouchSet = false;
	private int width = LayoutParams.WRAP_CONTENT;
	private int height = LayoutParams.WRAP_CONTENT;
	private Context context;
	private int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
	private boolean dimBehind = false;
	private View.OnTouchListener touchListener;
	private WindowManager windowManager;
	private View anchorView;
	private PopupContainer container;
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
		}
	};

	/**
	 * The context and WindowManager come from the given view; with a null view both stay null and
	 * show calls return without effect until setAnchorView supplies one.
	 */
	public PopupWindowHelper(View anchorView, int width, int height, boolean focusable) {
		super();

		if (anchorView != null) {
			this.context = anchorView.getContext();
			this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}

		setAnchorView(anchorView);
		setWidth(width);
		setHeight(height);
		setFocusable(focusable);
	}

	public PopupWindowHelper(View anchorView, int width, int height) {
		this(anchorView, width, height, false);
	}

	public View getAnchorView() {
		return anchorView;
	}

	/**
	 * Ignored while showing, because the current window still holds the old view. The first call
	 * that has a context also picks the split-touch default from the target SDK; since
	 * setSplitTouch marks the value as set, later calls keep it or an explicit one.
	 */
	public void setAnchorView(View anchorView) {
		if (!isShowing()) {
			this.anchorView = anchorView;
			if (context == null && this.anchorView != null) {
				this.context = anchorView.getContext();
			}

			if (windowManager == null && this.anchorView != null) {
				this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}

			if (context != null && !splitTouchSet) {
				setSplitTouch(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1);
			}
		}
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}

	public boolean isFocusable() {
		return focusable;
	}
	
	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}
	
	public int getFocusMode() {
		return focusMode;
	}

	public void setFocusMode(int focusMode) {
		this.focusMode = focusMode;
	}

	public void setSoftInputMode(int softInputMode) {
		this.softInputMode = softInputMode;
	}
	
	public int getSoftInputMode() {
		return softInputMode;
	}
	
	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public boolean isOutsideTouchable() {
		return outsideTouchable;
	}

	public void setOutsideTouchable(boolean touchable) {
		this.outsideTouchable = touchable;
	}

	public boolean isLayoutInScreen() {
		// An unset mode follows the app's target SDK when a context exists and returns false
		// without one; otherwise 1 means true and 0 false.
		if (layoutInScreenMode < 0 && context != null) {
			return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB;
		} else {
			return layoutInScreenMode == 1 ? true : false;
		}
	}

	public void setLayoutInScreenMode(boolean fullscreen) {
		layoutInScreenMode = fullscreen ? 1 : 0;
	}

	public boolean isClippedToScreen() {
		return clippedToScreen;
	}

	public void setClippedToScreen(boolean clippedToScreen) {
		this.clippedToScreen = clippedToScreen;
	}
	
	public boolean isSplitTouch() {
		return splitTouch;
	}

	public void setSplitTouch(boolean splitTouch) {
		this.splitTouch = splitTouch;
		this.splitTouchSet = true;
	}

	public void setFitsSystemWindows(boolean fitsSystemWindows) {
		this.fitsSystemWindows = fitsSystemWindows;
	}

	public void setWindowType(int windowType) {
		this.windowType = windowType;
	}
	
	public int getWindowType() {
		return windowType;
	}
	
	/**
	 * Stored inverted so the default false leaves FLAG_NOT_TOUCH_MODAL off and the popup modal.
	 */
	public void setTouchModal(boolean touchModal) {
		this.notTouchModal = !touchModal;
	}

	@Deprecated
	public void setCustomSize(int width, int height) {
		customWidth = width;
		customHeight = height;
	}
	
	public int getHeight2() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth2() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isShowing() {
		return showing;
	}

	public void showAtToken(View anchorView, int gravity, int x, int y) {
		showAtToken(anchorView.getWindowToken(), gravity, x, y);
	}

	/**
	 * Does nothing when already showing or when there is no content view. The token comes from the
	 * given view's window, so that view should already be attached to a window.
	 */
	public void showAtToken(IBinder token, int gravity, int x, int y) {
		if (isShowing() || anchorView == null) {
			return;
		}

		onStateChanged();
		showing = true;
		attachedToView = false;

		final LayoutParams p = createLayoutParams(token);

		prepareContainer(p);

		// NO_GRAVITY keeps DEFAULT_GRAVITY from createLayoutParams; x and y are offsets relative
		// to whichever gravity applies.
		if (gravity != Gravity.NO_GRAVITY) {
			p.gravity = gravity;
		}
		p.x = x;
		p.y = y;
		addContainerToWindow(p);
	}
	
	public void show(View anchorView) {
        showAtPosition(anchorView, 0, 0);
    }
	
	public void showAtPosition(View anchorView, int xoff, int yoff) {
        showAsDropDown(anchorView, xoff, yoff, DEFAULT_GRAVITY);
    }

    /**
     * Same guards and order as showAtToken, but the window token comes from anchor and the layout
     * keeps DEFAULT_GRAVITY at the origin.
     */
    public void showAsDropDown(View anchor, int xoffset, int yoffset, int gravity) {
		if (isShowing() || anchorView == null) {
			return;
		}

		onPreShow(anchor, xoffset, yoffset, gravity);

		showing = true;
		attachedToView = true;

		final LayoutParams p = createLayoutParams(anchor.getWindowToken());

		prepareContainer(p);
		
		addContainerToWindow(p);
	}

	private void prepareContainer(LayoutParams p) {
		// Throws IllegalStateException when the content view, context or window manager is
		// missing, before any window is added.
		if (anchorView == null || context == null || windowManager == null) {
			throw new IllegalStateException("You must specify a valid content view by " +
					"calling setContentView() before attempting to show the popup.");
		}

		container = createContainer(anchorView);
	}

	private PopupContainer createContainer(View contentView) {
		// The content fills the container's width; its height is WRAP_CONTENT only when its own
		// layout params ask for that, and MATCH_PARENT in every other case, including no params.
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		
		ViewGroup.LayoutParams params = anchorView.getLayoutParams();
		if (params != null) {
			if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT){
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		PopupContainer popupContainer = new PopupContainer(context);
        popupContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Clipping is turned off so content drawn past the container's bounds stays visible.
        popupContainer.setClipChildren(false);
        popupContainer.setClipToPadding(false);		
		return popupContainer;
	}

	private void addContainerToWindow(LayoutParams params) {
		if (context != null) {
			params.packageName = context.getPackageName();
		}
		
		PopupContainer popupContainer = container;
        popupContainer.setFitsSystemWindows(fitsSystemWindows);
        onPopupShown();
		
		windowManager.addView(popupContainer, params);
	}
	
	private void onPopupShown() {
    }
	
	private LayoutParams createLayoutParams(IBinder token) {
		final LayoutParams p = new LayoutParams();
		p.gravity = DEFAULT_GRAVITY;
		p.flags = buildFlags(p.flags);
		p.type = windowType;
		p.token = token;
		p.softInputMode = softInputMode;
		p.windowAnimations = 0;
		p.format = PixelFormat.TRANSLUCENT;
		
		// A negative custom size, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) from
		// setCustomSize, overrides the plain size; the default 0 never does, so a dialog built
		// with MATCH_PARENT gets a full-screen window.
		if (customHeight < 0) {
			p.height = customHeight;
		} else {
			p.height = height;
		}
		if (customWidth < 0) {
			p.width = customWidth;
		} else {
			p.width = width;
		}
		return p;
	}
	
	private int buildFlags(int flags) {
		// Clears each bit this method decides before setting any, so no earlier choice lingers;
		// FLAG_LAYOUT_IN_SCREEN, FLAG_LAYOUT_INSET_DECOR and FLAG_NOT_TOUCH_MODAL are only ever
		// added.
		flags = flags & ~(
				LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
				LayoutParams.FLAG_NOT_FOCUSABLE |
				LayoutParams.FLAG_NOT_TOUCHABLE |
				LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
				LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				LayoutParams.FLAG_ALT_FOCUSABLE_IM |
				LayoutParams.FLAG_SPLIT_TOUCH);

		if (dimBehind) {
			flags |= LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
		}

		// Example: focusable true with MODE_NORMAL sets neither FLAG_NOT_FOCUSABLE nor
		// FLAG_ALT_FOCUSABLE_IM; focusable false with MODE_FOCUSABLE sets both.
		if (!focusable) {
			flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
			if (focusMode == MODE_FOCUSABLE) {
				flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
		} else if (focusMode == MODE_FOCUSABLE_IM) {
			flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		}

		if (!touchable) {
			flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
		}

		if (outsideTouchable) {
			flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		}

		if (!watchOutsideTouch) {
			flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}

		if (isLayoutInScreen()) {
			flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}

		// Layout-in-screen and clipping to screen both add the same flag.
		if (clippedToScreen) {
			flags |= LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}

		if (fitsSystemWindows) {
			flags |= LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		}

		if (notTouchModal) {
			flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}

		if (splitTouch) {
			flags |= LayoutParams.FLAG_SPLIT_TOUCH;	// 0x00800000
			flags |= LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;	// 0x40000000
		}

		return flags;
	}

	public void dismiss(int delayMillis) {
		// Repeated calls are no-ops: showing is cleared before the window goes, and dismissing
		// covers the removal itself.
		if (isShowing() && !dismissing) {
			PopupContainer popupContainer = container;
			View anchorView = this.anchorView;

			ViewGroup parent = null;
			// The content view's parent is the container from the last show; detaching it lets the
			// next show add it to a new container, since a view can have only one parent.
			ViewParent parentTarget = anchorView.getParent();
			if (parentTarget instanceof ViewGroup) {
				parent = (ViewGroup) parentTarget;
			}

			showing = false;
			dismissing = true;

			removeContainer(popupContainer, parent, anchorView);

			onStateChanged();
		}
	}

	private void removeContainer(View popupContainer, ViewGroup popupParent, View anchorView) {
		// removeViewImmediate runs only while the container is still attached.
		if (popupContainer.getParent() != null) {
			windowManager.removeViewImmediate(popupContainer);
		}

		if (popupParent != null) {
			popupParent.removeView(anchorView);
		}

		// The next show always builds a new container, so the old one is released here.
		container = null;

		dismissing = false;
	}	

	private void onStateChanged() {
		
	}

	private void onPreShow(View anchor, int xoffset, int yoffset, int gravity) {
		onStateChanged();
	}
	
	/**
	 * Root view of the popup window; it wraps the content view and sees the key and touch events
	 * that reach the window.
	 */
	private class PopupContainer extends FrameLayout {

		public PopupContainer(Context context) {
			super(context);
		}

		@Override
        public boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state == null) {
					return super.dispatchKeyEvent(event);
				}

				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					// the back key press is passed on unchanged
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					state = getKeyDispatcherState();
					if (state != null && state.isTracking(event) && !event.isCanceled()) {
						// a tracked back key release does not dismiss the popup here
					}
				}
			}
			return super.dispatchKeyEvent(event);
        }

		@Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
			// The touch listener sees each event first; returning true consumes it before the
			// content view gets it.
			if (touchListener != null) {
				if (touchListener.onTouch(this, ev)) {
					return true;
				}
			}
			return super.dispatchTouchEvent(ev);
        }
		
		@Override
        public boolean onTouchEvent(MotionEvent event) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();

			// A press outside the container's bounds, or an ACTION_OUTSIDE event, which arrives
			// only when outsideTouchable has set FLAG_WATCH_OUTSIDE_TOUCH, dismisses the popup and
			// consumes the event.
			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				dismiss(1);
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				dismiss(1);
			} else {
				return super.onTouchEvent(event);
			}
			return true;
        }
	}
	
	
}
