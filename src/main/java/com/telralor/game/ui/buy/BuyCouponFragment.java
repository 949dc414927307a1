/*
 * Coupon picker that lists coupons from a BuyHelper and hands the chosen one back to the order
 * screen that opened it. Before the view is built, the caller sets couponList, mode, source and
 * the target fragment matching mode and source. A row tap copies that coupon's id, amount, type
 * and label to the target, while the footer sends an empty id, a zero amount and type -1; both
 * then go back. Each row's background comes from getCouponIcon, and its layout depends on coupon
 * type 0, 1 or 10.
 */
package com.telralor.game.ui.buy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.seckillaction.SeckillFillOrderFragment;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

public class BuyCouponFragment extends FragmentRoot {

	/**
	 * The mode picks which order fragment receives the choice; with the default 0 no branch
	 * matches, so a tap only goes back.
	 */
	public static final int MODE_BUY_DD = 1;
	public static final int MODE_BUY_WP = 2;
	public static final int MODE_SECKILL = 3;

	/**
	 * Read only in MODE_BUY_DD, to choose between buyDDFragment and newDDFragment.
	 */
	public static final int SOURCE_DD = 3;
	public static final int SOURCE_NEW_DD = 4;

	BuyHelper couponList;
	private BuyDDFragment buyDDFragment;
	private BuyWPFragment buyWPFragment;
	private NewDDSubmitOrderFragment newDDFragment;
	private SeckillFillOrderFragment seckillFragment;
	/**
	 * Holds the last chosen coupon; overwritten by each row tap or footer tap.
	 */
	private float couponAmount;
	private String couponId;
	private String couponLabel;
	private int couponType;
	private int mode;
	private int source;

	public void setCouponList(BuyHelper couponList) {
		this.couponList = couponList;
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = null;
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_buy_coupon, null);
		}
		ListView couponListView = (ListView) rootView.findViewById(R.id.listV_buydd_coupon);
		View footView = inflater.inflate(R.layout.foot_buydd_serviceordeposit, null);
		// addFooterView runs before setAdapter, which ListView requires on platform versions below
		// API 19.
		couponListView.addFooterView(footView);
		if (couponList != null) {
			CouponAdapter couponAdapter = new CouponAdapter();
			couponListView.setAdapter(couponAdapter);
		}

		initTitleBar();
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer has its own click listener below; here position is passed to
				// getCoupon as a coupon index.
				BuyHelper.CouponItem couponItem = couponList.getCoupon(position);
				couponAmount = couponItem.amount;
				couponId = couponItem.id;
				couponType = couponItem.type;
				couponLabel = couponItem.label;
				if (mode == MODE_BUY_DD) {
					if (source == SOURCE_DD) {
						buyDDFragment.setCoupon(couponId, couponAmount);
						// After a row tap each target also gets the value 1 through its own setter
						// (setResultCode, setPayStatus, setSubmitMode, setMode); the footer path
						// makes none of these calls.
						buyDDFragment.setResultCode(1);
					} else if (source == SOURCE_NEW_DD) {
						newDDFragment.applyCoupon(couponId, couponAmount);
						newDDFragment.setPayStatus(1);
					}
				} else if (mode == MODE_BUY_WP) {
					buyWPFragment.setCoupon(couponId, couponAmount);
					buyWPFragment.setSubmitMode(1);
					// Only type 10 coupons pass their label and type on; for types 0 and 1 the
					// target's coupon title is left as it was.
					if (couponType == 10)
						buyWPFragment.setCouponTitle(couponLabel, couponType);
				} else if (mode == MODE_SECKILL) {
					seckillFragment.setCoupon(couponId, couponAmount);
					seckillFragment.setMode(1);
					if (couponType == 10) {
						seckillFragment.setCouponInfo(couponLabel, couponType);
					}
				}
				// Goes back to the order screen once the target has been updated.
				getActivity().onBackPressed();
			}
		});
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing values: empty id, 0.00 amount, empty label and type -1. Unlike a row
				// tap, the WP and seckill targets also get the label and type here, so their
				// coupon title is reset.
				couponAmount = 0.00f;
				couponId = "";
				couponLabel = "";
				couponType = -1;
				if (mode == MODE_BUY_DD) {
					if (source == SOURCE_DD) {
						buyDDFragment.setCoupon(couponId, couponAmount);
					} else if (source == SOURCE_NEW_DD) {
						newDDFragment.applyCoupon(couponId, couponAmount);
					}
				} else if (mode == MODE_BUY_WP) {
					buyWPFragment.setCoupon(couponId, couponAmount);
					buyWPFragment.setCouponTitle(couponLabel, couponType);
				} else if (mode == MODE_SECKILL) {
					seckillFragment.setCoupon(couponId, couponAmount);
					seckillFragment.setCouponInfo(couponLabel, couponType);
				}
				getActivity().onBackPressed();
			}
		});
		return rootView;
	}

	private void initTitleBar() {
		TitleBar title = new TitleBar(getActivity());
		title.setTitle("请选择优惠券");
		title.showBackButton();
		title.setSettingBackground(0);
		title.setRightVisible(false);
	}

	public class CouponViewHolder {
		public RelativeLayout background;
		public TextView discount;
		public TextView condition;
		public TextView time;
		public TextView useType;
	}

	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponList.getCouponCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CouponViewHolder holder = null;
			if (convertView == null) {
				// New rows inflate item_noused; recycled rows reuse the holder stored in their
				// tag.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_noused, null);
				holder = new CouponViewHolder();
				holder.background = (RelativeLayout) convertView.findViewById(R.id.relat_coupons_unused);
				holder.discount = (TextView) convertView.findViewById(R.id.tv_discount);
				holder.condition = (TextView) convertView.findViewById(R.id.tv_use_condition);
				holder.time = (TextView) convertView.findViewById(R.id.tv_coupons_time);
				holder.useType = (TextView) convertView.findViewById(R.id.tv_use_type);
				convertView.setTag(holder);
			} else {
				holder = (CouponViewHolder) convertView.getTag();
			}
			BuyHelper.CouponItem couponItem = couponList.getCoupon(position);
			String code = couponItem.code;
			int type = couponItem.type;
			// The background drawable depends on both the code and the type; see getCouponIcon.
			int backgroundId = getCouponIcon(code, type);
			holder.background.setBackgroundResource(backgroundId);
			// The typeface is loaded from assets on every getView call, but only type 1 rows apply
			// it.
			Typeface fontFace = Typeface.createFromAsset(BuyCouponFragment.this.getActivity().getAssets(),"fonts/minijianlingxin.ttf");

			String coupon_time = couponItem.expireDate;
			String daoQi = couponItem.expireText;

			int useTypeCode = couponItem.useTypeCode;
			String use_type = typeName(useTypeCode);

			// Type 0 rows hide the amount and use-type fields and show only the condition and
			// expiry text.
			if (type == 0) {
				holder.discount.setVisibility(View.INVISIBLE);
				holder.condition.setText(couponItem.condition);
				holder.time.setText("使用期限：" + daoQi + " 失效");
				holder.useType.setVisibility(View.INVISIBLE);
			} else if (type == 1) {
				holder.discount.setVisibility(View.VISIBLE);
				holder.useType.setVisibility(View.VISIBLE);
				holder.discount.setTypeface(fontFace);
				// Type 1 rows show the formatted code as a large amount in the asset font, while
				// type 10 rows show the label at size 17.
				holder.discount.setTextSize(55);
				holder.discount.setText(PriceUtil.formatPrice(code, false));
				holder.condition.setText(couponItem.condition);
				holder.time.setText("使用期限：" + daoQi + " 失效");
				// The use type label comes from typeName; a null result leaves the TextView empty.
				holder.useType.setText(use_type);

			} else if (type == 10) {
				holder.discount.setVisibility(View.VISIBLE);
				holder.discount.setTextSize(17);
				holder.discount.setText(couponItem.label);
				holder.condition.setText(couponItem.condition);
				holder.time.setText("使用期限：" + daoQi + " 失效");
				holder.useType.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	public void setBuyDDFragment(BuyDDFragment buyDDFragment) {
		this.buyDDFragment = buyDDFragment;
	}

	public void setBuyWPFragment(BuyWPFragment buyWPFragment) {
		this.buyWPFragment = buyWPFragment;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setNewDDFragment(NewDDSubmitOrderFragment newDDFragment) {
		this.newDDFragment = newDDFragment;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSeckillFragment(SeckillFillOrderFragment seckillFragment) {
		this.seckillFragment = seckillFragment;
	}

	/**
	 * Maps use type codes 1, -1 and 0 to labels; any other code returns null.
	 */
	public String typeName(int useTypeCode) {
		String use_type = null;
		if (useTypeCode == 1) {
			use_type = "代练";
		} else if (useTypeCode == -1) {
			use_type = "适用";
		} else if (useTypeCode == 0) {
			use_type = "物品";
		}
		return use_type;
	}

	/**
	 * Picks a background tier. For type 1 the code is parsed as an int: "20" gives level 20 and
	 * the green icon, "150" gives pink, and 0 or anything above 300 matches no tier. For type 0
	 * the code must equal one of the listed values exactly. Type 10 always gets its own drawable.
	 */
	int getCouponIcon(String code, int type) {
		int level = PriceUtil.toInt(code);
		int id = 0;
		if (type == 1) {
			if (level > 0 && level <= 10) {
				id = R.drawable.ic_coupon_blue;
			} else if (10 < level && level <= 30) {
				id = R.drawable.ic_coupon_green;
			} else if (30 < level && level <= 90) {
				id = R.drawable.ic_coupon_orange;
			} else if (90 < level && level <= 300) {
				id = R.drawable.ic_coupon_pink;
			}
		} else if (type == 0) {
			long levelNum = PriceUtil.toLong(code);
			if (levelNum == 90 || levelNum == 1) {
				id = R.drawable.ic_coupon_nigh;
			} else if (levelNum == 5 || levelNum == 95) {
				id = R.drawable.ic_coupon_nighfive;
			} else if (levelNum == 22) {
				id = R.drawable.ic_coupon_seventeight;
			}
		} else if (type == 10) {
			id = R.drawable.ic_zengliangquan;
		}
		// An id of 0 means no tier matched, for example a type 1 code of "500", so the launcher
		// icon is used instead.
		if (id == 0) {
			id = R.drawable.ic_launcher;
		}
		return id;
	}

	@Override
	public void onVisibilityChanged(int visibility) {

	}
}
