/*
 * Checks the other home tabs: duty-free, overseas, coming soon and reputation, and praising a
 * review. The tests count the wrapped adapter's rows, read the first matching view inside a given
 * list, because the pager keeps neighbouring tabs laid out, and read the duty-free fragment's page
 * number by reflection. The praise tests go through login and the server's count, and one test
 * calls PraiseApi directly to check that replies to overlapping requests keep their own action
 * tags.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterViewFlipper;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.api.PraiseApi;

import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.activity.LoginAct;
import com.zalderel.hcz.activity.SaleSpecialAct;
import com.zalderel.hcz.fragment.MainDutyFreeAreaFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** J5 duty-free, J6 overseas special, J7 coming soon, J8 reputation, J9 praise a review. */
public class HomeTabsTest extends AppTestBase {

	private int rows(String list) {
		// Counts the wrapped adapter, so headers and footers are not counted.
		return ((HeaderViewListAdapter) ((ListView) phone.find(list)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The text of the first shown view with that id in that list (the pager keeps the next tabs too). */
	private String textIn(String list, int id) {
		// findViewById returns the first match under the list, searched depth first.
		return ((TextView) phone.find(list).findViewById(id)).getText().toString();
	}

	private int dutyFreePage() throws ReflectiveOperationException {
		// The pager's second page, under the name the pager adapter gives it.
		Fragment tab = ((FragmentActivity) phone.top()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_home + ":1");
		Field page = MainDutyFreeAreaFragment.class.getDeclaredField("pageNum");
		page.setAccessible(true);
		return page.getInt(tab);
	}

	@Test
	public void dutyFreeTabPagesToTheEndThenStepsBackAndOpensASale() throws Exception {
		phone.start().tap("tv_tab_duty_free");
		assertEquals(10, rows("elv_duty_listview"));
		assertEquals("保税区奶粉直降", textIn("elv_duty_listview", R.id.tv_product_name));
		phone.scroll("elv_duty_listview");
		assertEquals(12, rows("elv_duty_listview"));
		// Two pages have loaded, so the fragment's page number is 2.
		assertEquals(2, dutyFreePage());
		// Page 3 is empty: the no-more footer shows and the page number goes back to 2.
		phone.scroll("elv_duty_listview");
		assertEquals(12, rows("elv_duty_listview"));
		assertEquals("没有更多了", textIn("elv_duty_listview", R.id.tv_footerview));
		assertEquals(2, dutyFreePage());
		phone.pull("pull_refresh_view_duty");
		assertEquals(10, rows("elv_duty_listview"));
		phone.tapText("保税区奶粉直降");
		assertTrue(phone.top() instanceof SaleSpecialAct);
		assertEquals("保税区奶粉直降", phone.text("tv_head_title"));
	}

	@Test
	public void overseasTabListsItsSalesAndOpensOne() {
		phone.start().tap("tv_tab_berserk");
		assertEquals(10, rows("elv_berser_listview"));
		phone.scroll("elv_berser_listview");
		assertEquals(12, rows("elv_berser_listview"));
		phone.pull("pull_refresh_view_berser").tapText("日本直邮纸尿裤");
		assertTrue(phone.top() instanceof SaleSpecialAct);
	}

	@Test
	public void comingSoonTabShowsStartTimesAndRefreshesWhenShownAgain() {
		phone.start().tap("tv_tab_well_online");
		// The expected start is the current hour plus twelve hours; at 14:37 that is 02:00 the
		// next day.
		String start = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(12)
				.format(DateTimeFormatter.ofPattern("MM月dd日 HH:mm"));
		assertEquals(start + "开始", phone.text("tv_no_start_time"));
		assertEquals("贝亲品牌日", textIn("elv_well_online_listview", R.id.tv_product_name));
		phone.scroll("elv_well_online_listview");
		assertEquals(12, rows("elv_well_online_listview"));
		// Shown again, the tab sends its items back and gets the first page in their place.
		phone.tap("tv_tab_berserk").tap("tv_tab_well_online");
		assertEquals(10, rows("elv_well_online_listview"));
		phone.pull("pull_refresh_view_well_online").tapText("贝亲品牌日");
		assertTrue(phone.top() instanceof SaleSpecialAct);
	}

	@Test
	public void comingSoonTabShownAgainLoadsItsSecondPageOnceMore() {
		// Page two is loaded before leaving, so the reload on return must start again from page
		// one and let page two load once more.
		phone.start().tap("tv_tab_well_online").scroll("elv_well_online_listview");
		phone.tap("tv_tab_berserk").tap("tv_tab_well_online");
		assertEquals(10, rows("elv_well_online_listview"));
		phone.scroll("elv_well_online_listview");
		assertEquals(12, rows("elv_well_online_listview"));
	}

	@Test
	public void reputationTabShowsBannersAndNewestReviewsAndOpensTheGoods() {
		phone.start().tap("tv_tab_reputation");
		assertEquals(2, phone.first(AdapterViewFlipper.class).getAdapter().getCount());
		assertEquals(9, rows("lv_growing_reputation_frg"));
		assertEquals("双胞胎妈妈", phone.text("tv_name"));
		assertEquals("15", phone.text("tv_count"));
		// All nine reviews fit on one page, so scrolling adds none and shows the no-more footer.
		phone.scroll("lv_growing_reputation_frg");
		assertEquals(9, rows("lv_growing_reputation_frg"));
		assertEquals("没有更多了", textIn("lv_growing_reputation_frg", R.id.tv_footerview));
		phone.pull("ptrf_growing_reputation_frag").item("lv_growing_reputation_frg", 1);
		// The started intent is read from the shadow application rather than the top screen, so
		// its target and product id can be checked directly.
		Intent opened = shadowOf(phone.app()).getNextStartedActivity();
		assertEquals(GoodsDetailsAct.class.getName(), opened.getComponent().getClassName());
		assertEquals("p3031", opened.getStringExtra("product_id"));
	}

	private int praiseIcon() {
		// Robolectric's shadow reports which drawable resource the button's image came from.
		return shadowOf(((ImageButton) phone.find("ib_praise")).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aMemberPraisesAReviewOnce() {
		// Praising while logged out leads to the login screen first.
		phone.start().tap("tv_tab_reputation").tap("ib_praise");
		assertTrue(phone.top() instanceof LoginAct);
		phone.type("et_login_account", "13800138000").type("et_login_password", "abc123").tap("bt_login");
		phone.tap("ib_praise");
		assertEquals("点赞成功", phone.latestToast());
		assertEquals("16", phone.text("tv_count"));
		assertEquals(R.drawable.ic_after_praise, praiseIcon());
		// A second praise is refused, and the count stays at 16.
		phone.tap("ib_praise");
		assertEquals("已经点过赞", phone.latestToast());
		assertEquals("16", phone.text("tv_count"));
		// Reloaded, the server reports the count and that this member has praised it.
		phone.pull("ptrf_growing_reputation_frag");
		assertEquals("16", phone.text("tv_count"));
		assertEquals(R.drawable.ic_after_praise, praiseIcon());
	}

	@Test
	public void aPraiseWhileTheReviewsLoadReportsEachReplyUnderItsOwnAction() {
		final Set<String> replies = new HashSet<String>();
		// One listener collects the action tag of every reply; the two calls are sent back to back
		// with different tags.
		PraiseApi.setListener(msg -> replies.add(msg.action));
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageNum", "1");
		PraiseApi.getGrowing(params, "growing_1");
		PraiseApi.onclickPraise(params, "praise_2");
		phone.settle();
		// Both tags must come back, which shows each reply is reported under the action of its own
		// request.
		assertEquals(new HashSet<String>(Arrays.asList("growing_1", "praise_2")), replies);
	}
}
