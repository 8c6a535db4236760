/*
 * Drives the app through the simulated `phone` against the test shop server from `Phone.server()`.
 * Each test checks screens, toasts, the outside intents the app sends and the member record the
 * server keeps. `logIn()` signs in through the menu as the account whose record `member()`
 * returns. `photo()` makes a one-colour JPEG that stands for each album, camera or crop answer.
 * `served()` fetches an image back over HTTP, and `near()` compares its colour loosely because
 * JPEG is lossy. Some tests change server state first, by editing `member()`, the version record
 * or a servlet handler, so that the UI meets a chosen case.
 */
package com.zalderel.hcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import app.api.MemberApi;
import app.api.RealNameApi;
import app.common.PreferenceHelper;

import com.zalderel.hcz.activity.AboutAct;
import com.zalderel.hcz.activity.GuideAct;
import com.zalderel.hcz.activity.HomeAct;
import com.zalderel.hcz.activity.MySelfAct;
import com.zalderel.hcz.activity.RealNameAct;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import shopserver.Data;
import shopserver.ShopServer;

/** J2 guide pages, J35 profile and avatar, J34 real name with ID photos, J37 about, J38 app update. */
public class ProfileTest extends AppTestBase {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so photo files never carry
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A 400x300 photo of one colour, as the album or camera hands it over. */
	private File photo(Color colour) throws IOException {
		// An RGB image has no alpha channel, which ImageIO's JPEG writer can encode; the size is
		// only what a real photo might be.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 300; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		File file = folder.newFile();
		// JPEG is lossy, so a later read gives back colours only close to the one written; this is
		// why the checks use `near()` rather than `equals`.
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private Data.Member member() {
		// This is the record of member 10001, the one `logIn()` signs in as (the avatar test shows
		// this by its `avatar_10001` name). Tests read it after UI steps, and some write it
		// beforehand to set up a case.
		return Phone.server().member("10001");
	}

	private void logIn() {
		// The user entry of the home menu opens the login form while signed out; after `bt_login`
		// that same entry shows the nickname and opens the profile.
		phone.start().tap("ib_home_menu").tap("tv_menu_user").type("et_login_account", "13800138000")
				.type("et_login_password", "abc123").tap("bt_login");
	}

	/** The served picture's colour at its centre. */
	private static Color served(String url) throws IOException {
		// Reading over the URL checks that the server really stores and serves the uploaded file,
		// not just that the app reported success.
		BufferedImage image = ImageIO.read(new URL(url));
		// A photo of one colour should have it everywhere, and the centre pixel stays inside any
		// crop or scaling the app or server applied.
		return new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
	}

	/**
	 * The sum of the three channel differences must be under 40. For example, `ORANGE` (255,200,0)
	 * read back as (250,198,6) differs by 5+2+6=13 and passes, while blue against green differs by
	 * 510.
	 */
	private static boolean near(Color a, Color b) {
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen())
				+ Math.abs(a.getBlue() - b.getBlue()) < 40;
	}

	@Test
	public void guideOnTheFirstStartThenStraightHome() {
		// No guide flag and a stored version of 0 make the start count as a first start.
		PreferenceHelper.getInstance().putBoolean("guide_Key", false);
		PreferenceHelper.getInstance().putInt("Version", 0);
		phone.start();
		assertTrue(phone.top() instanceof GuideAct);
		// Only the last page goes on.
		phone.tap("iv_guide_page");
		assertTrue(phone.top() instanceof GuideAct);
		// The tap on the first page left the guide open; after two swipes it goes home, so the
		// third page is the one that leaves.
		phone.swipe("vp_splash").swipe("vp_splash").tap("iv_guide_page");
		assertTrue(phone.top() instanceof HomeAct);
		assertEquals("爱他美奶粉专场", phone.text("tv_product_name"));
		// Leaving the guide records that it was seen, and for version 1. The update tests treat a
		// server `versionCode` of 2 as newer, which fits an app at 1.
		assertTrue(PreferenceHelper.getInstance().getBoolean("guide_Key"));
		assertEquals(1, PreferenceHelper.getInstance().getInt("Version"));

		// Back at home asks before leaving; a later start goes straight home.
		phone.back().tap("bt_right_dialog");
		// No top activity means the confirm button of the exit dialog closed the app.
		assertNull(phone.top());
		phone.start();
		assertTrue(phone.top() instanceof HomeAct);

		// A new version over the one the guide was seen for shows it again.
		PreferenceHelper.getInstance().putInt("Version", 0);
		// The app is closed again before restarting, so the changed Version is read on a fresh
		// start.
		phone.back().tap("bt_right_dialog");
		phone.start();
		// A stored version below the current one shows the guide again even though `guide_Key` is
		// still true.
		assertTrue(phone.top() instanceof GuideAct);
	}

	@Test
	public void editTheProfileAndSeeItKept() {
		logIn();
		phone.tap("tv_menu_user");
		assertTrue(phone.top() instanceof MySelfAct);
		// These are the values the server starts member 10001 with, shown in the form after login.
		assertEquals("小海", phone.text("et_nick_name_update"));
		assertEquals("2024年11月8日", phone.text("tv_date_time_picker"));
		// The date is typed without leading zeros; the field then shows it in the year-month-day
		// Chinese form.
		phone.type("et_nick_name_update", "海海").tap("radio_female_update").tap("tv_date_time_picker")
				.type("datePicker", "2025-3-5").tapText("OK");
		assertEquals("2025年3月5日", phone.text("tv_date_time_picker"));
		phone.tap("bt_save_update");
		assertEquals("保存成功", phone.latestToast());
		assertEquals("海海", phone.text("tv_menu_user"));
		Data.Member m = member();
		// Female is stored as sex 0, and the birthday as separate year, month and day fields. The
		// tap on `radio_female_update` and the date 2025-3-5 give "海海|0|2025-3-5".
		assertEquals("海海|0|2025-3-5", m.nick_name + "|" + m.sex + "|" + m.b_year + "-" + m.b_month + "-" + m.b_day);

		// Opening the profile again reloads it, so the checks below prove the values were kept and
		// not just left in the old form.
		phone.tap("tv_menu_user");
		assertEquals("海海", phone.text("et_nick_name_update"));
		assertTrue(((android.widget.RadioButton) phone.find("radio_female_update")).isChecked());
		assertEquals("2025年3月5日", phone.text("tv_date_time_picker"));
	}

	@Test
	public void overlappingMemberAndRealNameRequestsEachReportTheirOwnReply() {
		final Set<String> replies = new HashSet<String>();
		// Each reply's action tag is collected into a set, so the check does not depend on the
		// order replies arrive in.
		ApiClient.setResponseListener(msg -> replies.add(msg.action));
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", "10001");
		// All four requests go out before any reply, two per API and each with its own tag, so
		// replies to overlapping calls must still come back under their own tags.
		MemberApi.getMemberById(params, "get_1");
		MemberApi.updateMemberById(params, "update_2");
		RealNameApi.getRealUserByMemberId(params, "real_1");
		RealNameApi.checkCode(params, "check_2");
		// The assertion waits until `settle()` has let the queued replies run their listener.
		phone.settle();
		assertEquals(new HashSet<String>(Arrays.asList("get_1", "update_2", "real_1", "check_2")), replies);
	}

	@Test
	public void profileNeedsANicknameAndABirthdayBeforeToday() {
		// An empty birth year leaves the birthday unset, while the nickname stays as seeded.
		member().b_year = "";
		logIn();
		phone.tap("tv_menu_user").tap("bt_save_update");
		assertEquals("请选择生日", phone.latestToast());
		// The first save had a nickname and no birthday and got the birthday prompt; with both
		// empty the nickname prompt wins, so the nickname is checked first.
		phone.type("et_nick_name_update", "").tap("bt_save_update");
		assertEquals("请输入昵称", phone.latestToast());

		// A birthday after today is refused: a toast appears and the field is left empty, as the
		// next lines check.
		phone.tap("tv_date_time_picker").type("datePicker", "2028-1-1").tapText("OK");
		assertEquals("宝宝生日应小于当前日期", phone.latestToast());
		assertEquals("", phone.text("tv_date_time_picker"));
		// None of the failed saves reached the server.
		assertEquals("小海", member().nick_name);
	}

	@Test
	public void aNewAvatarIsUploadedAndServedBack() throws IOException {
		logIn();
		phone.tap("tv_menu_user").tap("tv_avatar_update").tap("bt_from_album");
		// Choosing the album sends a pick intent; the first `pick()` answers it with a photo.
		assertEquals(Intent.ACTION_PICK, phone.outsideRequest().getAction());
		phone.pick(photo(Color.ORANGE));
		// The picked photo goes on to the camera's crop action, and the second `pick()` answers
		// the crop.
		assertEquals("com.android.camera.action.CROP", phone.outsideRequest().getAction());
		phone.pick(photo(Color.ORANGE));
		phone.tap("bt_save_update");
		assertEquals("头像上传成功", phone.latestToast());
		// After a successful avatar upload, saving returns to home.
		assertTrue(phone.top() instanceof HomeAct);
		// The session's image path is the URL the app will load, so reading it through `served()`
		// tests the whole round trip.
		String avatar = UserSession.getInstance().userInfo.getImagepath();
		assertTrue(member().avatar.startsWith("avatar_10001"));
		assertTrue(near(Color.ORANGE, served(avatar)));
	}

	@Test
	public void anAvatarLeftUnsavedIsForgotten() throws IOException {
		logIn();
		// Two picks answer the album and the crop; then back leaves the profile without saving.
		phone.tap("tv_menu_user").tap("tv_avatar_update").tap("bt_from_album").pick(photo(Color.ORANGE))
				.pick(photo(Color.ORANGE));
		// The plain save toast, rather than the avatar one, shows the earlier unsaved avatar was
		// not uploaded this time.
		phone.back().tap("tv_menu_user").tap("bt_save_update");
		assertEquals("保存成功", phone.latestToast());
		assertTrue(phone.top() instanceof HomeAct);
	}

	@Test
	public void aPhotoNotTakenIsNotCropped() {
		logIn();
		phone.tap("tv_menu_user").tap("tv_avatar_update").tap("bt_take_pic");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.outsideRequest().getAction());
		// Back from the camera without a photo must not lead to a crop request.
		phone.back();
		assertNull(phone.outsideRequest());
	}

	@Test
	public void realNameWithBothIdPhotos() throws IOException {
		logIn();
		phone.tapText("实名认证");
		assertTrue(phone.top() instanceof RealNameAct);
		// The ID number has 18 characters and ends in X.
		phone.type("et_real_name", "李小海").type("et_real_number", "11010519491231002X");
		// Each side takes two picks, a photo and then its crop: the front through the album and
		// the back through the camera.
		phone.tap("btn_real_obv").tap("bt_from_album").pick(photo(Color.BLUE)).pick(photo(Color.BLUE));
		phone.tap("btn_real_bot").tap("bt_take_pic").pick(photo(Color.GREEN)).pick(photo(Color.GREEN));
		// Once a side has a photo, its button label changes to its "modify" form.
		assertEquals("修改反面", phone.text("btn_real_bot"));
		phone.tap("btn_real_save");
		assertEquals("提交成功", phone.latestToast());
		assertTrue(phone.top() instanceof HomeAct);
		Data.Member m = member();
		assertEquals("李小海 11010519491231002X", m.real_name + " " + m.ident_code);
		// The server keeps ID photos under `img/` with a `.png` suffix. Blue was the front and
		// green the back, so the colours show that the sides were not swapped.
		assertTrue(near(Color.BLUE, served(Phone.server().baseUrl() + "img/" + m.ident_front + ".png")));
		assertTrue(near(Color.GREEN, served(Phone.server().baseUrl() + "img/" + m.ident_back + ".png")));

		// Reopened, the form shows the record; a new name alone is saved without photos.
		phone.tapText("实名认证");
		// The reopened form loads the saved record, and the front button already shows its
		// "modify" label.
		assertEquals("11010519491231002X", phone.text("et_real_number"));
		assertEquals("修改正面", phone.text("btn_real_obv"));
		// Only the name changes here; no new photos are picked, and the save still succeeds.
		phone.type("et_real_name", "李海").tap("btn_real_save");
		assertEquals("提交成功", phone.latestToast());
		assertEquals("李海", member().real_name);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFailedIdPhotoUploadSaysSoAndHidesTheLoading() throws Exception {
		logIn();
		// The server's private map of raw handlers is reached by reflection to swap one servlet
		// for a handler that always throws.
		Field f = ShopServer.class.getDeclaredField("raws");
		f.setAccessible(true);
		Map<String, ShopServer.Raw> raws = (Map<String, ShopServer.Raw>) f.get(Phone.server());
		// `put` returns the handler it replaced, which is kept so the `finally` block can restore
		// it.
		ShopServer.Raw real = raws.put("servlet/UpdateRealUserServlet", ex -> {
			throw new IllegalStateException("upload refused");
		});
		try {
			phone.tapText("实名认证");
			phone.type("et_real_name", "李小海").type("et_real_number", "11010519491231002X");
			phone.tap("btn_real_obv").tap("bt_from_album").pick(photo(Color.BLUE)).pick(photo(Color.BLUE));
			phone.tap("btn_real_bot").tap("bt_from_album").pick(photo(Color.GREEN)).pick(photo(Color.GREEN));
			phone.tap("btn_real_save");
			// The failure toast shows, and the form stays open for another try.
			assertEquals("上传失败!", phone.latestToast());
			assertTrue(phone.top() instanceof RealNameAct);
			try {
				// `findText` is relied on to throw `IllegalArgumentException` when no such text is
				// shown. Reaching the `AssertionError` therefore means the loading text is still
				// up.
				phone.findText("加载中…");
				throw new AssertionError("still loading");
			} catch (IllegalArgumentException e) {
				// Not shown.
			}
		} finally {
			// The server is reached statically through `Phone.server()`, so without this restore
			// the throwing handler would outlast the test.
			raws.put("servlet/UpdateRealUserServlet", real);
		}
	}

	@Test
	public void realNameChecksTheNameTheIdNumberAndBothPhotos() throws IOException {
		logIn();
		Data.Member m = member();
		// Clearing all four fields means no earlier record fills the form.
		m.real_name = m.ident_code = m.ident_front = m.ident_back = null;
		phone.tapText("实名认证").tap("btn_real_save");
		assertEquals("请输入姓名!", phone.latestToast());
		phone.type("et_real_name", "李小海");
		// A 17-character number and a 36-character one are both refused by the form before
		// anything is sent.
		for (String wrong : new String[] { "11010519491231002", "110105194912310021101051949123100210" }) {
			phone.type("et_real_number", wrong).tap("btn_real_save");
			assertEquals("请输入正确的身份证号码!", phone.latestToast());
		}
		// A 15-character number passes the form; the server then asks for the photos.
		phone.type("et_real_number", "110105491231002").tap("btn_real_save");
		// The form let the 15-character number through; this prompt about the two photos comes
		// from the server.
		assertEquals("请上传身份证正反面照片", phone.latestToast());

		phone.tap("btn_real_obv").tap("bt_from_album").pick(photo(Color.BLUE)).pick(photo(Color.BLUE));
		phone.tap("btn_real_save");
		// With only one side given, the form asks for the other, and nothing is saved.
		assertEquals("请补充另一张照片!", phone.latestToast());
		assertNull(member().real_name);
	}

	@Test
	public void aboutDialsCopiesAndChecksForAnUpdate() {
		phone.start().tap("ib_home_menu").tapText("关于我们");
		assertTrue(phone.top() instanceof AboutAct);
		// The hot line is shown with dashes.
		assertEquals("400-820-6688", phone.text("tv_hot_line"));
		assertEquals("Copyright © 2016 母婴海淘商城 版权所有", phone.text("tv_copyright_about"));
		phone.tap("ll_hot_line");
		assertEquals(Intent.ACTION_DIAL, phone.outsideRequest().getAction());
		// The dial intent carries only the digits: "400-820-6688" becomes "tel:4008206688".
		assertEquals("tel:4008206688", phone.outsideRequest().getDataString());
		phone.back().tap("ll_wx_about");
		ClipboardManager clipboard = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping the WeChat row copies the account name to the clipboard as the first item of the
		// primary clip.
		assertEquals("muying_haitao", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		phone.tap("bt_update_about");
		// The server's version record as seeded is not newer than the app, so the check reports
		// the app as up to date.
		assertEquals("您当前使用已是最新版本", phone.latestToast());
		// Raising `versionCode` to 2 makes the server's version newer; `versionName` only feeds
		// the "V1.1" in the dialog title.
		Phone.server().version().versionCode = 2;
		Phone.server().version().versionName = "1.1";
		phone.tap("bt_update_about");
		assertEquals("发现新版本（V1.1）", phone.text("tv_title"));
		assertEquals("首页改版，新增口碑频道\n优化购物车结算速度\n修复已知问题", phone.text("tv_content_update"));
		phone.tap("bt_confirm_update");
		// The download address stays `shop-1.0.apk` even though `versionName` was set to 1.1.
		assertEquals(Phone.server().baseUrl() + "download/shop-1.0.apk", phone.outsideRequest().getDataString());
	}

	@Test
	public void homeOffersAForcedUpdateAndInstallsTheDownload() throws IOException {
		Data.Version v = Phone.server().version();
		v.versionCode = 2;
		v.versionName = "1.1";
		// A type of "1" makes the update forced: the dialog below has no left button, and back
		// does not dismiss it.
		v.type = "1";
		phone.start();
		assertEquals("发现新版本（V1.1）", phone.text("tv_title_dialog"));
		// `bt_left_dialog` is looked up from the dialog's root view, since it sits in the same
		// dialog as the right button.
		assertEquals(View.GONE, phone.find("bt_right_dialog").getRootView().findViewById(R.id.bt_left_dialog).getVisibility());
		phone.back();
		// After back, the update dialog's right button still shows "立即更新", so the dialog did not
		// close.
		assertEquals("立即更新", phone.text("bt_right_dialog"));

		// After two taps on the right button, the latest outside request is an install of the
		// downloaded package.
		phone.tap("bt_right_dialog").tap("bt_right_dialog");
		Intent install = phone.outsideRequest();
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// An APK is a ZIP archive, so a real download starts with the ZIP signature "PK".
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
		assertNotEquals(0, apk.length);
		// The home screen stays open, not finishing, after handing the install to the system.
		assertFalse(phone.top().isFinishing());
	}
}
