/*
 * Shows the wallet screen: the available balance, split into a comma-grouped integer part and a
 * two-digit cents part, and the locked balance, with entries for withdrawal, withdrawal details,
 * recharge and a detail page. The balance is fetched through a kept BalanceLoader and read back
 * from it in showBalance. balanceLoaded stays false while that fetch is pending, and it gates the
 * withdraw button. The locked amount uses a new loader each time and is refreshed whenever the
 * fragment becomes visible, while the main balance is fetched again after returning from
 * withdrawal.
 */
package com.telralor.game.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.user.BalanceLoader;
import com.telralor.game.ui.money.DetailWithdrawFragment;
import com.telralor.game.ui.money.MallDepositFragment;
import com.telralor.game.ui.money.NewRechartListFragment;
import com.telralor.game.ui.money.WithdrawMoneyFragment;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.util.BidItem;
import com.telralor.game.zhaodd.R;

import org.json.JSONObject;

/**我的钱包**/
public class BuyerBalanceFragment extends FragmentRoot {

	View rootView;
	BalanceLoader balanceLoader;
	/**
	 * True only after showBalance has filled the views from the latest successful fetch.
	 */
	boolean balanceLoaded = false;

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.buyer_balance, null);

		setupTitle();
		setupClicks();
		loadBalance();
		loadLockBalance();
		return rootView;
	}

	private void loadLockBalance() {
		final TextView lockBalanceView = (TextView) rootView.findViewById(R.id.tv_banlanceLock);
		// A new local loader on each call; it shadows the field, so showBalance keeps reading the
		// field's loader.
		final BalanceLoader balanceLoader = new BalanceLoader();
		balanceLoader.load(new MallRequest.ResultCallback() {

			@Override
			public boolean isAlive() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object context, String url, JSONObject result, boolean bSuccess) {
				if (bSuccess) {
					// Reads lock_balance straight from the response JSON; a failed request leaves
					// the previous text in place.
					float balanceFloat = PriceUtil.toFloat(PriceUtil.formatPrice(
							JsonUtil.getString(result, "lock_balance"), false));

					lockBalanceView.setText("" + balanceFloat);
				}
			}
		});
	}

	private void loadBalance() {
		// Cleared before the request, so withdrawal stays blocked until fresh data is shown.
		balanceLoaded = false;
		if (balanceLoader == null) {
			balanceLoader = new BalanceLoader();
		}

		balanceLoader.load(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				return isViewAlive();
			}

			@Override
			public void onResult(Object context, String url, JSONObject result, boolean bSuccess) {
				if (bSuccess) {
					showBalance();
				} else {
					String errmsg = MallRequest.getMessage(result, url, "未知错误!");
					ToastUtil.show(getActivity(), errmsg);
				}
			}
		});
	}

	private void showBalance() {
		BidItem data = balanceLoader.getData();
		String balance = "";
		if (data != null) {
			balance = data.getString("balance", "0");
		}

		// Works in cents: the sign is taken off first, so the division below splits a non-negative
		// value.
		int nbalance = PriceUtil.parseCents(balance);
		boolean bNeg = false;
		if (nbalance < 0) {
			bNeg = true;
			nbalance = -nbalance;
		}

		int integer = nbalance / 100;
		int decimal = nbalance - integer * 100;

		integer = Math.abs(integer);

		// 整数部分需要用逗号分割的格式
		String temp = "" + integer;
		int len = temp.length();

		// Number of commas needed; for example, len 7 gives 2 groups after the first.
		int n2 = (len - 1) / 3;

		String bffff = "";
		// Emits groups from left to right. For 123456789 cents (integer 1234567, decimal 89), n2=2
		// takes substring(0,1) "1", n2=1 takes (1,4) "234" and n2=0 takes (4,7) "567", giving
		// "1,234,567" and ".89". Only the first group starts at n1 = 0, so the minus sign is
		// placed once, at the front.
		while (n2 >= 0) {
			int n3 = len - 3 * n2;
			int n1 = Math.max(0, n3 - 3);
			String xxx = temp.substring(n1, n3);
			if (n1 == 0 && bNeg) {
				bffff = bffff + "-" + xxx;
			} else {
				bffff = bffff + xxx;
			}
			n2--;
			if (n2 >= 0) {
				bffff = bffff + ",";
			}
		}

		// integer, decimal
		TextView tv = (TextView) rootView.findViewById(R.id.balance_integer);
		tv.setText(bffff);
		tv = (TextView) rootView.findViewById(R.id.balance_decimal);
		// Zero cents show as .00.
		tv.setText(String.format(".%02d", decimal));

		balanceLoaded = true;
	}

	private void setupTitle() {
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("余额");
		titleBar.showBackButton();

		titleBar.setRightVisible(false);
		titleBar.setRightVisible(true);
		titleBar.showRightText("明细", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MallDepositFragment mallDepositFragment = new MallDepositFragment();
				FragmentNavigator.gotoFragment(BuyerBalanceFragment.this, mallDepositFragment,0, false);
			}
		});
	}

	/**
	 * 添加事件绑定.
	 */
	private void setupClicks() {

		// 立即提现
		rootView.findViewById(R.id.withdrawal_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while a balance fetch is pending or after it has failed.
				if (balanceLoaded) {
					CommonFragmentActivity.startFragmentForResult(getActivity(), BuyerBalanceFragment.this,
						4097, WithdrawMoneyFragment.class.getName(),null);

					// Any return from the withdrawal screen, whatever its result code, fetches the
					// balance again.
					setResultListener(new FragmentRoot.ResultListener() {

						@Override
						public boolean onResult(int requestCode, int resultCode, Intent data) {
							
							loadBalance();
							return false;
						}
					});	
				}
			}
		});

		// 查看提现明细
		rootView.findViewById(R.id.withdrawal_detail_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startWithFragment(getActivity(), DetailWithdrawFragment.class.getName());
			}
		});

		rootView.findViewById(R.id.cl_rechart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewRechartListFragment newRechartListFragment = new NewRechartListFragment();
				FragmentNavigator.gotoFragment(BuyerBalanceFragment.this, newRechartListFragment,0, false);
			}
		});
	}

	@Override
	public void onVisibilityChanged(int visibility) {
		// Only the locked amount is fetched again here; the main balance is refreshed after
		// withdrawal.
		if (visibility == View.VISIBLE) {
			setupTitle();
			loadLockBalance();			
		}
	}

}
