/*
 * Exercises the goods details screen reached from the home tiles: spec and model switching, the
 * intro page, reviews, adding to a guest's SQLite cart or a member's server cart, browsing
 * history, favourites, sharing and customer service. drawableRes reads the resource a drawable was
 * created from, so the heart's state is compared by resource id. Favourites and share results are
 * checked in the server's member data and in UMSocialService.shares.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.d_2;
import com.zalderel.hcz.activity.CollectAct;
import com.zalderel.hcz.activity.GoodsBigImageAct;
import com.zalderel.hcz.activity.GoodsCommentListAct;
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.activity.HistoryAct;
import com.zalderel.hcz.activity.Live800Act;
import com.zalderel.hcz.activity.LoginAct;

import app.common.AppDatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import shopserver.Data;

/** J14 goods details, J15 reviews and photos, J16 add to cart, J22 history, J23 favourites, J24 share, J25 customer service. */
public class GoodsDetailsTest extends AppTestBase {

	/** 手机专享 tiles of the home screen: 1 爱他美 1段 (p1011), 3 贝亲湿巾 (p3101, no picture-and-text intro). */
	private Phone openTile(int n) {
		// Taps tile n of the home screen; the home screen must already be showing.
		return phone.tap("btn_phone_sales" + n);
	}

	private void logIn() {
		phone.start().tap("ib_home_menu").tap("tv_menu_user").type("et_login_account", "13800138000")
				.type("et_login_password", "abc123").tap("bt_login");
	}

	private int drawableRes(String id) {
		// Robolectric's shadow records the resource id each drawable came from, so this tells the
		// filled heart from the empty one.
		return shadowOf(((ImageView) phone.find(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailsSwitchSpecAndModelCountAndOpenTheIntro() {
		phone.start();
		openTile(1);
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", phone.text("tv_goods_details_name"));
		assertEquals("¥189.00", phone.text("tv_goods_price"));
		assertEquals("7.3折", phone.text("tv_goods_discount"));
		assertEquals("2", phone.text("tv_total_pager"));
		// Minus at 1 stays at 1; two pluses then make 3.
		phone.tap("iv_goods_minus_goods");
		assertEquals("1", phone.text("tv_goods_number"));
		phone.tap("iv_goods_add_goods").tap("iv_goods_add_goods");
		assertEquals("3", phone.text("tv_goods_number"));

		// Choosing another spec resets the count to 1.
		phone.item("gv_specification", 1);
		assertEquals("爱他美 德国版婴幼儿配方奶粉 2段 800g", phone.text("tv_goods_details_name"));
		assertEquals("1", phone.text("tv_goods_number"));
		phone.item("gv_xh", 2);
		// Pre段 is out of stock: it can't be chosen.
		assertEquals("爱他美 德国版婴幼儿配方奶粉 2段 800g", phone.text("tv_goods_details_name"));
		phone.item("gv_xh", 0);
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", phone.text("tv_goods_details_name"));

		// Scrolling past the end of the details flips the ViewFlipper to child 1, the intro page.
		phone.scroll("pullToRefreshView1");
		assertEquals(1, ((ViewFlipper) phone.find("viewFlipper1")).getDisplayedChild());
		assertEquals("收起图文详情", phone.text("tv_goods_details_title"));
	}

	@Test
	public void theIntroPageHoldsEveryPicture() throws Exception {
		phone.start();
		openTile(1);
		// The intro HTML is taken from the WebView's last loadData call.
		ShadowWebView.LoadData page = shadowOf((WebView) phone.top().findViewById(R.id.goods_details_content))
				.getLastLoadData();
		// Data that isn't base64 ends, as a data URL, at its first "#".
		String html = "base64".equals(page.encoding) ? new String(Base64.decode(page.data, Base64.DEFAULT), "UTF-8")
				: page.data.split("#")[0];
		// Both intro pictures must appear under the server's base URL.
		assertTrue(html.contains(Phone.server().baseUrl() + "img/g101_intro1.png"));
		assertTrue(html.contains(Phone.server().baseUrl() + "img/g101_intro2.png"));
	}

	@Test
	public void theIntroFoldsAwayAndOpensAgain() {
		phone.start();
		openTile(1);
		// Folding hides the WebView and resets the title; opening it again shows the page and its
		// title again.
		phone.scroll("pullToRefreshView1").tap("ly_goods_details_click");
		assertEquals("图文详情", phone.text("tv_goods_details_title"));
		assertEquals(View.GONE, phone.top().findViewById(R.id.goods_details_content).getVisibility());
		phone.tap("ly_goods_details_click");
		assertEquals("收起图文详情", phone.text("tv_goods_details_title"));
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.goods_details_content).getVisibility());
	}

	@Test
	public void goodsWithoutIntroImagesSaySo() {
		phone.start();
		openTile(3);
		// Without intro pictures the scroll only shows a toast and stays on child 0.
		phone.scroll("pullToRefreshView1");
		assertEquals("此商品暂无图文详情", phone.latestToast());
		assertEquals(0, ((ViewFlipper) phone.find("viewFlipper1")).getDisplayedChild());
	}

	@Test
	public void reviewsShowTheAverageAndOpenThePhotos() {
		phone.start();
		openTile(1);
		// Two reviews, averaging 4.5 on the review list.
		assertEquals("(2人写口碑)", phone.text("tv_goods_details_pj"));
		phone.tap("ll_goods_details_comment");
		assertTrue(phone.top() instanceof GoodsCommentListAct);
		assertEquals("4.5", phone.text("tv_score_num"));
		assertEquals("豆豆爸爸", phone.text("tv_author"));
		// The footer spins while pages may remain and says "没有更多了" once the list has ended.
		assertEquals(View.VISIBLE, phone.find("pb_footerview").getVisibility());
		// One scroll loads the rest of the list, so the footer switches from the spinner to the
		// end note.
		phone.scroll("lv_goods_list");
		assertEquals(View.VISIBLE, phone.find("tv_footer_no_more").getVisibility());
		assertEquals(View.GONE, phone.top().findViewById(R.id.pb_footerview).getVisibility());
		phone.tap("ll_order_goods");
		assertTrue(phone.top() instanceof GoodsBigImageAct);
		// tv_pager and tv_total_pager together read 1/2 for the first of the two photos.
		assertEquals("1/", phone.text("tv_pager"));
		assertEquals("2", phone.text("tv_total_pager"));

		// A goods nobody has reviewed shows the zero-comment layout.
		phone.top().startActivity(new Intent(phone.top(), GoodsCommentListAct.class).putExtra("goods_id", "g102"));
		phone.settle();
		assertEquals(View.VISIBLE, phone.find("ll_comment_zero").getVisibility());
		assertEquals(View.GONE, phone.top().findViewById(R.id.rb_layout).getVisibility());
	}

	@Test
	public void aGuestAddsToTheLocalCartWithItsBikuId() {
		phone.start();
		openTile(1);
		// Plus and then add put 2 into the local table, together with the product's biku id; the
		// cart badge shows 2.
		phone.tap("iv_goods_add_goods").tap("ly_goods_details_add_cart");
		assertEquals("2", phone.text("tv_goods_count"));
		Cursor c = AppDatabaseHelper.query(phone.app(), "select biku_id, quantity from t_shopping_car where product_id = ?",
				new String[] { "p1011" });
		assertTrue(c.moveToFirst());
		assertEquals("BK1011", c.getString(0));
		assertEquals(2, c.getInt(1));
		c.close();
		// Two seconds later the add button must be enabled again.
		phone.waitSeconds(2);
		assertTrue(phone.find("ly_goods_details_add_cart").isEnabled());
	}

	@Test
	public void aGuestAt99IsRefusedAndCanTryAgain() {
		phone.start();
		// Seeds 99 of p1011, so any further unit would exceed 99; the add is refused and the
		// button stays usable.
		assertTrue(AppDatabaseHelper.addCartItems(phone.app(), "p1011", "g101", "BK1011", "99"));
		openTile(1);
		phone.tap("ly_goods_details_add_cart");
		assertEquals("抱歉，单个商品的购买数量不能超过99件", phone.latestToast());
		assertTrue(phone.find("ly_goods_details_add_cart").isEnabled());
	}

	@Test
	public void aMemberAddsToTheServerCartWithinThePerPersonLimit() {
		logIn();
		openTile(1);
		// The member's server cart already holds 5 units.
		assertEquals("5", phone.text("tv_goods_count"));
		phone.tap("iv_goods_add_goods").tap("ly_goods_details_add_cart");
		phone.waitSeconds(2);
		assertEquals("7", phone.text("tv_goods_count"));
		Data.Member m = Phone.server().member("10001");
		assertEquals("p1011", m.cart.get(2).product_id);
		assertEquals(2, m.cart.get(2).quantity);

		// Three more units on top of the 2 already in the cart pass the limit of 6, so the line
		// stays at 2.
		for (int i = 0; i < 3; i++) {
			phone.tap("iv_goods_add_goods");
		}
		phone.tap("ly_goods_details_add_cart");
		assertEquals("该商品每人限购6件", phone.latestToast());
		assertEquals(2, m.cart.get(2).quantity);
		assertTrue(phone.find("ly_goods_details_add_cart").isEnabled());
	}

	@Test
	public void historyListsTheGoodsNewestFirstAndClears() {
		phone.start();
		openTile(1).back();
		// The one-second gap gives the two views different times, so tile 3, seen later, is listed
		// first.
		phone.waitSeconds(1);
		openTile(3).back();
		phone.tap("ib_home_menu").item("lv_left_menu", 3);
		assertTrue(phone.top() instanceof HistoryAct);
		assertEquals(2, ((ListView) phone.find("lv_history_list")).getAdapter().getCount());
		assertEquals("贝亲 婴儿柔湿巾 80片×6包", phone.text("tv_user_history_goods_name"));
		// Row 1 is the older entry, tile 1.
		phone.item("lv_history_list", 1);
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", phone.text("tv_goods_details_name"));
		// Clearing asks for confirmation and leaves an empty list with its empty layout.
		phone.back().tap("tv_right_button").tap("bt_confirm");
		assertEquals(View.VISIBLE, phone.find("ll_history_zero").getVisibility());
		assertEquals(0, ((ListView) phone.find("lv_history_list")).getAdapter().getCount());
	}

	@Test
	public void aGuestLogsInForTheHeartThenFindsAndRemovesTheFavourite() {
		phone.start();
		// A guest who taps the heart is sent to log in and then comes back to the same goods,
		// still without the favourite.
		openTile(1).tap("ib_collect");
		assertTrue(phone.top() instanceof LoginAct);
		phone.type("et_login_account", "13800138000").type("et_login_password", "abc123").tap("bt_login");
		assertTrue(phone.top() instanceof GoodsDetailsAct);
		assertEquals(R.drawable.collect_normal, drawableRes("ib_collect"));
		phone.tap("ib_collect");
		assertEquals(R.drawable.collect_select, drawableRes("ib_collect"));
		Data.Member m = Phone.server().member("10001");
		// Two favourites before, three after the tap.
		assertEquals(3, m.favourites.size());

		// Opened again, the goods shows as a favourite, and it is kept once.
		phone.back();
		// Reopened, the goods shows the filled heart and the count stays 3, so it is not stored
		// twice.
		openTile(1);
		assertEquals(R.drawable.collect_select, drawableRes("ib_collect"));
		assertEquals(3, m.favourites.size());

		phone.back().tap("ib_home_menu").item("lv_left_menu", 2);
		assertTrue(phone.top() instanceof CollectAct);
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", phone.text("tv_user_collect_goods_name"));
		// Removing from edit mode asks for confirmation; the goods is removed and p1031 is left
		// first.
		phone.tap("tv_right_button").tap("iv_user_collect_close");
		assertEquals("您确定要取消该商品的收藏吗？", phone.text("tv_title"));
		phone.tap("bt_confirm");
		assertEquals(2, m.favourites.size());
		assertEquals("p1031", m.favourites.get(0).product_id);
		assertEquals("新安怡 自然原生奶瓶两只装 260ml×2", phone.text("tv_user_collect_goods_name"));
	}

	@Test
	public void shareSendsTheGoodsAndQqNeedsItsApp() {
		phone.start();
		openTile(1).tap("ib_share").tap("ib_weixin_share");
		assertEquals("分享成功", phone.latestToast());
		// The last recorded share must carry the goods name, a link ending in its product id and
		// its first picture.
		SocializeEntity shared = UMSocialService.shares.get(UMSocialService.shares.size() - 1);
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", shared.text);
		assertTrue(shared.targetUrl.endsWith("p1011"));
		assertTrue(shared.imageUrl.endsWith("img/p1011_1.png"));

		// Until the package manager lists d_2.QQ_PACKAGE the QQ share is refused and nothing is
		// recorded; after installPackage it succeeds.
		int before = UMSocialService.shares.size();
		phone.tap("ib_share").tap("ib_qq_share");
		assertEquals("你还没有安装QQ", phone.latestToast());
		assertEquals(before, UMSocialService.shares.size());
		PackageInfo qq = new PackageInfo();
		qq.packageName = d_2.QQ_PACKAGE;
		shadowOf(phone.app().getPackageManager()).installPackage(qq);
		phone.tap("ib_share").tap("ib_qq_share");
		assertEquals("分享成功", phone.latestToast());
	}

	@Test
	public void customerServiceShowsTheShopsPage() {
		phone.start();
		openTile(1).tap("ly_goods_details_consul");
		assertTrue(phone.top() instanceof Live800Act);
		assertEquals("在线客服", phone.text("tv_head_title"));
		// Live800Act loads the server's live800/chat page into its first WebView.
		WebView web = phone.first(WebView.class);
		assertEquals(Phone.server().baseUrl() + "live800/chat", shadowOf(web).getLastLoadedUrl());
	}
}
