/*
 * Lets the user enter a minimum price, a maximum price and a search word. Tapping search writes
 * them into the NamePairsList given by setFilters and then goes back. The filters are written into
 * that list object in place, so the caller that passed it sees the new values after returning.
 * setFilters must be called before the search button is tapped.
 */
package com.telralor.game.ui.goodslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.zhaodd.R;

// 更多过滤
public class AccountSearchFragment extends FragmentRoot implements View.OnClickListener {
    private NamePairsList filters;
    private EditText minPriceEdit;
    private EditText maxPriceEdit;
    private EditText searchWordEdit;

    private AccountGoodslistFragment goodslistFragment;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            // Inflated without a parent container.
            rootView = inflater.inflate(R.layout.fragment_account_search, null);
        }
        bindViews(rootView);
        setupToolbar();
        return rootView;
    }

    private void setupToolbar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("更多过滤");
        tb.showBackButton();
        tb.setRightVisible(false);
    }

    private void bindViews(View rootView) {
        this.minPriceEdit = (EditText) rootView.findViewById(R.id.edit_min_price);
        this.maxPriceEdit = (EditText) rootView.findViewById(R.id.edit_max_price);
        this.searchWordEdit = (EditText) rootView.findViewById(R.id.edit_search_word);

        TextView btnSearch = (TextView) rootView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // The title bar is rebuilt on visibility change so it is restored when this fragment is
        // shown again.
        setupToolbar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                String minPirce = this.minPriceEdit.getText().toString();
                String maxPrice = this.maxPriceEdit.getText().toString();
                String searchWord = this.searchWordEdit.getText().toString();

                // Fields are stored as typed, so an empty field sets its key to an empty string
                // rather than removing it.
                this.filters.set("min_price", minPirce);
                this.filters.set("max_price", maxPrice);
                this.filters.set("search", searchWord);

                FragmentActivity activity = this.getActivity();
                // Pressing back returns to the previous screen, which reads the updated filters.
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The list is kept by reference, and onClick writes into it directly.
     */
    public void setFilters(NamePairsList params) {
        this.filters = params;
    }

    public void setGoodslistFragment(AccountGoodslistFragment f) {
        this.goodslistFragment = f;
    }
}
