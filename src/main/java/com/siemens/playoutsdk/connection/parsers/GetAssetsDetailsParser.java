/*
 * Parses a getAssetDetails XML response with a streaming SAX handler into a ParserResponse whose
 * data object holds the parsed assets as video items, the audio chapters and a list of response
 * items. parse builds a new handler, whose constructor creates the response and data objects and
 * stores them in the outer fields, then feeds the stream through it and returns that response. The
 * handler keeps one current object per kind of element: startElement creates it, saveValues fills
 * it from the text buffered by characters, and endElement adds it to its parent list or item and
 * then clears it. Elements inside resp, cstate, purchase_infos and purchase_opts go to sub-parsers
 * instead of this handler.
 */
package com.siemens.playoutsdk.connection.parsers;

import android.annotation.SuppressLint;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.AudioChnItem;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.LblItem;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.RatingItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.vod.ActorItem;
import com.siemens.playoutsdk.datamodel.vod.Category;
import com.siemens.playoutsdk.datamodel.vod.CostItem;
import com.siemens.playoutsdk.datamodel.vod.CrewItem;
import com.siemens.playoutsdk.datamodel.vod.EpisodeItem;
import com.siemens.playoutsdk.datamodel.vod.Group;
import com.siemens.playoutsdk.datamodel.vod.PreviewItem;
import com.siemens.playoutsdk.datamodel.vod.RecommendationItem;
import com.siemens.playoutsdk.datamodel.vod.SeasonItem;
import com.siemens.playoutsdk.datamodel.vod.VideoItem;
import com.siemens.playoutsdk.datamodel.xml.AudioChapters;
import com.siemens.playoutsdk.datamodel.xml.GetAssetDetailsData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Outer parser that holds the result and the parsing flags which the inner handler reads and
 * writes, so each call to parse replaces the result left by the previous call.
 */
public class GetAssetsDetailsParser extends AnonymousParser {

	/**
	 * Assigned by the handler's constructor, so it is set as soon as parse has built the handler;
	 * parse returns it after the stream has been read.
	 */
	private ParserResponse mParserResponse;
	// used to save all parsed values within data object
	private GetAssetDetailsData mParserData;

	// Flag to detect that the parser is after the start element
	private boolean after_start_elem = false;

	/**
	 * When this flag is true, then we don't save the values from the XML stream until the flag will be false again.
	 * It is used to skip branches of the response that repeat element names already parsed elsewhere,
	 * so that their values don't override the ones we already have.
	 */
	private boolean pauseParsing = false;

	// buffered characters received from characters(..) method of the SAX parser
	private String buffer_characters = "";

	/**
	 * Expects input stream with getAssetDetails response.
	 * @param is expecting input stream with getAssetDetails response
	 * @throws InternalError
	 * @throws NetworkError
	 */
	@Override
	public ParserResponse parse(InputStream is) throws InternalError, NetworkError {
		Logger.d("GetAssetsDetailsParser.parse", "start");

		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// don't resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser sp;
			sp = spf.newSAXParser();

			// A new handler per call starts with empty item state, and its constructor replaces
			// mParserResponse and mParserData before any element is read.
			GetAssetsDetailsHandler getProfilesHandler = new GetAssetsDetailsHandler();
			sp.parse(is, getProfilesHandler);

		} catch (IOException e) {
			// Failures while reading the stream are reported as NetworkError; every other failure
			// caught below is reported as InternalError.
			e.printStackTrace();
			Logger.w("GetAssetsDetailsParser.parse", "IOException! "+e);
			throw new NetworkError("GetAssetsDetailsParser IOException");
		} catch (SAXException e) {
			e.printStackTrace();
			Logger.w("GetAssetsDetailsParser.parse", "SAXException! "+e);
			throw new InternalError("GetAssetsDetailsParser SAXException");
		} catch (StringIndexOutOfBoundsException e) {
			// Comes before the general catch so that a StringIndexOutOfBoundsException escaping
			// the handler gets its own log message.
			e.printStackTrace();
			Logger.w("GetAssetsDetailsParser.parse", "StringIndexOutOfBoundsException! "+e);
			throw new InternalError("GetAssetsDetailsParser StringIndexOutOfBoundsException");
		} catch (Exception e) {
			// Other runtime failures from the handler, for example a NumberFormatException from a
			// chapter position or a time shift length, end as InternalError through this branch or
			// the SAXException branch.
			e.printStackTrace();
			Logger.w("GetAssetsDetailsParser.parse", "General Exception! "+e);
			throw new InternalError("GetAssetsDetailsParser Exception!");
		}

		Logger.d("GetAssetsDetailsParser.parse", "end");

		// The handler constructor assigns this field before parsing starts, so a parse that
		// completes returns a response object, not null.
		return mParserResponse;
	}

	/**
	 * Handler of the xml elements (start element, characters, end element)
	 */
	class GetAssetsDetailsHandler extends DefaultHandler {

		// modules
		private ResponseParse respParser;
		// sub-parser for cstate and purchase elements
		private SdkXmlLegacyParser xmlParseableParser;

		// data fields
		private VideoItem _videoItem;
		/**
		 * Receives each finished asset element at its end tag; it is registered with the data
		 * object in the constructor, before any item is added, and nothing hands it over again
		 * afterwards.
		 */
		private ArrayList<VideoItem> _videos; // items of video
		/**
		 * Registered with the parser response in the constructor; each parsed resp element is
		 * appended when its end tag is reached.
		 */
		private ArrayList<ResponseItem> _responses; // items of responses
		private AssetInstanceItem _instItem;
		private ArrayList<AssetInstanceItem> _insts;
		private ArrayList<Language> _languages;
		/**
		 * Starts as an empty list, so a param that arrives before any params element still has a
		 * target; it is replaced at each params start and set to null once attached to an owner.
		 */
		private ArrayList<ParamItem> _params = new ArrayList<ParamItem>();
		private ResponseItem _response;
		private ParamItem _param;
		private RestrictionItem _rstItem;
		private ArrayList<RestrictionItem> _rsts;
		private SubtitleItem subt;
		/**
		 * Pre-created so subt items always have a list to join; it is replaced at each subts start
		 * and set to null only when attached to an open instance.
		 */
		private ArrayList<SubtitleItem> subts = new ArrayList<SubtitleItem>();
		private AudioChnItem audioChn;
		/**
		 * Same rule as the subtitle list: replaced at each audioChs start and set to null only
		 * after it is attached to an open instance.
		 */
		private ArrayList<AudioChnItem> audioChns = new ArrayList<AudioChnItem>();
		private RecommendationItem _recommItem;
		private ArrayList<RecommendationItem> _recomms;
		private PreviewItem _previewItem;
		private ActorItem _actItem;
		private ArrayList<ActorItem> _acts;
		private CrewItem _crewItem;
		private ArrayList<CrewItem> _crews;
		private CostItem _costItem;
		private Category _catItem;
		private ArrayList<Category> _cats;
		private Group _grpItem;
		private ArrayList<Group> _grps;
		private ArrayList<IconItem> _icons;
		/**
		 * Shared icon list for whichever crew or actor item is open; it is created at the icns
		 * start tag and handed to that crew or actor at the icns end tag.
		 */
		private ArrayList<IconItem> _iconsCrewOrCast;
		private IconItem _iconItem;
		private RatingItem _ratingItem;
		private BookmarkItem bmark;
		private ArrayList<BookmarkItem> bmarks;
		private SeasonItem _seasonItem;
		private ArrayList<SeasonItem> _seasons;
		private EpisodeItem _episodeItem;
		private ArrayList<EpisodeItem> _episodes;
		private Playlist playlist;
		private ArrayList<Playlist> playlists;
		/**
		 * Icon list for the open episode item; at the icns end tag it is checked after crew and
		 * actor and before the asset's own icon list.
		 */
		private ArrayList<IconItem> _iconsEpisodes;
		private ArrayList<String> albums;
		private AudioChapters _audioChapters;
		/**
		 * -1 means no valid position has been read for the current chapter; at the chapter end tag
		 * the chapter is added only when this value is 0 or more.
		 */
		private int _audioChapterPosition = -1;
		private String _audioChapterName = "";
		/**
		 * Set at the first chapter start tag; saveValues reads position and Name text into the
		 * chapter fields only while this is true.
		 */
		private boolean _isInChapter = false;

		private LblItem _lblItem = null;

		private Language _languageItem = null; // language for add to languages list!

		/**
		 * Local name of the element that started most recently; saveValues uses it to decide which
		 * object the buffered text belongs to.
		 */
		private String _actualElement; // actual parsed element
		private String _type;

		/**
		 * Resets all item state and creates the response and data objects, registering the
		 * response list, the video list and the chapter holder with them before parsing begins.
		 */
		GetAssetsDetailsHandler() {
			this._videoItem = null;
			this._videos = new ArrayList<VideoItem>();
			this._responses = new ArrayList<ResponseItem>();
			this._languages = null;
			this._response = null;
			this._icons = null;
			this._iconsCrewOrCast = null;
			this._lblItem = null;
			this._iconItem = null;
			this._ratingItem = null;
			this._languageItem = null;
			this._seasonItem = null;
			this._episodeItem = null;
			// Created up front, unlike the other holders, so chapters can be collected without a
			// separate start element for the chapter list.
			this._audioChapters = new AudioChapters();

			// Initialize a new parser response object and add a new data object to it:
			mParserResponse = new ParserResponse();

			mParserResponse.setResponses(_responses);
			mParserData = new GetAssetDetailsData();
			mParserResponse.setData(mParserData);
			mParserData.setType(_type);
			mParserData.setVideos(_videos);
			mParserData.setAudioChapters(_audioChapters);
		}

		//Trigger by the parser when it encounters the start of the xml element
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Marks that text arriving now belongs to this element; endElement clears the flag, so
			// a parent's end tag that follows a child's end tag finds it false and saves nothing.
			after_start_elem = true;
			// Text received before a child element starts is discarded here, so only the innermost
			// element's text is kept; for <vod>a<name>X</name></vod> only X is buffered and saved,
			// as the name.
			buffer_characters = "";
			_actualElement = localName; // save actual element

			// first looking if we don't have some initialized sub-parser (or other than current parser), which
			// will manage the parsing, instead of this parser
			if (respParser != null) {
				// While a resp element is open, every start tag goes to ResponseParse; the resp
				// start tag itself is not forwarded, because respParser is only created further
				// down after this check.
				respParser.startElement(uri, localName, qName, attributes);
			} else {
				// Each of these three element names starts a new legacy sub-parser writing into
				// the same data object; it then receives this start tag and every later event
				// until one of the three names ends.
				if(localName.equals("cstate") ||  localName.equals("purchase_infos") || localName.equals("purchase_opts"))
				    xmlParseableParser = new SdkXmlLegacyParser(mParserData);
				if(xmlParseableParser != null)
					xmlParseableParser.startElement(uri, localName, qName, attributes);
				else {
					// Verbose logging of the tag and each of its attributes; it runs only for
					// elements that no sub-parser handles.
					Logger.v("GetAssetsDetailsParser.startElement", "<" + localName + ">");
					for(int i = 0; i < attributes.getLength(); i++) {
						Logger.v("GetAssetsDetailsParser.startElement", attributes.getLocalName(i) + " = " + attributes.getValue(i));
					}
					// _response is handed to ResponseParse, which fills it; at the resp end tag
					// the parsed response is appended to _responses and both references are
					// cleared.
					if (localName.equals("resp")) {
						this._response = new ResponseItem();
						respParser = new ResponseParse(_response);
					}
					// Each of the nine asset element names opens a new current VideoItem that
					// takes its id and weight from attributes; endElement appends it to _videos
					// when the same name ends.
					if (localName.equals("vod") || localName.equals("catchup")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("audiobook")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("show")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
					}
					// Seasons also take season_num, and episodes take both episode_num and
					// season_num, all stored as attribute strings.
					if (localName.equals("season")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
						_videoItem.setSeasonNumber(attributes.getValue("season_num"));
					}
					if (localName.equals("episode")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
						_videoItem.setEpisodeNumber(attributes.getValue("episode_num"));
						_videoItem.setSeasonNumber(attributes.getValue("season_num"));
					}
					if (localName.equals("tv_channel")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("music-clip")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("play")) {
						_videoItem = new VideoItem();
						_videoItem.setId(attributes.getValue("id"));
						_videoItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("langs")) {
						_languages = new ArrayList<Language>();
					}
					// The id attribute is trimmed only when present; the weight is stored as a
					// string, which is null when the attribute is missing.
					if (localName.equals("lang")) {
						_languageItem = new Language(); // new language
						if(attributes.getValue("id")!=null) {
							_languageItem.setId(attributes.getValue("id").trim());
						}
						_languageItem.setStringWeight(attributes.getValue("weight"));
					}
					if (localName.equals("params")) {
						_params = new ArrayList<ParamItem>();
					}
					if (localName.equals("param")) {
						_param = new ParamItem();
					}
					// Pauses only the saving of text; start and end handling of the elements
					// inside still runs, so objects opened there are still created and attached.
					if (localName.equals("icns_poster")) {
						// wait till the icns poster will end
						pauseParsing = true;
					}
					if (localName.equals("bns")) {
						if(_icons == null) {
							_icons = new ArrayList<IconItem>();
						}
					}
					// The icon list is chosen by the innermost open owner: an episode item first,
					// then a crew item, then an actor item, otherwise the asset list, which is
					// reused if a bns element already created it.
					if (localName.equals("icns")) {
						if(_episodeItem != null) {
							_iconsEpisodes = new ArrayList<IconItem>();
						} else if(_crewItem != null) {
							_iconsCrewOrCast = new ArrayList<IconItem>();
						} else if(_actItem != null) {
							_iconsCrewOrCast = new ArrayList<IconItem>();
						} else if(_icons == null) {
							_icons = new ArrayList<IconItem>();
						}
					}
					if (localName.equals("icns_thumb")) {
						// wait till the icns thumb will end
						pauseParsing = true;
					}
					// Icon attributes are stored as given; name, url, state and lang come later
					// from child elements through saveValues.
					if (localName.equals("icn")) {
						_iconItem = new IconItem();
						_iconItem.setId(attributes.getValue("id"));
						_iconItem.setFastSwitch(attributes.getValue("fast_switch"));
						_iconItem.setSelected(attributes.getValue("selected"));
					}
					if (localName.equals("rsts")) {
						_rsts = new ArrayList<RestrictionItem>();
					}
					if (localName.equals("rst")) {
						_rstItem = new RestrictionItem();
						_rstItem.setIdAttribute(attributes.getValue("id"));
					}
					// A type element inside a restriction overwrites the restriction's id
					// attribute with the type's own id, which is null when the type carries no id.
					if (localName.equals("type")) {
						if (_rstItem != null) {
							_rstItem.setIdAttribute(attributes.getValue("id"));
						}
					}
					if (localName.equals("cats")) {
						_cats = new ArrayList<Category>();
					}
					// Category, group, crew and actor items each take id and weight from
					// attributes and are appended to their list when they end.
					if (localName.equals("cat")) {
						_catItem = new Category();
						_catItem.setId(attributes.getValue("id"));
						_catItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("grps")) {
						_grps = new ArrayList<Group>();
					}
					if (localName.equals("grp")) {
						_grpItem = new Group();
						_grpItem.setId(attributes.getValue("id"));
						_grpItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("crews")) {
						_crews = new ArrayList<CrewItem>();
					}
					if (localName.equals("crew")) {
						_crewItem = new CrewItem();
						_crewItem.setId(attributes.getValue("id"));
						_crewItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("acts")) {
						_acts = new ArrayList<ActorItem>();
					}
					if (localName.equals("act")) {
						_actItem = new ActorItem();
						_actItem.setId(attributes.getValue("id"));
						_actItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("rat")) {
						_ratingItem = new RatingItem();
					}
					if (localName.equals("cost")) {
						_costItem = new CostItem();
					}
					if (localName.equals("insts")) {
						_insts = new ArrayList<AssetInstanceItem>();
					}
					if (localName.equals("inst")) {
						_instItem = new AssetInstanceItem();
						_instItem.setId(attributes.getValue("id"));
						_instItem.setWeight(attributes.getValue("weight"));
					}
					if (localName.equals("lbl")) {
						_lblItem = new LblItem();
					}
					if (localName.equals("recomms")) {
						_recomms = new ArrayList<RecommendationItem>();
					}
					if (localName.equals("recomm")) {
						_recommItem = new RecommendationItem();
						_recommItem.setId(attributes.getValue("id"));
						_recommItem.setWeight(attributes.getValue("weight"));
					}
					// previews holds a single PreviewItem, not a list; while it is open, langs and
					// insts attach to the preview and the HD flag and its label are not stored on
					// the asset.
					if (localName.equals("previews")) {
						_previewItem = new PreviewItem();
						_previewItem.setId(attributes.getValue("id"));
					}
					if (localName.equals("season_list")) {
						_seasons = new ArrayList<SeasonItem>();
					}
					if (localName.equals("season_item")) {
						_seasonItem = new SeasonItem();
						_seasonItem.setId(attributes.getValue("id"));
					}
					if (localName.equals("episode_list")) {
						_episodes = new ArrayList<EpisodeItem>();
					}
					if (localName.equals("episode_item")) {
						_episodeItem = new EpisodeItem();
						_episodeItem.setId(attributes.getValue("id"));
					}

					// These two read the id attribute into the current asset, so show_name and
					// season_name must appear inside an asset element.
					if (localName.equals("show_name")) {
						_videoItem.setShowID(attributes.getValue("id"));
					}
					if (localName.equals("season_name")) {
						_videoItem.setSeasonID(attributes.getValue("id"));
					}
					if (localName.equals("bookmarks")) {
						bmarks = new ArrayList<BookmarkItem>();
					} else if (localName.equals("bookmark")) {
						// A bookmark keeps its id attribute; its other fields come from child
						// elements while the bookmark is open.
						bmark = new BookmarkItem();
						bmark.setId(attributes.getValue("id"));
						if (attributes.getValue("type") != null) {
							bmark.setType(attributes.getValue("type"));
						} else {
							bmark.setType("implicit"); // set implicit type if "type" attribute isn't specified
						}
					}
					if (localName.equals("subts")) {
						subts = new ArrayList<SubtitleItem>();
					}
					if (localName.equals("subt")) {
						subt = new SubtitleItem();
					}
					if (localName.equals("audioChs")) {
						audioChns = new ArrayList<AudioChnItem>();
					}
					if (localName.equals("audioCh")) {
						audioChn = new AudioChnItem();
					}
					if (localName.equals("playlists")) {
						playlists = new ArrayList<Playlist>();
					}
					// Title ids start as an empty list here, and each pl_title start tag appends
					// its id attribute to the open playlist.
					if (localName.equals("playlist")) {
						playlist = new Playlist();
						playlist.setTitleIds(new ArrayList<String>()); // init titles
						playlist.setPlId(attributes.getValue("id"));
					}
					if (localName.equals("pl_title")) {
						String pl_title_id = attributes.getValue("id");
						playlist.getTitleIds().add(pl_title_id);
					}
					if (localName.equals("albums")) {
						albums = new ArrayList<String>();
					}
					// inside a preview the IsHDContent attribute isn't saved
					if(_previewItem != null) {
						if (localName.equals("IsHDContent")) {

						}
					// if video item is the object for saving and preview isn't initialized, then save everything to video item
					} else if(_videoItem != null) {
						// The label attribute becomes the asset's definition label only when no
						// preview is open.
						if (localName.equals("IsHDContent")) {
							String label = attributes.getValue("label");
							_videoItem.setDefinitionLabel(label);
						}
					}
					// The label attribute of a Language element goes to whichever subtitle or
					// audio channel is open; if both are open, each receives it.
					if (subt != null) {
						if (localName.equals("Language")) {
							subt.setLanguageLabel(attributes.getValue("label"));
						}
					}
					if (audioChn != null) {
						if (localName.equals("Language")) {
							audioChn.setLanguageLabel(attributes.getValue("label"));
						}
					}
					// values inside the child_assets element are ignored (parsing is paused till the end of the element)
					if(localName.equals("child_assets")) {
						pauseParsing = true;
					}
					// Matches chapter in any letter case; the position and name of the previous
					// chapter are cleared so that an earlier value cannot carry over.
					if(localName.equalsIgnoreCase("chapter")) {
                        // audio chapter
						this._audioChapterPosition = -1; // clear position for new chapter
						this._audioChapterName = ""; // clear also name
						this._isInChapter = true;
					}
				}
			}
		}

		//This code will be executed when some characters are received within element
		@Override
		public void characters(char[] ch, int start, int length) {
			// Inside a legacy block, text goes only to the sub-parser; otherwise it is appended,
			// because SAX may deliver the text of one element in several chunks.
			if(xmlParseableParser != null) {
			    xmlParseableParser.characters(ch, start, length);
			} else {
			    String text = new String(ch, start, length);
			    buffer_characters += text; // buffer characters
			}
		}

		//This code will be executed when the parser encounters the end of the xml element
		@Override
		public void endElement(String uri, String localName, String qName) {
			// Buffered text is passed along with each end tag because ResponseParse takes it as an
			// argument; this branch never clears the buffer, which only happens at the next start
			// tag.
			if (respParser != null) {
				if (localName.equals("resp")) {
					// saveValues is not called while ResponseParse is active, so text inside resp
					// never reaches the asset data.
					_responses.add(respParser.getParsedResponse());
					_response = null;
					respParser = null;
					after_start_elem = false;
				} else {
					respParser.endElement(uri, localName, qName, buffer_characters);
					after_start_elem = false;
				}
			} else {
				if(xmlParseableParser != null) {
					// The end tag of a block element is still forwarded before the sub-parser is
					// dropped, so the sub-parser can finish its own object.
					if(localName.equals("cstate") ||  localName.equals("purchase_infos") || localName.equals("purchase_opts")) {
						xmlParseableParser.endElement(uri, localName, qName);
						xmlParseableParser = null;
					} else {
						xmlParseableParser.endElement(uri, localName, qName);

					}
				} else {
					// first of all save values of the element - this command works depending on buffer and actual element, so everything
					// have to be called before buffer_characters will be cleaned
					saveValues();

					Logger.v("GetAssetsDetailsParser.endElement", "</" + localName + ">");
					buffer_characters = ""; // clean buffer characters
					after_start_elem = false;
					if (localName.equals("resp")) {
						_responses.add(_response);
						_response = null;
					}
					// Appends the finished asset and clears it, so text that follows is no longer
					// stored on any asset.
					if (localName.equals("vod") || localName.equals("show")|| localName.equals("audiobook") || localName.equals("season")|| localName.equals("episode")
						|| localName.equals("tv_channel") || localName.equals("catchup") || localName.equals("music-clip") || localName.equals("play")) {
						_videos.add(_videoItem);
						_videoItem = null;
					}
					// Inside a label the language item is discarded, so its text does not become a
					// language of the asset. Outside a langs list (an icon's lang, say) it is
					// dropped too, so it does not catch the asset's later fields.
					if (localName.equals("lang")) {
						if(_lblItem != null) { // inside a label the language item is dropped
							_languageItem = null;
						}
						if(_languages != null) {
							_languages.add(_languageItem);
						}
						_languageItem = null;
					}
					// A finished language list attaches to the innermost open owner: preview, then
					// recommendation, then asset; if none is open, the list is dropped.
					if (localName.equals("langs")) {
						if(_previewItem != null) {
							_previewItem.setLangs(_languages);
						} else if(_recommItem != null) {
							_recommItem.setLangs(_languages);
						} else if(_videoItem != null) {
							_videoItem.setLangs(_languages);
						}
						_languages = null;
					}
					// Each param is appended even when its pname, punit or pval children were
					// missing.
					if (localName.equals("param")) {
						_params.add(_param);
						_param = null;
					}
					if (localName.equals("subt")) {
						subts.add(subt);
						subt = null;
					}
					// The subtitle list is attached only when an instance is open; otherwise it
					// stays in the field and later subt items keep appending to it.
					if (localName.equals("subts")) {
						if (_instItem != null && subts != null) {
							_instItem.setSubts(subts);
							subts = null;
						}
					}
					if (localName.equals("audioCh")) {
						audioChns.add(audioChn);
						audioChn = null;
					}
					// Same rule as subtitles: without an open instance the audio channel list is
					// not attached and stays in the field.
					if (localName.equals("audioChs")) {
						if (_instItem != null && audioChns != null) {
							_instItem.setAudioChns(audioChns);
							audioChns = null;
						}
					}
					if (localName.equals("params")) {
						// there is a need to solve if the params value will be sent to instance or item or response
						if (_videoItem != null) {
							if (_instItem != null) { // then we save to instance
								_instItem.setParams(_params);
								_params = null;
							} else { // then we save to item
								_videoItem.setParams(_params);
								_params = null;
							}
						} else if (_response != null) {
							_response.setParams(_params);
							_params = null;
						}
					}
					// An open recommendation takes a single icon, replacing any earlier one,
					// before the episode, crew, actor and asset lists are tried; with none of them
					// open, the icon is dropped.
					if (localName.equals("icn")) {
						if(_recommItem != null) {
							_recommItem.setIcn(_iconItem);
						} else if(_episodeItem != null) {
							_iconsEpisodes.add(_iconItem);
						} else if(_crewItem != null) {
							if(_iconsCrewOrCast == null) {
								Logger.log("GetAssetDetailsParser - _iconsCrewOrCast is null!!!!!!");
							} else {
								_iconsCrewOrCast.add(_iconItem);
							}
						} else if(_actItem != null) {
							if(_iconsCrewOrCast == null) {
								Logger.log("GetAssetDetailsParser - _iconsCrewOrCast is null!!!!!!");
							} else {
								_iconsCrewOrCast.add(_iconItem);
							}
						} else if(_icons != null) {
							_icons.add(_iconItem);
						}
						_iconItem = null;
					}
					// At the end tag the list goes to the first open owner in the order crew,
					// actor, episode list, asset list; the asset branch needs an open asset item.
					if (localName.equals("icns")) {
						if(_crewItem != null) {
							_crewItem.setIcons(_iconsCrewOrCast);
							_iconsCrewOrCast = null;
						} else if(_actItem != null) {
							_actItem.setIcons(_iconsCrewOrCast);
							_iconsCrewOrCast = null;
						} else if(_iconsEpisodes != null) {
							_episodeItem.setIcons(_iconsEpisodes);
							_iconsEpisodes = null;
						} else if(_icons != null) {
							_videoItem.setIcns(_icons);
							_icons = null;
						}
					}
					if (localName.equals("icns_poster")) {
						// clean flag for pausing parsing
						pauseParsing = false;
					}
					// bns fills the same _icons list that asset icns uses and then clears it, so a
					// later icns element starts a new list.
					if (localName.equals("bns")) {
						_videoItem.setIcnsBns(_icons);
						_icons = null;
					}
					if (localName.equals("icns_thumb")) {
						// clean flag for pausing parsing
						pauseParsing = false;
					}
					// Restriction, category, group, crew and actor items are appended to lists
					// their container elements created, and each container end tag hands its list
					// to the open asset.
					if (localName.equals("rst")) {
						_rsts.add(_rstItem);
						_rstItem = null;
					}
					if (localName.equals("rsts")) {
						_videoItem.setRsts(_rsts);
						_rsts = null;
					}
					if (localName.equals("cat")) {
						_cats.add(_catItem);
						_catItem = null;
					}
					if (localName.equals("cats")) {
						_videoItem.setCats(_cats);
						_cats = null;
					}
					if (localName.equals("grp")) {
						_grps.add(_grpItem);
						_grpItem = null;
					}
					if (localName.equals("grps")) {
						_videoItem.setGrps(_grps);
						_grps = null;
					}
					if (localName.equals("crew")) {
						_crews.add(_crewItem);
						_crewItem = null;
					}
					if (localName.equals("crews")) {
						_videoItem.setCrews(_crews);
						_crews = null;
					}
					if (localName.equals("act")) {
						_acts.add(_actItem);
						_actItem = null;
					}
					if (localName.equals("acts")) {
						_videoItem.setActs(_acts);
						_acts = null;
					}
					// The rating item collected its type, rval and descr text through saveValues
					// while it was open.
					if (localName.equals("rat")) {
						_videoItem.setRat(_ratingItem);
						_ratingItem = null;
					}
					if (localName.equals("cost")) {
						// add just one cost item directly into the arraylist
						ArrayList<CostItem> costs = new ArrayList<CostItem>();
						costs.add(_costItem);
						_videoItem.setCost(costs);
						_costItem = null;
					}
					// Each instance is appended at its end tag, after its subtitles, audio
					// channels, params and label have been attached to it.
					if (localName.equals("inst")) {
						_insts.add(_instItem);
						_instItem = null;
					}
					if (localName.equals("insts")) {
						// not only video instances but also previews instances
						if(_previewItem != null) {
							_previewItem.setInsts(_insts);
							_insts = null;
						} else {
							_videoItem.setInsts(_insts);
							_insts = null;
						}
					}
					// The label is attached to the open instance; a lang child inside it was
					// stored as the label's language, because the label is checked before the
					// language item in saveValues.
					if (localName.equals("lbl")) {
						_instItem.setLabel(_lblItem);
						_lblItem = null;
					}
					if (localName.equals("recomm")) {
						_recomms.add(_recommItem);
						_recommItem = null;
					}
					if (localName.equals("recomms")) {
						_videoItem.setRecomms(_recomms);
						_recomms = null;
					}
					// Attaching and clearing the preview here means that langs, insts and the HD
					// flag go to the asset again afterwards.
					if (localName.equals("previews")) {
						_videoItem.setPreviews(_previewItem);
						_previewItem = null;
					}
					if (localName.equals("season_list")) {
						_videoItem.setSeasons(_seasons);
						_seasons = null;
					}
					// season_item and episode_item are appended to the lists their season_list and
					// episode_list elements created.
					if (localName.equals("season_item")) {
						_seasons.add(_seasonItem);
						_seasonItem = null;
					}
					if (localName.equals("episode_list")) {
						_videoItem.setEpisodes(_episodes);
						_episodes = null;
					}
					if (localName.equals("episode_item")) {
						_episodes.add(_episodeItem);
						_episodeItem = null;
					}
					// A finished bookmark joins the list created at bookmarks start, and the list
					// goes to the open asset when bookmarks ends.
					if (localName.equals("bookmark")) {
						bmarks.add(bmark);
						bmark = null;
					}
					if (localName.equals("bookmarks")) {
						_videoItem.setBmarks(bmarks);
						bmarks = null;
					}

					// Each finished playlist is appended to the list created at the playlists
					// start tag.
					if (localName.equals("playlist")) {
						if (playlist != null) {
						}
						playlists.add(playlist);
					}
					if (localName.equals("playlists")) {
						_videoItem.setPlaylists(playlists);
						playlists = null;
					}
					if (localName.equals("albums")) {
						_videoItem.setAlbums(albums);
						albums = null;
					}

					// clean pause flag if we are at the end of the childs
					if(localName.equals("child_assets")) {
						// clean flag for pausing parsing
						pauseParsing = false;
					}

					// a chapter holds its position and name; it is added once a valid position was read
					if(localName.equalsIgnoreCase("chapter") && this._audioChapters != null && _audioChapterPosition >= 0) {
						// For <chapter><position>3</position><Name>Intro</Name></chapter> this
						// adds ("Intro", 3); a chapter without a position keeps -1 and is skipped.
						this._audioChapters.addChapter(_audioChapterName, _audioChapterPosition);
						this._audioChapterName = ""; // clean name
						this._audioChapterPosition = -1; // set invalid position
					}
				}
			}
		}

		/**
		 * Saves the buffered text of the current element into the matching data object.
		 * This is different method for any other build-in parsers, because it saves to data object, not to response
		 */
		@SuppressLint("DefaultLocale")
		private void saveValues() {
			// flag "after_start_elem" has to be true, because we don't want to save characters from the next element
			if(after_start_elem) {
			// Text of elements inside icns_poster, icns_thumb or child_assets is dropped here,
			// while the objects they open are still created and attached by the start and end
			// handlers.
			if(!pauseParsing) {
				String text = buffer_characters; // get characters from the buffer
				// Surrounding whitespace and line breaks are removed, so an element holding only
				// whitespace yields an empty string.
				text = text.trim(); // trim characters (remove the whitespaces)

				Logger.v("GetAssetsDetailsParser.saveValues", _actualElement + " : " + text);

				if (_actualElement.equals("code")) {
					_response.setCode(text); // set reponse code
				}
				// type value is set directly into the data object, just if the video item isn't set
				if (_videoItem == null) {
					if (_actualElement.equals("type")) {
						mParserData.setType(text);
					}
				}
				if (_actualElement.equals("p_url")) {
					_videoItem.setPurl(text);
				}
				// Asset fields need an open asset; within it, text goes to the first open nested
				// item in this order, so for <crew><icns><icn><name>P</name> the name goes to the
				// icon, not to the crew.
				if (_videoItem != null) {
					// after we defined if we work with videoItem, we define also if we work with some more specific object like catItem
					if (_param != null) {
						if (_actualElement.equals("pname")) {
							_param.setName(text);
						}
						if (_actualElement.equals("punit")) {
							_param.setUnit(text);
						}
						if (_actualElement.equals("pval")) {
							_param.setVal(text);
						}
					} else if (_iconItem != null) {
						if (_actualElement.equals("name")) {
							_iconItem.setName(text);
						}
						if (_actualElement.equals("url")) {
							_iconItem.setUrl(text);
						}
						if (_actualElement.equals("state")) {
							_iconItem.setState(text);
						}
						// Inside an icon, lang text becomes the icon's language instead of a
						// language of the asset.
						if (_actualElement.equals("lang")) {
							_iconItem.setLanguage(text);
						}
					} else if (_rstItem != null) {
						if (_actualElement.equals("name")) {
							_rstItem.setName(text);
						}
						if (_actualElement.equals("type")) {
							_rstItem.setType(text);
						}
						if (_actualElement.equals("rvalue")) {
							_rstItem.setRvalue(text);
						}
					} else if (_catItem != null) {
						if (_actualElement.equals("cname")) {
							_catItem.setName(text);
						}
						if (_actualElement.equals("cdesc")) {
							_catItem.setCdesc(text);
						}
					} else if (_grpItem != null) {
						if (_actualElement.equals("gname")) {
							_grpItem.setName(text);
						}
						if (_actualElement.equals("gdesc")) {
							_grpItem.setGdesc(text);
						}
					} else if (_crewItem != null) {
						if (_actualElement.equals("name")) {
							_crewItem.setName(text);
						}
						if (_actualElement.equals("role")) {
							_crewItem.setRole(text);
						}
						// An id child element overrides the id taken from the crew start tag's
						// attribute; actors follow the same rule.
						if (_actualElement.equals("id")) {
							_crewItem.setId(text);
						}
					} else if (_actItem != null) {
						if (_actualElement.equals("name")) {
							_actItem.setName(text);
						}
						if (_actualElement.equals("role")) {
							_actItem.setRole(text);
						}
						if (_actualElement.equals("id")) {
							_actItem.setId(text);
						}
					} else if (_ratingItem != null) {
						// Inside a rating, type text goes to the rating; the data object's type is
						// set only while no asset is open.
						if (_actualElement.equals("type")) {
							_ratingItem.setType(text);
						}
						if (_actualElement.equals("rval")) {
							_ratingItem.setValue(text);
						}
						if (_actualElement.equals("descr")) {
							_ratingItem.setDescr(text);
						}
					} else if (_costItem != null) {
						if (_actualElement.equals("currency")) {
							_costItem.setCurrency(text);
						}
						if (_actualElement.equals("value")) {
							_costItem.setValue(text);
						}
					} else if (_lblItem != null) {
						if (_actualElement.equals("descr")) {
							_lblItem.setDescription(text);
						}
						if (_actualElement.equals("lang")) {
							_lblItem.setLang(text);
						}

						if (_actualElement.equals("name")) {
							_lblItem.setName(text);
						}
					} else if (_recommItem != null) {
						if (_actualElement.equals("ass_id")) {
							_recommItem.setAssId(text);
						}
						if (_actualElement.equals("sc_id")) {
							_recommItem.setScId(text);
						}
						if (_actualElement.equals("name")) {
							_recommItem.setName(text);
						}
					} else if (_seasonItem != null) {
						if (_actualElement.equals("name")) {
							_seasonItem.setName(text);
						} else if (_actualElement.equals("short-name")) {
							_seasonItem.setShortName(text);
						} else if (_actualElement.equals("filesize")) {
							_seasonItem.setFilesize(text);
						} else if (_actualElement.equals("season_num")) {
							_seasonItem.setSeasonNum(text);
						}
					} else if (_episodeItem != null) {
						if (_actualElement.equals("name")) {
							_episodeItem.setName(text);
						}
						if (_actualElement.equals("short-name")) {
							_episodeItem.setShortName(text);
						}
						if (_actualElement.equals("episode_num")) {
							_episodeItem.setEpisodeNum(text);
						}
					} else if (_languageItem != null) {
						if (_actualElement.equals("lang")) {
							_languageItem.setName(text);
						}
					} else {
						if (_actualElement.equals("description")) {
							_videoItem.setDescription(text);
						}
						if (_actualElement.equals("name")) {
							Logger.log("TEST1234", text);
							_videoItem.setName(text);
						}
						if (_actualElement.equals("short-name")) {
							Logger.log(" set short name: ", text);
							_videoItem.setShortName(text);
						}
						if (_actualElement.equals("state")) {
							_videoItem.setState(text);
						}
						if (_actualElement.equals("subs_begin")) {
							_videoItem.setSubsBegin(text);
						}
						if (_actualElement.equals("subs_end")) {
							_videoItem.setSubsend(text);
						}
						if (_actualElement.equals("date")) {
							_videoItem.setDate(text);
						}
						if (_actualElement.equals("length")) {
							_videoItem.setLength(text);
						}
						if (_actualElement.equals("studio")) {
							_videoItem.setStudio(text);
						}
						if (_actualElement.equals("season_name")) {
							_videoItem.setSeasonName(text);
						}
						if (_actualElement.equals("show_name")) {
							_videoItem.setShowName(text);
						}
					}
					// Album names are collected whichever nested item is open, as long as an
					// albums list exists.
					if (albums != null) {
						if (_actualElement.equals("album")) {
							albums.add(text);
						}
					}
					// HD flag is saved to the video item only outside of a preview
					if(_previewItem == null) {
						if (_actualElement.equals("IsHDContent")) {
							// Any text other than true in any letter case, for example yes or 1,
							// sets the flag to false.
							if (text.toLowerCase().trim().equals("true")) {
								_videoItem.setHdContent(true);
							} else {
								_videoItem.setHdContent(false);
							}
						}
					}
					// Bookmark fields are checked outside the chain above, so they are stored even
					// when another nested item is open.
					if (bmark != null) {
						if (_actualElement.equals("asset_id")) {
							bmark.setAssetId(text);
						}
						if (_actualElement.equals("asset_type")) {
							bmark.setAssetType(text);
						}
						if (_actualElement.equals("timestamp")) {
							bmark.setTimestamp(text);
						}
						if (_actualElement.equals("expiration")) {
							bmark.setExpiration(text);
						}
						if (_actualElement.equals("asset_lang")) {
							bmark.setAssetLang(text);
						}
					}
					if (_actualElement.equals("time_shift_allowed")) {
						_videoItem.setTimeShiftAllowed(text);
					}
					if (_actualElement.equals("time_shift_length")) {
						// The text is already trimmed, so " 30 " gives 30, but an empty or
						// non-numeric value throws and parse ends with InternalError.
						_videoItem.setTimeShiftLength(Long.parseLong(text));
					}
					// save filesize and DRM type to the instance
					if (_actualElement.equals("Filesize")) {
						_instItem.setFileSize(text);
					}
					if (_actualElement.equals("DRM_Type")) {
						_instItem.setDrmType(text);
					}
				}

				// other subelements
				if (subt != null) {
					if (_actualElement.equals("Description")) {
						subt.setDescription(text);
					} else if (_actualElement.equals("HearingImpaired")) {
						subt.setHearingImpaired(text);
					} else if (_actualElement.equals("Language")) {
						subt.setLanguage(text);
					} else if (_actualElement.equals("CdnUri")) {
						subt.setCdnUri(text);
					} else if (_actualElement.equals("Format")) {
						subt.setFormat(text);
					} else if (_actualElement.equals("ChannelId")) {
						subt.setChannelId(text);
					}
				}
				if (audioChn != null) {
					if (_actualElement.equals("Description")) {
						audioChn.setDescription(text);
					} else if (_actualElement.equals("Language")) {
						audioChn.setLanguage(text);
					} else if (_actualElement.equals("MediaLanguageCode")) {
						audioChn.setMediaLanguageCode(text);
					} else if (_actualElement.equals("EncodingType")) {
						audioChn.setEncodingType(text);
					}
				}

				if (playlist != null) {
					if (_actualElement.equals("pl_name")) {
						playlist.setPlName(text);
					}
					if (_actualElement.equals("pl_type")) {
						playlist.setPlType(text);
					}
				}
				// Only the text true in any letter case enables streaming or download; without an
				// open instance, the value is ignored.
				if (_actualElement.equals("Streaming_allowed")) {
					if (_instItem != null) {
						if (text.equalsIgnoreCase("true")) {
							_instItem.setStreamingAllowed(true);
						} else {
							_instItem.setStreamingAllowed(false);
						}
					}
				} else if (_actualElement.equals("Download_allowed")) {
					if (_instItem != null) {
						if (text.equalsIgnoreCase("true")) {
							_instItem.setDownloadAllowed(true);
						} else {
							_instItem.setDownloadAllowed(false);
						}
					}
				}
				// save audio chapter content to audio chapter
				if(_audioChapters != null && this._isInChapter) {
					if (_actualElement.equalsIgnoreCase("position")) {
						// For example "3" gives 3; a negative number leaves the chapter unsaved at
						// its end tag, and non-numeric text throws.
						this._audioChapterPosition = Integer.parseInt(text);
					}
					// Name is matched in any letter case and is kept until the chapter ends or the
					// next chapter starts.
					if (_actualElement.equalsIgnoreCase("Name")) {
						this._audioChapterName = text;
					}
				}
			}
			} // end of "after start element" flag
		} // end of saveValues() method


	} // end of Getassetdetailshandler inner class

} // end of Parser
