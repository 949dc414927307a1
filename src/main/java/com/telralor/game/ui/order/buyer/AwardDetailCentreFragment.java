/*
 * Shows one order's detail to the buyer and offers a form for adding a reward (tip) to it.
 * createView reads the order number, inflates the layout, binds the views and then calls
 * requestOrderDetail. That request's callback parses the response into an OrderDetail, fills the
 * rating bars, price breakdown and discount rows, and picks a layout variant by saleType through
 * one of three show* helpers. onVisibilityChanged runs the same request again, so the fill code
 * clears the rows it adds dynamically before adding them. Clicks copy the order number, open a
 * detail fragment, or check the entered reward and hand it to the payment fragment.
 */
package com.telralor.game.ui.order.buyer;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.api.MallRequest;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.model.OrderDetail;
import com.telralor.game.ui.component.RatingBar;
import com.telralor.game.ui.component.corners.CornersLinearLayout;
import com.telralor.game.ui.money.BuyerPayForRewardFragment;
import com.telralor.game.ui.order.OrderImageLoader;
import com.telralor.game.util.PriceUtil;
import com.telralor.game.zhaodd.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.json.JSONObject;

public class AwardDetailCentreFragment extends FragmentRoot implements View.OnClickListener {

	public static  String orderNoExtraKey;

	/**
	 * Intent extra key that createView reads the order number from, used only when orderNo is
	 * still empty.
	 */
	public static  String evaluationTypeKey = "EvlucationTypeKey";

	/**
	 * Starts empty so createView can tell whether setOrderNo was called first. It is sent as the
	 * "orderno" request parameter and passed to both fragments this screen opens.
	 */
	private String orderNo = "";

	/**
	 * Null until the first successful response. The reward-submit click is ignored while it is
	 * null.
	 */
	private OrderDetail orderDetail;

	private ScrollView scrollView;

	private EditText awardInput;
	private TextView commitText;
	private Button copyButton;
	private TextView orderNoText;
	private TextView productNameText;
	private TextView productName24Text;
	private TextView productPriceText;
	private TextView codeNameText;

	private TextView totalPriceText;
	private TextView subPriceText;
	private TextView subNameText;

	private ImageView productPictureImage;
	private ImageView iconImage;
	private TextView scoreOrAwardText;
	private TextView realGainScoreText;
	private TextView sysGiveScoreText;

	private RatingBar workerScoreBar;
	private RatingBar workerScoreSysBar;

	private LinearLayout isAwardLayout;
	private LinearLayout addServerLayout;

	private LinearLayout showAwardTopInfoLayout;
	private SwitchView stateSwitch;

	/**
	 * Set to 1 by initSwitch and by the switch's on callback. The submit click calls submitAward
	 * only while it is 1.
	 */
	private int awardFlag = 0;
	private LinearLayout exPriceLayout; 	// 差价
	private LinearLayout exFeeLayout; 		//额外费用
	private LinearLayout ddFeeLayout; 	   //电竞费用
	private LinearLayout youhuiLayout;     //优惠金额
	private LinearLayout youhuiPointLayout; //积分优惠金额
	private LinearLayout youhuiCouponLayout;  //优惠券优惠金额
	private LinearLayout qtyLayout;   // 商品数量*qty

	private TextView addSubPriceText;

	private TextView extraDepositText;
	private TextView extraFeeText;

	private TextView ddLevelText;
	private TextView ddSubPriceText;
	private TextView qtyTitleText; //数量等标题
	private TextView qtyText;   //数量等

	private TextView youhuiSubPriceText;
	private TextView youhuiPointText;
	private TextView youhuiPointSubPriceText; //减免金额
	private TextView youhuiCouponSubPriceText;  //优惠券优惠金额

	private LayoutInflater inflater;
	private View rootView;

	private LinearLayout detailLayout; //查看详情
	/**
	 * Holds exactly the rows showDdProduct added to showAwardTopInfoLayout. The next load can then
	 * remove those rows without touching the layout's own inflated children.
	 */
	private List<View> topInfoViews = new ArrayList<View>();
	/**
	 * The order number comes from the hosting activity's intent only if setOrderNo left it empty.
	 * Views are bound before the request is sent because the response callback writes straight
	 * into them.
	 */
	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
							  @Nullable Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();

		if (this.orderNo.length() == 0) {
			this.orderNo = intent.getStringExtra(evaluationTypeKey);
		}
		this.inflater = inflater;
		// attachToRoot is false because the returned view is handed back to the caller rather than
		// added to the container here.
		this.rootView = inflater.inflate(R.layout.fragment_evaluated_detail_centre, container, false);
		this.initTitleBar();
		this.initViews();
		this.requestOrderDetail();

		return this.rootView;
	}

	/**
	 * Builds one line per item: the title, three spaces, then "¥ " and the price to two decimals.
	 * For example, items A at 10 and B at 5.5 give "A   ¥ 10.00\nB   ¥ 5.50". An empty list
	 * returns "".
	 */
	private String buildItemsText(){
		ArrayList<OrderDetail.DdItem> ddItems = this.orderDetail.ddItems;
		if (ddItems.size() == 0) {
			return "";
		}
		StringBuilder sbProduct = new StringBuilder();
		if (ddItems.size() > 0) {
			for(int i = 0; i < ddItems.size(); i++){
				String pidTitle = ddItems.get(i).pidTitle;
				float pidPrice = ddItems.get(i).price;
				// True for every index except the last, so only the last line ends without a
				// newline. With 3 items, i = 0 and 1 get "\n" and i = 2 does not.
				if (i <= ddItems.size() - 1 -1) {
					sbProduct.append(pidTitle)
							.append("   ")
							.append("¥ " + String.format("%.2f",pidPrice))
							.append("\n");
				}else {
					sbProduct.append(pidTitle)
							.append("   ")
							.append("¥ " + String.format("%.2f",pidPrice));
				}
			}
		}
		return  sbProduct.toString();
	}
	/**
	 * Shows the loading state and posts the order number to /order/detail. All UI filling happens
	 * in the callback, so this method returns before any field is set.
	 */
	private void requestOrderDetail() { //请求
		showLoading(true, false);

		String url = String.format("%s/order/detail", MallRequest.apiUrl);
		MallRequest request = new MallRequest(url, 1);
		request.addParam("orderno", this.orderNo);
		request.execute(new MallRequest.ResultCallback() {
			@Override
			public boolean isAlive() {
				return AwardDetailCentreFragment.this.isViewAlive();
			}

			@Override

			public void onResult(Object nRequestType, String url, JSONObject response, boolean success) {
				// Each sale type below sets its own layout, so the shared rows filled first
				// (ratings, order number, shop, title, total, discounts) are the same for every
				// type.
				if (success) {
					orderDetail = new OrderDetail();
					orderDetail.parse(response);

					int workerScoreInt = orderDetail.orderScore;
					int systemScoreInt = orderDetail.efficientScore;

					// The efficiency score maps to one of five labels. Values of 5 or more share
					// the top label and values of 1 or less share the bottom one, so every int
					// gets a label: 7 reads like 5 and -1 reads like 1.
					if(systemScoreInt >= 5 ){
						sysGiveScoreText.setText("完美速度");
					} else if(systemScoreInt == 4){
						sysGiveScoreText.setText("效率很高");
					} else if (systemScoreInt == 3){
						sysGiveScoreText.setText("速度一般");
					} else if (systemScoreInt == 2){
						sysGiveScoreText.setText("效率欠佳");
					} else if (systemScoreInt <= 1){
						sysGiveScoreText.setText("效率极差");
					}

					// Same five-way mapping for the order score, with its own label set.
					if(workerScoreInt >= 5 ){
						realGainScoreText.setText("王者风范");
					} else if(workerScoreInt == 4){
						realGainScoreText.setText("实力超凡");
					} else if (workerScoreInt == 3){
						realGainScoreText.setText("标准实力");
					} else if (workerScoreInt == 2){
						realGainScoreText.setText("勉勉强强");
					} else if (workerScoreInt <= 1){
						realGainScoreText.setText("惨不忍睹");
					}

					//订单评分
					workerScoreBar.setStar(workerScoreInt);
					// The bars get the raw ints without clamping, unlike the labels above.
					workerScoreSysBar.setStar(systemScoreInt);

					//订单号
					orderNoText.setText(orderNo);

					//店铺名称
					codeNameText.setText(orderDetail.seller);

					// When the title ends with "项" and there is more than one item, the itemised
					// list from buildItemsText replaces the title. The length check keeps
					// substring from running on an empty title, where length()-1 would be -1.
					String title = orderDetail.title;
					//拼接title
					if (title.length() > 0 ) {
						// Takes the title's last character only.
						String titile_num = title.substring(title.length()-1,title.length());
						if (orderDetail.ddItems.size() > 1 && titile_num.equals("项")) {
							productName24Text.setText(buildItemsText());
						}else {
							productName24Text.setText(orderDetail.title);
						}
					}else {
						productName24Text.setText(orderDetail.title);
					}

					// The total is formatted to two decimals, e.g. 12.5 becomes "合计 ¥ 12.50".
					String subPrice = new Formatter().format("%.2f",orderDetail.amount).toString();
					totalPriceText.setText("合计 ¥ " + subPrice );

					// 显示优惠信息
					if (orderDetail.roleRangeDiscount == 0) {
						// Each of the three discount rows is hidden when its amount is exactly 0
						// and otherwise shows it negated to two decimals, e.g. 3 becomes "- ¥
						// 3.00". The range-discount row also prefixes the range name to its label.
						youhuiPointLayout.setVisibility(View.GONE);
					}else {
						youhuiPointLayout.setVisibility(View.VISIBLE);
						youhuiPointText.setText(orderDetail.roleRangeName + "优惠");
						String youhuiPrice = new Formatter().format("%.2f",orderDetail.roleRangeDiscount).toString();
						youhuiPointSubPriceText.setText("- ¥ " + youhuiPrice);
					}
					if (orderDetail.buyDiscount == 0) {
						youhuiLayout.setVisibility(View.GONE);
					}else {
						youhuiLayout.setVisibility(View.VISIBLE);
						String youhuiPrice = new Formatter().format("%.2f",orderDetail.buyDiscount).toString();
						youhuiSubPriceText.setText("- ¥ " + youhuiPrice);
					}
					if (orderDetail.couponDiscount == 0) {
						youhuiCouponLayout.setVisibility(View.GONE);
					}else {
						youhuiCouponLayout.setVisibility(View.VISIBLE);
						String youhuiPrice = new Formatter().format("%.2f",orderDetail.couponDiscount).toString();
						youhuiCouponSubPriceText.setText("- ¥ " + youhuiPrice);
					}

					// The end date is inserted as the response gave it, with no formatting.
					commitText.setText("将在 "+orderDetail.ddEndDate+"后完成");

					// The helpers show these two values as "region - server" in productNameText.
					String productName = orderDetail.buyer.server;
					String CodeName = orderDetail.buyer.region;

					// saleType selects the layout. 1 uses showDdProduct and shows the top info
					// rows, 0 uses showQuantityProduct, and every other listed type uses
					// showCommonProduct. A type not listed changes none of these views, so they
					// keep whatever a previous load set.
					if (orderDetail.saleType == 1) {
						showDdProduct(productName,CodeName);
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.VISIBLE);

						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo );

					}else if (orderDetail.saleType == 0) {
						showQuantityProduct(productName,CodeName);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);

					}else if(orderDetail.saleType == 2) {
						showCommonProduct(productName,CodeName);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);

					}  else if(orderDetail.saleType == 4) {
						showCommonProduct(productName,CodeName);
						// showCommonProduct makes addServerLayout visible, so this hide has to
						// come after that call. Type 2 is the only common type that leaves the row
						// visible.
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						// Overwrites the "region - server" text that showCommonProduct just set.
						productNameText.setText("直充平台");
						// For this type the unit price is amount divided by qty, concatenated
						// without the two-decimal formatting the other types use.
						productPriceText.setText("¥ " + orderDetail.amount/ orderDetail.qty);

					} else  if(orderDetail.saleType == 3) {
						showCommonProduct(productName,CodeName);
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);

						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);

					} else if(orderDetail.saleType == 5 ) {
						showCommonProduct(productName,CodeName);
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);

					}else if(orderDetail.saleType == 31 ) {
						showCommonProduct(productName,CodeName);
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);
						// Types 31, 30, 6 and 7 also hide the product name line.
						productNameText.setVisibility(View.GONE);
					}  else if(orderDetail.saleType == 30 ) {
						showCommonProduct(productName,CodeName);
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);
						productNameText.setVisibility(View.GONE);
					}else if(orderDetail.saleType == 6 ) {
						showCommonProduct(productName,CodeName);
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);
						productNameText.setVisibility(View.GONE);
					}else if (orderDetail.saleType == 7){
						showCommonProduct(productName,CodeName);
						// These labels overwrite the ones showCommonProduct set, so they must
						// follow that call. qtyLayout's visibility still comes from the helper,
						// which hides the row when qty is 1.
						qtyTitleText.setText("时长");
						qtyText.setText("x " + orderDetail.qty +"小时");
						addServerLayout.setVisibility(View.GONE);
						showAwardTopInfoLayout.setVisibility(View.GONE);
						String priceTwo = new Formatter().format("%.2f",orderDetail.price).toString();
						productPriceText.setText("¥ " + priceTwo);
						productNameText.setVisibility(View.GONE);
					}
					// The image is loaded only after every field is filled, and only on success.
					OrderImageLoader.loadOrderImage(AwardDetailCentreFragment.this,
							orderDetail,productPictureImage);
					// Both branches end loading and reveal the scroll view, so a failed load still
					// shows the empty layout alongside the toast.
					showLoading(false,false);
					scrollView.setVisibility(View.VISIBLE);
				} else {
					showLoading(false,false);
					scrollView.setVisibility(View.VISIBLE);
					// Uses the message carried by the response, or "未知错误" when it has none.
					String msg = MallRequest.getMessage(response, url, "未知错误");
					ToastUtil.show(getContext(),msg);
				}

				//新增模块
				CornersLinearLayout ddAddPriceLayout = (CornersLinearLayout)rootView.findViewById(R.id.ll_dd_addPrice);
				// Runs after both branches, so on a failed reload orderDetail is still the one
				// from the last successful load. The extra block appears only when gameName is
				// "glory".
				if (orderDetail != null && orderDetail.gameName.equals("glory")) {
					ddAddPriceLayout.setVisibility(View.VISIBLE);
					LinearLayout ll_add_newPriceinformation = (LinearLayout)rootView.findViewById(R.id.ll_add_newPriceinformation);
					ArrayList<OrderDetail.KeyValueItem> ddInfos = orderDetail.ddInfos;
					// One row is inflated per key/value item and appended to the container. The
					// container is cleared first, so each call replaces any rows already there.
					ll_add_newPriceinformation.removeAllViews();
					for (int i = 0; i < ddInfos.size(); i++) {
						// Inflated with a null parent, so the row's root layout_* attributes are
						// not applied until addView gives it the container's default parameters.
						View addPriceInfo = inflater.inflate(R.layout.addinfo,null);
						TextView key = (TextView)addPriceInfo.findViewById(R.id.key);
						TextView value = (TextView)addPriceInfo.findViewById(R.id.value);
						key.setText(ddInfos.get(i).key);
						value.setText(ddInfos.get(i).value);
						ll_add_newPriceinformation.addView(addPriceInfo);
					}
				}else {
					ddAddPriceLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Layout for most sale types. It shows the shop icon and the delivery type, and hides the
	 * price-difference, extra-fee, worker-level and sub-price views. It shows the quantity row
	 * only when qty is not 1.
	 */
	private void showCommonProduct(String productName, String codeName) {
		iconImage.setImageResource(R.drawable.wp_shop_icon);
		exPriceLayout.setVisibility(View.GONE);
		addServerLayout.setVisibility(View.VISIBLE);
		subNameText.setText("发货方式：" + orderDetail.deliverType);

		// qty 1 hides the row; qty 3 shows "x 3份".
		if ( orderDetail.qty == 1) {
			qtyLayout.setVisibility(View.GONE);
		}else {
			qtyLayout.setVisibility(View.VISIBLE);
			qtyTitleText.setText("购买份数");
			qtyText.setText("x " + orderDetail.qty +"份");
		}
		exFeeLayout.setVisibility(View.GONE);
		ddFeeLayout.setVisibility(View.GONE);
		subPriceText.setVisibility(View.GONE);

		productNameText.setText(codeName + " - "+productName);
	}

	/**
	 * Like showCommonProduct, but the quantity row is always hidden, even though its title and the
	 * qty plus unit name text are still written.
	 */
	private void showQuantityProduct(String productName, String codeName) {
		iconImage.setImageResource(R.drawable.wp_shop_icon);
		exPriceLayout.setVisibility(View.GONE);
		addServerLayout.setVisibility(View.VISIBLE);
		subNameText.setText("发货方式：" + orderDetail.deliverType);

		qtyLayout.setVisibility(View.GONE);
		qtyTitleText.setText("购买数量");
		qtyText.setText(orderDetail.qty+orderDetail.unitName);
		exFeeLayout.setVisibility(View.GONE);
		ddFeeLayout.setVisibility(View.GONE);
		subPriceText.setVisibility(View.GONE);

		productNameText.setText(codeName + " - "+productName);
	}

	/**
	 * Layout for sale type 1. It adds one key/value row per extra item, each cost formatted by
	 * PriceUtil.formatPrice, and uses a different icon. The price-difference, extra-fee and
	 * worker-level rows each appear only when their amount is non-zero.
	 */
	private void showDdProduct(String productName, String codeName){
		ArrayList<OrderDetail.ExtraDdInfo> extraDdInfos = this.orderDetail.extraDdInfos;

		List<String> title = new ArrayList<String>();
		List<String> price = new ArrayList<String>();

		// Fills two parallel lists of equal length, so index i in both refers to the same item.
		for (int i = 0; i < extraDdInfos.size(); i++ ) {
			title.add(extraDdInfos.get(i).extraTitle);
			price.add("¥ "+PriceUtil.formatPrice(extraDdInfos.get(i).addExtraCost, false));
		}

		// Rows added to showAwardTopInfoLayout by an earlier load are removed first, so repeated
		// loads do not append further rows.
		for (View old : topInfoViews) {
			showAwardTopInfoLayout.removeView(old);
		}
		topInfoViews.clear();
		for(int i = 0; i < title.size(); i++){
			// Each inflated row is recorded in topInfoViews as well as added to the layout, so the
			// next call can remove it.
			View addTopInfo = inflater.inflate(R.layout.add_top_info,null);
			TextView key = (TextView)addTopInfo.findViewById(R.id.key);
			TextView value = (TextView)addTopInfo.findViewById(R.id.value);
			key.setText(title.get(i));
			value.setText(price.get(i));
			showAwardTopInfoLayout.addView(addTopInfo);
			topInfoViews.add(addTopInfo);
		}

		iconImage.setImageResource(R.drawable.tab_user_selector);
		// A zero price difference hides its row; 8 shows "¥ 8.00".
		if (orderDetail.addChajia == 0) {
			exPriceLayout.setVisibility(View.GONE);
		}else {
			exPriceLayout.setVisibility(View.VISIBLE);
			String chaJiaprice = new java.util.Formatter().format("%.2f",orderDetail.addChajia).toString();
			addSubPriceText.setText("¥ " + chaJiaprice);
		}

		if ( orderDetail.qty == 1) {
			qtyLayout.setVisibility(View.GONE);
		}else {
			qtyLayout.setVisibility(View.VISIBLE);
			qtyTitleText.setText("购买份数");
			qtyText.setText("x " + orderDetail.qty +"份");
		}

		// The extra-fee row is gated on addExtraFee alone, but it also shows buyExtraDeposit.
		if (orderDetail.addExtraFee == 0) {
			exFeeLayout.setVisibility(View.GONE);
		}else {
			exFeeLayout.setVisibility(View.VISIBLE);

			String payee =new java.util.Formatter().format("%.2f",orderDetail.buyExtraDeposit).toString();
			extraDepositText.setText("¥ " + payee + ")");

			String pOne =new java.util.Formatter().format("%.2f",orderDetail.addExtraFee).toString();
			extraFeeText.setText("¥ " + pOne);
		}

		// The worker-level row shows the required level name and its amount to two decimals.
		if (orderDetail.buyWorkerLevelAmount == 0) {
			ddFeeLayout.setVisibility(View.GONE);
		}else {
			ddFeeLayout.setVisibility(View.VISIBLE);
			ddLevelText.setText(orderDetail.requireWorkerLevel);

			String pTwo =new java.util.Formatter().format("%.2f",orderDetail.buyWorkerLevelAmount).toString();
			ddSubPriceText.setText("¥ " + pTwo);
		}

		addServerLayout.setVisibility(View.GONE);
		subPriceText.setVisibility(View.GONE);

		productNameText.setText(codeName + " - "+productName);
	}


	/**
	 * findViews must run first, because the switch listener set up by initSwitch uses
	 * isAwardLayout and scoreOrAwardText, which findViews binds.
	 */
	private void initViews() {
		findViews();
		initRatingBars();
		initSwitch();
	}

	/**
	 * Binds every view field and registers this fragment as the click listener for the copy
	 * button, the submit button and the detail row.
	 */
	private void findViews() {
		this.scrollView = (ScrollView) this.rootView.findViewById(R.id.sl_showLayout);

		this.addSubPriceText = (TextView) this.rootView.findViewById(R.id.tv_receving_product_addSubprice);

		this.qtyTitleText = (TextView) this.rootView.findViewById(R.id.qty_title);
		this.qtyText = (TextView) this.rootView.findViewById(R.id.tv_receving_product_qty);
		this.commitText = (TextView) this.rootView.findViewById(R.id.tv_payfor_commit);

		//复制按钮
		this.copyButton = (Button) this.rootView.findViewById(R.id.bt_copy);
		this.copyButton.setOnClickListener(this);
		//订单号
		this.orderNoText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_detail_orders);
		//打赏金额输入框
		this.awardInput = (EditText) this.rootView.findViewById(R.id.et_input_award);
		//店铺名称
		this.codeNameText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_codename);

		//订单详情
		this.productNameText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_product_name);
		this.productName24Text = (TextView) this.rootView.findViewById(R.id.tv_evaluated_product_name24);

		this.productPriceText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_product_price);
		// Looks up the same id as the earlier orderNoText assignment, so the field keeps the same
		// view.
		this.orderNoText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_detail_orders);

		this.totalPriceText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_product_totalprice);
		this.subPriceText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_product_subprice);
		this.subNameText = (TextView) this.rootView.findViewById(R.id.tv_evaluated_product_subname);

		//打赏  或者评分
		this.scoreOrAwardText = (TextView) this.rootView.findViewById(R.id.tv_scoerOrAward);

		this.realGainScoreText = (TextView) this.rootView.findViewById(R.id.tv_realGainScore);
		this.sysGiveScoreText = (TextView) this.rootView.findViewById(R.id.tv_sysGiveScore);

		this.iconImage = (ImageView) this.rootView.findViewById(R.id.iv_evaluated_icon);
		this.productPictureImage = (ImageView) this.rootView.findViewById(R.id.iv_evaluated_product_picture);
		//点击提交打赏按钮
		this.rootView.findViewById(R.id.bt_commit_award).setOnClickListener(this);

		this.showAwardTopInfoLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_showAwardTopInfo);
		this.isAwardLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_isAward);

		this.exFeeLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_showExFee);
		this.ddFeeLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_DDFee);
		this.exPriceLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_showEXPrice);
		this.detailLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_showDetail);
		this.qtyLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_qtyShow);
		this.addServerLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_addServer);

		youhuiLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_youHui);
		youhuiPointLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_youHuiPoint);
		youhuiCouponLayout = (LinearLayout)this.rootView.findViewById(R.id.ll_youHuiCoupon);
		this.detailLayout.setOnClickListener(this);


		this.extraDepositText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_extraDeposit);
		this.extraFeeText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_extraFee);

		this.ddLevelText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_ddLevel);
		this.ddSubPriceText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_DDsubprice);

		this.youhuiSubPriceText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhui);
		this.youhuiPointText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_youhuiPonint);
		this.youhuiPointSubPriceText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhuiPonint);
		this.youhuiCouponSubPriceText = (TextView)this.rootView.findViewById(R.id.tv_reveivingdetail_subpriceyouhuiCoupon);


		// Starts in the reward-on state, matching the switch that initSwitch turns on.
		this.scoreOrAwardText.setText("打赏");
		this.isAwardLayout.setVisibility(View.VISIBLE);

	}


	/**
	 * The switch starts on with awardFlag at 1. Turning it on sets the flag back to 1 and shows
	 * the input layout; turning it off hides the layout.
	 */
	private void initSwitch() {
		this.stateSwitch = (SwitchView) this.rootView.findViewById(R.id.bt_yesorno_award);

		this.stateSwitch.setState(true);

		this.awardFlag = 1;

		this.stateSwitch.setOnStateChangedListener(new SwitchView.SwitchStateListener() {
			@Override
			public void toggleToOn(View v) {
				awardFlag = 1;

				stateSwitch.setState(true);
				isAwardLayout.setVisibility(View.VISIBLE);
				scoreOrAwardText.setText("打赏");
			}

			@Override
			public void toggleToOff(View v) {

				stateSwitch.setState(false);
				isAwardLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Both bars only display scores, so they are made non-clickable and given listeners that do
	 * nothing.
	 */
	private void initRatingBars() {
		this.workerScoreBar = (RatingBar) this.rootView.findViewById(R.id.worker_score);
		this.workerScoreSysBar = (RatingBar) this.rootView.findViewById(R.id.worker_score_sys);

		// 评分只用于展示，不可修改
		this.workerScoreBar.setClickable(false);
		this.workerScoreBar.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
			@Override
			public void onRatingChanged(float ratingCount) {

			}
		});

		this.workerScoreSysBar.setClickable(false);
		this.workerScoreSysBar.setOnRatingChangeListener(new RatingBar.RatingChangeListener() {
			@Override
			public void onRatingChanged(float ratingCount) {

			}
		});

	}

	/**
	 * Builds a title bar with the reward title and a back button and hides its right-side control.
	 * It runs on creation and on each visibility change.
	 */
	private void initTitleBar()
	{
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitle("打赏");
		titleBar.showBackButton();
		titleBar.setRightVisible(false);
	}

	/**
	 * Reloads the order every time this is called. This is why the fill code clears topInfoViews
	 * and the extra-info container before adding rows.
	 */
	@Override
	public void onVisibilityChanged(int type) {
		initTitleBar();
		this.requestOrderDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bt_copy:
				//将内容复制到跨程序的共享板中
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
				cmb.setText(this.orderNoText.getText());
				ToastUtil.show(getContext(),"已复制到剪切板");
				break;



			case R.id.ll_showDetail:
				// Opens the detail fragment for the same order number.
				DetailOrderEvlucationFragment fragment = new DetailOrderEvlucationFragment();
				fragment.setOrderNo(this.orderNo);
				FragmentNavigator.gotoFragment(this, fragment, 0, false);
				break;

			case R.id.bt_commit_award:

				// Submitting does nothing until the detail has loaded and while the reward flag is
				// not 1.
				if (this.orderDetail != null && awardFlag == 1) {
					this.submitAward(); //打赏请求
				}

				break;

			default:

				break;
		}
	}


	/**
	 * Parses the trimmed input with PriceUtil.toFloat and rejects empty input or amounts below 2:
	 * "1.5" shows the minimum-amount toast, while "2" proceeds. The payment fragment gets the
	 * trimmed text, not the parsed float, along with the order number and detail. When the switch
	 * state is not 4, it asks the user to enter an amount instead.
	 */
	private void submitAward() {
		// 打赏充值请求
		if (this.stateSwitch.getState() == 4){ //如果为开打赏
			String realAward = awardInput.getText().toString().trim();
			float awardNumber = PriceUtil.toFloat(realAward);

			if (realAward.isEmpty() || awardNumber < 2 ) {
				ToastUtil.show(getContext(),"最低打赏2元");
			}else {
				BuyerPayForRewardFragment fragment = new BuyerPayForRewardFragment();
				fragment.setOrderArgs(this.orderNo,realAward,this.orderDetail);
				FragmentNavigator.gotoFragment(this,fragment, 0, false);
			}
		}else {
			ToastUtil.show(getContext(),"请输入打赏金额");
		}
	}


	/**
	 * Must be called before the view is created so that createView skips the intent lookup.
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
