/*
 * Feeds XML replies, built with ResponseParsingTest.xml, to the asset-list, asset-details and
 * search parsers and checks the data-model objects they return. Each test parses one reply and
 * walks the result through getters and public fields. Two of the tests put a nested or unexpected
 * element before ordinary fields: an icon carrying a language, and a type given as an array. They
 * check that the fields after it are still read, so each parser must resume correctly once that
 * element ends.
 */
package com.siemens.playoutsdk.connection.parsers;

import static com.siemens.playoutsdk.connection.parsers.ResponseParsingTest.xml;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.search.SearchItem;
import com.siemens.playoutsdk.datamodel.search.SearchResult;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

/** Asset list, asset details with seasons and episodes, and search replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssetParsingTest {

	@Test
	public void assetListGivesTilesSortingsAndContentBands() throws Exception {
		// The reply holds a response code, one sorting criterion, one content band and two vod_cl
		// items. Only the first item has an icon block, so both the with-icon and without-icon
		// paths run.
		AssetListsParserResponse r = new GetAssetListParser().parse(xml(
				"<vju><res><resp><code>notf_24</code></resp></res><al_id>875</al_id><type>vod</type>"
				+ "<sortingCriteria><SortingCriterion id=\"title_asc\">Titel A-Z</SortingCriterion></sortingCriteria>"
				+ "<content_band_list><content_band><id>CB-NEW</id><version>1</version></content_band></content_band_list>"
				+ "<vods_cl><vod_cl id=\"A-100\" sc_id=\"875\" weight=\"1\"><name>Der kleine Fuchs</name><state>1</state>"
				+ "<icns><icn id=\"i1\"><name>thumbnail</name><state>1</state><url>http://host/A-100.jpg</url></icn></icns></vod_cl>"
				+ "<vod_cl id=\"A-101\" sc_id=\"875\" weight=\"2\"><name>Die Eule</name><state>1</state></vod_cl></vods_cl></vju>"));

		assertEquals("notf_24", r.getResponses().get(0).getCode());
		// The assets and sorting criteria sit in the AssetList returned by getData. The content
		// bands are read from the response object itself.
		AssetList list = (AssetList) r.getData();
		assertEquals(2, list.getAssets().size());
		AssetItem first = list.getAssets().get(0);
		assertEquals("A-100", first.getId());
		assertEquals("875", first.getScId());
		assertEquals("Der kleine Fuchs", first.getName());
		// The icon URL comes from the url element nested inside icns/icn.
		assertEquals("http://host/A-100.jpg", first.getIcon().getUrl());
		assertEquals("title_asc", list.getSortingCriteria().get(0).getId());
		assertEquals("CB-NEW", r.getContentBandList().get(0).getId());
	}

	@Test
	public void seasonDetailsListSeasonsAndEpisodesOfTheShow() throws Exception {
		// The type element "season" makes the parser read a season element. That element holds the
		// show reference, a season_list and an episode_list.
		ParserResponse r = new GetAssetsDetailsParser().parse(xml(
				"<vju><res><resp><code>notf_24</code></resp></res><type>season</type>"
				+ "<season id=\"SE-201\" season_num=\"1\"><name>Staffel 1</name><state>1</state><show_name id=\"S-200\">Die Waldbande</show_name>"
				+ "<season_list><season_item id=\"SE-201\"><name>Staffel 1</name><season_num>1</season_num></season_item>"
				+ "<season_item id=\"SE-202\"><name>Staffel 2</name><season_num>2</season_num></season_item></season_list>"
				+ "<episode_list><episode_item id=\"E-2011\"><name>Der Anfang</name><short-name>Folge 1</short-name><episode_num>1</episode_num>"
				+ "<icns><icn id=\"e1\"><name>thumbnail</name><state>1</state><url>http://host/E-2011.jpg</url></icn></icns></episode_item>"
				+ "<episode_item id=\"E-2012\"><name>Das Versteck</name><episode_num>2</episode_num></episode_item></episode_list>"
				+ "</season></vju>"));

		assertEquals("notf_24", r.getResponses().get(0).getCode());
		GetAssetDetailsData data = (GetAssetDetailsData) r.getData();
		// The test expects the type "season" to give type number 2.
		assertEquals(2, data.getTypeInt());
		VideoItem season = data.getVideoItem();
		assertEquals("SE-201", season.getId());
		// The show id is taken from the id attribute of show_name, not from its text.
		assertEquals("S-200", season.getShowID());
		assertEquals(2, season.getSeasons().size());
		assertEquals("SE-202", season.getSeasons().get(1).getId());
		// Season and episode numbers stay strings, here "2" and below "1".
		assertEquals("2", season.getSeasons().get(1).getSeasonNum());
		assertEquals(2, season.getEpisodes().size());
		assertEquals("Der Anfang", season.getEpisodes().get(0).getName());
		assertEquals("1", season.getEpisodes().get(0).getEpisodeNum());
		assertEquals("http://host/E-2011.jpg", season.getEpisodes().get(0).getIcon().getUrl());
	}

	@Test
	public void detailsKeepTheFieldsAfterAnIconWithALanguage() throws Exception {
		// Inside the icon, lang comes between name and url, and the vod's name and state follow
		// the whole icns block. Both the icon's language and the later vod name must survive
		// parsing.
		ParserResponse r = new GetAssetsDetailsParser().parse(xml(
				"<vju><res><resp><code>notf_24</code></resp></res><type>vod</type><vod id=\"A-100\">"
				+ "<icns><icn id=\"i1\"><name>thumbnail</name><lang>de</lang><url>http://host/A-100.jpg</url></icn></icns>"
				+ "<name>Der kleine Fuchs</name><state>1</state></vod></vju>"));
		VideoItem vod = ((GetAssetDetailsData) r.getData()).getVideoItem();
		assertEquals("Der kleine Fuchs", vod.getName());
		assertEquals("de", vod.getIcns().get(0).getLanguage());
	}

	@Test
	public void searchGivesHitsWithTheirServiceCategoriesAndSuggestions() throws Exception {
		// Search replies use generic lst, result, doc, str and arr elements whose meaning comes
		// from their name attribute rather than from the tag.
		ParserResponse r = new SearchDataParser().parse(xml("<response>"
				+ "<lst name=\"responseHeader\"><int name=\"status\">0</int></lst>"
				+ "<result name=\"response\" numFound=\"1\" start=\"0\"><doc><str name=\"id\">A-100</str><str name=\"type\">vod</str>"
				+ "<str name=\"title\">Der kleine Fuchs</str><str name=\"poster\">http://host/p.jpg</str>"
				+ "<arr name=\"sc_id\"><str>875</str></arr></doc></result>"
				+ "<lst name=\"spellcheck\"><lst name=\"suggestions\"><lst name=\"fuks\"><arr name=\"suggestion\"><str>fuchs</str></arr></lst></lst></lst>"
				+ "</response>"));

		SearchResult result = (SearchResult) r.getData();
		// One hit is expected, matching numFound="1" and the single doc.
		assertEquals(1, result.count);
		SearchItem hit = result.resultList.get(0);
		assertEquals("A-100", hit.getId());
		// The test expects the type "vod" to give type number 0 for a search item.
		assertEquals(0, hit.getTypeInt());
		assertEquals("Der kleine Fuchs", hit.getTitle());
		assertEquals("http://host/p.jpg", hit.getPosterUrl());
		// sc_id arrives as an arr of str elements and becomes a list of strings.
		assertEquals("875", hit.getScIds().get(0));
		// lsts holds the two top-level lst elements, responseHeader and spellcheck. The chain then
		// goes spellcheck, suggestions, the lst for the misspelt word, the suggestion arr, and its
		// first str.
		assertEquals(2, result.lsts.size());
		assertEquals("fuchs", result.lsts.get(1).getLsts().get(0).getLsts().get(0).getArrItem().getStrValues().get(0).getStrValue());
	}

	@Test
	public void searchReadsTheFieldsAfterATypeArray() throws Exception {
		// The type here is an arr, not a str; the title after it must still be read.
		ParserResponse r = new SearchDataParser().parse(xml("<response><result name=\"response\" numFound=\"1\" start=\"0\"><doc>"
				+ "<arr name=\"type\"><str>vod</str></arr><str name=\"title\">Der kleine Fuchs</str></doc></result></response>"));
		assertEquals("Der kleine Fuchs", ((SearchResult) r.getData()).resultList.get(0).getTitle());
	}
}
