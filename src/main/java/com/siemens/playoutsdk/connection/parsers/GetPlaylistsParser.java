package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parses the get-playlists reply (request 42) into a PlaylistList. The reply names its fields like
 * the request (pl_name, pl_type, suid-subaccount) and its titles like the create-playlist request
 * (ass_id, asset_type); the other title children are those of an asset in the asset list:
 * <pre>
 * &lt;vju&gt;&lt;res&gt;&lt;resp&gt;&lt;code&gt;notf_24&lt;/code&gt;&lt;/resp&gt;&lt;/res&gt;
 *  &lt;playlists&gt;
 *   &lt;playlist id="PL-1"&gt;&lt;pl_name&gt;Whitelist&lt;/pl_name&gt;&lt;pl_type&gt;whitelist&lt;/pl_type&gt;
 *    &lt;list_active&gt;true&lt;/list_active&gt;&lt;suid-subaccount&gt;SUB-1&lt;/suid-subaccount&gt;
 *    &lt;sortingCriteria&gt;&lt;SortingCriterion id="title_asc"&gt;Titel A-Z&lt;/SortingCriterion&gt;&lt;/sortingCriteria&gt;
 *    &lt;pl_titles&gt;
 *     &lt;pl_title&gt;&lt;ass_id&gt;A-100&lt;/ass_id&gt;&lt;asset_type&gt;vod&lt;/asset_type&gt;&lt;sc_id&gt;875&lt;/sc_id&gt;
 *      &lt;name&gt;Der kleine Fuchs&lt;/name&gt;&lt;short-name&gt;Fuchs&lt;/short-name&gt;&lt;state&gt;1&lt;/state&gt;
 *      &lt;icns&gt;&lt;icn id="i1"&gt;&lt;name&gt;thumbnail&lt;/name&gt;&lt;state&gt;1&lt;/state&gt;&lt;url&gt;http://host/A-100.jpg&lt;/url&gt;&lt;/icn&gt;&lt;/icns&gt;
 *     &lt;/pl_title&gt;
 *    &lt;/pl_titles&gt;
 *   &lt;/playlist&gt;
 *  &lt;/playlists&gt;&lt;/vju&gt;
 * </pre>
 * Every playlist gets a non-null asset list, empty when the reply has no titles (no_data=true).
 */
public class GetPlaylistsParser extends AnonymousParser {

	@Override
	public ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError {
		final PlaylistList result = new PlaylistList();
		EnvelopeHandler handler = new EnvelopeHandler() {
			private Playlist playlist;
			private AssetItem asset;

			@Override
			void start(String name, Attributes attributes) {
				if (name.equals("playlist")) {
					playlist = new Playlist();
					playlist.setPlId(attributes.getValue("id"));
					// Both lists start empty, so a playlist without titles still has non-null
					// lists.
					playlist.setAssets(new ArrayList<AssetItem>());
					playlist.setTitleIds(new ArrayList<String>());
				} else if (playlist != null && name.equals("sortingCriteria")) {
					// The playlist fills its own sorting criteria through the legacy parser.
					delegate(playlist, name, attributes);
				} else if (playlist != null && name.equals("pl_title")) {
					asset = new AssetItem();
					// The asset fills its own children, such as name and icns. end() below still
					// sees the same end tags and sets id, type and sc_id.
					delegate(asset, name, attributes);
				}
			}

			@Override
			void end(String name, String text) {
				if (playlist == null) {
					return;
				}
				// While a title is open, pl_name, pl_type and list_active are not read.
				if (asset != null) {
					if (name.equals("ass_id")) {
						asset.setId(text);
					} else if (name.equals("asset_type")) {
						asset.setType(text);
					} else if (name.equals("sc_id")) {
						asset.setScId(text);
					} else if (name.equals("pl_title")) {
						playlist.getAssets().add(asset);
						// titleIds are kept in the same order as assets, one id per added asset.
						playlist.getTitleIds().add(asset.getId());
						asset = null;
					}
				} else if (name.equals("pl_name")) {
					playlist.setPlName(text);
				} else if (name.equals("pl_type")) {
					playlist.setPlType(text);
				} else if (name.equals("list_active")) {
					playlist.setActive(text);
				} else if (name.equals("playlist")) {
					// A playlist reaches the result only when its end tag is read.
					result.getPlaylists().add(playlist);
					playlist = null;
				}
			}
		};
		return EnvelopeHandler.parse(xml_response, handler, "GetPlaylistsParser", result);
	}
}
