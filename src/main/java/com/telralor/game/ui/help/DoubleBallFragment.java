/*
 * Lets the user pick six of 33 red numbers and one of 16 blue numbers, either by tapping grid
 * cells or with random-pick buttons, and hands the pick back to the calling activity as a result.
 * The redNumbers and blueNumbers lists are given to the two grid adapters at setup. Tap handlers
 * and random buttons change these lists and then call showSelectionHint to toast what is still
 * missing. The confirm button checks the counts, builds a result intent with two string extras and
 * finishes the activity; two contact texts can also be copied to the clipboard, and the title bar
 * links to a notice page.
 */
package com.telralor.game.ui.help;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.action.NeedToKnownFragment;
import com.telralor.game.ui.component.MyGridView;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DoubleBallFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Extra key for the full pick, reds then blue, for example "3,7,12,20,25,31 | 9".
     */
    public static String resultKey = "DoubleBallFragment_Key";
    /**
     * Extra key for the red part alone, for example "3,7,12,20,25,31".
     */
    public static String redResultKey = "DoubleBallFragment_Key_Red";

    private View contentView;
    private TextView weiXinText, qqText;

    /**
     * Selected ball numbers, 1-based, kept in the order they were picked; each list is handed to
     * its grid adapter and read again when the result is built.
     */
    private List<Integer> redNumbers,blueNumbers;

    private NumberBallAdapter redAdapter,blueAdapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation must come first, because initViews looks up every control inside contentView.
        contentView = inflater.inflate(R.layout.fragment_double_ball, container, false);
        initTitleBar();
        initViews();
        return contentView;
    }

    private void initViews() {
        weiXinText = (TextView) contentView.findViewById(R.id.tv_weiXin);
        qqText = (TextView) contentView.findViewById(R.id.tv_qq);
        weiXinText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        TextView randomRed = (TextView) contentView.findViewById(R.id.tv_random_red);
        TextView randomBlue = (TextView) contentView.findViewById(R.id.tv_random_blue);
        randomRed.setOnClickListener(this);
        randomBlue.setOnClickListener(this);
        MyGridView redContainer = (MyGridView) contentView.findViewById(R.id.ii_ssq_red_number_container);
        final GridView blueContainer = (GridView) contentView.findViewById(R.id.ii_ssq_blue_number_container);
        redNumbers = new ArrayList<>();
        blueNumbers = new ArrayList<>();
        // The counts give 33 red cells and 16 blue cells, standing for the numbers 1 to 33 and 1
        // to 16.
        redAdapter = new NumberBallAdapter(getActivity(),33,redNumbers,R.drawable.id_redball);
        blueAdapter = new NumberBallAdapter(getActivity(),16,blueNumbers,R.drawable.id_blueball);
        redContainer.setAdapter(redAdapter);
        blueContainer.setAdapter(blueAdapter);
        redContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell position is 0-based and the stored number is position + 1, so tapping the
                // fifth red cell (position 4) toggles number 5 in or out of the list; the shake
                // plays only when a ball is selected.
                if (!redNumbers.contains(position + 1)) {
                    view.setBackgroundResource(R.drawable.id_redball);
                    view.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.ia_ball_shake));
                    redNumbers.add(position + 1);
                } else {
                    view.setBackgroundResource(R.drawable.id_defalut_ball);
                    // Integer.valueOf makes this call remove(Object), deleting the number 5
                    // itself, instead of remove(int), which would delete the element at index 5.
                    redNumbers.remove(Integer.valueOf(position + 1));
                }
                // Runs after every toggle, so the toast reflects the updated counts.
                showSelectionHint();
            }
        });

        blueContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!blueNumbers.contains(position + 1)) {
                    view.setBackgroundResource(R.drawable.id_blueball);
                    view.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.ia_ball_shake));
                    blueNumbers.add(position + 1);
                } else {
                    view.setBackgroundResource(R.drawable.id_defalut_ball);
                    blueNumbers.remove(Integer.valueOf(position + 1));
                }
                showSelectionHint();
            }
        });

        contentView.findViewById(R.id.tv_sucess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Red count is checked before blue; both must be exact, six red and one blue, or a
                // toast explains and nothing is returned.
                if( redNumbers.size() != 6) {
                    ToastUtil.show(getActivity(),"只能选择六个红球");
                }else if( blueNumbers.size() != 1){
                    ToastUtil.show(getActivity(),"只能选择一个蓝球");
                }else{
                    // Joins the numbers with commas and then cuts the trailing comma; the list
                    // holds six numbers here, so the substring never runs on an empty buffer.
                    // Order is pick order, not sorted.
                    StringBuffer redContent = new StringBuffer();
                    for(int i=0; i < redNumbers.size(); i++){
                        redContent.append(redNumbers.get(i)).append(",");
                    }
                    String redRet = redContent.substring(0,redContent.length()-1);
                    StringBuffer content = new StringBuffer();
                    for(int i=0; i<blueNumbers.size(); i++){
                        content.append(blueNumbers.get(i)).append(",");
                    }
                    String result = content.substring(0, content.length() - 1);
                    // The blue part is joined the same way and placed after " | ", giving for
                    // example "3,7,12,20,25,31 | 9".
                    result = redRet + " | " + result;
                    Intent intent = new Intent();
                    intent.putExtra(resultKey,result);
                    intent.putExtra(redResultKey,redRet);
                    // The result is set before finish so the caller receives RESULT_OK with both
                    // extras.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Shows a toast after a change while the choice is not complete: reds still missing, then a
     * missing blue or more than one blue.
     */
    private void showSelectionHint(){
        if ( redNumbers.size() < 6 ) {
            ToastUtil.show(getActivity(),"您还需要选择" + (6 - redNumbers.size()) + "个红球");
        }else{
            if( blueNumbers.size() == 0){
                ToastUtil.show(getActivity(),"您还需要选择1个蓝球");
            }else if( blueNumbers.size() > 1){
                ToastUtil.show(getActivity(),"只能选择一个蓝球");
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("自选福利");
        // The back icon closes the whole hosting activity, not just this fragment.
        titleBar.showLeftIcon(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightVisible(true);
        // Opens NeedToKnownFragment in a CommonFragmentActivity, passed by class name.
        titleBar.showRightText("玩家须知",new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String clsName = NeedToKnownFragment.class.getName();
                CommonFragmentActivity.startWithFragment(getActivity(), clsName);
            }
        });
    }

    @Override
    public void onVisibilityChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        Random random = new Random();
        switch (view.getId()) {
            case R.id.tv_weiXin:
                copyToClipboard(weiXinText.getText().toString());
                break;
            case R.id.tv_qq:
                copyToClipboard(qqText.getText().toString());
                break;
            case R.id.tv_random_red://产生机选号码
                redNumbers.clear();
                // Earlier manual picks are dropped by the clear above. nextInt(33) + 1 yields 1 to
                // 33; a duplicate draw is skipped and drawn again until six distinct numbers are
                // in the list, which with 33 choices always ends.
                while (redNumbers.size() < 6) {
                    int number = random.nextInt(33) + 1;//只能产生0-32的随机数
                    if (redNumbers.contains(number)) {
                        continue;
                    }
                    redNumbers.add(number);
                }
                // The list was changed outside a grid tap, so the adapter is told to rebuild its
                // cells.
                redAdapter.notifyDataSetChanged();
                showSelectionHint();
                break;
            case R.id.tv_random_blue://机选蓝球号码
                blueNumbers.clear();
                // nextInt(16) gives 0 to 15, so the blue number is 1 to 16 and the blue list ends
                // with exactly one entry.
                int number = random.nextInt(16) + 1;
                blueNumbers.add(number);
                blueAdapter.notifyDataSetChanged();
                showSelectionHint();
                break;
        }
    }

    private void copyToClipboard(String s) {
        // Copies the given text through the system clipboard service and confirms with a toast.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cmb.setText(s);
        ToastUtil.show(getActivity(), "已复制到剪切板");
    }
}
