// Stand-in for the backend middleware: catalogue replies (service categories, asset lists, content bands, details, search) and playlists.
package de.welribex.backend;

import de.welribex.backend.BackendData.Asset;
import de.welribex.backend.BackendData.Band;
import de.welribex.backend.BackendData.Category;
import de.welribex.backend.BackendData.Playlist;
import de.welribex.backend.BackendData.Profile;
import de.welribex.backend.BackendData.Session;
import de.welribex.backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Replies computed from the catalogue of the data file, filtered for the session's profile. */
class CatalogueReplies {

	private static final String[][] SORTINGS = { { "title_asc", "Titel A-Z" }, { "title_desc", "Titel Z-A" }, { "date_desc", "Neueste" } };
	private static final String[][] TYPES = { { "vod", "Filme" }, { "show", "Serien" }, { "audiobook", "Hörspiele" } };

	private final BackendServer server;
	private final BackendData data;

	CatalogueReplies(BackendServer server) {
		this.server = server;
		this.data = server.data;
	}

	// ---- visibility: youth protection, whitelist, blacklist of a child profile ----

	private Profile profile(Session s) {
		return s.account == null ? null : s.account.profile(s.suid);
	}

	/** The show of an episode or season, the asset itself otherwise. */
	private Asset root(Asset a) {
		Asset r = a;
		while (r.parent != null && data.asset(r.parent) != null)
			r = data.asset(r.parent);
		return r;
	}

	boolean visible(Session s, Asset a) {
		Profile p = profile(s);
		if (p == null || p.main)
			return true;
		Asset r = root(a);
		if (r.age < p.ageFrom || r.age > p.ageTo)
			return false;
		if (p.whitelist && !listed(p.suid, "whitelist", a, r))
			return false;
		return !(p.blacklist && listed(p.suid, "blacklist", a, r));
	}

	private boolean listed(String suid, String type, Asset a, Asset root) {
		Playlist l = playlist(suid, type);
		if (l == null)
			return false;
		for (String[] t : l.titles)
			if (t[0].equals(a.id) || t[0].equals(root.id))
				return true;
		return false;
	}

	Playlist playlist(String suid, String type) {
		for (Playlist l : server.playlists)
			if (l.suid.equals(suid) && l.type.equalsIgnoreCase(type))
				return l;
		return null;
	}

	private String img(Req r, Asset a, String kind) {
		return r.base + "img/" + a.id + "_" + kind + ".png";
	}

	private static String tag(Asset a) {
		return a.type.equals("show") ? "show_cl" : a.type.equals("audiobook") ? "audiobook_cl" : "vod_cl";
	}

	private void sort(List<Asset> list, String sortId) {
		Comparator<Asset> byTitle = Comparator.comparing(a -> a.name.toLowerCase(Locale.GERMAN));
		if ("title_desc".equals(sortId))
			list.sort(byTitle.reversed());
		else if ("date_desc".equals(sortId))
			list.sort(Comparator.comparing((Asset a) -> a.date == null ? "" : a.date).reversed());
		else if ("title_asc".equals(sortId))
			list.sort(byTitle);
	}

	/** Applies the category and asset-type filter statements of a request body. */
	private static boolean matches(Asset a, String body) {
		String cats = Xml.get(body, "cats");
		if (cats != null && !cats.isEmpty()) {
			boolean any = false;
			for (String id : ids(cats, "cat"))
				any |= a.cats.contains(id);
			if (!any)
				return false;
		}
		String types = Xml.get(body, "asset-types");
		return types == null || types.isEmpty() || ids(types, "asset-type").contains(a.type);
	}

	private static List<String> ids(String xml, String tag) {
		List<String> out = new ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + tag + "\\s[^>]*id=[\"']([^\"']*)[\"']").matcher(xml);
		while (m.find())
			out.add(m.group(1));
		return out;
	}

	// ---- service categories ----

	String scList(Req r) {
		Xml x = Xml.reply("notf_24").leaf("scl_ver", "1").open("scl");
		for (Category c : data.categories) {
			x.open("sc", "id", c.id).leaf("name", c.name).leaf("state", "1").leaf("type", c.type).leaf("skin", c.skin)
					.leaf("parentID", c.parent);
			for (String g : c.groups)
				x.leaf("userGroup", g);
			if (c.label != null || !c.texts.isEmpty()) {
				x.open("lbl").leaf("name", c.label != null ? c.label : c.name);
				if (!c.texts.isEmpty()) {
					x.open("StructuredDescriptions");
					for (int i = 0; i < c.texts.size(); i++)
						x.open("StructuredDescription", "id", String.valueOf(i + 1)).leafAttr("description", c.texts.get(i), "lang", "de")
								.close("StructuredDescription");
					x.close("StructuredDescriptions");
				}
				x.close("lbl");
			}
			x.leaf("on_click_action", c.action).leaf("SC_GUID", c.target).leaf("position", c.position).leaf("mode", c.mode);
			if (c.type.equals("button"))
				x.open("icns").open("icn", "id", c.id).leaf("name", "menu").leaf("state", "1")
						.leaf("url", r.base + "img/menu_" + c.id + ".png").close("icn").close("icns");
			if (!c.types.isEmpty())
				offers(x);
			x.close("sc");
		}
		return x.close("scl").end();
	}

	/** The sortings and the genre filter a catalogue page offers. */
	private void offers(Xml x) {
		x.open("sortingCriteria");
		for (String[] s : SORTINGS)
			x.leafAttr("SortingCriterion", s[1], "id", s[0]);
		x.close("sortingCriteria").open("Filters").open("Filter").open("base_filter", "name", "Genre").open("cats");
		for (java.util.Map.Entry<String, String> g : data.genres.entrySet())
			x.open("cat", "id", g.getKey()).leaf("cname", g.getValue()).close("cat");
		x.close("cats").close("base_filter").close("Filter").close("Filters");
	}

	// ---- asset lists, content bands ----

	String assetList(Req r) {
		Category c = r.q("sc_id") == null ? null : data.category(r.q("sc_id"));
		if (c == null)
			return Xml.error("err_5", "Fehler", "Diese Seite gibt es nicht.").end();
		if (r.body.contains("<pay_methods>")) {
			Xml x = Xml.reply("notf_24");
			server.packageList(x, r.session.account);
			return x.end();
		}
		List<Asset> list = new ArrayList<Asset>();
		for (Asset a : data.assets)
			if (c.types.contains(a.type) && visible(r.session, a) && matches(a, r.body))
				list.add(a);
		sort(list, Xml.attr(r.body, "SortRequest", "id"));
		Xml x = Xml.reply("notf_24").leaf("al_id", c.id).leaf("al_ver", "1").leaf("al_num", list.size());
		if (!list.isEmpty())
			x.leaf("type", list.get(0).type);
		if (!c.types.isEmpty())
			offers(x);
		if (!c.bands.isEmpty()) {
			x.open("content_band_list");
			for (String b : c.bands)
				x.open("content_band").leaf("id", b).leaf("version", "1").close("content_band");
			x.close("content_band_list");
		}
		x.open("assets");
		for (Asset a : list) {
			x.open(tag(a), "id", a.id, "sc_id", a.sc, "weight", "1").leaf("name", a.name).leaf("state", "1")
					.open("icns").open("icn", "id", a.id + "_t").leaf("name", "thumbnail").leaf("state", "1")
					.leaf("url", img(r, a, "thumbnail")).close("icn").close("icns").open("cats");
			for (String cat : a.cats)
				x.open("cat", "id", cat).leaf("cname", data.genres.get(cat)).close("cat");
			x.close("cats").leaf("duration", a.length).close(tag(a));
		}
		return x.close("assets").end();
	}

	String contentBand(Req r) {
		Band b = r.q("cb_id") == null ? null : data.band(r.q("cb_id"));
		if (b == null)
			return Xml.error("err_5", "Fehler", "Dieses Band gibt es nicht.").end();
		List<Asset> list = new ArrayList<Asset>();
		for (Asset a : data.assets) {
			boolean inBand = b.assets.isEmpty() ? b.types.contains(a.type) : b.assets.contains(a.id);
			if (inBand && visible(r.session, a) && matches(a, r.body))
				list.add(a);
		}
		if (b.assets.isEmpty() || Xml.attr(r.body, "SortRequest", "id") != null)
			sort(list, Xml.attr(r.body, "SortRequest", "id") != null ? Xml.attr(r.body, "SortRequest", "id") : b.sort);
		if (!b.assets.isEmpty() && Xml.attr(r.body, "SortRequest", "id") == null)
			list.sort(Comparator.comparingInt(a -> b.assets.indexOf(a.id)));
		Xml x = Xml.reply("notf_24").open("content_band").leaf("ContentBandGUID", b.id).leaf("title", b.title)
				.leaf("design_style", b.style).leaf("number_of_rows", b.rows).open("sortingCriteria");
		for (String[] s : SORTINGS)
			x.leafAttr("SortingCriterion", s[1], "id", s[0]);
		x.close("sortingCriteria").open("Filters").open("Filter").open("base_filter", "name", "Typ").open("asset-types");
		for (String[] t : TYPES)
			if (b.types.contains(t[0]))
				x.leafAttr("asset-type", t[1], "id", t[0]);
		x.close("asset-types").close("base_filter").close("Filter").close("Filters");
		x.open("tile_pages").open("tile_page").leaf("page_no", 1).open("tiles");
		for (int i = 0; i < list.size() && i < b.limit; i++) {
			Asset a = list.get(i);
			String titleType = a.type.equals("vod") || a.type.equals("audiobook") ? "movie" : a.type;
			x.open("tile").leaf("number", i + 1).leaf("x", i).leaf("y", 0).leaf("z", 0).leaf("width", 1).leaf("height", 1)
					.leaf("alt_text", a.name).leaf("on_click_action", "Title").leaf("title_GUID", a.id)
					.leaf("SC_GUID", root(a).sc).leaf("title_type", titleType).open("images")
					.leafAttr("image", img(r, a, "thumbnail"), "type", "thumbnail").leafAttr("image", img(r, a, "poster"), "type", "poster")
					.leafAttr("image", img(r, a, "background"), "type", "background").close("images")
					.open("tile-overlays").leaf("title", a.name).leaf("short-name", a.shortName).close("tile-overlays").close("tile");
		}
		for (int i = 0; i < b.links.size(); i++) {
			BackendData.Link l = b.links.get(i);
			int n = list.size() + i;
			x.open("tile").leaf("number", n + 1).leaf("x", n).leaf("y", 0).leaf("z", 0).leaf("width", 1).leaf("height", 1)
					.leaf("alt_text", l.name).leaf("on_click_action", l.action).leaf("target_URI", l.target).leaf("title_GUID", l.title)
					.leaf("SC_GUID", l.sc).open("images").leafAttr("image", r.base + "img/link_" + i + ".png", "type", "thumbnail")
					.close("images").open("tile-overlays").leaf("title", l.name).close("tile-overlays").close("tile");
		}
		return x.close("tiles").close("tile_page").close("tile_pages").close("content_band").end();
	}

	// ---- details, recommendations, share link ----

	/** Bytes the downloads of a season's episodes take, as they are served. */
	private long seasonSize(Asset season) {
		long size = 0;
		for (Asset e : data.children(season.id))
			size += MediaFiles.size(e);
		return size;
	}

	String assetDetail(Req r) {
		Asset a = r.q("a_id") == null ? null : data.asset(r.q("a_id"));
		if (a == null)
			return Xml.error("err_5", "Fehler", "Diesen Titel gibt es nicht.").end();
		if (!visible(r.session, a))
			return Xml.error("err_20", "Nicht verfügbar", "Dieser Titel ist für dieses Profil nicht freigegeben.").end();
		Asset show = root(a);
		Xml x = Xml.reply("notf_24").leaf("type", a.type);
		String[] attrs = a.type.equals("season") ? new String[] { "id", a.id, "weight", "1", "season_num", String.valueOf(a.num) }
				: a.type.equals("episode") ? new String[] { "id", a.id, "weight", "1", "episode_num", String.valueOf(a.num),
						"season_num", String.valueOf(data.asset(a.parent).num) } : new String[] { "id", a.id, "weight", "1" };
		x.open(a.type, attrs).leaf("name", a.name).leaf("short-name", a.shortName).leaf("description", a.description)
				.leaf("state", "1").leaf("length", a.length > 0 ? a.length : null).leaf("date", a.date).leaf("studio", a.studio);
		if (show != a)
			x.leafAttr("show_name", show.name, "id", show.id);
		if (a.type.equals("episode"))
			x.leafAttr("season_name", data.asset(a.parent).name, "id", a.parent);
		x.open("icns").open("icn", "id", a.id + "_p").leaf("name", "poster").leaf("state", "1").leaf("url", img(r, a, "poster")).close("icn")
				.open("icn", "id", a.id + "_b").leaf("name", "bigPoster").leaf("state", "1").leaf("url", img(r, a, "background")).close("icn")
				.open("icn", "id", a.id + "_d").leaf("name", "Thumb").leaf("state", "1").leaf("url", img(r, a, "thumbnail")).close("icn");
		if (a.type.equals("show") || a.type.equals("season"))
			x.open("icn", "id", a.id + "_n").leaf("name", "Banner").leaf("state", "1").leaf("url", img(r, a, "banner")).close("icn");
		x.close("icns").open("cats");
		for (String cat : show.cats)
			x.open("cat", "id", cat).leaf("cname", data.genres.get(cat)).close("cat");
		x.close("cats").open("rsts").open("rst").leaf("name", "SRTL").leafAttr("type", "Age", "id", String.valueOf(show.age))
				.leaf("rvalue", show.age).close("rst").close("rsts");
		if (a.playable()) {
			x.open("insts").open("inst", "id", "I-" + a.id).leaf("Streaming_allowed", "true").leaf("Download_allowed", a.download)
					.leaf("DRM_Type", "").leaf("Filesize", MediaFiles.size(a)).close("inst").close("insts");
		}
		for (int i = 0; i < a.chapters.size(); i++)
			x.open("chapter").leaf("position", i * Math.max(1, a.length * 60 / a.chapters.size())).leaf("Name", a.chapters.get(i)).close("chapter");
		if (a.type.equals("show") || a.type.equals("season") || a.type.equals("episode")) {
			x.open("season_list");
			for (Asset s : data.children(show.id))
				if (visible(r.session, s))
					x.open("season_item", "id", s.id).leaf("name", s.name).leaf("short-name", s.shortName).leaf("season_num", s.num)
							.leaf("filesize", seasonSize(s)).close("season_item");
			x.close("season_list");
		}
		if (a.type.equals("season") || a.type.equals("episode")) {
			x.open("episode_list");
			for (Asset e : data.children(a.type.equals("season") ? a.id : a.parent))
				if (visible(r.session, e))
					x.open("episode_item", "id", e.id).leaf("name", e.name).leaf("short-name", e.shortName).leaf("episode_num", e.num)
							.open("icns").open("icn", "id", e.id + "_t").leaf("name", "thumbnail").leaf("state", "1")
							.leaf("url", img(r, e, "thumbnail")).close("icn").close("icns").close("episode_item");
			x.close("episode_list");
		}
		if (r.session.account != null && r.body.contains("<p>playlists</p>")) {
			x.open("playlists");
			for (Playlist l : server.playlists) {
				if (!l.suid.equals(r.session.suid))
					continue;
				x.open("playlist", "id", l.id).leaf("pl_name", l.name).leaf("pl_type", l.type);
				for (String[] t : l.titles)
					if (t[0].equals(a.id))
						x.open("pl_title", "id", t[0]).close("pl_title");
				x.close("playlist");
			}
			x.close("playlists");
		}
		return x.close(a.type).end();
	}

	String recommendation(Req r) {
		Asset a = data.asset(String.valueOf(Xml.get(r.body, "ass_id")));
		List<String> types = new ArrayList<String>();
		for (String t : Xml.all(r.body, "atype"))
			types.add(t.toLowerCase(Locale.ROOT).equals("audiobook") ? "audiobook" : t.toLowerCase(Locale.ROOT));
		int max = 10;
		try {
			max = Integer.parseInt(Xml.get(r.body, "max_items"));
		} catch (NumberFormatException e) {
			// the default of ten
		}
		Xml x = Xml.reply("notf_24").open("recomms");
		int n = 0;
		for (Asset o : data.assets) {
			if (n >= max || a == null)
				break;
			if (o == a || !types.contains(o.type) || !visible(r.session, o))
				continue;
			boolean related = false;
			for (String cat : root(o).cats)
				related |= root(a).cats.contains(cat);
			if (!related)
				continue;
			n++;
			x.open("recomm", "id", "R-" + o.id, "weight", String.valueOf(n)).leaf("ass_id", o.id).leaf("sc_id", root(o).sc)
					.leaf("name", o.name).leaf("short-name", o.shortName).leaf("type", o.type)
					.open("icn", "id", o.id + "_t").leaf("name", "thumbnail").leaf("state", "1").leaf("url", img(r, o, "thumbnail"))
					.close("icn").close("recomm");
		}
		return x.close("recomms").end();
	}

	String socialUrl(Req r) {
		Asset a = r.q("a_id") == null ? null : data.asset(r.q("a_id"));
		if (a == null)
			return Xml.error("err_5", "Fehler", "Diesen Titel gibt es nicht.").end();
		return Xml.replyWithParams("notf_24", "url", r.base + "share/" + a.id).end();
	}

	// ---- search (Solr-like reply) ----

	String search(Req r) {
		String q = r.q("q") == null ? "" : r.q("q").toLowerCase(Locale.GERMAN).trim();
		boolean prefix = "autocomplete".equals(r.q("req_handler"));
		String fq = r.q("fq") == null ? "-type:season" : r.q("fq");
		int rows = 50;
		try {
			rows = Integer.parseInt(r.q("rows"));
		} catch (NumberFormatException e) {
			// the default of 50
		}
		List<Asset> hits = new ArrayList<Asset>();
		for (Asset a : data.assets) {
			boolean typeOk = fq.startsWith("-type:") ? !a.type.equals(fq.substring(6)) : fq.equals("type:" + a.type);
			if (!typeOk || q.isEmpty() || !visible(r.session, a))
				continue;
			String title = (a.name + " " + root(a).name).toLowerCase(Locale.GERMAN);
			boolean hit = false;
			for (String word : title.split("\\s+"))
				hit |= word.startsWith(q);
			if (hit || (!prefix && title.contains(q)))
				hits.add(a);
		}
		Xml x = Xml.bare().open("response").open("lst", "name", "responseHeader").leafAttr("int", "0", "name", "status")
				.close("lst").open("result", "name", "response", "numFound", String.valueOf(hits.size()), "start", "0");
		for (int i = 0; i < hits.size() && i < rows; i++) {
			Asset a = hits.get(i);
			Asset show = root(a);
			x.open("doc").leafAttr("str", a.id, "name", "id").leafAttr("str", a.type, "name", "type").leafAttr("str", a.name, "name", "title");
			if (a.shortName != null)
				x.leafAttr("str", a.shortName, "name", "short_title");
			if (show != a) {
				x.leafAttr("str", show.name, "name", "show_title");
				if (show.shortName != null)
					x.leafAttr("str", show.shortName, "name", "short_show_title");
			}
			x.leafAttr("str", img(r, a, "thumbnail"), "name", "thumb").leafAttr("str", img(r, a, "poster"), "name", "poster")
					.leafAttr("str", img(r, a, "poster_ls"), "name", "poster_ls").open("arr", "name", "sc_id").leaf("str", show.sc)
					.close("arr").close("doc");
		}
		return x.close("result").close("response").toString();
	}

	// ---- playlists: favorites, whitelist, blacklist ----

	String getPlaylists(Req r) {
		Xml x = Xml.reply("notf_24").open("playlists");
		boolean noData = "true".equals(r.q("no_data"));
		for (String req : Xml.blocks(r.body, "req_playlist")) {
			Profile p = server.targetProfile(r, emptyToNull(Xml.get(req, "suid-subaccount")));
			String type = Xml.get(req, "pl_type");
			Playlist l = type == null ? null : playlist(p.suid, type);
			if (l == null)
				continue;
			List<Asset> titles = new ArrayList<Asset>();
			for (String[] t : l.titles)
				if (data.asset(t[0]) != null)
					titles.add(data.asset(t[0]));
			String sortId = Xml.attr(req, "SortRequest", "id");
			if (sortId != null)
				sort(titles, sortId);
			x.open("playlist", "id", l.id).leaf("pl_name", l.name).leaf("pl_type", l.type).leaf("list_active", l.active)
					.leaf("suid-subaccount", p.main ? null : p.suid).open("sortingCriteria");
			for (String[] s : SORTINGS)
				x.leafAttr("SortingCriterion", s[1], "id", s[0]);
			x.close("sortingCriteria").open("pl_titles");
			for (Asset a : noData ? new ArrayList<Asset>() : titles) {
				x.open("pl_title", "id", a.id).leaf("ass_id", a.id).leaf("asset_type", a.type).leaf("sc_id", root(a).sc)
						.leaf("name", a.name).leaf("short-name", a.shortName).leaf("state", "1").open("icns")
						.open("icn", "id", a.id + "_t").leaf("name", "thumbnail").leaf("state", "1").leaf("url", img(r, a, "thumbnail"))
						.close("icn").close("icns").close("pl_title");
			}
			x.close("pl_titles").close("playlist");
		}
		return x.close("playlists").end();
	}

	private static String emptyToNull(String s) {
		return s == null || s.isEmpty() || s.equals("null") ? null : s;
	}

	/** Mirrors a whitelist/blacklist/favorites active flag into the profile's playlist-validity. */
	private static void mirror(Profile p, Playlist l) {
		if (l.type.equalsIgnoreCase("whitelist"))
			p.whitelist = l.active;
		else if (l.type.equalsIgnoreCase("blacklist"))
			p.blacklist = l.active;
		else if (l.type.equalsIgnoreCase("favorites"))
			p.favorites = l.active;
	}

	String createPlaylist(Req r) {
		String type = emptyToNull(Xml.get(r.body, "pl_type"));
		String name = emptyToNull(Xml.get(r.body, "pl_name"));
		if (type == null || name == null)
			return Xml.error("err_71", "Liste", "Die Liste konnte nicht angelegt werden.").end();
		Profile p = server.targetProfile(r, emptyToNull(Xml.get(r.body, "suid-subaccount")));
		Playlist l = playlist(p.suid, type);
		String code = "notf_160";
		if (l == null) {
			l = new Playlist();
			l.id = server.newId("PL");
			l.suid = p.suid;
			l.type = type;
			l.name = name;
			server.playlists.add(l);
			code = "notf_162";
		}
		List<String[]> added = new ArrayList<String[]>();
		for (String title : Xml.blocks(r.body, "req_title")) {
			String id = Xml.get(title, "ass_id");
			boolean present = false;
			for (String[] t : l.titles)
				present |= t[0].equals(id);
			for (String[] t : added)
				present |= t[0].equals(id);
			if (id != null && !present && data.asset(id) != null)
				added.add(new String[] { id, Xml.get(title, "asset_type") });
		}
		if (l.titles.size() + added.size() > data.playlistMax) {
			if (code.equals("notf_162"))
				server.playlists.remove(l);
			return Xml.error("err_72", "Liste voll", "Die Liste hat schon " + l.titles.size() + " Titel.").end();
		}
		l.titles.addAll(added);
		if (Xml.get(r.body, "list_active") != null)
			l.active = "true".equals(Xml.get(r.body, "list_active"));
		mirror(p, l);
		return Xml.reply(code).end();
	}

	String deletePlaylist(Req r) {
		Profile p = server.targetProfile(r, emptyToNull(Xml.get(r.body, "suid-subaccount")));
		String target = Xml.get(r.body, "target");
		List<String> ids = Xml.all(r.body, "id");
		Playlist named = null;
		for (Playlist l : server.playlists)
			if (l.id.equals(r.q("pl_id")))
				named = l;
		List<Playlist> lists = new ArrayList<Playlist>();
		for (Playlist l : server.playlists)
			if (l.suid.equals(p.suid) && (named == null ? true : l.type.equalsIgnoreCase(named.type)))
				lists.add(l);
		if (lists.isEmpty() || ("playlist".equals(target) && named == null))
			return Xml.error("err_74", "Liste", "Diese Liste gibt es nicht.").end();
		if ("playlist".equals(target)) {
			server.playlists.removeAll(lists);
			return Xml.reply("notf_163").end();
		}
		for (Playlist l : lists) {
			boolean changed;
			if ("all_assets".equals(target)) {
				changed = true;
				l.titles.clear();
			} else {
				changed = l.titles.removeIf(t -> ids.contains(t[0]));
			}
			if (Xml.get(r.body, "list_active") != null && (named != null || changed)) {
				l.active = "true".equals(Xml.get(r.body, "list_active"));
				mirror(p, l);
			}
		}
		return Xml.reply("notf_161").end();
	}
}
