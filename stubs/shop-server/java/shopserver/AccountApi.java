// Stand-in for the shop's backend (not the real server): login, registration with an SMS code, and the
// password reset. No SMS or mail leaves the machine: codes are printed to stdout.
package shopserver;

import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import shopserver.Data.Member;

final class AccountApi {
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");
	private static final Random RANDOM = new Random();

	private AccountApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/user/login", r -> login(s, r.need("name"), r.need("login_password")));
		s.api("services/sendSMS", r -> sendSms(s.data, r.need("mobile"), r.need("checkCodeType")));
		s.api("services/user/regist", r -> regist(s, r.need("name"), r.need("login_password"), r.need("code")));
		s.api("services/user/checkMoblie", r -> checkAccount(s.data, r.need("name")));
		s.api("services/user/findPass", r -> findPass(s.data, r.need("name"), r.need("code"), r.need("login_password")));
	}

	/** The member as the app's UserInfoBean, plus the account names. */
	static Map<String, Object> userInfo(ShopServer s, Member m) {
		return ShopServer.obj("member_id", m.member_id, "nick_name", m.nick_name, "sex", m.sex,
				"imagepath", s.img(m.avatar), "b_year", m.b_year, "b_month", m.b_month, "b_day", m.b_day,
				"name", m.account(), "mobile", m.mobile, "email", m.email);
	}

	private static Object login(ShopServer s, String account, String password) {
		Member m = s.data.member(account);
		if (m == null || account.equals(m.member_id)) {
			throw new ShopServer.Fail("账号不存在");
		}
		if (!m.password.equals(password)) {
			throw new ShopServer.Fail("密码错误");
		}
		return userInfo(s, m);
	}

	private static String issueCode(Data d, String purpose, String account) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		d.codes.put(purpose + ":" + account, code);
		d.lastCode.put(account, code);
		return code;
	}

	/** Consumes the code issued for that purpose and account, or refuses. */
	private static void checkCode(Data d, String purpose, String account, String code) {
		String issued = d.codes.get(purpose + ":" + account);
		if (issued == null) {
			throw new ShopServer.Fail("请先获取验证码");
		}
		if (!issued.equals(code)) {
			throw new ShopServer.Fail("验证码错误");
		}
		d.codes.remove(purpose + ":" + account);
	}

	/** checkCodeType "1": a registration code for a phone not yet registered. */
	private static Object sendSms(Data d, String mobile, String type) {
		if (!"1".equals(type)) {
			throw new ShopServer.Fail("不支持的验证码类型");
		}
		if (!PHONE.matcher(mobile).matches()) {
			throw new ShopServer.Fail("手机号格式不正确");
		}
		if (d.member(mobile) != null) {
			throw new ShopServer.Fail("该手机号已注册");
		}
		ShopServer.log("SMS code for " + mobile + ": " + issueCode(d, "regist", mobile));
		return null;
	}

	private static Object regist(ShopServer s, String mobile, String password, String code) {
		Data d = s.data;
		if (!PHONE.matcher(mobile).matches()) {
			throw new ShopServer.Fail("手机号格式不正确");
		}
		if (d.member(mobile) != null) {
			throw new ShopServer.Fail("该手机号已注册");
		}
		if (!PASSWORD.matcher(password).matches()) {
			throw new ShopServer.Fail("密码须为6-16位字母或数字");
		}
		checkCode(d, "regist", mobile, code);
		Member m = new Member();
		m.member_id = d.nextMemberId();
		m.mobile = mobile;
		m.email = "";
		m.password = password;
		m.nick_name = "";
		m.sex = "0";
		m.b_year = "";
		m.b_month = "";
		m.b_day = "";
		m.avatar = "";
		d.members.add(m);
		ShopServer.log("registered member " + m.member_id + " (" + mobile + ")");
		return userInfo(s, m);
	}

	/** Step 1 of the reset: the account must exist; a phone gets an SMS code, an email a mail with the code. */
	private static Object checkAccount(Data d, String account) {
		Member m = d.member(account);
		if (m == null || account.equals(m.member_id)) {
			throw new ShopServer.Fail("该账号不存在");
		}
		String code = issueCode(d, "reset", account);
		if (account.contains("@")) {
			ShopServer.log("Reset mail to " + account + ": 您的找回密码验证码是 " + code);
		} else {
			ShopServer.log("SMS code for " + account + ": " + code);
		}
		return null;
	}

	private static Object findPass(Data d, String account, String code, String password) {
		Member m = d.member(account);
		if (m == null || account.equals(m.member_id)) {
			throw new ShopServer.Fail("该账号不存在");
		}
		if (!PASSWORD.matcher(password).matches()) {
			throw new ShopServer.Fail("密码须为6-16位字母或数字");
		}
		checkCode(d, "reset", account, code);
		m.password = password;
		ShopServer.log("password reset for member " + m.member_id);
		return null;
	}
}
