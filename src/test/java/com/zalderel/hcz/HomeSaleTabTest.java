/*
 * Checks the home hot-sale tab: banner flipper, topic list, seckill tile, VIP slots and
 * milk-powder entry. The tests read the expandable list's first group as the topic rows, compare
 * the tile's countdown with the time left to the next 10:00, and page the list by scrolling and
 * pulling. Reflection on the list adapter's scheduler shows that the ticker stops once the pager
 * drops the tab's list.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterViewFlipper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zalderel.hcz.activity.GoodsBannerListAct;
import com.zalderel.hcz.activity.SaleTopicAct;
import com.zalderel.hcz.adapter.SalesExpandableAdapter;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;

/** J4 home hot-sale tab. */
public class HomeSaleTabTest extends AppTestBase {

	private int topicRows() {
		// The topic rows are the children of group 0.
		return ((ExpandableListView) phone.find("elv_sale_listview")).getExpandableListAdapter().getChildrenCount(0);
	}

	private int seckillSeconds() {
		// Joins the three tile fields into seconds; 01:02:03 gives 3600 + 120 + 3 = 3723.
		return Integer.parseInt(phone.text("tv_seckill_hour")) * 3600 + Integer.parseInt(phone.text("tv_seckill_minute")) * 60
				+ Integer.parseInt(phone.text("tv_seckill_second"));
	}

	@Test
	public void hotSaleTabShowsBannersTopicsSeckillAndVipSlots() {
		phone.start();
		AdapterViewFlipper banners = phone.first(AdapterViewFlipper.class);
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(10, topicRows());
		assertEquals("爱他美奶粉专场", phone.text("tv_product_name"));
		// The seckill tile counts down to the end of the session, the next 10:00 on the server.
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime end = now.toLocalDate().atTime(10, 0);
		// At exactly 10:00 the end is not after now, so the next session is a day later, 86400
		// seconds away.
		if (!end.isAfter(now)) {
			end = end.plusDays(1);
		}
		int shown = seckillSeconds();
		// Ten seconds of slack covers the time between reading the clock and laying out the tile.
		assertTrue(Math.abs(Duration.between(now, end).getSeconds() - shown) < 10);
		// The tile's ticker runs on its own thread in real time.
		Phone.pause(1500);
		phone.settle();
		assertTrue(seckillSeconds() < shown);
		assertEquals("手机专享·爱他美", phone.text("tv_phonesale1"));
		assertEquals("手机专享·湿巾", phone.text("tv_phonesale3"));
	}

	@Test
	public void theSeckillTickerStopsWhenTheTabsListGoes() throws Exception {
		// The adapter is fetched before the tab change, because the list holding it is dropped
		// afterwards.
		ExpandableListAdapter sale = ((ExpandableListView) phone.start().find("elv_sale_listview")).getExpandableListAdapter();
		// 口碑 is two pages away: the pager drops the hot-sale list.
		phone.tap("tv_tab_reputation");
		Field scheduler = SalesExpandableAdapter.class.getDeclaredField("scheduler");
		scheduler.setAccessible(true);
		assertTrue(((ExecutorService) scheduler.get(sale)).isShutdown());
	}

	@Test
	public void theBannerStripIsBackWhenTheTabIsShownAgain() {
		// 口碑 is two pages away: the pager drops the hot-sale list and builds a new one on the way back.
		phone.start().tap("tv_tab_reputation").tap("tv_tab_sale");
		assertTrue(phone.find("elv_sale_listview").findViewById(R.id.vf_banner).isShown());
		phone.item("vf_banner", 0);
		assertTrue(phone.top() instanceof GoodsBannerListAct);
		assertEquals("进口奶粉节", phone.text("tv_head_title"));
	}

	@Test
	public void scrollLoadsTheNextPageUntilTheEndAndPullReloadsPageOne() {
		phone.start();
		// Page one holds ten rows and page two two more; a pull reloads only page one.
		phone.scroll("elv_sale_listview");
		assertEquals(12, topicRows());
		// Past the last page nothing is added.
		phone.scroll("elv_sale_listview");
		assertEquals(12, topicRows());
		phone.pull("pull_refresh_view_home_pro_goods");
		assertEquals(10, topicRows());
	}

	@Test
	public void milkPowderTileOpensItsTopicList() {
		phone.start().tap("btn_milk_powder");
		assertTrue(phone.top() instanceof SaleTopicAct);
		assertEquals("奶粉专场", phone.text("tv_head_title"));
	}
}
