/*
 * Lets the user choose a begin–end time window and a delivery method, then returns both to the
 * calling activity. Four NumberPickers, limited to 0–23 for hours and 0–59 for minutes, copy each
 * new value into an int field through listeners. Three SwitchViews hold the choices, and turning
 * either delivery-method switch on turns the other off. The complete button calls submitSelection,
 * which validates the switch states. On success it puts a zero-padded "HH:MM-HH:MM" string and the
 * method text into a result Intent with RESULT_OK and finishes the activity; otherwise it shows a
 * toast. The fragment's own format method does the padding.
 */
package com.telralor.game.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

/**
 * 发货时间及方式设置
 */

public class SellSetTimeFragment extends FragmentRoot implements NumberPicker.Formatter {
    private View rootView;
    private NumberPicker beginHourPicker;
    private NumberPicker beginMinutePicker;
    private NumberPicker endHourPicker;
    private NumberPicker endMinutePicker;
    /**
     * Start at 0, which is also what each picker shows after configurePickers, and change only
     * through the picker listeners.
     */
    private int beginHour;
    private int beginMinute;
    private int endHour;
    private int endMinute;
    private SwitchView timeSwitch;
    private SwitchView postSwitch;
    private SwitchView faceSwitch;

    /**
     * Extra keys under which submitSelection returns the time window and delivery method to the
     * caller.
     */
    public static final String SELECT_TIME_KEY = "SelectTimeKey";
    public static final String SELECT_POST_TYPE_KEY = "SelectPostType";

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the screen only on the first call; later calls return the cached view.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.sell_setime, null);
            setupTitleBar();
            setupView();
        }
        return rootView;
    }

    private void findPickers() {
        beginHourPicker = (NumberPicker)rootView.findViewById(R.id.hourpicker_begin);
        beginMinutePicker = (NumberPicker)rootView.findViewById(R.id.minuteicker_begin);
        endHourPicker = (NumberPicker)rootView.findViewById(R.id.hourpicker_end);
        endMinutePicker = (NumberPicker)rootView.findViewById(R.id.minuteicker_end);
        // Begin and end pickers share the same ranges; listeners are bound only after the pickers
        // are found.
        configurePickers(beginHourPicker, beginMinutePicker);
        configurePickers(endHourPicker, endMinutePicker);

        bindPickerListeners();
    }

    /**
     * Each listener only stores the new value; the fields are read later, when the button is
     * pressed.
     */
    private void bindPickerListeners() {
        beginHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                beginHour = newValue;
            }
        });
        beginMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                beginMinute = newValue;
            }
        });
        endHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                endHour = newValue;
            }
        });
        endMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                endMinute = newValue;
            }
        });
    }

    private void setupView() {

        // initSwitches assigns the three switch fields that submitSelection reads when the button
        // is pressed.
        initSwitches();

        findPickers();

        bindCompleteButton();
    }

    private void bindCompleteButton() {
        Button button = (Button) rootView.findViewById(R.id.bt_settingTimeComplete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSelection();
            }
        });
    }

    /**
     * Accepted when time and post are both on, or when face is on regardless of the others. For
     * example, time on with post and face off is rejected, while time off with face on is
     * accepted.
     */
    private void submitSelection() {
        int timeState = timeSwitch.getState();
        int postState = postSwitch.getState();
        int faceState = faceSwitch.getState();

        // state 4: switch is on
        if ((timeState == 4 && postState == 4)
                || faceState == 4) {

            ToastUtil.show(getContext(), "设置成功");

            String postType;
            // The method is decided by the post switch alone; any accepted state with post off
            // reports the face-to-face text.
            if (postState == 4) {
                postType = "邮寄";
            } else {
                postType = "面对面交易";
            }

            Intent result = new Intent();
            // For example, begin 9:05 and end 18:30 give "09:05-18:30".
            String startHour = format(beginHour);
            String startMinute = format(beginMinute);
            String endHum = format(endHour);
            // this. is needed because the local String endMinute shadows the int field of the same
            // name.
            String endMinute = format(this.endMinute);
            result.putExtra(SELECT_TIME_KEY, new StringBuffer().append("" + startHour).append(":").append("" + startMinute).append("-")
            .append("" + endHum).append(":").append("" + endMinute).toString());
            result.putExtra(SELECT_POST_TYPE_KEY, postType);
            // The result is set before finish so the calling activity receives it with RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        } else {
            ToastUtil.show(getContext(), "请选择发货时间和发货方式");
        }
    }

    private void initSwitches() {
        // setting time
        timeSwitch = (SwitchView)rootView.findViewById(R.id.bt_setting_time);
        postSwitch = (SwitchView)rootView.findViewById(R.id.bt_setting_post);
        faceSwitch = (SwitchView)rootView.findViewById(R.id.bt_setting_faceTransition);

        // Time starts on, post starts on and face is left unset, so pressing the button with no
        // changes passes the first check and reports post.
        timeSwitch.setState(true);
        timeSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                timeSwitch.setState(true);
            }

            @Override
            public void toggleToOff(View view) {
                timeSwitch.setState(false);
            }
        });

        postSwitch.setState(true);
        postSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                postSwitch.setState(true);
                // Turning post on switches face off, and the face listener does the reverse, so a
                // toggle leaves at most one method on.
                faceSwitch.setState(false);
            }

            @Override
            public void toggleToOff(View view) {
                postSwitch.setState(false);
            }
        });

        faceSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
            @Override
            public void toggleToOn(View view) {
                faceSwitch.setState(true);
                postSwitch.setState(false);
            }

            @Override
            public void toggleToOff(View view) {
                faceSwitch.setState(false);
            }
        });

    }

    private void setupTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("设置发货时间及方式");

        tb.showBackButton();
        tb.setRightVisible(false);
    }

    private void configurePickers(NumberPicker hoursPicker, NumberPicker minutesPicker) {
        hoursPicker.setMaxValue(23);
        hoursPicker.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are changed by scrolling rather than typing.
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    /**
     * Prefixes "0" to values below 10, for example 7 becomes "07" and 42 stays "42"; with picker
     * values of 0–59 the result is always two digits.
     */
    @Override
    public String format(int i) {
        String tmpStr = String.valueOf(i);
        if (i < 10) {
            tmpStr = "0" + tmpStr;
        }

        return tmpStr;
    }
}
