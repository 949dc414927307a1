/*
 * Wraps a title-bar layout and lets screens set the title text, the left and right icons, a
 * right-hand text button and the background mode. The constructor resolves the title container
 * once, and then calls applyDefaultStyle, so every instance starts with the shape background, a
 * bold coloured title and the height placeholder shown. The left icon, the right text button and
 * both background views are looked up only inside that container. The title text, the right icon
 * and the setting layout are looked up first in the custom root and then in the activity.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

/**
 * 标题栏helper，提供常用的所有接口和功能。子类需要定制功能接口可以在子类中添加即可
 */
public class TitleBar {

    /**
     * Used as the fallback source for view lookups and as the receiver of onBackPressed from the
     * default back button.
     */
    Activity activity;

    /**
     * Root that is searched before the activity; it is null with the one-argument constructor, so
     * lookups go straight to the activity.
     */
    View customView;

    /**
     * Parent for the left icon, the right text button and the colour and shape background views.
     */
    public View titleContainer;

    public TitleBar(Activity activity) {
        this.activity = activity;
        // The activity's layout must contain the container; if it does not, applyDefaultStyle
        // dereferences null and throws.
        titleContainer = this.activity.findViewById(R.id.titlebar_content_ll);
        applyDefaultStyle();
    }

    public TitleBar(Activity activity, View rootView) {
        this.activity = activity;
        this.customView = rootView;
        titleContainer = customView.findViewById(R.id.titlebar_content_ll);

        // A root view without its own container falls back to the activity's one.
        if (titleContainer == null) {
            titleContainer = this.activity.findViewById(R.id.titlebar_content_ll);
        }
        applyDefaultStyle();
    }

    /**
     * Leaves the shape background visible, the colour view gone and the height placeholder
     * visible, because passing false to setTitleHeightVisible shows it.
     */
    public void applyDefaultStyle() {
        setEnabledFlag(true);
        setTitleHeightVisible(false);
        showShapeBackground();
        setTitleColor(0xff6e7996);
        setEnabledFlag(true);
    }

    public void setTitleColor(int colorValue) {
        getTitleView().setTextColor(colorValue);
        // Bold is applied through the TextView's Paint rather than through a typeface.
        getTitleView().getPaint().setFakeBoldText(true);
    }

    public void setEnabledFlag(boolean iEnabled) {
        // do nothing
    }

    public CharSequence getTitle() {
        return getTitleView().getText();
    }

    /**
     * 重载一个方法接受CharSequence类型参数，标题最多显示8个字符
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        // title must be non-null because toString is called on it; setRawTitle and
        // setTitleResource skip this length limit.
        setRawTitle(PriceUtil.truncate(title.toString(), 8));
    }

    public void setRawTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    public void setTitleResource(int resid) {
        getTitleView().setText(resid);
    }

    /**
     * 显示默认的后退键，点击默认调用Activity.onBackPressed()
     */
    public ImageView showBackButton() {
        ImageView iconView = getLeftIcon();
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.common_title_back_normal);
        // Each call replaces the previous listener on the shared left icon view.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return iconView;
    }

    /**
     * 显示左侧图标
     */
    public ImageView showLeftIcon(int resid, View.OnClickListener onClickListener) {
        ImageView iconView = getLeftIcon();
        iconView.setVisibility(View.VISIBLE);
        // A resid of 0 means no image was given, so the back arrow is shown; the listener is
        // always replaced, even when it is null.
        if (resid != 0 ) {
            iconView.setImageResource(resid);
        } else {
            iconView.setImageResource(R.drawable.common_title_back_normal);
        }

        iconView.setOnClickListener(onClickListener);

        return iconView;
    }

    /**
     * 设置左侧图标是否可见
     */
    public void setLeftIconVisible(boolean isVisible) {
        // INVISIBLE keeps the icon's space in the layout, whereas hideLeftIcon uses GONE and gives
        // the space up.
        int visible = isVisible ? View.VISIBLE : View.INVISIBLE;

        ImageView iconView = getLeftIcon();
        iconView.setVisibility(visible);
    }

    /**
     * 获取左侧图标
     */
    public ImageView getLeftIcon() {
        ImageView iconView;
        // Unlike the title and the right icon, this has no fallback to the custom root or the
        // activity.
        iconView = (ImageView) titleContainer.findViewById(R.id.title_left_icon);


        return iconView;
    }

    public void hideLeftIcon() {
        ImageView iconView;
        iconView = (ImageView) titleContainer.findViewById(R.id.title_left_icon);
        iconView.setVisibility(View.GONE);
    }

    /**
     * 显示右侧图标，如果列表界面最右侧有个+，可以使用这个显示
     */
    public ImageView showRightIcon(int resid, View.OnClickListener onClickListener) {
        ImageView iconView = getRightIcon();
        iconView.setVisibility(View.VISIBLE);
        // Here a resid of 0 keeps the current image and a null listener keeps the existing one,
        // unlike showLeftIcon.
        if (resid != 0) {
            iconView.setImageResource(resid);
        }

        if (onClickListener != null) {
            iconView.setOnClickListener(onClickListener);
        }

        return iconView;
    }

    /**
     * 显示右侧文字
     */
    public TextView showRightText(String text, View.OnClickListener onClickListener) {
        // Hides the right icon and the text button first and then shows only the text, so after
        // this call the two are never both visible.
        setRightVisible(false);
        TextView frontBtn;
        frontBtn = (TextView) titleContainer.findViewById(R.id.title_right_btn);
        frontBtn.setVisibility(View.VISIBLE);
        frontBtn.setText(text);
        frontBtn.setOnClickListener(onClickListener);

        return frontBtn;
    }

    public void setRightVisible(boolean visible) {
        // The icon comes from the customView-then-activity fallback, but the text button is looked
        // up only under titleContainer.
        getRightIcon().setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView txtBtn = (TextView) titleContainer.findViewById(R.id.title_right_btn);
        txtBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取右侧图标
     */
    public ImageView getRightIcon() {

        ImageView iconView = null;

        if (customView != null) {
            iconView =  (ImageView) customView.findViewById(R.id.title_right_icon);
        }
        // Returns null when neither the custom root nor the activity holds the icon, and callers
        // such as setRightVisible then throw.
        iconView = (ImageView) ((iconView != null) ? iconView : activity.findViewById(R.id.title_right_icon));

        return iconView;
    }

    /**
     * 先在自己的布局中查找标题TextView，找不到再从activity中查找
     */
    private TextView getTitleView() {
        TextView tv = null;

        if (customView != null) {
            tv = (TextView) customView.findViewById(R.id.title_text);
        }

        tv = (TextView) ((tv != null) ? tv : activity.findViewById(R.id.title_text));

        return tv;
    }

    /**
     * This and showShapeBackground switch between two sibling views, so exactly one of them is
     * visible after either call; hideAllBackgrounds hides both.
     */
    public void setBackgroundColor(int colorValue) {
        View titleUseColorView = titleContainer.findViewById(R.id.title_use_color);
        titleUseColorView.setBackgroundColor(colorValue);
        titleUseColorView.setVisibility(View.VISIBLE);
        titleContainer.findViewById(R.id.title_use_shape).setVisibility(View.GONE);
    }

    public void showShapeBackground() {
        titleContainer.findViewById(R.id.title_use_color).setVisibility(View.GONE);
        titleContainer.findViewById(R.id.title_use_shape).setVisibility(View.VISIBLE);
    }

    private LinearLayout getSettingLayout() {
        LinearLayout ll = null;

        if (customView != null) {
            ll = (LinearLayout) customView.findViewById(R.id.ll_settingBackground);
        }
        ll = (LinearLayout) ((ll != null) ? ll : activity.findViewById(R.id.ll_settingBackground));

        return ll;
    }

    public void setSettingBackground(int resid) {
        getSettingLayout().setBackgroundResource(resid);
    }

    public void hideAllBackgrounds() {
        titleContainer.findViewById(R.id.title_use_color).setVisibility(View.GONE);
        titleContainer.findViewById(R.id.title_use_shape).setVisibility(View.GONE);

        // true hides the height placeholder, so the transparent bar no longer reserves its height.
        setTitleHeightVisible(true);
    }

    // true 时隐藏标题高度占位视图，false 时显示
    private void setTitleHeightVisible(boolean isVisible) {
        // The placeholder is searched from the container's parent; a detached container or a
        // missing placeholder makes this a no-op.
        ViewGroup titleContainerRoot = (ViewGroup) titleContainer.getParent();
        if (titleContainerRoot != null) {
            View titleHeightView = titleContainerRoot.findViewById(R.id.titlebar_height_ll);
            if(titleHeightView != null) {
                if (isVisible) {
                    titleHeightView.setVisibility(View.GONE);
                } else {
                    titleHeightView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
