package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.zalderel.hcz.activity.MyCouponAct;
import com.zalderel.hcz.activity.OrderDetailsAct;
import com.zalderel.hcz.activity.OrderListAct;
import com.zalderel.hcz.activity.OrderTractAct;
import com.zalderel.hcz.activity.PubGoodsCommentAct;
import com.zalderel.hcz.activity.UserCommentAct;
import com.zalderel.hcz.bean.UserCommentBean;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import shopserver.Data;

/** J26 my orders, details and cancel, J27 tracking, J28 reviews of bought goods, J29 my coupons. */
public class OrdersTest extends AppTestBase {

	private Data.Member member() {
		return Phone.server().member("13800138000");
	}

	private Data.Order order(String id) {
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
		phone.top().startActivity(new Intent(phone.top(), OrderDetailsAct.class).putExtra("order_id", orderId));
		phone.settle();
	}

	private File photo() throws IOException {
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
		assertEquals("请填写商品评价", phone.latestToast());
		phone.type("et_content", "好").tap("bt_do_comment");
		assertEquals("商品评价不能少于2个字", phone.latestToast());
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
		assertEquals(0x89, in.read());
		in.close();
		assertEquals(1, commentsOf("p1011").size());
	}
}
