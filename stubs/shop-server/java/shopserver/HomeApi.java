// Stand-in for the shop's backend (not the real server): the home tabs duty-free, overseas special and
// coming soon, the reputation feed and the praise of a review.
package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shopserver.Data.Comment;
import shopserver.Data.Special;

final class HomeApi {
	private HomeApi() {
	}

	static void register(final ShopServer s) {
		s.api("services/Main/getDutyFreeSpecial", r -> runningPage(s, "dutyfree", r.page("PageNum")));
		s.api("services/Main/getOverseasSpecial", r -> runningPage(s, "overseas", r.page("PageNum")));
		s.api("services/Main/getSoonOnLine", r -> soonPage(s, r.page("PageNum")));
		s.api("services/Main/getGrowing", r -> growing(s, r.get("MemberId"), r.page("PageNum")));
		s.api("services/comment/onclickPraise", r -> praise(s.data, r.need("user_id"), r.need("comment_id")));
	}

	/** A page of the section's running specials, as flag "1" items with their start time as text. */
	private static List<Object> runningPage(ShopServer s, String section, int page) {
		List<Object> out = new ArrayList<Object>();
		for (Special sp : CatalogApi.page(CatalogApi.running(s.data, section, System.currentTimeMillis()), page)) {
			out.add(item(s, sp, "1", ShopServer.time(sp.start, "MM月dd日 HH:mm")));
		}
		return out;
	}

	/** A page of the specials still to start, the soonest first, as flag "2" items. */
	private static List<Object> soonPage(ShopServer s, int page) {
		long now = System.currentTimeMillis();
		List<Special> soon = new ArrayList<Special>();
		for (Special sp : s.data.specials) {
			if (sp.start > now) {
				soon.add(sp);
			}
		}
		Collections.sort(soon, Comparator.comparingLong(sp -> sp.start));
		List<Object> out = new ArrayList<Object>();
		for (Special sp : CatalogApi.page(soon, page)) {
			out.add(item(s, sp, "2", ShopServer.time(sp.start, "MM月dd日 HH:mm") + "开始"));
		}
		return out;
	}

	private static Map<String, Object> item(ShopServer s, Special sp, String flag, String toTime) {
		return ShopServer.obj("flag", flag, "sc_id", sp.sc_id, "name", sp.name, "discount_rate",
				CatalogApi.lowestDiscount(s.data, sp), "app_intro_image", s.img(sp.image), "to_time", toTime,
				"up_time", ShopServer.time(sp.start, "yyyy-MM-dd HH:mm:ss"));
	}

	/** The review feed, newest first: each comment's praise count and whether this member praised it. */
	private static List<Object> growing(ShopServer s, String memberId, int page) {
		List<Comment> all = new ArrayList<Comment>(s.data.comments);
		Collections.sort(all, Comparator.comparingLong((Comment c) -> c.time).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Comment c : CatalogApi.page(all, page)) {
			boolean praised = memberId != null && !memberId.isEmpty() && c.praisedBy.contains(memberId);
			out.add(ShopServer.obj("comment_id", c.comment_id, "product_id", c.product_id, "author", c.author,
					"avatar_pic", s.img(c.avatar), "time", ShopServer.time(c.time, "yyyy-MM-dd HH:mm"),
					"comment", c.comment, "images", c.images.isEmpty() ? "" : s.img(c.images.get(0)),
					"praise", String.valueOf(c.praise), "whether", praised ? "yes" : "no"));
		}
		return out;
	}

	/** One praise per member and comment; the reply is the new count. */
	private static String praise(Data d, String memberId, String commentId) {
		d.memberOrFail(memberId);
		Comment comment = null;
		for (Comment c : d.comments) {
			if (c.comment_id.equals(commentId)) {
				comment = c;
			}
		}
		if (comment == null) {
			throw new ShopServer.Fail("评论不存在");
		}
		if (comment.praisedBy.contains(memberId)) {
			throw new ShopServer.Fail("已经点过赞");
		}
		comment.praisedBy.add(memberId);
		comment.praise++;
		return String.valueOf(comment.praise);
	}
}
