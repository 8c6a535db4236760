// Stand-in for the shop's backend (not the real server): the member's profile and avatar, the real-name
// record with the ID card's photos, the about page and the APK download. Uploaded pictures are kept in
// memory and served back at /img/NAME.png.
package shopserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import shopserver.Data.Member;

final class MemberApi {
	/** A 15- or 18-character ID number: digits, the last one may be a letter (X). */
	private static final Pattern ID_NUMBER = Pattern.compile("\\d{14}[0-9a-zA-Z]|\\d{17}[0-9a-zA-Z]");
	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern FIELD = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
	/** Numbers the uploaded pictures, so a name is never served twice with other content. */
	private static final AtomicInteger UPLOADS = new AtomicInteger();

	private MemberApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/user/getMemberById", r -> AccountApi.userInfo(s, s.data.memberOrFail(r.need("member_id"))));
		s.api("services/user/updateMemberById", r -> {
			Member m = s.data.memberOrFail(r.need("member_id"));
			updateProfile(m, r.need("nick_name"), r.need("sex"), r.get("dateName"));
			return AccountApi.userInfo(s, m);
		});
		s.raw("servlet/UpdateUserServlet", ex -> servlet(s, ex, parts -> updateUser(s, parts)));
		s.api("services/user/getRealUserByMember_id", r -> realUser(s, s.data.memberOrFail(r.need("member_id"))));
		s.api("services/user/checkCode", r -> {
			Member m = s.data.memberOrFail(r.need("memberId"));
			checkRealName(r.need("name"), r.need("ident_code"));
			if (isEmpty(m.ident_front) || isEmpty(m.ident_back)) {
				throw new ShopServer.Fail("请上传身份证正反面照片");
			}
			m.real_name = r.need("name");
			m.ident_code = r.need("ident_code");
			return ShopServer.obj("error", "");
		});
		s.raw("servlet/UpdateRealUserServlet", ex -> servlet(s, ex, parts -> updateRealUser(s, parts)));
		s.api("services/aboutUs/getAboutUs", r -> {
			Data.About a = s.data.about;
			return ShopServer.obj("name", a.name, "kf_tel", a.kf_tel, "weixin", a.weixin, "desc", a.desc);
		});
		Data.Version v = s.data.version;
		if (v != null && !v.url.startsWith("http")) {
			s.raw(v.url, ex -> ShopServer.send(ex, 200, "application/vnd.android.package-archive", apk(s.version())));
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/** Nickname, sex ("男"/"女" as the form's radio text, or "1"/"0") and birthday "YYYY-M-D". */
	private static void updateProfile(Member m, String nick, String sex, String date) {
		if (isEmpty(nick)) {
			throw new ShopServer.Fail("请输入昵称");
		}
		String code = "男".equals(sex) || "1".equals(sex) ? "1" : "女".equals(sex) || "0".equals(sex) ? "0" : null;
		if (code == null) {
			throw new ShopServer.Fail("性别不正确");
		}
		LocalDate birthday = null;
		if (!isEmpty(date)) {
			Matcher d = DATE.matcher(date.trim());
			try {
				if (!d.matches()) {
					throw new DateTimeException(date);
				}
				birthday = LocalDate.of(Integer.parseInt(d.group(1)), Integer.parseInt(d.group(2)),
						Integer.parseInt(d.group(3)));
			} catch (DateTimeException e) {
				throw new ShopServer.Fail("生日格式不正确");
			}
			if (birthday.isAfter(LocalDate.now())) {
				throw new ShopServer.Fail("宝宝生日应小于当前日期");
			}
		}
		m.nick_name = nick;
		m.sex = code;
		if (birthday != null) {
			m.b_year = String.valueOf(birthday.getYear());
			m.b_month = String.valueOf(birthday.getMonthValue());
			m.b_day = String.valueOf(birthday.getDayOfMonth());
		}
	}

	/** The multipart upload of the profile: memberId, filename (the avatar), nickname, sex, dateName. */
	private static Object updateUser(ShopServer s, Map<String, Object> parts) {
		Member m = s.data.memberOrFail(text(parts, "memberId"));
		String nick = text(parts, "nickname");
		Object picture = parts.get("filename");
		String avatar = picture instanceof byte[] ? store(s, "avatar_" + m.member_id, (byte[]) picture) : m.avatar;
		updateProfile(m, nick == null ? "" : nick.trim(), text(parts, "sex"), text(parts, "dateName"));
		m.avatar = avatar;
		ShopServer.log("profile of member " + m.member_id + " updated");
		return ShopServer.obj("flag", 1, "msg", AccountApi.userInfo(s, m));
	}

	private static Object realUser(ShopServer s, Member m) {
		if (isEmpty(m.real_name)) {
			throw new ShopServer.Fail("尚未实名认证");
		}
		return ShopServer.obj("name", m.real_name, "ident_code", m.ident_code, "ident_code_front", s.img(m.ident_front),
				"ident_code_opposite", s.img(m.ident_back));
	}

	private static void checkRealName(String name, String identCode) {
		if (name == null || name.trim().isEmpty()) {
			throw new ShopServer.Fail("请输入姓名");
		}
		if (identCode == null || !ID_NUMBER.matcher(identCode.trim()).matches()) {
			throw new ShopServer.Fail("请输入正确的身份证号码");
		}
	}

	/**
	 * The multipart upload of the real-name record: memberId, name, ident_code and either filename with
	 * flag "0" (front) or "1" (back), or filename (front) and filename1 (back).
	 */
	private static Object updateRealUser(ShopServer s, Map<String, Object> parts) {
		Member m = s.data.memberOrFail(text(parts, "memberId"));
		Object first = parts.get("filename");
		Object second = parts.get("filename1");
		String flag = text(parts, "flag");
		if (!(first instanceof byte[])) {
			throw new ShopServer.Fail("请上传身份证照片");
		}
		boolean both = second instanceof byte[];
		if (!both && !"0".equals(flag) && !"1".equals(flag)) {
			throw new ShopServer.Fail("请补充另一张照片");
		}
		String front = both || "0".equals(flag) ? "ident_front_" + m.member_id : null;
		String back = both || "1".equals(flag) ? "ident_back_" + m.member_id : null;
		if ((front == null && isEmpty(m.ident_front)) || (back == null && isEmpty(m.ident_back))) {
			throw new ShopServer.Fail("请补充另一张照片");
		}
		checkRealName(text(parts, "name"), text(parts, "ident_code"));
		String frontImage = front == null ? m.ident_front : store(s, front, (byte[]) first);
		String backImage = back == null ? m.ident_back : store(s, back, (byte[]) (both ? second : first));
		m.real_name = text(parts, "name").trim();
		m.ident_code = text(parts, "ident_code").trim();
		m.ident_front = frontImage;
		m.ident_back = backImage;
		ShopServer.log("real name of member " + m.member_id + " verified: " + m.real_name);
		return ShopServer.obj("flag", 1, "error", "");
	}

	/** Keeps an uploaded picture (as PNG) and returns the name it is served under. */
	static String store(ShopServer s, String prefix, byte[] picture) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(picture));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			throw new ShopServer.Fail("图片格式不正确");
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new ShopServer.Fail("图片保存失败");
		}
		String name = prefix + "_" + UPLOADS.incrementAndGet();
		s.putImage(name, png.toByteArray());
		return name;
	}

	private interface Upload {
		Object call(Map<String, Object> parts);
	}

	/** A servlet's answer: {"ro":{"flag":1,...}} or {"ro":{"flag":0,"error":"..."}}. */
	private static void servlet(ShopServer s, HttpExchange ex, Upload upload) throws IOException {
		Object ro;
		try {
			Map<String, Object> parts = parseMultipart(ex);
			synchronized (s) {
				ro = upload.call(parts);
			}
		} catch (ShopServer.Fail f) {
			ro = ShopServer.obj("flag", 0, "error", f.getMessage());
		}
		byte[] body = s.gson.toJson(ShopServer.obj("ro", ro)).getBytes(StandardCharsets.UTF_8);
		ShopServer.send(ex, 200, "application/json;charset=UTF-8", body);
	}

	private static String text(Map<String, Object> parts, String name) {
		Object v = parts.get(name);
		return v instanceof String ? (String) v : null;
	}

	/** The parts of a multipart/form-data POST: text parts as String, file parts as byte[]. */
	static Map<String, Object> parseMultipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = BOUNDARY.matcher(type == null ? "" : type);
		if (!"POST".equals(ex.getRequestMethod()) || !b.find()) {
			throw new ShopServer.Fail("请求格式不正确");
		}
		byte[] body = readAll(ex.getRequestBody());
		byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Object> parts = new LinkedHashMap<String, Object>();
		// The body starts with "--boundary"; a leading CRLF makes every delimiter look alike.
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(data, delimiter, start);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
			Matcher f = FIELD.matcher(headers);
			if (f.find()) {
				parts.put(f.group(1), f.group(2) != null ? content : new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The download: an APK-shaped zip that names the version it stands for. */
	private static byte[] apk(Data.Version v) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in installer, version " + v.versionName + " (" + v.versionCode + ")\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
