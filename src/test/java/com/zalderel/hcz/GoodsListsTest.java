/*
 * Checks the goods lists reached from the home screen by driving the app through the shared
 * `phone` helper: the banner and VIP lists, the milk-powder topic and its brand filter, special
 * sales with their countdowns, and the seckill pager with its three sessions. Each test taps views
 * by id name or shown text, then reads texts and adapter counts back. Some tests first change the
 * shop server's data, or swap one of its API handlers, through private fields read by reflection,
 * so the app meets an ended sale, an empty answer or empty sessions. Other tests read a screen's
 * private executor to check that leaving the screen shuts its countdown down.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.activity.GoodsBannerListAct;
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.activity.SaleSpecialAct;
import com.zalderel.hcz.activity.SaleTopicAct;
import com.zalderel.hcz.activity.SeckillAct;
import com.zalderel.hcz.activity.ShoppingCarAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import shopserver.Data;
import shopserver.ShopServer;

/** J10 banner and VIP lists, J11 topic list by brand, J12 special sale, J13 seckill. */
public class GoodsListsTest extends AppTestBase {

	/** Rows of goods (two a row) in the list. */
	private int rows() {
		// The wrapped adapter's count leaves out the list's header and footer views; each row
		// holds two goods, so five products make three rows.
		return ((HeaderViewListAdapter) ((ListView) phone.find("gv_sales_grid")).getAdapter()).getWrappedAdapter().getCount();
	}

	private boolean shown(String id) {
		try {
			// A view that is hidden or laid out off screen has no visible rect and gives false; an
			// id that find cannot resolve is also taken as not shown.
			return phone.find(id).getGlobalVisibleRect(new android.graphics.Rect());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Reads a private field of the server the app talks to; callers cast the value and may change
	 * it, and the app sees those changes on its next request.
	 */
	private static Object serverField(String name) throws ReflectiveOperationException {
		Field f = ShopServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(Phone.server());
	}

	@Test
	public void aHomeBannerListsItsGoodsTwoARowAndOpensOne() {
		phone.start().item("vf_banner", 0);
		assertTrue(phone.top() instanceof GoodsBannerListAct);
		assertEquals("进口奶粉节", phone.text("tv_head_title"));
		assertEquals(2, rows());
		assertEquals("爱他美 德国版婴幼儿配方奶粉 1段 800g", phone.text("tv_goods_name"));
		assertEquals("美赞臣 荷兰版安婴儿A+婴儿配方奶粉 1段 900g", phone.text("right_tv_goods_name"));
		// There is no second page, so the scroll only brings up the no-more footer.
		phone.scroll("gv_sales_grid");
		assertEquals("没有更多了", phone.text("tv_footer_no_more"));
		phone.tap("one_layout");
		assertTrue(phone.top() instanceof GoodsDetailsAct);
		// The left cell of the first row holds the goods p1011, so its id is what the details
		// screen receives.
		assertEquals("p1011", phone.top().getIntent().getStringExtra("product_id"));
	}

	@Test
	public void aVipSlotListsItsGoodsWithTheCartBadge() {
		// Logging in first gives the list the member's cart, which is what the badge counts.
		phone.start().tap("ib_home_menu").tap("tv_menu_user");
		phone.type("et_login_account", "13800138000").type("et_login_password", "abc123").tap("bt_login");
		phone.tap("btn_phone_sales2");
		assertEquals("手机专享·纸尿裤", phone.text("tv_head_title"));
		assertEquals(2, rows());
		assertEquals("花王 妙而舒纸尿裤 M号 64片", phone.text("tv_goods_name"));
		assertEquals("5", phone.text("tvCarNum"));
		phone.tap("open_shopping_cart_layout");
		assertTrue(phone.top() instanceof ShoppingCarAct);
	}

	@Test
	public void theMilkPowderTopicPagesAndFiltersByBrand() {
		phone.start().tap("btn_milk_powder");
		assertTrue(phone.top() instanceof SaleTopicAct);
		// The first page fills five rows; one scroll loads the next page and adds two.
		assertEquals(5, rows());
		phone.scroll("gv_sales_grid");
		assertEquals(7, rows());
		assertTrue(!shown("lv_brand_list"));
		phone.tap("tv_right_button");
		// ListView.getCount includes any header and footer views of the brand list.
		assertEquals(7, ((ListView) phone.find("lv_brand_list")).getCount());
		phone.item("lv_brand_list", 0);
		assertTrue(!shown("lv_brand_list"));
		// 爱他美 has five products: three rows, each name of that brand.
		assertEquals(3, rows());
		ListView list = (ListView) phone.find("gv_sales_grid");
		// Only the rows laid out now are checked; a child with no name view, such as a footer, is
		// let through by the null test.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_goods_name);
			assertTrue(name == null || name.getText().toString().startsWith("爱他美"));
		}
		// Choosing all brands drops the filter and reloads page one, back to five rows.
		phone.tap("tv_right_button").tap("tv_all_brand");
		assertEquals(5, rows());
		assertEquals("美赞臣 荷兰版安婴儿A+婴儿配方奶粉 1段 900g", phone.text("right_tv_goods_name"));
	}

	@Test
	public void aSpecialSaleCountsDownAndPagesItsGoods() {
		phone.start().tapText("爱他美奶粉专场");
		assertTrue(phone.top() instanceof SaleSpecialAct);
		assertEquals("爱他美奶粉专场", phone.text("tv_head_title"));
		String left = phone.text("tv_start_time");
		assertTrue(left, left.matches("剩2天 \\d\\d时\\d\\d分\\d\\d秒"));
		// After two seconds the countdown text must have changed, which shows the timer is
		// ticking.
		phone.waitSeconds(2);
		assertNotEquals(left, phone.text("tv_start_time"));
		phone.back().tap("tv_tab_duty_free").item("elv_duty_listview", 3);
		assertEquals("保税仓奶粉大集合", phone.text("tv_head_title"));
		assertTrue(phone.text("tv_no_start_time").endsWith("结束"));
		// This sale has five rows on page one and six after the next page; a second scroll finds
		// no more and keeps six.
		assertEquals(5, rows());
		phone.scroll("gv_sales_grid");
		assertEquals(6, rows());
		phone.scroll("gv_sales_grid");
		assertEquals(6, rows());
		phone.tap("one_layout");
		assertTrue(phone.top() instanceof GoodsDetailsAct);
	}

	@Test
	public void leavingASpecialSaleStopsItsCountdown() throws Exception {
		phone.start().tapText("爱他美奶粉专场");
		// The screen is kept in a local variable because after back() it is no longer on top.
		SaleSpecialAct sale = (SaleSpecialAct) phone.top();
		Field f = SaleSpecialAct.class.getDeclaredField("countdownExecutor");
		f.setAccessible(true);
		phone.back();
		assertTrue(((ScheduledExecutorService) f.get(sale)).isShutdown());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anEndedSaleShowsTheEndedViewAndAnEmptyAnswerTheToast() throws Exception {
		phone.start();
		// Moving the end of sale s01 a second into the past makes it ended before the app asks for
		// it.
		for (Data.Special sp : ((Data) serverField("data")).specials) {
			if (sp.sc_id.equals("s01")) {
				sp.end = System.currentTimeMillis() - 1000;
			}
		}
		phone.tapText("爱他美奶粉专场");
		assertEquals("该特卖已结束", phone.latestToast());
		assertTrue(shown("sale_end_ll"));
		phone.tap("but_back");
		// A success without the sale's data.
		Map<String, ShopServer.Api> apis = (Map<String, ShopServer.Api>) serverField("apis");
		// The handler now returns null, a success with no sale data; put hands back the old
		// handler so the finally block restores it even when an assertion fails.
		ShopServer.Api real = apis.put("services/Main/getperlist", r -> null);
		try {
			phone.tapText("爱他美奶粉专场");
			assertEquals("特卖信息无法显示,请重新刷新页面", phone.latestToast());
			assertTrue(shown("sale_end_ll"));
		} finally {
			apis.put("services/Main/getperlist", real);
		}
	}

	/** The seckill list on the page the pager shows. */
	private ListView shownSeckillList() {
		// The pager keeps neighbouring pages as children too; the page on screen is the one whose
		// left edge equals the pager's scroll offset.
		ViewPager pager = (ViewPager) phone.find("vp_seckill");
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return (ListView) page.findViewById(R.id.lv_seckill);
			}
		}
		// Failing here stops the test with a message instead of returning null.
		throw new AssertionError("no page shown");
	}

	private String shownMessage() {
		ListView list = shownSeckillList();
		// The message reports row, child and height counts, so an empty layout can be told apart
		// from an empty list.
		assertTrue("rows " + list.getCount() + " shown " + list.getChildCount() + " h " + list.getHeight(), list.getChildCount() > 0);
		return ((TextView) list.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString();
	}

	@Test
	public void seckillShowsItsThreeSessionsAndOpensAGoods() {
		// The pager turns to the running session as its list arrives.
		phone.start().tap("group_one_layout_seckill").waitSeconds(1);
		assertTrue(phone.top() instanceof SeckillAct);
		String left = phone.text("tv_time_seckilling");
		assertTrue(left, left.matches("还剩\\d\\d:\\d\\d:\\d\\d"));
		// Each session's first row shows its own message: a purchase limit while running, an ended
		// text, or a coming-soon text.
		assertTrue(shownMessage().matches("每人限购\\d件"));
		phone.tap("ll_seckill_over").waitSeconds(1);
		assertEquals("本场秒杀已结束", shownMessage());
		assertTrue(phone.text("tv_time_seckill_over").endsWith("10:00场"));
		phone.tap("ll_go_to_seckill").waitSeconds(1);
		assertEquals("秒杀即将开始，敬请期待", shownMessage());
		assertTrue(phone.text("tv_time_go_to_seckill").endsWith("日 10:00"));
		phone.tap("ll_seckilling").waitSeconds(1);
		// The row's root layout is clicked directly, and settle lets the details screen start
		// before it is checked.
		shownSeckillList().getChildAt(0).findViewById(R.id.root_layout).performClick();
		phone.settle();
		assertTrue(phone.top() instanceof GoodsDetailsAct);
	}

	@Test
	public void seckillStopsItsCountdownWhenTheScreenGoesWithoutFinishing() throws Exception {
		// The screen is built apart from `phone`, so the test can end its lifecycle without
		// finishing it; setup runs it through create, start and resume.
		ActivityController<SeckillAct> screen = Robolectric.buildActivity(SeckillAct.class).setup();
		phone.settle();
		Field f = SeckillAct.class.getDeclaredField("service");
		f.setAccessible(true);
		ScheduledExecutorService countdown = (ScheduledExecutorService) f.get(screen.get());
		assertFalse(countdown.isShutdown());
		// As when the phone is turned: the screen goes, but is not finished.
		screen.pause().stop().destroy();
		assertTrue(countdown.isShutdown());
	}

	@Test
	public void anEmptySeckillSessionShowsTheEmptyText() throws Exception {
		Data.Seckill seckill = ((Data) serverField("data")).seckill;
		// Each session list on the server is emptied in place, so all three sessions come back
		// empty to the app.
		for (List<Data.SeckillItem> session : new ArrayList<List<Data.SeckillItem>>(seckill.sessions)) {
			session.clear();
		}
		phone.start().tap("group_one_layout_seckill").waitSeconds(1);
		assertEquals(0, shownSeckillList().getCount());
		// The empty text sits two levels above the list, in the page layout.
		assertTrue(((View) shownSeckillList().getParent().getParent()).findViewById(R.id.tv_empty).isShown());
	}
}
