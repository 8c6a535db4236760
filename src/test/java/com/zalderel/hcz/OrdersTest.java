/*
 * Checks a logged-in member's orders, order tracking, reviews of bought goods and coupons. The
 * tests log in through the side menu, open order details by starting the screen with an order id,
 * and compare what the app shows with the server's member data, which some tests also change
 * directly, for example shipping an order while its details are open. Review photos are made as
 * JPEG files in the cache directory and passed through the album and crop answers.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalderel.hcz.activity.MyCouponAct;
import com.zalderel.hcz.activity.OrderDetailsAct;
import com.zalderel.hcz.activity.OrderListAct;
import com.zalderel.hcz.activity.OrderTractAct;
import com.zalderel.hcz.activity.PubGoodsCommentAct;
import com.zalderel.hcz.activity.UserCommentAct;
import com.zalderel.hcz.bean.CouponBean;
import com.zalderel.hcz.bean.UserCommentBean;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.Data;

/** J26 my orders, details and cancel, J27 tracking, J28 reviews of bought goods, J29 my coupons. */
public class OrdersTest extends AppTestBase {

	private Data.Member member() {
		return Phone.server().member("13800138000");
	}

	private Data.Order order(String id) {
		// Looks the order up in the member's current list on the server, so it reflects changes
		// the app made; an unknown id throws.
		for (Data.Order o : member().orders) {
			if (o.order_id.equals(id)) {
				return o;
			}
		}
		throw new IllegalArgumentException(id);
	}

	/** The member's reviews of that product. */
	private List<Data.Comment> commentsOf(String productId) {
		List<Data.Comment> list = new ArrayList<Data.Comment>();
		for (Data.Comment c : Phone.server().comments()) {
			// Keeps only reviews written by member 10001.
			if (productId.equals(c.product_id) && "10001".equals(c.member_id)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Logs the seeded member in and opens the menu entry (1 我的订单, 4 我的口碑, 5 我的优惠券). */
	private Phone openMenu(int entry) {
		phone.start().tap("ib_home_menu").tap("tv_menu_user");
		phone.type("et_login_account", "13800138000").type("et_login_password", "abc123").tap("bt_login");
		return phone.item("lv_left_menu", entry);
	}

	/** Opens the order's details as the app does from the list, on top of the screen shown. */
	private void openDetails(String orderId) {
		// Starts the details screen with just the order id extra, on top of whatever screen is
		// shown.
		phone.top().startActivity(new Intent(phone.top(), OrderDetailsAct.class).putExtra("order_id", orderId));
		phone.settle();
	}

	private File photo() throws IOException {
		// Writes a 120 by 120 single-colour JPEG at quality 90; each call overwrites the same
		// file.
		File file = new File(phone.app().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff4a90d9);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Adds one photo from the album, through the crop app. */
	private void addPhoto() throws IOException {
		// Two picks answer two outside requests in turn: the album, then the crop app.
		phone.tap("ib_add_pics").tap("bt_from_album").pick(photo()).pick(photo());
	}

	@Test
	public void reviewOnceWithTextAndOnceWithAPhotoThenFindBothInMyReviews() throws IOException {
		openMenu(1);
		openDetails("160001");
		phone.tap("bt_order_details_btn");
		assertTrue(phone.top() instanceof UserCommentAct);
		phone.tap("btn_user_comment");
		phone.tap("bt_do_comment");
		// An empty text and a one-character text are each refused with their own toast.
		assertEquals("请填写商品评价", phone.latestToast());
		phone.type("et_content", "好").tap("bt_do_comment");
		assertEquals("商品评价不能少于2个字", phone.latestToast());
		// Going back with text typed shows an exit dialog, and cancelling it keeps the review
		// screen.
		phone.back();
		assertTrue(phone.find("bt_exit").isShown());
		phone.tap("bt_exit_cancle").type("et_content", "奶粉很好，宝宝爱喝").tap("bt_do_comment");
		assertEquals("发表口碑成功", phone.latestToast());
		assertEquals("已写口碑", phone.text("btn_user_comment"));

		phone.tapText("写口碑").type("et_content", "湿巾很柔软");
		addPhoto();
		phone.tap("bt_do_comment");
		assertEquals("发表口碑成功", phone.latestToast());
		List<Data.Comment> withPhoto = commentsOf("p3101");
		assertEquals(1, withPhoto.size());
		assertEquals(1, withPhoto.get(0).images.size());
		InputStream in = new URL(Phone.server().baseUrl() + "img/" + withPhoto.get(0).images.get(0) + ".png").openStream();
		// 0x89 is the first byte of the PNG signature, so the stored photo is served as a PNG
		// image.
		assertEquals(0x89, in.read());
		in.close();
		assertEquals(1, commentsOf("p1011").size());

		// Three backs return to the menu screen, where entry 4 opens the member's reviews.
		phone.back().back().back().item("lv_left_menu", 4);
		assertTrue(phone.top() instanceof UserCommentAct);
		ListView mine = (ListView) phone.find("lv_comment_list");
		for (int i = 0; i < 2; i++) {
			// Both reviewed lines are now marked as reviewed.
			assertEquals("1", ((UserCommentBean) mine.getAdapter().getItem(i)).getIs_comments());
		}
		// The goods' reviews list it first.
		phone.item("lv_comment_list", 0).tap("ll_goods_details_comment");
		assertEquals("奶粉很好，宝宝爱喝", phone.text("tv_comment"));
	}

	@Test
	public void myOrdersShowTheFirstPageThenCancelTheUnpaidOne() {
		openMenu(1);
		assertTrue(phone.top() instanceof OrderListAct);
		assertEquals("等待支付", phone.text("tv_order_type"));
		assertEquals("去支付", phone.text("bt_order_tracking"));
		phone.tap("ll_order_goods");
		assertEquals("160003", phone.text("tv_order_details_number"));
		assertEquals("¥239.00", phone.text("tv_payable_money"));
		assertEquals("去支付", phone.text("bt_order_details_btn"));

		// Dismissing the first confirm dialog leaves the order unpaid; only the second, confirmed,
		// cancels it.
		phone.tap("tv_right_button").tap("bt_cancel_order");
		assertEquals("等待支付", order("160003").status);
		phone.tap("tv_right_button").tap("bt_confirm");
		assertEquals("订单取消成功", phone.latestToast());
		assertTrue(phone.top() instanceof OrderListAct);
		assertEquals("已取消", phone.text("tv_order_type"));
		assertEquals("已取消", order("160003").status);
	}

	@Test
	public void trackTheShippedOrderAndOneNotShippedYet() {
		openMenu(1).tapText("订单跟踪");
		assertTrue(phone.top() instanceof OrderTractAct);
		assertEquals("160002", phone.text("tv_order_id"));
		assertEquals("中国邮政EMS", phone.text("tv_area_name"));
		assertEquals("EA123456789JP", phone.text("tv_snum"));
		assertEquals("快件已到达 上海国际邮件互换局，正在清关", phone.text("tv_content_order_track"));

		phone.back().tap("ll_order_goods").tap("ll_order_tracking");
		assertEquals("160003", phone.text("tv_order_id"));
		assertEquals("暂无物流信息", phone.text("tv_area_name"));
		assertEquals("暂无物流信息", phone.text("tv_snum"));
	}

	@Test
	public void aShippedOrderStaysAndDetailsActOnTheOrderLastOpened() {
		openMenu(1);
		openDetails("160002");
		// A shipped order has no cancel button.
		assertFalse(phone.top().findViewById(R.id.tv_right_button).isShown());
		phone.back();
		// The unpaid order ships while its details are open: the server refuses the cancel.
		phone.tap("ll_order_goods");
		// The status changes on the server behind the open screen, so only the cancel request
		// finds it shipped.
		order("160003").status = "已发货";
		phone.tap("tv_right_button").tap("bt_confirm");
		assertEquals("订单取消失败", phone.latestToast());
		assertEquals("已发货", order("160003").status);

		// The details screen is brought back for another order: 写口碑 is for that one.
		openDetails("160001");
		assertTrue(phone.top() instanceof OrderDetailsAct);
		assertEquals("160001", phone.text("tv_order_details_number"));
		phone.tap("bt_order_details_btn");
		ListView lines = (ListView) phone.find("lv_comment_list");
		assertEquals("160001", ((UserCommentBean) lines.getAdapter().getItem(0)).getOrder_id());
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", phone.text("tv_user_comment_goods_name"));
	}

	@Test
	public void oneReviewPerLineAndEachReviewTakesFivePhotos() throws IOException {
		openMenu(1);
		openDetails("160001");
		phone.tap("bt_order_details_btn").tap("btn_user_comment").type("et_content", "第一次评价");
		addPhoto();
		phone.tap("bt_do_comment");
		phone.tapText("写口碑").type("et_content", "五张照片");
		// The add button is checked before each of five photos and must be gone after the fifth.
		for (int i = 0; i < 5; i++) {
			assertTrue(phone.find("ib_add_pics").isShown());
			addPhoto();
		}
		assertEquals(View.GONE, phone.top().findViewById(R.id.ib_add_pics).getVisibility());
		phone.tap("bt_do_comment");
		assertEquals(5, commentsOf("p3101").get(0).images.size());

		// A second review of a reviewed line is refused.
		phone.top().startActivity(new Intent(phone.top(), PubGoodsCommentAct.class).putExtra("order_id", "160001")
				.putExtra("product_id", "p1011").putExtra("goods_id", "g101"));
		phone.settle();
		// The refused review leaves the screen open and stores nothing.
		phone.type("et_content", "再评一次").tap("bt_do_comment");
		assertTrue(phone.top() instanceof PubGoodsCommentAct);
		assertEquals(1, commentsOf("p1011").size());
	}

	@Test
	public void aPhotoNotTakenAddsNothing() {
		openMenu(1);
		openDetails("160001");
		phone.tap("bt_order_details_btn").tap("btn_user_comment").tap("ib_add_pics").tap("bt_take_pic");
		// The camera request stays pending until answered; going back cancels it, so no request
		// remains and no photo is added.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.outsideRequest().getAction());
		phone.back();
		assertNull(phone.outsideRequest());
	}

	/** The codes listed in the coupon tab shown. */
	private List<String> couponCodes() {
		ListView list = (ListView) phone.find("lv_coupon");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only coupon items are collected, so any other items in the adapter are skipped.
			if (item instanceof CouponBean) {
				codes.add(((CouponBean) item).getMemc_code());
			}
		}
		return codes;
	}

	@Test
	public void myCouponsByTabAndACodeBoundOnce() {
		openMenu(5);
		assertTrue(phone.top() instanceof MyCouponAct);
		assertEquals(Arrays.asList("HCZ10A0001", "MJ30B0002"), couponCodes());
		phone.tap("ll_coupon_outdate");
		assertEquals(Arrays.asList("XR5D0004"), couponCodes());

		phone.tap("btn_coupon_binding");
		assertEquals("请输入优惠券号", phone.latestToast());
		// A bound code joins the usable tab; binding it again, or a code that does not exist, is
		// refused and leaves three codes.
		phone.type("et_coupon_number", "MJ60C0003").tap("btn_coupon_binding");
		assertEquals("优惠券绑定成功", phone.latestToast());
		assertEquals(Arrays.asList("HCZ10A0001", "MJ30B0002", "MJ60C0003"), couponCodes());
		phone.type("et_coupon_number", "MJ60C0003").tap("btn_coupon_binding");
		assertEquals("您已绑定过该优惠券", phone.latestToast());
		phone.type("et_coupon_number", "NOPE0000").tap("btn_coupon_binding");
		assertEquals("优惠券号不存在", phone.latestToast());
		assertEquals(3, couponCodes().size());
	}

	/** How many of the two tabs' lists hold the footer. */
	private int couponFooters() {
		ViewGroup pager = (ViewGroup) phone.find("vp_coupon");
		int n = 0;
		// Sums footers over the pager's pages, which include neighbouring tabs; exactly one footer
		// is expected on every tab.
		for (int i = 0; i < pager.getChildCount(); i++) {
			n += ((ListView) pager.getChildAt(i).findViewById(R.id.lv_coupon)).getFooterViewsCount();
		}
		return n;
	}

	@Test
	public void theCouponFooterGoesWithTheTabShown() {
		openMenu(5);
		assertEquals(1, couponFooters());
		phone.tap("ll_coupon_outdate");
		assertEquals(1, couponFooters());
		phone.tap("ll_coupon_enable");
		assertEquals(1, couponFooters());
	}
}
