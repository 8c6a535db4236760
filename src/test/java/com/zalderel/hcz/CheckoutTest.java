/*
 * Runs checkout through ConfirmOrderAct, the coupon screens and the pay screens, and checks the
 * member's cart and order records on the server. keepInCart shapes the server cart directly, so it
 * must run before checkOut, which logs in and taps checkout. One test swaps a server handler by
 * reflection and restores it in finally. The pay tests read PayTask.lastOrderInfo to see which
 * order a pay call named.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zalderel.hcz.activity.AddCouponAct;
import com.zalderel.hcz.activity.BillPayAct;
import com.zalderel.hcz.activity.ConfirmOrderAct;
import com.zalderel.hcz.activity.OrderGoodsListAct;
import com.zalderel.hcz.activity.OrderPayAct;
import com.zalderel.hcz.activity.OrderSuccessAct;
import com.zalderel.hcz.activity.RealNameAct;
import com.zalderel.hcz.activity.ShoppingCarAct;
import com.zalderel.hcz.activity.UseCouponAct;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import shopserver.Data;
import shopserver.ShopServer;

/** J18 confirm and submit an order, J19 coupons at checkout, J20 pay a new order, J21 pay it later. */
public class CheckoutTest extends AppTestBase {

	private Data.Member member() {
		// Looked up by login name, while the other files use the member id 10001.
		return Phone.server().member("13800138000");
	}

	private Data.Order lastOrder() {
		// The newest order is the last in the list; with no orders, get(-1) throws.
		return member().orders.get(member().orders.size() - 1);
	}

	/** Logs the seeded member in and checks the whole cart out. */
	private Phone checkOut() {
		phone.start().tap("ib_home_menu").tap("tv_menu_user").type("et_login_account", "13800138000")
				.type("et_login_password", "abc123").tap("bt_login").tap("rl_home_cart").tap("btn_goto_pay");
		return phone;
	}

	/** Leaves only that line in the member's cart (goods never on flash sale, so prices stay put). */
	private void keepInCart(String productId, int quantity) {
		Data.CartLine line = new Data.CartLine();
		line.product_id = productId;
		line.quantity = quantity;
		// Clearing the cart first leaves exactly one line.
		member().cart.clear();
		member().cart.add(line);
	}

	/** Taps the select mark of row n in the shown coupon list. */
	private void selectCoupon(int n) {
		ListView list = (ListView) phone.find("lv_coupon");
		// Row n counts visible children of the coupon list.
		list.getChildAt(n).findViewById(R.id.iv_use_coupon_select).performClick();
		phone.settle();
	}

	@Test
	public void cashOnDeliveryPlacesTheOrderAndShowsTheSuccessScreen() {
		// One unit of p3011 at 129.00 with no freight makes both the goods total and the order
		// total 129.00.
		keepInCart("p3011", 1);
		checkOut();
		assertTrue(phone.top() instanceof ConfirmOrderAct);
		assertEquals("李小海 13800138000", phone.text("tv_order_user"));
		assertEquals("¥129.00", phone.text("tv_goods_money"));
		assertEquals("¥0.00", phone.text("tv_order_freight"));
		phone.tap("ll_order_goods_details");
		assertTrue(phone.top() instanceof OrderGoodsListAct);
		// Submitting without a payment method is refused with a toast.
		phone.back().tap("tv_submit_order");
		assertEquals("请选择支付方式！", phone.latestToast());
		// Picks cash on delivery, asks for an invoice and chooses the company type; a company
		// invoice without a title is refused.
		phone.tap("ll_cash_on_delivery").tap("ll_select_checkbox").tap("ll_voucher_company").tap("tv_submit_order");
		assertEquals("公司类型发票需要填写抬头！", phone.latestToast());
		phone.type("et_username_invoice", "小海科技有限公司").tap("tv_submit_order");

		assertTrue(phone.top() instanceof OrderSuccessAct);
		Data.Order order = lastOrder();
		assertEquals(order.order_id, phone.text("tv_order_number"));
		assertEquals("¥129.00", phone.text("tv_order_money"));
		assertEquals("货到付款", phone.text("tv_success_way"));
		// A cash-on-delivery order starts out awaiting review, and the ordered lines leave the
		// cart.
		assertEquals("等待审核", order.status);
		assertEquals("小海科技有限公司", order.tax_company);
		assertTrue(member().cart.isEmpty());
	}

	@Test
	public void checkoutRefusesOverTheLimitWithoutARealNameAndWithoutAnAddress() {
		// 11 is one over the limit of 10 per order named in the tip, so checkout stays in the
		// cart.
		member().cart.get(0).quantity = 11;
		checkOut();
		assertTrue(phone.top() instanceof ShoppingCarAct);
		assertEquals("花王 妙而舒纸尿裤 M号 64片 每单限购10件", phone.text("tv_tip_title"));
		phone.tap("bt_tip_confirm1");
		// Back within the limit, a missing real name now blocks the cross-border goods and offers
		// the verification screen.
		member().cart.get(0).quantity = 2;
		String realName = member().real_name;
		member().real_name = null;
		phone.tap("btn_goto_pay");
		assertEquals("购买跨境商品需要先完成实名认证，是否现在去认证？", phone.text("tv_tip_title"));
		phone.tap("bt_tip_confirm");
		assertTrue(phone.top() instanceof RealNameAct);

		member().real_name = realName;
		// With no address the order screen asks for recipient details and refuses to submit. The
		// order count stays at 3, so nothing was placed.
		member().addresses.clear();
		phone.back().tap("btn_goto_pay");
		assertEquals("填写收件人信息", phone.text("tv_order_user"));
		phone.tap("tv_submit_order");
		assertEquals("请填写收件人信息！", phone.latestToast());
		assertEquals(3, member().orders.size());
	}

	@Test
	public void couponsAtCheckoutKeepTheLimitsAndLowerTheTotal() {
		keepInCart("p2011", 2);
		checkOut().tap("ll_coupon");
		assertTrue(phone.top() instanceof UseCouponAct);
		phone.tap("tv_right_button");
		assertTrue(phone.top() instanceof AddCouponAct);
		phone.tap("bt_bind_con");
		assertEquals("请输入优惠券号", phone.latestToast());
		// Binding a code adds it to the list and returns to UseCouponAct.
		phone.type("et_input_con_number", "HCZ10A0005").tap("bt_bind_con");
		assertTrue(phone.top() instanceof UseCouponAct);
		selectCoupon(0);
		selectCoupon(1);
		// The third selection is refused because an order takes at most two coupons, which leaves
		// rows 0 and 1 selected.
		selectCoupon(2);
		assertEquals("1个订单最多使用2张优惠券", phone.latestToast());
		// Row 0 is toggled off and row 2 on, so rows 1 and 2 are kept. Together they take 40.00
		// off 2 × 119.00 = 238.00, leaving 198.00.
		selectCoupon(0);
		selectCoupon(2);
		phone.tap("btn_coupon_confirm");

		assertTrue(phone.top() instanceof ConfirmOrderAct);
		assertEquals("¥40.00", phone.text("tv_preferential_money"));
		assertEquals("¥198.00", phone.text("tv_payable_money"));
		phone.tap("tv_submit_order");
		// The order stores the discount and the chosen codes joined by a comma.
		assertEquals("40.00", lastOrder().pmt_order);
		assertEquals("MJ30B0002,HCZ10A0005", lastOrder().coupon);
	}

	@Test
	public void backFromTheCouponsAfterAddingOneLeavesTheOrderWithoutCoupons() {
		keepInCart("p2011", 2);
		checkOut().tap("ll_coupon").tap("tv_right_button");
		phone.type("et_input_con_number", "HCZ10A0005").tap("bt_bind_con");
		selectCoupon(0);
		// Going back instead of confirming drops the selection, the just-bound coupon included.
		phone.back();
		assertTrue(phone.top() instanceof ConfirmOrderAct);
		assertEquals("¥0.00", phone.text("tv_preferential_money"));
		phone.tap("ll_coupon");
		assertEquals("请选择优惠券", phone.text("mt_coupon_num"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMemberWithoutUsableCouponsSeesTheEmptyList() throws Exception {
		// Reflection replaces the server's getUsedCoupons handler with one that returns null. put
		// returns the old handler, which finally puts back so that later tests see the real one.
		Field f = ShopServer.class.getDeclaredField("apis");
		f.setAccessible(true);
		Map<String, ShopServer.Api> apis = (Map<String, ShopServer.Api>) f.get(Phone.server());
		// A success without a coupon list.
		ShopServer.Api real = apis.put("services/cart/getUsedCoupons", r -> null);
		try {
			keepInCart("p2011", 2);
			checkOut().tap("ll_coupon");
			assertTrue(phone.top() instanceof UseCouponAct);
			// isShown also requires every ancestor to be visible, so this proves the empty layout
			// is really on screen.
			assertTrue(phone.find("ll_coupon_enable_zero").isShown());
		} finally {
			apis.put("services/cart/getUsedCoupons", real);
		}
	}

	@Test
	public void aNewOrderIsNotPaidByAlipayUnionPayOr99BillAndStaysPayable() {
		// Without keepInCart the whole seeded cart is checked out, and Alipay is the preselected
		// pay type.
		checkOut();
		assertEquals("支付方式：支付宝支付", phone.text("tv_pay_type"));
		phone.tap("tv_submit_order");
		Data.Order order = lastOrder();
		// The info passed to the last pay call must name the new order. The pay screen then
		// reports failure, and the order stays awaiting payment.
		assertTrue(PayTask.lastOrderInfo.contains(order.order_id));
		assertTrue(phone.top() instanceof OrderPayAct);
		assertEquals("支付失败", phone.text("tv_head_title"));
		assertEquals("等待支付", order.status);
		// Even unpaid, the ordered goods leave the cart.
		assertFalse(member().cart.stream().anyMatch(l -> l.product_id.equals("p2011")));

		phone.tap("ll_select_pay_type").tap("ll_unionpay").tap("bt_order_details_btn");
		assertTrue(phone.top() instanceof OrderPayAct);
		// Choosing another method is saved on the order as its payment.
		assertEquals("unionpay", order.payment);

		phone.tap("ll_select_pay_type").tap("ll_c_99billpay").tap("bt_order_details_btn");
		assertTrue(phone.top() instanceof BillPayAct);
		// Leaving BillPayAct and confirming the exit dialog returns to the pay screen with the
		// order still unpaid.
		phone.tap("ib_back").tap("bt_exit");
		assertTrue(phone.top() instanceof OrderPayAct);
		assertEquals("等待支付", order.status);

		phone.tap("ll_select_pay_type").tap("ll_c_99billpay").tap("bt_order_details_btn");
		// Marking the order paid on the server while BillPayAct is open makes back lead to the
		// success screen instead.
		order.status = "已付款";
		phone.tap("ib_back");
		assertTrue(phone.top() instanceof OrderSuccessAct);
		assertEquals("快钱支付", phone.text("tv_success_way"));
	}

	@Test
	public void anUnpaidOrderIsPaidLaterFromTheOrderList() {
		phone.start().tap("ib_home_menu").tap("tv_menu_user").type("et_login_account", "13800138000")
				.type("et_login_password", "abc123").tap("bt_login").item("lv_left_menu", 1);
		phone.tap("bt_order_tracking");
		assertTrue(phone.top() instanceof OrderPayAct);
		assertEquals("支付", phone.text("tv_head_title"));
		phone.tap("bt_order_details_btn");
		assertEquals("请选择支付方式！", phone.latestToast());
		phone.tap("ll_select_pay_type").tap("ll_ali_pay").tap("bt_order_details_btn");
		assertEquals("支付失败，请重新支付", phone.latestToast());
		assertEquals("支付失败", phone.text("tv_head_title"));
		// Index 2 is the seeded unpaid order that the failed pay call named.
		Data.Order order = member().orders.get(2);
		assertTrue(PayTask.lastOrderInfo.contains(order.order_id));
		assertEquals("等待支付", order.status);
	}
}
