/*
 * Runs the account page: a header with avatar, nickname and points, a row of order-status badges,
 * and a draggable grid of shortcuts, all rebuilt for either buyer or seller mode. The mode lives
 * in the preference store. setMode saves it, then applyMode relabels the badges, rebinds their
 * click targets, reloads the grid items and fetches fresh badge counts from the server. refresh
 * must run first, since it finds the views and attaches listeners once, before any mode is
 * applied. Taps on shortcuts and the header go through handleItemClick, which sends logged-out
 * users to login and resumes the item afterwards.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.PreferenceStore;
import com.telralor.game.api.MallRequest;
import com.telralor.game.model.OrderTips;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TipsTextView;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.model.AccountManager;
import com.telralor.game.model.user.AccountQuery;
import com.telralor.game.model.user.UserInfo;
import com.telralor.game.ui.buy.BuyManager;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.component.DragGridView;
import com.telralor.game.ui.component.MenuPopup;
import com.telralor.game.ui.component.SamplePanel;
import com.telralor.game.ui.component.VoucherDiscountPopup;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.game.SelectGameForEditRoleFragment;
import com.telralor.game.ui.game.SelectGameForSaleWPFragment;
import com.telralor.game.ui.help.SelectUserForHelpFrag;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment;
import com.telralor.game.ui.order.buyer.MyOrderCentreFragment2;
import com.telralor.game.ui.order.seller.SellerOrderCentreFragment;
import com.telralor.game.ui.personal_info.PersonalInfoFragment;
import com.telralor.game.ui.playwithpartners.PublishPwSettingPriceFragment;
import com.telralor.game.ui.playwithpartners.VerdictAuthGameFragment;
import com.telralor.game.ui.promotioner.QRCodeScan;
import com.telralor.game.ui.sellpublish.BussinessReleaseGLFragment;
import com.telralor.game.ui.set.SetFragment;
import com.telralor.game.ui.user.BuyerBalanceFragment;
import com.telralor.game.ui.user.CouponsFragment;
import com.telralor.game.ui.user.MoneyDetailFragment;
import com.telralor.game.ui.user.SellerPersonInfoFragment;
import com.telralor.game.ui.user.SystemMessagesConversationsFragment;
import com.telralor.game.ui.user.benefit.UserBenefitsFrag;
import com.telralor.game.util.CommonUtils;
import com.telralor.game.util.ImageLoaderUtils;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single click handler here serves only the four banner images bound in initViews; every other
 * view gets its own anonymous listener.
 */
public class PersonalPageFragment extends BaseFragment implements OnClickListener {


	/**
	 * These are bit flags, not just labels: loadMenuItems ANDs them with each row's mask, and
	 * saveMode writes the number as text, so seller is stored as "2", the only value getMode reads
	 * back as seller.
	 */
	final static public int MODE_BUYER = 0x01;
	final static public int MODE_SELLER = 0x02;

	View rootView;

	GridView gridView;
	ItemGridAdapter adapter;
	private ImageView openOrRestIcon;
	private OrderTips orderTips;//订单状态
	private BuyManager buyManager;
	private TextView lineText;
	private ViewGroup bussinessOrdersLayout;
	private ViewGroup myOrdersLayout;
	private TipsTextView waitPayView;
	private TipsTextView waitDeliverView;
	private TipsTextView waitConfirmView;
	private TipsTextView waitEvaluateView;
	private TipsTextView refundView;
	private TipsTextView waitTakeOrderView;

	/**
	 * Guards the one-time view lookup and listener binding in refresh; applyMode and bindOrderTips
	 * dereference the views found there, so they must not run before this turns true.
	 */
	boolean initialized = false;

	/**
	 * Keys routed by openItem. Only the ids listed in loadMenuItems appear in the grid; UserInfo
	 * is reached by tapping the header, and the remaining ids have branches in openItem but no
	 * grid row.
	 */
	enum ItemId {
		Item_Id_None,
		Item_Id_UserInfo, // 用户信息
		Item_Id_Balance, // 余额
		Item_Id_Coupon, // 优惠券
		Item_Id_Message, // 消息中心

		Item_Id_GameRole, // 游戏角色

		Item_Id_PlatformActs, // 平台活动

		Item_Id_SwitchAccountType, // 切换账号身份
		Item_Id_SaleWP, // 我要出售
		Item_Id_SaleDD, // 发布代练

		Item_Id_MyBenefits,		// 我的福利
		Item_Id_Setting, // 设置
		Item_Id_Help, // 帮助
		Item_Id_OpenBussniess,//开通商家
		Item_Id_JieDanMakeProfit,//接单赚钱

		Item_Id_ApprovePlay,//审核代练
		Item_Id_ReleasePlay, //安排代练
	}
	
	/**
	 * One grid cell's data. During a drag, cells are swapped by copying fields between the
	 * existing objects, so the list keeps the same MenuItem instances in the same slots.
	 */
	class MenuItem {
		static final int DRAG_UNLOCKED = 0;
		static final int DRAG_LOCKED = 1;
		ItemId itemId = ItemId.Item_Id_None;
		String title = "";
		int iconRes = 0;
		/**
		 * Every item built in loadMenuItems is set to DRAG_UNLOCKED, so canDrag currently allows
		 * all of them.
		 */
		int dragLocked = DRAG_UNLOCKED;
		
		public MenuItem() {
		}
		/**
		 * Used to hold a snapshot of one side of a drag swap before that object is overwritten.
		 */
		public MenuItem(MenuItem item) {
			copyFrom(item);
		}
		public void copyFrom(MenuItem item) {
			itemId = item.itemId;
			title = item.title;
			iconRes = item.iconRes;
			dragLocked = item.dragLocked;
		}
	}

	/**
	 * Rebuilt by loadMenuItems on each mode apply; the adapter reads it directly, so any change
	 * needs notifyDataSetChanged to show.
	 */
	ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	/**
	 * Inflates the layout at construction so rootView exists before refresh looks up its children.
	 */
	public PersonalPageFragment(FragmentRoot root) {
		super(root);
		this.createView();
	}

	@Override
	public void refresh() {
		// Views are found and listeners attached only on the first call; later calls just reapply
		// the saved mode and recheck the user.
		if (initialized == false) {
			initViews();
			bindListeners();
			initialized = true;
		}
		// Reapplying the stored mode also saves it back and starts a new badge-count request
		// through applyMode.
		setMode(getMode());
		refreshUser();
	}

	private void loadUserTips() {
		
		// Logged-out users get no request; passing null clears every badge in the current mode.
		if (AccountManager.getLoginManager().isLoggedIn() == false) {
			bindOrderTips(null);
			return;
		}
		String url = String.format("%s/user/user_tips2",
				MallRequest.apiUrl);
		MallRequest req = new MallRequest(url, 1);
		req.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				// Ties the callback's liveness to whether the page view still exists.
				return root.isViewAlive();
			}

			@Override
			public void onResult(Object data, String requestUrl, JSONObject result, boolean success) {
				// A failed request leaves the existing badges and the stored orderTips untouched.
				if (success) {
					JSONObject orderTipsJson = null;
					OrderTips orderTips = null;
					// If result.get throws, orderTips stays null and bindOrderTips clears all
					// badges; an error thrown from parse leaves the new object in place.
					try {
						orderTipsJson = (JSONObject) result.get("ordertips");
						orderTips = new OrderTips();
						orderTips.parse(orderTipsJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					PersonalPageFragment.this.orderTips = orderTips;
					bindOrderTips(orderTips);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Fills the badge texts for the current mode; an empty string shows no count, and null tips
	 * clear them all. Counts are shown as plain numbers except the buyer receiving count, which
	 * caps at "99+".
	 */
	private void bindOrderTips(OrderTips tips) {
		int sellerCount;
		int mode = getMode();
		// Seller mode reuses the buyer badge views under the seller labels set in applyMode:
		// waitPayView for awaiting acceptance, waitEvaluateView for refunds, refundView for
		// completed.
		if (mode == MODE_SELLER) {
			myOrdersLayout.setVisibility(View.GONE);
			bussinessOrdersLayout.setVisibility(View.VISIBLE);
			if (tips != null && tips.getSellerWaitAcceptCount() > 0) {
				waitPayView.setTipsText(tips.getSellerWaitAcceptCount()+"");
			} else {
				waitPayView.setTipsText("");
			}
			if (tips != null && tips.getSellerWaitDeliverCount() > 0) {
				waitDeliverView.setTipsText(tips.getSellerWaitDeliverCount()+"");
			} else {
				waitDeliverView.setTipsText("");
			}
			if (tips != null && tips.getSellerConfirmCount() > 0) {
				waitConfirmView.setTipsText(tips.getSellerConfirmCount()+"");
			} else {
				waitConfirmView.setTipsText("");
			}
			if (tips != null && tips.getSellerRefundCount() > 0) {
				waitEvaluateView.setTipsText(tips.getSellerRefundCount() + "");
			} else {
				waitEvaluateView.setTipsText("");
			}
			// Falls back to the pending-refund count when there are no refunds: refund 0 with
			// pending 3 shows "3", while refund 2 skips both branches and keeps the "2" set just
			// above.
			if (tips != null && tips.getSellerRefundCount() <= 0 && tips.getSellerRefundPendingCount()>0) {
				waitEvaluateView.setTipsText(tips.getSellerRefundPendingCount() + "");
			} else if (tips == null || tips.getSellerRefundCount() <= 0) {
				waitEvaluateView.setTipsText("");
			}
			if (tips != null && tips.getSellerCompletedCount() > 0) {
				refundView.setTipsText(tips.getSellerCompletedCount()+"");
			} else {
				refundView.setTipsText("");
			}
		} else {
			myOrdersLayout.setVisibility(View.VISIBLE);
			bussinessOrdersLayout.setVisibility(View.GONE);
			if (tips != null && tips.getBuyerWaitPayCount() > 0) {
				waitPayView.setTipsText(tips.getBuyerWaitPayCount()+"");
			} else {
				waitPayView.setTipsText("");
			}

			if (tips != null && tips.getBuyerWaitTakeCount() > 0) {
				waitTakeOrderView.setTipsText(tips.getBuyerWaitTakeCount()+"");
			} else {
				waitTakeOrderView.setTipsText("");
			}
			sellerCount = 0;
			if (tips != null) {
				sellerCount = tips.getBuyerReceivingCount();
			}
			// Example: 150 becomes "99+" and 42 stays "42"; exactly 99 also shows "99+" because
			// the first branch needs a value under 99.
			if (sellerCount > 0 && sellerCount < 99) {
				waitDeliverView.setTipsText("" + sellerCount);
			} else if (sellerCount >= 99) {
				waitDeliverView.setTipsText("99+");
			} else {
				waitDeliverView.setTipsText("");
			}
			if (tips != null && tips.getBuyerConfirmCount() > 0) {
				waitConfirmView.setTipsText(tips.getBuyerConfirmCount()+"");
			} else {
				waitConfirmView.setTipsText("");
			}
			if (tips != null && tips.getBuyerEvaluateCount() > 0) {
				waitEvaluateView.setTipsText(tips.getBuyerEvaluateCount() + "");
			} else {
				waitEvaluateView.setTipsText("");
			}
			if (tips != null && tips.getBuyerRefundCount() > 0) {
				refundView.setTipsText(tips.getBuyerRefundCount()+"");
			} else {
				refundView.setTipsText("");
			}
		}
	}

	@Override
	public View createView() {
		// Inflates once and caches, so every later call, including the one in showPopup, returns
		// the same view.
		if (this.rootView == null) {
			rootView = (View) LayoutInflater.from(this.root.getActivity()).inflate(R.layout.personal_page, null);
		}

		return this.rootView;
	}

	private void bindListeners() {
        // Drag callbacks are set only when the layout's grid is a DragGridView; a plain GridView
        // skips them.
        DragGridView gv = null;
        if (gridView instanceof DragGridView) {
        	gv = (DragGridView)gridView;
        }
        if (gv != null) {
        	gv.setOnChangeListener(new DragGridView.OnChangeListener() {
        		@Override
        		public void onItemMoved(int oldPos, int newPos) {
        			CommonUtils.printf("[dxy] changing %d==>%d", oldPos, newPos);
        			MenuItem item1 = menuItems.get(oldPos);
        			MenuItem item2 = menuItems.get(newPos);
        			
        			MenuItem temp = new MenuItem(item1);
        			item1.copyFrom(item2);
        			item2.copyFrom(temp);
        			
					MenuItem item3 = menuItems.get(oldPos);
					MenuItem item4 = menuItems.get(newPos);
					
					adapter.notifyDataSetChanged();
        		}
        	});
        	gv.setDragItemListener(new DragGridView.DragItemListener() {
        		@Override
        		public boolean canDrag(int pos) {
        			// Refuses a drag for cells marked DRAG_LOCKED.
        			return menuItems.get(pos).dragLocked != MenuItem.DRAG_LOCKED;
        		}
        	});
        }
        
       
        // The header tap goes through handleItemClick so a logged-out user is sent to login first.
        rootView.findViewById(R.id.user_basic_info_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleItemClick(ItemId.Item_Id_UserInfo);
			}
		});
	}

	private void openMqqGroupPopupPlaceholder() {
	}
	/**初始化视图*/
	private void initViews() {
		// lineText is later the anchor for the voucher bubble in showTipsBubble.
		lineText = (TextView) rootView.findViewById(R.id.tv_line);
		openOrRestIcon = (ImageView) rootView.findViewById(R.id.iv_openOrRest);
		ImageView qrCode = (ImageView) rootView.findViewById(R.id.iv_qrCode);
		qrCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.startWithFragment(root.getActivity(), QRCodeScan.class.getName());
			}
		});
		bussinessOrdersLayout = (ViewGroup) rootView.findViewById(R.id.ll_bussniess_orders);
		myOrdersLayout = (ViewGroup) rootView.findViewById(R.id.my_orders_ll);
		myOrdersLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开我的订单
				openMyOrders(MyOrderCentreFragment2.typeFinished);
			}
		});
		waitPayView = (TipsTextView)rootView.findViewById(R.id.view_wait_pay_order);
		waitEvaluateView = (TipsTextView)rootView.findViewById(R.id.order_wait_evaluate);
		refundView = (TipsTextView)rootView.findViewById(R.id.view_refund_order);
		waitConfirmView = (TipsTextView) rootView.findViewById(R.id.view_wait_confirm_order);
		waitDeliverView = (TipsTextView) rootView.findViewById(R.id.view_wait_deliver_order);
		waitTakeOrderView = (TipsTextView) rootView.findViewById(R.id.view_wait_jiedan_order);
		// Buyer click targets are bound here as a default; applyMode rebinds them for whichever
		// mode it applies.
		bindBuyerOrderClicks();
		gridView = (GridView)rootView.findViewById(R.id.gridview);
		gridView.setFocusable(false);
		adapter = new ItemGridAdapter();
		gridView.setAdapter(adapter);
		// Picks 3 columns on displays narrower than 360 pixels and 4 otherwise; for example, a
		// 320-pixel width yields 3 and a 1080-pixel width yields 4. The width is in raw pixels,
		// not dp.
		WindowManager wm = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		gridView.setNumColumns(width < 360? 3 : 4);
		ImageView ivNewOpenBuss = (ImageView) rootView.findViewById(R.id.iv_newOpenBuss);
		ImageView ivNewMakeProfit = (ImageView) rootView.findViewById(R.id.iv_newMakeProfit);
		ImageView ivNewVerticalPlay = (ImageView) rootView.findViewById(R.id.iv_newVerticalPlay);
		ImageView ivNewPublishPlay = (ImageView) rootView.findViewById(R.id.iv_newPublishPlay);
		// These four banners share this fragment's onClick, which switches on the view id.
		ivNewOpenBuss.setOnClickListener(this);
		ivNewMakeProfit.setOnClickListener(this);
		ivNewVerticalPlay.setOnClickListener(this);
		ivNewPublishPlay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two banners fetch a group link for the given type and ask before opening it; the other
		// two open fragments directly.
		switch (v.getId()) {
			case R.id.iv_newOpenBuss:
				openQqGroup("open_seller");
				break;
			case R.id.iv_newMakeProfit:
				openQqGroup("open_worker");
				break;
			case R.id.iv_newVerticalPlay:
				CommonFragmentActivity.startWithFragment(root.getActivity(), VerdictAuthGameFragment.class.getName());
				break;
			case R.id.iv_newPublishPlay:
				CommonFragmentActivity.startWithFragment(root.getActivity(), PublishPwSettingPriceFragment.class.getName());
				break;
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.0, 10.3dp gives
	 * 20.6 + 0.5 = 21.1, so 21.
	 */
	public int dp2px(float dpValue) {
		final float scale = root.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Draws menuItems as grid cells; it holds no data of its own and always reflects the current
	 * list.
	 */
	private class ItemGridAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getMenuItem(position);
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		public MenuItem getMenuItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; nothing here relies on stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Reuses recycled cells and rebinds them fully, including the tag and the click
			// listener.
			if (convertView == null) {
				convertView = inflateItemView();
			}

			bindItem(convertView, position);

			return convertView;
		}

		private View inflateItemView() {
			View itemView = LayoutInflater.from(root.getActivity()).inflate(R.layout.personal_page_grid_oneitem, null);
			return itemView;
		}

		private void bindItem(View view, int position) {
			MenuItem item = getMenuItem(position);

			ImageView icon = (ImageView) view.findViewById(R.id.item_img);

			int[] bgs = new int[]{R.drawable.circle_shape1, R.drawable.circle_shape2,
					R.drawable.circle_shape3, R.drawable.circle_shape4, R.drawable.circle_shape5};
			int[] colors = new int[]{0xfffb8ea9, 0xff96d077, 0xff73acee, 0xffffdf7e};
			CornersLinearLayout bottomCorners = (CornersLinearLayout) view.findViewById(R.id.bottom_color_ll);

			// The tag carries the MenuItem, so the click handler reads whichever item this cell
			// was last bound to; that stays correct after recycling or a drag swap.
			view.setTag(item);
			// An icon resource of 0 means no icon, so loading is skipped.
			if (item.iconRes != 0) {
				ImageLoaderUtils.displayImage2("drawable://" + item.iconRes, icon, false);
			}
			TextView name = (TextView) view.findViewById(R.id.item_name);
			name.setText(item.title);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MenuItem subItem = (MenuItem) v.getTag();
					onGridItemClick(subItem);
				}
			});
		}
	}

	/**
	 * Builds the grid from a flat table of four entries per row: id, title, icon resource and mode
	 * mask. A row is kept when its mask shares a bit with the current mode, so buyer mode gets 6
	 * of the 9 rows and seller mode gets 8.
	 */
	private void loadMenuItems() {
		menuItems.clear();
		
		Object[] menuList = new Object[] {
				ItemId.Item_Id_Balance, "", R.drawable.home_blance_icon, MODE_BUYER | MODE_SELLER,
				ItemId.Item_Id_MyBenefits, "我的红包", R.drawable.benefit, MODE_SELLER,
				ItemId.Item_Id_Coupon, "", R.drawable.home_discountcoupon_icon, MODE_BUYER | MODE_SELLER,
				ItemId.Item_Id_GameRole, "", R.drawable.home_gamemanner_icon, MODE_BUYER,
				ItemId.Item_Id_Setting, "", R.drawable.home_setting_icon, MODE_BUYER | MODE_SELLER,
				ItemId.Item_Id_Help, "", R.drawable.home_help_icon, MODE_BUYER | MODE_SELLER,
				ItemId.Item_Id_SaleWP, "我要出售", R.drawable.seller_goods_ic, MODE_SELLER,
				ItemId.Item_Id_SaleDD, "发布代练", R.drawable.userpage_help, MODE_SELLER,
				ItemId.Item_Id_SwitchAccountType, "切换身份", R.drawable.ic_personal, MODE_BUYER | MODE_SELLER,
		};
		
		int mode = getMode();
		// n is 36 / 4 = 9 rows. Each row's fields sit at i*4 through i*4+3, so any edit to the
		// table must keep groups of exactly four in this order, or the casts below fail.
		for(int i=0, n=menuList.length/4; i<n; ++i) {
			if ((((Integer)menuList[i*4+3]) & mode) != 0) {
				MenuItem item = new MenuItem();
                item.itemId = (ItemId)menuList[i*4];
				item.title = (String)menuList[i*4+1];
				item.iconRes = (Integer)menuList[i*4+2];
				item.dragLocked = MenuItem.DRAG_UNLOCKED;
				menuItems.add(item);
			}
		}
	}

	/**
	 * All three order openers start the shared container activity for a fragment class and pass
	 * the page or tab type as an extra under that fragment's own key.
	 */
	private void openMyOrders(int type) {
		Intent intent = CommonFragmentActivity.createIntent(this.root.getActivity(), MyOrderCentreFragment2.class.getName());
		intent.putExtra(MyOrderCentreFragment2.pageTypeKey, type);
		this.root.startActivity(intent);
	}

	private void openBuyerOrders(int type) {
		Intent intentTodo = CommonFragmentActivity.createIntent(this.root.getActivity(), MyOrderCentreFragment.class.getName());
		intentTodo.putExtra(MyOrderCentreFragment.pageTypeKey, type);
		this.root.startActivity(intentTodo);
	}

	private void openSellerOrders(int type) {
		Intent intentTodo = CommonFragmentActivity.createIntent(this.root.getActivity(), SellerOrderCentreFragment.class.getName());
		intentTodo.putExtra(SellerOrderCentreFragment.pageTypeKey, type);
		this.root.startActivity(intentTodo);
	}
	/**
	 * Decides whether a tap needs login. Only Setting and Help are exempt; for any other item, a
	 * logged-out user is sent to the login screen and the item opens after a successful login.
	 */
	private void handleItemClick(final ItemId itemId) {
        boolean needLogin;
		ItemId unneedLoginItems[] = new ItemId[] {
				ItemId.Item_Id_Setting,
				ItemId.Item_Id_Help,
		};

		needLogin = true;

		for (int i=0; i<unneedLoginItems.length; ++i) {
			if (itemId == unneedLoginItems[i]) {
				needLogin = false;
				break;
			}
		}

		if(needLogin==true && AccountManager.getLoginManager().isLoggedIn() == false) {
			// The listener clears itself first, so it handles exactly one result, whatever its
			// code.
			this.root.setResultListener(new FragmentRoot.ResultListener() {

				@Override
				public boolean onResult(int requestCode, int resultCode, Intent data) {
					root.setResultListener(null);
					// 257 is the request code this check expects back from the login flow; any
					// other code, or a cancelled login, drops the tap.
					if (requestCode == 257 &&
							resultCode == Activity.RESULT_OK) {
						// 用户信息特殊处理
						if (itemId != ItemId.Item_Id_UserInfo) {
							openItem(itemId);
						}
					}
					return false;
				}
			});

			LoginActivity.start(this.root.getActivity(), this.root);
		} else {
			openItem(itemId);
		}
	}

	private void showTipsBubble() {
		//弹出气泡提醒
		VoucherDiscountPopup popup = new VoucherDiscountPopup(root.getContext(),lineText);
		popup.showPopup();
	}

	private void onGridItemClick(MenuItem subItem) {
		handleItemClick(subItem.itemId);
	}

	/**
	 * Maps each id to its destination. Balance and UserInfo branch on mode, so sellers and buyers
	 * land on different pages; an id with no branch does nothing.
	 */
	private void openItem(ItemId subItem) {
		if(subItem == ItemId.Item_Id_Balance) {
			if (getMode() == MODE_SELLER) {
				CommonFragmentActivity.startWithFragment(this.root.getActivity(), MoneyDetailFragment.class.getName());
			} else {
				CommonFragmentActivity.startWithFragment(this.root.getActivity(), BuyerBalanceFragment.class.getName());
			}
		} else if (subItem == ItemId.Item_Id_Coupon) {
			String className = CouponsFragment.class.getName();
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), className);
		} else if (subItem == ItemId.Item_Id_MyBenefits) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), UserBenefitsFrag.class.getName());
		} else if (subItem == ItemId.Item_Id_Message) {
			String className = SystemMessagesConversationsFragment.class.getName();
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), className);
		} else if (subItem == ItemId.Item_Id_GameRole) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), SelectGameForEditRoleFragment.class.getName());
		} else if (subItem == ItemId.Item_Id_PlatformActs) {
			showPlatformPopup();
		} else if (subItem == ItemId.Item_Id_ApprovePlay) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), VerdictAuthGameFragment.class.getName());
		} else if (subItem == ItemId.Item_Id_ReleasePlay) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), PublishPwSettingPriceFragment.class.getName());
		} else if (subItem == ItemId.Item_Id_Setting) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), SetFragment.class.getName());
		} else if (subItem == ItemId.Item_Id_UserInfo) {
			if (getMode() == MODE_SELLER) {
				CommonFragmentActivity.startWithFragment(this.root.getActivity(), SellerPersonInfoFragment.class.getName());
			} else {
				CommonFragmentActivity.startWithFragment(this.root.getActivity(), PersonalInfoFragment.class.getName());
			}
		} else if(subItem == ItemId.Item_Id_Help) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), SelectUserForHelpFrag.class.getName());
		} else if (subItem == ItemId.Item_Id_OpenBussniess) {
			// Opening a shop and taking orders for profit both open fixed web pages in an in-app
			// view with a title.
			CommonUtils.openWebView(root.getActivity(),root,"http://www.mall.example/m/open_seller.html","开通商家");
		} else if (subItem == ItemId.Item_Id_JieDanMakeProfit) {
			CommonUtils.openWebView(root.getActivity(),root, " http://www.mall.example/m/open_worker.html","接单赚钱");
		} else if (subItem == ItemId.Item_Id_SwitchAccountType) {
			switchAccountType();
		} else if (subItem == ItemId.Item_Id_SaleWP) {
			CommonFragmentActivity.startWithFragment(
					this.root.getActivity(), SelectGameForSaleWPFragment.class.getName());
		} else if (subItem == ItemId.Item_Id_SaleDD) {
			CommonFragmentActivity.startWithFragment(this.root.getActivity(), BussinessReleaseGLFragment.class.getName());
		}
	}

	/**
	 * Shows a menu popup whose deal action opens the buyer order centre on its receiving tab.
	 */
	private void showPlatformPopup() {
		MenuPopup popup = new MenuPopup(root.getActivity());
		popup.setDealListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), MyOrderCentreFragment.class.getName());
				intent.putExtra(MyOrderCentreFragment.pageTypeKey, MyOrderCentreFragment.typeReceiving);
				root.startActivity(intent);
			}
		});
		popup.show(rootView);
	}

	private void showPopup(int panelId) {
		SamplePanel panel = new SamplePanel(root.getContext(), panelId);
		panel.show(createView());
	}

	/**
	 * Requests badge counts first; the reply arrives asynchronously and binds into the views after
	 * the labels and click targets below are set. Both branches toggle the same two order layouts
	 * that bindOrderTips also toggles.
	 */
	private void applyMode(int mode) {
		this.loadUserTips();

		if(mode == MODE_SELLER) {
			openOrRestIcon.setVisibility(View.VISIBLE);
			myOrdersLayout.setVisibility(View.GONE);
			bussinessOrdersLayout.setVisibility(View.VISIBLE);
			waitPayView.setImageText("待接单");
			waitDeliverView.setImageText("待发货");
			waitConfirmView.setImageText("待确认");
			waitEvaluateView.setImageText("退款");
			refundView.setImageText("已完成");
			// In seller mode, each badge tap opens the seller order centre at the matching tab,
			// and tapping the layout itself opens it at its default tab.
			bindSellerOrderClicks();
			bussinessOrdersLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String className = SellerOrderCentreFragment.class.getName();
					CommonFragmentActivity.startWithFragment(root.getActivity(),className);
				}
			});
		} else {
			openOrRestIcon.setVisibility(View.GONE);
			myOrdersLayout.setVisibility(View.VISIBLE);
			bussinessOrdersLayout.setVisibility(View.GONE);
			waitPayView.setImageText("待付款");
			waitTakeOrderView.setImageText("待接单");
			waitDeliverView.setImageText("待收货");
			waitConfirmView.setImageText("待确认");
			waitEvaluateView.setImageText("待评价");
			refundView.setImageText("退单");
			// Buyer mode restores the buyer targets, replacing any seller listeners on the shared
			// views.
			bindBuyerOrderClicks();
		}
		// The grid list is rebuilt once the mode is known, which also drops any drag reordering.
		loadMenuItems();
		adapter.notifyDataSetChanged();
	}

	private void bindSellerOrderClicks() {
		//待接单
		waitPayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSellerOrders(SellerOrderCentreFragment.tabPendingAccept);
			}
		});
		//待发货
		waitDeliverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSellerOrders(SellerOrderCentreFragment.tabPendingShip);
			}
		});
		//待确认
		waitConfirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSellerOrders(SellerOrderCentreFragment.tabPendingConfirm);
			}
		});
		//退款
		waitEvaluateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSellerOrders(SellerOrderCentreFragment.tabRefund);
			}
		});
		//已完成
		refundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSellerOrders(SellerOrderCentreFragment.tabCompleted);
			}
		});
	}

	private void bindBuyerOrderClicks() {
		//待付款
		waitPayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerOrders(MyOrderCentreFragment.typeObligation);
			}
		});
		//待接单
		waitTakeOrderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerOrders(MyOrderCentreFragment.typeWaitReceive);
			}
		});
		//待收货
		waitDeliverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerOrders(MyOrderCentreFragment.typeReceiving);
			}
		});
		//待确认
		waitConfirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerOrders(MyOrderCentreFragment.typeConfirm);
			}
		});
		//待评价
		waitEvaluateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerOrders(MyOrderCentreFragment.typeReview);
			}
		});
		//退单
		refundView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerOrders(MyOrderCentreFragment.typeRefund);
			}
		});
	}


	@Override
	public void onDataChanged(int type) {
		this.refreshUser();
		this.loadUserTips();
		this.loadNickname();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empty until the first check, which makes the first refreshUser always update the header.
	 */
	private String lastUserId = "";

	private void refreshUser() {
		checkUserChanged();
	}

	private void checkUserChanged() {
		boolean isChanged;

		// A null or empty last id counts as changed; otherwise AccountQuery.isChanged decides for
		// the stored id.
		if (this.lastUserId == null || this.lastUserId.length() == 0) {
			isChanged = true;
		} else {
			if (AccountQuery.isChanged(this.lastUserId)) {
				isChanged = true;
			} else {
				isChanged = false;
			}
		}

		// The header views reload only on a change, so repeat refreshes with the same account skip
		// the avatar and nickname loads.
		if (isChanged) {
			AccountManager.getInstance();
			this.lastUserId = AccountQuery.getUserId();
			this.updateUserViews(AccountManager.getLoginManager().isLoggedIn());
		}
	}

	/**
	 * Reloads the avatar, nickname and points, then reapplies the mode, which saves it and starts
	 * another badge request; within refresh, applyMode therefore runs twice when the user changed.
	 */
	void updateUserViews(Boolean isLoggedIn) {
		this.loadAvatar();
		this.loadNickname();

		// 根据用户登录状态，设置信誉值
		if (isLoggedIn) {
			this.loadCredit(true);
		} else {
			this.loadCredit(false);
		}

		setMode(getMode());
	}

	//设置头像
	private void loadAvatar() {
		// 头像
		ImageView avatarView = (ImageView) this.rootView.findViewById(R.id.personal_login_avatar);
		// Logged-out users see the bundled placeholder resource; logged-in users see their head
		// image or its default.
		if (AccountManager.getLoginManager().isLoggedIn() == false) {
			ImageLoaderUtils.displayImageOrResource("personal_avatar_unlogin_normal", avatarView);
		} else {
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			ImageLoaderUtils.displayImageOrResource(userInfo.getHeadOrDefault(), avatarView);
		}
	}

	private void loadNickname() {
		TextView nicknameV = (TextView) this.rootView.findViewById(R.id.personal_nickname);
		TextView phoneView = (TextView) this.rootView.findViewById(R.id.tv_tgID);
		// The nickname is hidden when logged out, but its text is still set below from the stored
		// user info.
		if (AccountManager.getLoginManager().isLoggedIn() == false) {
			nicknameV.setVisibility(View.GONE);
		} else {
			nicknameV.setVisibility(View.VISIBLE);
		}

		UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		String nickname = userInfo.getShopName();
		// getShopName must return non-null here, since isEmpty is called on it directly; an empty
		// name shows a prompt to set one.
		if (nickname.isEmpty() == true) {
			nicknameV.setText("还没有昵称哦, 戳我");
		} else {
			nicknameV.setText(nickname);
		}
		// The region field fills the id line; an empty or null value shows asterisks.
		String numberID = userInfo.region;
		if (TextUtils.isEmpty(numberID))
			phoneView.setText("******");
		else
			phoneView.setText(numberID);
	}

	/**
	 * The points line stays visible in both states and only its text differs: when logged in,
	 * loginCount is shown as the points value.
	 */
	private void loadCredit(boolean bLogin) {
		TextView mUserCredit = (TextView) this.rootView.findViewById(R.id.user_credit);
		if(bLogin) {
			mUserCredit.setText("交易积分: " + AccountManager.getInstance().getUserInfo().loginCount);
			mUserCredit.setVisibility(View.VISIBLE);
		} else {
			mUserCredit.setVisibility(View.VISIBLE);
			mUserCredit.setText("交易积分: ***");
		}
	}
	//切换客户身份
	private void switchAccountType() {
		// Toggles between the two modes; setMode persists the new mode and rebuilds the page
		// before the toast confirms it.
		int mode = getMode();
		if (mode == MODE_BUYER) {
			mode = MODE_SELLER;
		} else {
			mode = MODE_BUYER;
		}
		this.setMode(mode);

		String toastShow;
		if (mode == MODE_BUYER)
			toastShow = "已切换为买家模式";
		else
			toastShow = "已切换为商家模式";
		ToastUtil.show(this.root.getActivity(), toastShow);
	}

	/**
	 * Saving before applying keeps getMode in step with the mode being applied, since
	 * loadMenuItems and bindOrderTips read getMode rather than the argument.
	 */
	void setMode(int mode) {
		saveMode(mode);
		applyMode(mode);
	}

	/**
	 * Reads the stored mode text; only "2" means seller, and a missing or any other value falls
	 * back to buyer.
	 */
	public static int getMode() {
		int mode = MODE_BUYER;
		String preMode = PreferenceStore.getString("PersonalPage_UI");
		if (preMode != null) {
			if( preMode.equals("2")) {
				mode = MODE_SELLER;
			}
		}
		return mode;
	}

	public static void saveMode(int mode) {
		// Stores the mode as decimal text, so 1 becomes "1" and 2 becomes "2".
		PreferenceStore.putString("PersonalPage_UI", "" + mode, -1L);
	}

//获取QQ群链接
	private void openQqGroup(String type) {
		// Fetches a group link and message for the given type. On success, a confirm dialog shows
		// the message and the link opens only on confirm; on failure, the server message or a
		// generic fallback is toasted.
		String url = String.format("%s/appqq/get_open_qq_group", MallRequest.apiUrl);
		MallRequest req = new MallRequest(url, 0);
		req.addParam("type", type);
		req.execute(new MallRequest.ResultCallback(){
			@Override
			public boolean isAlive() {
				return root.isViewAlive();
			}

			@Override
			public void onResult(Object data, String requestUrl, JSONObject result, boolean success) {
				if (success) {
					String qqGroup = JsonUtil.getString(result, "qq_group");
					String msgTitle = JsonUtil.getString(result,"msg_title");
					String msgContent = JsonUtil.getString(result,"msg_content");
					// Declared final so the dialog listener can capture it.
					final String qqurl = JsonUtil.getString(result, "qq_url");
					ConfirmDialog comfirmDialog = new ConfirmDialog(
							root.getActivity(),
							msgContent,
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									openMqq(qqurl);
								}

								@Override
								public void onCancel() {
								}
							}
					);
					comfirmDialog.show(rootView);

				} else {
					String errorText = MallRequest.getMessage(result, requestUrl, "未知错误");
					ToastUtil.show(root.getActivity(), errorText);
				}
			}
		});
	}

	//通过url跳转到QQ群
	public boolean openMqq(String qqGroupNumber) {
		// Appends the given key to a fixed deep-link URI and starts it; if starting throws, for
		// example when no app handles the link, the exception is swallowed and false is returned.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ qqGroupNumber));
		try {
			this.root.startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
		}
		return false;
	}

}
