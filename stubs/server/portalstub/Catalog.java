// Stand-in for the portal server: the catalogue it serves, read from stubs/server/data/catalog.json.
package portalstub;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Catalog {
	static class Hq { String productId, name; int price; }
	static class Version { String name, info; int code; }
	static class Stat { long reportPolicy; int flowLimit; }
	static class Category { int id; String name, mn; }
	static class Singer { int id, cat; String name, mn, country, lang, desc, descMn; }
	static class Album { int id, singer; String name, mn, desc; }
	static class Recommend { List<Integer> banners, tiles; }
	static class Mv { long id, song; }

	static class Song {
		long id;
		int singer, album, hq, price;
		String name, mn, lrc;

		// contentId is the song's id; its resource id (mdmcMusicId) and its colour ring id (mdmcId) derive from it
		long res() { return id + 100000; }
		long ring() { return id + 200000; }
	}

	/** A billboard, or a topic's control: a titled list of songs. */
	static class Board {
		int id, type;
		String key, title, mn, desc;
		List<Long> songs;
	}

	static class Topic { int id; String name, desc; List<Board> controls; }

	Hq hq;
	Version version;
	Stat stat;
	Map<String, String> imsi;
	List<String> hotwords;
	List<Category> categories;
	List<Singer> singers;
	List<Album> albums;
	List<Song> songs;
	List<Board> boards;
	Map<String, Recommend> recommend;
	List<Topic> topics;
	List<Mv> mvs;

	static Catalog load() throws Exception {
		File file = new File(System.getProperty("portal.data", "stubs/server/data/catalog.json"));
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			return new Gson().fromJson(in, Catalog.class);
		} finally {
			in.close();
		}
	}

	/** A song by its contentId, mdmcMusicId or ring id. */
	Song song(String id) {
		long n = PortalActions.num(id, -1);
		for (Song s : songs) {
			if (n == s.id || n == s.res() || n == s.ring()) {
				return s;
			}
		}
		return null;
	}

	List<Song> songs(List<Long> ids) {
		List<Song> list = new ArrayList<Song>();
		for (Long id : ids) {
			Song s = song("" + id);
			if (s != null) {
				list.add(s);
			}
		}
		return list;
	}

	Singer singer(long id) {
		for (Singer s : singers) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	Album album(long id) {
		for (Album a : albums) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** A billboard by id, or else a topic control (the code also asks for controls by id). */
	Board board(String id) {
		long n = PortalActions.num(id, -1);
		for (Board b : boards) {
			if (b.id == n) {
				return b;
			}
		}
		for (Topic t : topics) {
			for (Board b : t.controls) {
				if (b.id == n) {
					return b;
				}
			}
		}
		return null;
	}

	Mv mv(String id) {
		for (Mv m : mvs) {
			if (("" + m.id).equals(id)) {
				return m;
			}
		}
		return null;
	}

	Topic topic(String id) {
		for (Topic t : topics) {
			if (("" + t.id).equals(id)) {
				return t;
			}
		}
		return null;
	}
}
