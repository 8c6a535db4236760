/*
 * Drives the cart and address screens through Phone and checks results on screen, in the server's
 * Data.Member records and in the local t_shopping_car table. A guest's cart lines are read back
 * with SQL and a member's from Data.Member.cart. cartRow and press reach controls inside list rows
 * directly, because each row repeats the same ids and an id alone can't pick out one row. Helpers
 * that open screens start from phone.start(), so each test calls exactly one of them first.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.activity.AddressAct;
import com.zalderel.hcz.activity.ConfirmOrderAct;
import com.zalderel.hcz.activity.EditAddressAct;
import com.zalderel.hcz.activity.HomeAct;
import com.zalderel.hcz.activity.LoginAct;
import com.zalderel.hcz.base.UserSession;

import app.api.AddressVerifyApi;
import app.api.DefaultAddressApi;
import app.common.AppDatabaseHelper;

import org.junit.Test;

import java.util.Locale;

import shopserver.Data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** J17 the cart (a guest's in SQLite, a member's on the server), J30 delivery addresses with the region picker. */
public class CartAddressTest extends AppTestBase {

	private void logIn() {
		phone.start().tap("ib_home_menu").tap("tv_menu_user").type("et_login_account", "13800138000")
				.type("et_login_password", "abc123").tap("bt_login");
	}

	/** A view of product row n (0 first) of the cart list, whose row 0 holds the notices. */
	private View cartRow(int n, int id) {
		// getChildAt counts only the list's visible children, so n + 1 skips the notices row, and
		// a row scrolled out of view is not found.
		return ((ListView) phone.find("lv_shopping_cart")).getChildAt(n + 1).findViewById(id);
	}

	private void press(View v) {
		v.performClick();
		phone.settle();
	}

	private int productRows() {
		ListView list = (ListView) phone.find("lv_shopping_cart");
		// Subtracts the header views so the notices row is not counted as a product.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Linear search by id; returns null when the member has no such address, for example after it
	 * was removed.
	 */
	private static Data.Address address(Data.Member m, String addrId) {
		for (Data.Address a : m.addresses) {
			if (a.addr_id.equals(addrId)) {
				return a;
			}
		}
		return null;
	}

	private String guestQuantity(String productId) {
		Cursor c = AppDatabaseHelper.query(phone.app(), "select quantity, biku_id from t_shopping_car where product_id = ?",
				new String[] { productId });
		// Gives "quantity/biku_id" of the first matching row, for example 2/BK1011, or null when
		// the product has no row; the cursor is closed either way.
		String q = c.moveToFirst() ? c.getString(0) + "/" + c.getString(1) : null;
		c.close();
		return q;
	}

	@Test
	public void aGuestChangesACountAndDeletesALine() {
		// Adds one unit each from tiles 1 and 3, then opens the cart from the details screen of
		// tile 3.
		phone.start().tap("btn_phone_sales1").tap("ly_goods_details_add_cart").back();
		phone.tap("btn_phone_sales3").tap("ly_goods_details_add_cart").tap("ly_goods_details_cart");
		assertEquals(2, productRows());
		assertEquals("268.00", phone.text("tv_shopping_cart_total_money"));
		assertEquals("海外直邮", phone.text("tv_shopping_cart_product_label"));
		assertEquals("跨境商品须知", phone.text("tv_car_gz_title"));

		// tv_right_button toggles edit mode. There the plus on row 0 (p1011) raises it to 2, and
		// leaving edit mode saves the count. The total grows by one unit: 268.00 + 189.00 =
		// 457.00.
		phone.tap("tv_right_button").tap("iv_add_goods").tap("tv_right_button");
		assertEquals("2/BK1011", guestQuantity("p1011"));
		assertEquals("457.00", phone.text("tv_shopping_cart_total_money"));

		// Nothing ticked: 删除 deletes nothing.
		phone.tap("tv_right_button").tap("btn_goto_pay");
		assertEquals(2, productRows());
		// Ticking row 0 in edit mode marks p1011 for deletion; 457.00 − 2 × 189.00 leaves 79.00.
		press(cartRow(0, R.id.iv_shopping_cart_checked));
		phone.tap("btn_goto_pay");
		assertEquals("成功删除商品", phone.latestToast());
		assertNull(guestQuantity("p1011"));
		assertEquals(1, productRows());
		assertEquals("79.00", phone.text("tv_shopping_cart_total_money"));

		// Outside edit mode the same button checks out, and a guest is sent to log in instead.
		phone.tap("btn_goto_pay");
		assertTrue(phone.top() instanceof LoginAct);
	}

	@Test
	public void aMemberEditsTicksAndDeletesTheServerCart() {
		logIn();
		phone.tap("rl_home_cart");
		Data.Member m = Phone.server().member("10001");
		assertEquals(2, productRows());
		assertEquals("267.70", phone.text("tv_shopping_cart_total_money"));
		// Unticking one row clears the select-all box; tapping that box twice ticks everything and
		// then nothing, so the total drops to 0.00.
		press(cartRow(1, R.id.iv_shopping_cart_checked));
		assertFalse(((CheckBox) phone.find("cb_shopping_cart_all_check")).isChecked());
		phone.tap("cb_shopping_cart_all_check").tap("cb_shopping_cart_all_check");
		assertEquals("0.00", phone.text("tv_shopping_cart_total_money"));
		phone.tap("btn_goto_pay");
		assertEquals("请选择需要结算的商品", phone.latestToast());

		phone.tap("tv_right_button").tap("iv_add_goods");
		press(cartRow(1, R.id.iv_minus_goods));
		phone.tap("tv_right_button");
		assertEquals(3, m.cart.get(0).quantity);
		assertEquals(2, m.cart.get(1).quantity);
		assertEquals("3", ((TextView) cartRow(0, R.id.tv_shopping_cart_size)).getText().toString());

		// In edit mode with nothing ticked, delete removes no line.
		phone.tap("tv_right_button").tap("btn_goto_pay");
		assertEquals(2, m.cart.size());
		// Ticking row 1 and deleting removes only that server line, which leaves p2011.
		press(cartRow(1, R.id.iv_shopping_cart_checked));
		phone.tap("btn_goto_pay");
		assertEquals("成功删除商品", phone.latestToast());
		assertEquals(1, m.cart.size());
		assertEquals("p2011", m.cart.get(0).product_id);
		assertEquals(1, productRows());
	}

	@Test
	public void aCommaDecimalPhoneTicksCartLinesOffAndOn() {
		// Under the German default locale numbers format with a decimal comma; ticking a line off
		// and on must still bring the total back to exactly 267.70.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			logIn();
			phone.tap("rl_home_cart");
			press(cartRow(1, R.id.iv_shopping_cart_checked));
			press(cartRow(1, R.id.iv_shopping_cart_checked));
			assertEquals("267.70", phone.text("tv_shopping_cart_total_money"));
		} finally {
			// Locale.setDefault is JVM-wide, so the old locale is restored in finally, and a
			// failure here can't leave later tests in the German locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void unavailableLinesShowTheirStatusAndQuantitiesStayWithin1To99() {
		// A guest's row above 99 is priced as 99, and at 99 the count can only go down.
		phone.start();
		// Writes a guest line of 150 straight into the database, above the 99 that the screen
		// allows.
		assertTrue(AppDatabaseHelper.addCartItems(phone.app(), "p3101", "g310", "BK3101", "150"));
		phone.tap("rl_home_cart");
		assertEquals("99", ((TextView) cartRow(0, R.id.tv_shopping_cart_size)).getText().toString());
		phone.tap("tv_right_button");
		// At the 99 ceiling the plus is disabled and only the minus still works.
		assertFalse(phone.find("iv_add_goods").isEnabled());
		assertTrue(phone.find("iv_minus_goods").isEnabled());

		phone.back().tap("ib_home_menu").tap("tv_menu_user").type("et_login_account", "13800138000")
				.type("et_login_password", "abc123").tap("bt_login");
		// This p3091 line is added on the server behind the app. It shows as delisted, can't be
		// ticked and adds nothing, so the total stays 267.70.
		Data.CartLine off = new Data.CartLine();
		off.product_id = "p3091";
		off.quantity = 1;
		Phone.server().member("10001").cart.add(off);
		phone.tap("rl_home_cart");
		assertEquals("商品已下架", ((TextView) cartRow(2, R.id.tvState)).getText().toString());
		assertFalse(cartRow(2, R.id.iv_shopping_cart_checked).isEnabled());
		assertEquals("267.70", phone.text("tv_shopping_cart_total_money"));
	}

	@Test
	public void addressesAreAddedWithTheRegionPickerEditedMadeDefaultAndDeleted() {
		logIn();
		// Row 6 of the side menu opens AddressAct.
		phone.item("lv_left_menu", 6);
		assertTrue(phone.top() instanceof AddressAct);
		assertEquals("广东省深圳市南山区科技园南路88号海岸城3栋1201", phone.text("tv_item_address"));
		Data.Member m = Phone.server().member("10001");

		// Opened from the menu, a tap on row 1 makes that address the default: 502 becomes "1" and
		// 501 becomes "0".
		phone.item("lv_address", 1);
		assertEquals("已设置为默认地址", phone.latestToast());
		assertEquals("1", address(m, "502").def_addr);
		assertEquals("0", address(m, "501").def_addr);
		assertEquals("北京北京市海淀区中关村大街27号1号楼502", phone.text("tv_item_address"));

		// Saving an empty form fails first on the consignee name.
		phone.tap("tv_right_button").tap("bt_save_ed_add");
		assertEquals("请填写收货人姓名", phone.latestToast());
		// The ten-digit phone passes every earlier check and is refused only on saving, after the
		// region and detail are filled; the server still holds 2 addresses.
		phone.type("et_username_ed_add", "王小明").type("et_cellphone_ed_add", "1390000111");
		// Picks province row 3, then city row 0, then district row 1, with a short wait after each
		// so the next level's list can load. The address stores these as the codes 330000, 330100
		// and 330110.
		phone.tap("bt_location_ed_add").item("lv_dest", 3).waitSeconds(0.2).item("lv_dest", 0).waitSeconds(0.2)
				.item("lv_dest", 1).waitSeconds(0.2);
		assertEquals("浙江省杭州市余杭区", phone.text("bt_location_ed_add"));
		phone.type("et_location_detail_ed_add", "文一西路969号").tap("bt_save_ed_add");
		assertEquals("请输入正确的手机号", phone.latestToast());
		assertEquals(2, m.addresses.size());
		phone.type("et_cellphone_ed_add", "13900001111").tap("bt_save_ed_add");

		assertTrue(phone.top() instanceof AddressAct);
		assertEquals(3, m.addresses.size());
		Data.Address added = m.addresses.get(2);
		// The new address is appended last and becomes the default, which clears it on 502.
		assertEquals("330000,330100,330110", String.join(",", added.area));
		assertEquals("1", added.def_addr);
		assertEquals("0", address(m, "502").def_addr);
		assertEquals("浙江省杭州市余杭区文一西路969号", phone.text("tv_item_address"));

		// ib_edit opens the editor on the new address; saving changes the same Data.Address object
		// on the server in place.
		phone.tap("ib_edit");
		assertTrue(phone.top() instanceof EditAddressAct);
		phone.type("et_location_detail_ed_add", "文一西路1号").tap("bt_save_ed_add");
		assertEquals("文一西路1号", added.addr);
		assertEquals("浙江省杭州市余杭区文一西路1号", phone.text("tv_item_address"));

		// Delete asks for confirmation first; afterwards both the server and the list hold two
		// addresses.
		phone.tap("ib_delete");
		assertEquals("您确定要删除该地址吗？", phone.text("tv_title"));
		phone.tap("bt_confirm");
		assertEquals("成功删除地址", phone.latestToast());
		assertEquals(2, m.addresses.size());
		assertEquals(2, ((ListView) phone.find("lv_address")).getAdapter().getCount());
	}

	@Test
	public void overlappingAddressRequestsEachReportTheirOwnReply() {
		final Set<String> replies = new HashSet<String>();
		// Both callbacks record the action tag. Set equality demands exactly these four tags, so a
		// missing reply or one under a wrong tag fails.
		AddressVerifyApi.setCallback(msg -> replies.add(msg.action));
		DefaultAddressApi.setCallback(msg -> replies.add(msg.action));
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", "10001");
		AddressVerifyApi.verifyAdd(params, "verify_1");
		AddressVerifyApi.fetchDefaultAddress(params, "default_2");
		DefaultAddressApi.loadDefaultAddress(params, "set_1");
		DefaultAddressApi.loadDefaultAddress(params, "set_2");
		phone.settle();
		assertEquals(new HashSet<String>(Arrays.asList("verify_1", "default_2", "set_1", "set_2")), replies);
	}

	@Test
	public void checkoutPicksTheTappedAddressAndOnlyItsMemberMayChangeIt() {
		logIn();
		// Opened as the order confirmation opens it (no "from"): a tap picks the order's address.
		phone.top().startActivity(new Intent(phone.top(), AddressAct.class));
		phone.settle();
		// In this mode a tap on row 1 picks address 502 for the order. It fills ConfirmOrderAct's
		// static fields and the session's selected id, then returns.
		phone.item("lv_address", 1);
		assertTrue(phone.top() instanceof HomeAct);
		assertEquals("李小海 13800138000", ConfirmOrderAct.consigneeInfo);
		assertEquals("北京北京市海淀区中关村大街27号1号楼502", ConfirmOrderAct.fullAddress);
		assertEquals("502", UserSession.getInstance().selectedAddressId);
		assertEquals("1", ConfirmOrderAct.provinceId);

		// An address that is no longer the member's can't be changed through its id.
		phone.item("lv_left_menu", 6).tap("ib_edit");
		Data.Member m = Phone.server().member("10001");
		Data.Address gone = address(m, "501");
		// The address is removed from the member on the server while its editor is open. Saving
		// must then fail: the editor stays on top, and the detached object keeps its old text.
		m.addresses.remove(gone);
		phone.type("et_location_detail_ed_add", "别处1号").tap("bt_save_ed_add");
		assertTrue(phone.top() instanceof EditAddressAct);
		assertEquals(1, m.addresses.size());
		assertEquals("科技园南路88号海岸城3栋1201", gone.addr);
	}
}
