// Stand-in for the backend middleware: its catalogue and accounts (read from the data file) and its in-memory state.
package de.welribex.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file (JSON) maps onto these classes; the fields marked transient are the state the
 * requests build up while the server runs.
 */
class BackendData {

	int minVersion;
	int heartbeatSeconds = 60;
	int playlistMax = 50; // titles one playlist may hold
	Map<String, String> genres = new LinkedHashMap<String, String>();
	List<Pkg> packages = new ArrayList<Pkg>();
	List<Account> accounts = new ArrayList<Account>();
	List<Category> categories = new ArrayList<Category>();
	List<Band> bands = new ArrayList<Band>();
	List<Asset> assets = new ArrayList<Asset>();
	/** The web portal's pages: name (path under /portal/) to title. */
	Map<String, String> webPages = new LinkedHashMap<String, String>();

	static BackendData load(Path file) throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
			BackendData d = new Gson().fromJson(r, BackendData.class);
			for (Account a : d.accounts)
				a.init();
			return d;
		}
	}

	Account account(String uId) {
		for (Account a : accounts)
			if (a.uId.equalsIgnoreCase(uId))
				return a;
		return null;
	}

	Asset asset(String id) {
		for (Asset a : assets)
			if (a.id.equals(id))
				return a;
		return null;
	}

	/** The asset whose instance id (its id prefixed with "I-") is given. */
	Asset assetByInstance(String instId) {
		return instId != null && instId.startsWith("I-") ? asset(instId.substring(2)) : null;
	}

	Category category(String id) {
		for (Category c : categories)
			if (c.id.equals(id))
				return c;
		return null;
	}

	Band band(String id) {
		for (Band b : bands)
			if (b.id.equals(id))
				return b;
		return null;
	}

	List<Asset> children(String parentId) {
		List<Asset> out = new ArrayList<Asset>();
		for (Asset a : assets)
			if (parentId.equals(a.parent))
				out.add(a);
		out.sort((x, y) -> Integer.compare(x.num, y.num));
		return out;
	}

	Pkg pkg(String guid) {
		for (Pkg p : packages)
			if (p.guid.equals(guid))
				return p;
		return null;
	}

	static class Pkg {
		String guid, name, description, fee, currency, extProdId, periodType, periodLabel, period;
	}

	static class Account {
		String uId, pw, pin, socialNetwork, socialId, socialToken;
		int maxDevices = 5, maxSubAccounts = 4;
		List<Profile> profiles = new ArrayList<Profile>();
		List<Device> devices = new ArrayList<Device>();
		Payment payment;
		transient List<String> tokens;
		/** Package guid to subscription state: pending or active. */
		transient Map<String, String> subscriptions;
		/** Package guid to the pay type the subscription was paid with. */
		transient Map<String, String> payTypes;
		transient int nextSuid;

		void init() {
			tokens = new ArrayList<String>();
			subscriptions = new LinkedHashMap<String, String>();
			payTypes = new LinkedHashMap<String, String>();
			if (profiles == null)
				profiles = new ArrayList<Profile>();
			if (devices == null)
				devices = new ArrayList<Device>();
			nextSuid = profiles.size() + 1;
		}

		Profile main() {
			for (Profile p : profiles)
				if (p.main)
					return p;
			return null;
		}

		Profile profile(String suid) {
			for (Profile p : profiles)
				if (p.suid.equals(suid))
					return p;
			return null;
		}

		Device device(String dId) {
			for (Device d : devices)
				if (d.dId.equals(dId))
					return d;
			return null;
		}

		boolean subscribed() {
			return subscriptions.containsValue("active");
		}
	}

	static class Profile {
		String suid, name, firstname, surname, birthday, gen, image, ctr, zip, cty, street, group;
		String watchDuration, begin, end, newsletter;
		/** Range of the SRTL rating index (0..5) a child may see. */
		int ageFrom, ageTo = 5;
		boolean main, whitelist, blacklist, favorites;
	}

	static class Device {
		String dId, dType, name;
		long registeredAt;
	}

	static class Payment {
		String kind, cardtype, pan;
	}

	static class Category {
		String id, name, type, skin = "", parent = "", label, target, action, position, mode;
		List<String> groups = new ArrayList<String>();
		/** Start-page texts (StructuredDescriptions 1..n). */
		List<String> texts = new ArrayList<String>();
		/** Content bands listed in the asset list of this category. */
		List<String> bands = new ArrayList<String>();
		/** For a catalogue page: the asset types it lists; it then offers the genre filter and the sortings. */
		List<String> types = new ArrayList<String>();
	}

	static class Band {
		String id, title, style = "carousel", sort;
		int rows = 1, limit = 20;
		/** A fixed list of asset ids, or else every asset of these types. */
		List<String> assets = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		/** Tiles that lead elsewhere than to a title: a web page, a category, an episode, an add-to-list page. */
		List<Link> links = new ArrayList<Link>();
	}

	/** A tile's action and its target (target_URI, title_GUID or SC_GUID, as the action needs). */
	static class Link {
		String name, action, target, title, sc;
	}

	static class Asset {
		String id, type, name, shortName, description, sc, date, studio, parent;
		List<String> cats = new ArrayList<String>();
		/** SRTL rating index 0..5. */
		int age, length, num;
		boolean download;
		List<String> chapters = new ArrayList<String>();

		boolean playable() {
			return "vod".equals(type) || "episode".equals(type) || "audiobook".equals(type);
		}
	}

	// ---- state that only requests create ----

	static class Session {
		String id, dId, dType, model, suid;
		Account account;
	}

	static class Playlist {
		String id, suid, type, name;
		boolean active;
		List<String[]> titles = new ArrayList<String[]>(); // {ass_id, asset_type}
	}

	static class Bookmark {
		String id, suid, assetId, assetType, assetLang;
		int timestamp;
	}

	static class Order {
		String id, pkg;
		Account account;
		String state = "pending";
	}
}
