/*
 * Tests the start path, from the splash ad through to home with server data, and the background
 * service that stores the splash image URL and fills the local province, city and district tables
 * once. They also check that the home cart badge shows the server count for a signed-in member and
 * the local guest cart when signed out. Time is moved on by `advance`, and some tests set the
 * preference, session or database directly before starting.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.AppDatabaseHelper;
import app.common.PreferenceHelper;

import com.google.gson.Gson;
import com.zalderel.hcz.activity.HomeAct;
import com.zalderel.hcz.activity.SplashAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 splash, J3 background service. */
public class StartTest extends AppTestBase {

	@Test
	public void splashShowsTheAdThenOpensHomeWithTheFetchedData() {
		// Not the first start: the guide was seen for this version.
		PreferenceHelper.getInstance().putBoolean("guide_Key", true);
		// The guide was seen for version 1, so this start skips the guide.
		PreferenceHelper.getInstance().putInt("Version", 1);
		// At 2100 ms the splash is still showing and has loaded the server's image.
		phone.launch().advance(2100);
		assertTrue(phone.top() instanceof SplashAct);
		ImageView ad = (ImageView) phone.find("iv_splash_img");
		// The server's splash image is 200 px wide; the bundled placeholder is not.
		assertEquals(200, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());

		// At a total of 3600 ms the splash has handed over to home, which already shows the
		// fetched product.
		phone.advance(1500);
		assertTrue(phone.top() instanceof HomeAct);
		assertEquals("爱他美奶粉专场", phone.text("tv_product_name"));
	}

	@Test
	public void leavingTheSplashBeforeHomeOpensNothingLater() {
		// Backing out of the splash before it moves on, then waiting well past its delay, must
		// start no activity.
		phone.launch().back();
		phone.advance(5000);
		assertNull(shadowOf(phone.app()).getNextStartedActivity());
	}

	@Test
	public void serviceStoresSplashUrlAndCachesRegionsOnce() {
		phone.start();
		// The service stores the splash image as an address on the test server.
		assertTrue(PreferenceHelper.getInstance().getString("splashImagePath").startsWith(Phone.server().baseUrl()));
		// The test server's regions give 4 provinces, 6 cities and 12 districts.
		assertEquals(4, AppDatabaseHelper.count(phone.app(), "SELECT * FROM T_PROVINCE", null));
		assertEquals(6, AppDatabaseHelper.count(phone.app(), "SELECT * FROM T_CITY", null));
		assertEquals(12, AppDatabaseHelper.count(phone.app(), "SELECT * FROM T_DISTRICT", null));

		// A later start of the service finds the regions and does not fetch them again.
		MainService.isRunOfService = false;
		// Clearing the running flag lets a new service instance run its start-up again.
		Robolectric.buildService(MainService.class).create();
		phone.settle();
		// The province count is still 4, so the second run neither fetched the regions again nor
		// added duplicate rows.
		assertEquals(4, AppDatabaseHelper.count(phone.app(), "SELECT * FROM T_PROVINCE", null));
	}

	@Test
	public void cartBadgeShowsTheMembersCount() {
		// The session is set directly as member 10001 without going through the login screens.
		UserSession.getInstance().userInfo = new Gson().fromJson("{\"member_id\":\"10001\"}", UserInfoBean.class);
		UserSession.getInstance().loggedIn = true;
		phone.start();
		// The badge shows the count the server keeps for member 10001, which is 5.
		assertEquals("5", phone.text("tv_home_cart_count"));
	}

	@Test
	public void cartBadgeShowsTheGuestCartWhenLoggedOut() {
		// One guest cart row with quantity 3 is put in the local table, so the badge shows that
		// quantity while signed out.
		AppDatabaseHelper.getInstance(phone.app()).getWritableDatabase().execSQL(
				"INSERT INTO t_shopping_car (product_id, good_id, biku_id, quantity) VALUES (?, ?, ?, ?)",
				new Object[] { "p1011", "g101", "b1011", "3" });
		phone.start();
		TextView badge = (TextView) phone.find("tv_home_cart_count");
		assertEquals("3", badge.getText().toString());
	}
}
