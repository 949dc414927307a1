/*
 * Shows one block of help text under a "帮助" title bar with a back button; the text must be passed
 * to setContent before the view is created, because createView reads it only once through
 * showContent.
 */
package com.telralor.game.ui.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

public class HelpContentFrag extends FragmentRoot {

    View contentView;

    String content;

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.help_content, container, false);
        initTitleBar();
        showContent();
        return contentView;
    }

    @Override
    public void onVisibilityChanged(int state) {
        // Re-applies the title bar each time visibility changes, so the title and hidden right
        // button return when this page is shown again.
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("帮助");

        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void showContent() {
        TextView contentTxt = (TextView) contentView.findViewById(R.id.help_content_tv);
        contentTxt.setText(content);
    }
}
