/*
 * Parses an asset-list XML stream with SAX into an AssetListsParserResponse that holds response
 * items and an AssetList of assets. parse configures a SAX factory, then runs the inner handler,
 * which fills the response object owned by the outer parser. The handler works in three modes:
 * inside a resp element every event goes to a ResponseParse, and inside package_list,
 * content_band_list, Filters, sortingCriteria or tile-overlays every event goes to an
 * SdkXmlLegacyParser. Otherwise the handler keeps a current object for each element kind, buffers
 * text in characters, stores it through saveValues at each closing tag, and then attaches finished
 * items to their parent. The text buffer and the after-start flag are outer-class fields that the
 * handler reads and resets.
 */
package com.siemens.playoutsdk.connection.parsers;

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
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.vod.Category;
import com.siemens.playoutsdk.datamodel.vod.Channel;
import com.siemens.playoutsdk.datamodel.vod.CostItem;
import com.siemens.playoutsdk.datamodel.vod.Genre;
import com.siemens.playoutsdk.datamodel.vod.Group;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each call to parse builds a new handler around the same parser_response field, so the object
 * returned is always the one created in the constructor.
 */
public class GetAssetListParser extends AnonymousParser {
	
	/**
	 * Set on every start tag and cleared on every end tag, so saveValues only stores text for an
	 * element that closes right after its own text. For <cat><cname>X</cname></cat>, X is stored
	 * at </cname>, and nothing is stored at </cat> because the flag is already false.
	 */
	private boolean after_start_elem;
	/**
	 * Collects the text that arrives since the last start tag or handled end tag. startElement and
	 * plain-mode endElement reset it.
	 */
	private String buffer_characters;	
	private AssetListsParserResponse parser_response;
	 
	public GetAssetListParser() {
		
		after_start_elem = false;
		buffer_characters = "";
		parser_response = new AssetListsParserResponse();
	}
		
	/**
	 * Runtime exceptions thrown inside the handler callbacks pass out through SAXParser.parse,
	 * which is why they are caught here. IOException becomes a NetworkError, and SAX, index and
	 * number-format failures become InternalError.
	 */
	public AssetListsParserResponse parse(InputStream is) throws NetworkError, InternalError {
		Logger.d("GetAssetListParser.parse","start");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities; parsers without support for these features are used as they are
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Failing to set a feature only logs a warning, and parsing goes on with the factory's
			// defaults.
			Logger.w("GetAssetListParser.parse","Could not disable external entities: " + e);
		}
        SAXParser parser;
		try {
			parser = factory.newSAXParser();
			// The handler's constructor links the response lists into parser_response before any
			// element is read, so the items it adds later show up in the returned object.
			parser.parse(is, new GetAssetsSCHandler(parser_response));			
		} catch (IOException e) {
			e.printStackTrace();
			Logger.w("GetAssetListParser.parse","IOException! " + e);
			throw new NetworkError("GetAssetsSCParser IOException");
		} catch (SAXException e) {
			e.printStackTrace();
			Logger.w("GetAssetListParser.parse","SAXException! " + e);
			throw new InternalError("GetAssetsVoDSCParser SAXException");
		} catch(StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			Logger.w("GetAssetListParser.parse","StringIndexOutOfBoundsException! " + e);
			throw new InternalError("GetAssetsVoDSCParser StringIndexOutOfBoundsException");
		} catch(NumberFormatException e) {
			// Comes from Long.parseLong in saveValues when a time_shift_length element holds text
			// that is not a whole number.
			e.printStackTrace();
			Logger.w("GetAssetListParser.parse","NumberFormatException! " + e);
			throw new InternalError("GetAssetsVoDSCParser NumberFormatException");
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
			Logger.w("GetAssetListParser.parse","ParserConfigurationException! " + e);
		}   
		Logger.d("GetAssetListParser.parse","start");
		// Returns the object that the handler filled by reference.
		return parser_response;
	}
	
	/**
	 * Each event goes to exactly one target: the active ResponseParse if there is one, else the
	 * active SdkXmlLegacyParser, else this class's own element handling.
	 */
	class GetAssetsSCHandler extends DefaultHandler {
		
		/**
		 * Created in the constructor and again at each subts or audioChs start tag. They are set
		 * to null once they are handed to an instance.
		 */
		private ArrayList<SubtitleItem> subts;
		private ArrayList<AudioChnItem> audioChns;
		/**
		 * The subtitle and audio channel being built. While either one is non-null, saveValues
		 * sends Description and Language text to it.
		 */
		private SubtitleItem subt;
		private AudioChnItem audioChn;
		
		private ArrayList<BookmarkItem> bmarks;
		private BookmarkItem bmark;
		
		private CostItem _costItem;
		/**
		 * The rst being built. While it is non-null, name, type and rvalue text goes to it and not
		 * to the asset or the list.
		 */
		private RestrictionItem restriction;
		private ArrayList<RestrictionItem> restrictions;
		private ParamItem _param;
		private ArrayList<LblItem> _labels;
		private ArrayList<IconItem> _assetIcons;
		private ResponseItem _response;
		/**
		 * localName of the most recent start tag. saveValues uses it to choose which setter
		 * receives the buffered text.
		 */
		private String _actualElement;
		/**
		 * Non-null from a resp start tag until its end tag. While it is set, it receives every
		 * element event.
		 */
		private ResponseParse respParser;
		
		/**
		 * The two flags record which kind of tag started the legacy parser, so that endElement can
		 * tell which closing tag ends the delegation.
		 */
		private boolean isParsingAssetListViaNewParser;
		private boolean isParsingAssetItemViaNewParser;
		
		/**
		 * Passed to the response object in the constructor, so each response added here becomes
		 * part of the parse result.
		 */
		private ArrayList<ResponseItem> _responses;
		private AssetList _assetList;
		private AssetItem _assetItem;
		private Category _assetCategoryItem;
		private Group _assetGroupItem;
		private AssetInstanceItem _assetInstItem;
		private Genre _assetGenreItem;
		private Channel _assetChannelItem;
		private LblItem _lblItem;
		private IconItem _iconItem;
		private RatingItem _ratingItem;
	
		private Language _languageItem;
		private ArrayList<AssetItem> _assets;
		private ArrayList<ParamItem> _params;
		private ArrayList<Category> _assetCategories;
		private ArrayList<Group> _assetGroups;
		private ArrayList<Language> _assetLanguages;
		private ArrayList<AssetInstanceItem> _instances;
		private ArrayList<Genre> _assetGenres;
		private ArrayList<Channel> _assetChannels;
		/**
		 * The active legacy parser, or null when no delegated subtree is open.
		 */
		private SdkXmlLegacyParser xmlParseableParser;
		
		AssetListsParserResponse mParserResponse;
		
		GetAssetsSCHandler(AssetListsParserResponse parser_response) {
			isParsingAssetListViaNewParser = false;
			isParsingAssetItemViaNewParser = false;
			_responses = new ArrayList<ResponseItem>();
			_assetList	= new AssetList();
			_assetItem	= null;
			_assetCategoryItem = null;
			_assetGroupItem = null;
			_assetInstItem = null;
			_assetGenreItem = null;
			_assetChannelItem = null;
			_lblItem = null;
			_iconItem = null;
			_ratingItem = null;
			_languageItem = null;
			
			subts = new ArrayList<SubtitleItem>();
			audioChns = new ArrayList<AudioChnItem>();
			
			_assets	= new ArrayList<AssetItem>();
			_params = new ArrayList<ParamItem>();
			_assetCategories = new ArrayList<Category>();
			_assetGroups = new ArrayList<Group>();
			_assetLanguages = new ArrayList<Language>();
			_instances = new ArrayList<AssetInstanceItem>();
			_assetGenres = new ArrayList<Genre>();
			_assetChannels = new ArrayList<Channel>();
			
			// Assets are added to _assets at each asset closing tag, so the list's asset
			// collection grows as parsing goes on.
			_assetList.setAssets(_assets);
			parser_response.setResponses(_responses);
			parser_response.setData(_assetList);
			mParserResponse = parser_response;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
			// Clearing the buffer here drops whitespace or text that came before a child tag, so
			// the buffer holds only the newest element's own text.
			after_start_elem = true;
			buffer_characters	= "";
			_actualElement     = localName;
						
			// The resp start tag itself is not forwarded, because respParser is created further
			// down, after this check has already run.
			if (respParser != null) {
				respParser.startElement(uri, localName, qName, attributes);
			} else {

				// These two tags always create a new legacy parser bound to the whole response,
				// and it replaces any legacy parser that is already active.
				if (localName.equals("package_list") || localName.equals("content_band_list")) {
					xmlParseableParser = new SdkXmlLegacyParser(mParserResponse);
				}
				
				// Starts delegation only when no legacy parser is active. Filters is matched
				// case-sensitively and sortingCriteria ignoring case.
				if (xmlParseableParser == null
						&& (localName.equals("Filters") || localName.equalsIgnoreCase("sortingCriteria"))) {

					xmlParseableParser = new SdkXmlLegacyParser(_assetList);
					isParsingAssetListViaNewParser = true;
				}

				// Binds the legacy parser to the asset currently being built, so overlay data is
				// written into that asset.
				if (xmlParseableParser == null && localName.equalsIgnoreCase("tile-overlays")) {
					xmlParseableParser = new SdkXmlLegacyParser(_assetItem);
					isParsingAssetItemViaNewParser = true;
				}
				
				// The tag that started delegation is forwarded too, so the legacy parser receives
				// its own root element.
				if (xmlParseableParser != null) {
					xmlParseableParser.startElement(uri, localName, qName, attributes);
				} else {

					Logger.v("GetAssetListParser.startElement","<"+localName+">");
					for (int i = 0; i < attributes.getLength(); i++) {
						Logger.v("GetAssetListParser.startElement",attributes.getLocalName(i)+ " = " + attributes.getValue(i));
					}
					
					// From here until </resp>, every event goes to the new ResponseParse.
					if(localName.equals("resp")) {
						_response = new ResponseItem();
						respParser = new ResponseParse(_response);
					}
					
					if(localName.equals("params"))
						_params = new ArrayList<ParamItem>();
					
					if(localName.equals("param"))
						_param = new ParamItem();
					
					if(localName.equals("cats"))
						_assetCategories = new ArrayList<Category>();
					
					// Attributes.getValue returns null for a missing attribute, so a cat without
					// id or weight passes null to the setters.
					if(localName.equals("cat")) {
						_assetCategoryItem = new Category();								
						_assetCategoryItem.setId(attributes.getValue("id"));
						_assetCategoryItem.setWeight(attributes.getValue("weight"));
					}
					
					if(localName.equals("grps"))
						_assetGroups = new ArrayList<Group>();
					
					if(localName.equals("grp")) {
						_assetGroupItem = new Group();							
						_assetGroupItem.setId(attributes.getValue("id"));
						_assetGroupItem.setWeight(attributes.getValue("weight"));
					}
					
					if (localName.equals("genres"))
						_assetGenres = new ArrayList<Genre>();
					
					if (localName.equals("genre")) {
						_assetGenreItem = new Genre();
						_assetGenreItem.setId(attributes.getValue("id"));
					}
					if (localName.equals("channels"))
						_assetChannels = new ArrayList<Channel>();
						
					if (localName.equals("channel")) {
						_assetChannelItem = new Channel();
						_assetChannelItem.setId(attributes.getValue("id"));
					}
					
					if(localName.equals("langs"))
						_assetLanguages = new ArrayList<Language>();
					
					if(localName.equals("lang")) {
						_languageItem = new Language();							
						_languageItem.setId(attributes.getValue("id"));
						_languageItem.setStringWeight(attributes.getValue("weight"));
					}
					
					// Any of these seven tags starts a new asset. show_cl also marks the whole
					// list as a show list.
					if(localName.equals("vod_cl") ||
							localName.equals("show_cl") || localName.equals("chn_cl") || 
							localName.equals("audiobook_cl") || localName.equals("catchup_cl") ||
							localName.equals("music-clip-cl") || localName.equals("play-cl")) 
					{							
						_assetItem = new AssetItem();															
						_assetItem.setId(attributes.getValue("id"));
						_assetItem.setScId(attributes.getValue("sc_id"));
						_assetItem.setWeight(attributes.getValue("weight"));
						if(localName.equals("show_cl"))
							_assetList.setShow(true);
					}
					
					if(localName.equals("icns"))
						_assetIcons = new ArrayList<IconItem>();
					
					if(localName.equals("icn")) {
						_iconItem = new IconItem();							
						_iconItem.setId(attributes.getValue("id"));
						_iconItem.setFastSwitch(attributes.getValue("fast_switch"));
						_iconItem.setSelected(attributes.getValue("selected"));	
					}
					
					if(localName.equals("rat"))
						_ratingItem = new RatingItem();
					
					if(localName.equals("cost"))
						_costItem = new CostItem();
					
					if(localName.equals("rsts")) {
						restrictions = new ArrayList<RestrictionItem>();
					} else if(localName.equals("rst")) {
						restriction = new RestrictionItem();
						
						restriction.setIdAttribute(attributes.getValue("id"));
					} 
					
					// A type element inside a rst passes its own id attribute, or null when it has
					// none, to the same setter that rst used.
					if( localName.equals("type") && restriction!=null) {
						restriction.setIdAttribute(attributes.getValue("id"));
					}
					
					if(localName.equals("insts"))
						_instances = new ArrayList<AssetInstanceItem>();
						
					if(localName.equals("inst")) {
						_assetInstItem = new AssetInstanceItem();		
						_assetInstItem.setId(attributes.getValue("id"));
						_assetInstItem.setWeight(attributes.getValue("weight"));
					}
					
					if(localName.equals("lbls"))
						_labels = new ArrayList<LblItem>();
					else if(localName.equals("lbl"))
							_lblItem = new LblItem();	
	
					if(localName.equals("bookmarks"))
						bmarks = new ArrayList<BookmarkItem>();
					else if(localName.equals("bookmark")) {
						bmark = new BookmarkItem();
						bmark.setId(attributes.getValue("id"));
						if(attributes.getValue("type")!=null) {
							bmark.setType(attributes.getValue("type"));
						} else {
							bmark.setType("implicit");
						}
					}
						
					if(localName.equals("subts"))
						subts = new ArrayList<SubtitleItem>();
					
					if(localName.equals("subt"))
						subt = new SubtitleItem();
					
					if(localName.equals("audioChs"))
						audioChns = new ArrayList<AudioChnItem>();
						
					if(localName.equals("audioCh"))
						audioChn = new AudioChnItem();
					
					// A Language element takes its label attribute into the current subtitle and
					// into the current audio channel, or into both if both are open.
					if(subt!=null && localName.equals("Language"))
						subt.setLanguageLabel(attributes.getValue("label"));
					
					if(audioChn!=null && localName.equals("Language"))
						audioChn.setLanguageLabel(attributes.getValue("label"));
				}
			}
			
			
		}

		/**
		 * While a legacy parser is active, its text goes straight to it and is not buffered.
		 * Inside resp, text is buffered and handed over at the matching endElement.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {
			
			if (xmlParseableParser != null) {
				xmlParseableParser.characters(ch, start, length);
			} else {
				String text	= new String(ch,start,length);
				// SAX may deliver one element's text in several chunks, so the chunks are joined
				// here and not replaced.
				buffer_characters = buffer_characters + text;
			}
			
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			
			if (respParser != null) {
				
				// Closing resp stores the parsed response and leaves resp mode. Other closing tags
				// are forwarded with the buffered text; for example, <code>0</code> passes "0".
				// The buffer is cleared at the next start tag.
				if(localName.equals("resp")) {
					_responses.add(respParser.getParsedResponse());
					respParser = null;
					_response = null;
					after_start_elem = false;
				} else {
					respParser.endElement(uri, localName, qName, buffer_characters);
					after_start_elem = false;
				}
				
			} else if (xmlParseableParser != null) {

				// The closing tag is forwarded before the legacy parser is dropped, so that parser
				// also sees the end of its root element.
				if (isParsingAssetItemViaNewParser && localName.equalsIgnoreCase("tile-overlays")) {
					xmlParseableParser.endElement(uri, localName, qName);
					xmlParseableParser = null;
					isParsingAssetItemViaNewParser = false;
				} else if (isParsingAssetListViaNewParser
						&& (localName.equals("Filters") || localName.equalsIgnoreCase("sortingCriteria"))) {

					xmlParseableParser.endElement(uri, localName, qName);
					xmlParseableParser = null;
					isParsingAssetListViaNewParser = false;

				} else if (localName.equals("package_list") || localName.equals("content_band_list")) {

					xmlParseableParser.endElement(uri, localName, qName);
					xmlParseableParser = null;
				} else {
					// Any other closing tag inside the subtree is forwarded, and delegation
					// continues.
					xmlParseableParser.endElement(uri, localName, qName);
				}

			} else {

				// store the collected text of the element, then clear the buffer
				saveValues();

				// saveValues must run before the attach steps below, because it writes into
				// current-item fields that those steps set to null.
				Logger.v("GetAssetListParser.endElement", "</" + localName + ">");
				buffer_characters = "";
				after_start_elem = false;

				if (localName.equals("param")) {
					_params.add(_param);
					_param = null;
				}

				// A params block belongs to the instance when it appears inside an inst. Otherwise
				// it goes to the current response, if there is one.
				if (localName.equals("params")) {
					if (_assetInstItem != null)
						_assetInstItem.setParams(_params);
					else if (_response != null)
						_response.setParams(_params);
					_params = null;
				}

				if (localName.equals("resp")) {
					_responses.add(_response);
					_response = null;
				}

				// These container tags attach their list to the asset when they appear inside an
				// asset element, and to the whole list otherwise. The same rule holds for grps,
				// genres, channels and langs.
				if (localName.equals("cats")) {
					if (_assetItem == null)
						_assetList.setCategories(_assetCategories);
					else
						_assetItem.setCategories(_assetCategories);
					_assetCategories = null;
				}

				if (localName.equals("cat")) {
					_assetCategories.add(_assetCategoryItem);
					_assetCategoryItem = null;
				}

				if (localName.equals("grps")) {
					if (_assetItem == null)

						_assetList.setGroups(_assetGroups);
					else
						_assetItem.setGroups(_assetGroups);
					_assetGroups = null;
				}

				if (localName.equals("grp")) {
					_assetGroups.add(_assetGroupItem);
					_assetGroupItem = null;
				}

				if (localName.equals("genres")) {
					if (_assetItem == null)
						_assetList.setGenres(_assetGenres);
					else
						_assetItem.setGenres(_assetGenres);
					_assetGenres = null;
				}

				if (localName.equals("genre")) {
					_assetGenres.add(_assetGenreItem);
					_assetGenreItem = null;
				}

				if (localName.equals("channels")) {
					if (_assetItem == null)
						_assetList.setChannels(_assetChannels);
					else
						_assetItem.setChannels(_assetChannels);
					_assetChannels = null;
				}

				if (localName.equals("channel")) {
					_assetChannels.add(_assetChannelItem);
					_assetChannelItem = null;
				}

				if (localName.equals("langs")) {
					if (_assetItem == null)
						_assetList.setLanguages(_assetLanguages);
					else
						_assetItem.setLanguages(_assetLanguages);
					_assetLanguages = null;
				}

				// Inside a lbl, the lang text was already stored on the label by saveValues, so
				// the Language object made at the start tag is dropped and not added to the
				// language list.
				if (localName.equals("lang")) {
					if (_lblItem != null) {
						// label's lang
						_languageItem = null;
					} else if (_languageItem != null) {
						_assetLanguages.add(_languageItem);
						_languageItem = null;
					}
				}

				if (localName.equals("vod_cl") || localName.equals("show_cl") || localName.equals("chn_cl")
						|| localName.equals("audiobook_cl") || localName.equals("catchup_cl")
						|| localName.equals("music-clip-cl") || localName.equals("play-cl")) {

					// The asset gets the restrictions list built inside it. An asset without
					// its own rsts element receives no list.
					_assets.add(_assetItem);
					_assetItem.setRestrictions(restrictions);
					restrictions = null;
					// With _assetItem null again, saveValues and the container closings fall back
					// to list-level targets until the next asset starts.
					_assetItem = null;
				}

				if (localName.equals("icns")) {
					_assetItem.setIcons(_assetIcons);
					_assetIcons = null;
				}

				// An icn outside any icns is wrapped in a one-element list that is set on the
				// asset right away. Inside icns, icons are collected until </icns>.
				if (localName.equals("icn")) {
					if (_assetIcons == null) {
						_assetIcons = new ArrayList<IconItem>();
						_assetIcons.add(_iconItem);
						_iconItem = null;
						_assetItem.setIcons(_assetIcons);
						_assetIcons = null;
					} else {
						_assetIcons.add(_iconItem);
						_iconItem = null;
					}
				}

				if (localName.equals("rat")) {
					_assetItem.setRating(_ratingItem);
					_ratingItem = null;
				}

				if (localName.equals("cost")) {
					_assetItem.setCost(_costItem);
					_costItem = null;
				}

				if (localName.equals("rst")) {
					restrictions.add(restriction);
					restriction = null;
				}

				if (localName.equals("insts")) {
					_assetItem.setInstances(_instances);
					_instances = null;
				}

				if (localName.equals("inst")) {
					_instances.add(_assetInstItem);
					_assetInstItem = null;
				}

				// A label inside an inst becomes that instance's single label. Otherwise it joins
				// the open lbls list, or, like a lone icn, it is set on the asset as a one-element
				// list.
				if (localName.equals("lbl")) {
					if (_assetInstItem != null)
						_assetInstItem.setLabel(_lblItem);
					else {
						if (_labels != null) {
							_labels.add(_lblItem);
						} else {
							_labels = new ArrayList<LblItem>();
							_labels.add(_lblItem);
							_assetItem.setLabels(_labels);
							_labels = null;
						}
					}
					_lblItem = null;
				}

				if (localName.equals("lbls")) {
					_assetItem.setLabels(_labels);
					_labels = null;
				}

				if (localName.equals("bookmark")) {
					bmarks.add(bmark);
					bmark = null;
				}

				if (localName.equals("bookmarks")) {
					_assetItem.setBmarks(bmarks);
					bmarks = null;
				}

				if (localName.equals("subt")) {
					subts.add(subt);
					subt = null;
				}

				// The subtitle list is attached only inside an inst. Outside one, it stays in the
				// field, and later subt elements keep adding to it until a new subts start tag
				// replaces it. audioChs follows the same rule.
				if (localName.equals("subts")) {
					if (_assetInstItem != null) {
						if (subts != null) {
							_assetInstItem.setSubts(subts);
							subts = null;
						}
					}
				}

				if (localName.equals("audioCh")) {
					audioChns.add(audioChn);
					audioChn = null;
				}

				if (localName.equals("audioChs")) {
					if (_assetInstItem != null) {
						if (audioChns != null) {
							_assetInstItem.setAudioChns(audioChns);
							audioChns = null;
						}
					}
				}
			}
			
		}	
		
		/**
		 * Stores the trimmed buffered text into the setter chosen by _actualElement and by which
		 * current items are open. The checks are separate if statements, so one element name can
		 * reach more than one target.
		 */
		private void saveValues(){
			
			if(after_start_elem) {
				
				String text	= buffer_characters;
				text = text.trim();								
				
				Logger.v("GetAssetListParser.saveValues", _actualElement+" : " + text);		
				
				if(_actualElement.equals("code"))
					_response.setCode(text);	
				
				if(_actualElement.equals("pname"))
					_param.setName(text);
				
				if(_actualElement.equals("punit"))
					_param.setUnit(text);
				
				if(_actualElement.equals("pval"))
					_param.setVal(text);
				
				if(_actualElement.equals("al_ver"))
					_assetList.setVersion(text);
				
				if(_actualElement.equals("al_id"))	
					_assetList.setAlId(text);
				
				if(_actualElement.equals("al_num"))
					_assetList.setAlNum(text);
				
				if(_actualElement.equals("availability"))
					_assetList.setAvailability(text);
				
				if (_actualElement.equals("genre") && _assetGenreItem != null){
					_assetGenreItem.setName(text);
				}
				if (_actualElement.equals("channel") && _assetChannelItem != null){
					_assetChannelItem.setName(text);
				}
				
				// Name text goes to the innermost open item, in this order: label, icon, language,
				// restriction, then asset. For <icn><name>N</name></icn> inside an asset, the icon
				// gets N and the asset does not.
				if (_actualElement.equals("name")){
					
					if (_lblItem != null) {
						_lblItem.setName(text);
					} else if (_iconItem != null) {
						_iconItem.setName(text);
					} else if (_languageItem != null) {
						_languageItem.setName(text);
					} else if (restriction != null) {
						restriction.setName(text);
					} else if (_assetItem != null) {
						_assetItem.setName(text);
					}
				}
				
				if (_actualElement.equals("url"))
					_iconItem.setUrl(text);
				
				// rval belongs to a rating. rvalue is stored only while a restriction is open.
				if (_actualElement.equals("rval"))
					_ratingItem.setValue(text);
				else 
					if(_actualElement.equals("rvalue") && restriction!=null)
						restriction.setRvalue(text);
				if (_actualElement.equals("rdesc"))
					_ratingItem.setDescr(text);
				
				if (_actualElement.equals("rtype"))
					_ratingItem.setType(text);
					
				// Category names come first. cname reaches a group only when no category is open.
				if (_actualElement.equals("cname")){
					if (_assetCategoryItem != null) {
						_assetCategoryItem.setName(text);
					} else if (_assetGroupItem != null) {
						_assetGroupItem.setName(text);
					}
				}
				
				if (_actualElement.equals("gname"))
					_assetGroupItem.setName(text);
				
				// Inside a lbl, lang text is the label's language. Otherwise it names the Language
				// object opened by the same lang tag.
				if (_actualElement.equals("lang")){
					if (_lblItem != null) {
						_lblItem.setLang(text);
					} else {
						_languageItem.setName(text);
					}
				}
				
				if(_actualElement.equals("value") && _costItem!=null)
					_costItem.setValue(text);
				
				if(_actualElement.equals("currency") && _costItem!=null)
					 _costItem.setCurrency(text);
								
				// Version fields count only outside an asset. Inside an asset, the following names
				// set asset fields.
				if(_assetItem==null) {
					
					if (_actualElement.equals("cats_ver"))		
						_assetList.setVersionCats(text);
					
					if (_actualElement.equals("grps_ver"))		
						_assetList.setVersionGrps(text);
					
					if (_actualElement.equals("langs_ver"))		
						_assetList.setVersionLangs(text);
					
				} else {

					// Inside an icn, the state belongs to the icon. Otherwise it belongs to the
					// asset.
					if (_actualElement.equals("state")) {
						if (_iconItem != null) {
							_iconItem.setState(text);
						} else if (_assetItem != null) {
							_assetItem.setState(text);
						}
					}
					
					if (_actualElement.equals("subs_end")) {
						_assetItem.setSubsEnd(text);
					}
					
					if (_actualElement.equals("time")) {
						_assetItem.setTime(text);
					}
					
					if (_actualElement.equals("duration")) {
						_assetItem.setDuration(text);
					}
										
					if (_actualElement.equals("available_until")) {
						_assetItem.setAvailableUntil(text);
					}
														
					if (_actualElement.equals("channel_id")) {
						_assetItem.setChannelId(text);
					}
					
					if (_actualElement.equals("event_id")) {
						_assetItem.setEventId(text);
					}

					if (_actualElement.equals("title")) {
						_assetItem.setTitle(text);
					}
					
					if (_actualElement.equals("sub_title")) {
						_assetItem.setSubtitle(text);
					}
					
					if (_actualElement.equals("catchup_allowed")) {
						_assetItem.setCatchupAllowed(text);
					}
					
					if (_actualElement.equals("time_shift_allowed")) {
						_assetItem.setTimeShiftAllowed(text);
					}
					
					// The text must be a whole number. Empty or non-numeric text throws
					// NumberFormatException, which parse reports as an InternalError.
					if (_actualElement.equals("time_shift_length")) {
						_assetItem.setTimeShiftLength(Long.parseLong(text));
					}
					
					if (_actualElement.equals("p_url")) {
						_assetItem.setpUrl(text);
					}
				}
				
				// This check runs whether or not an asset is open. Type text goes to the open
				// restriction, or else to the whole list.
				if(_actualElement.equals("type")) {
					if (restriction != null) {
						restriction.setType(text);
					} else {
						_assetList.setType(text);
					}
				}

				// Bookmark fields are read only between a bookmark's start and end tags.
				if (bmark != null) {
					if(_actualElement.equals("asset_id"))
						bmark.setAssetId(text);
					if(_actualElement.equals("asset_type"))
						bmark.setAssetType(text);
					if(_actualElement.equals("timestamp"))
						bmark.setTimestamp(text);
					if(_actualElement.equals("expiration"))
						bmark.setExpiration(text);	
					if(_actualElement.equals("asset_lang"))
						bmark.setAssetLang(text);
				}
				
				// Each branch is an else-if, so only the first matching name is stored. If a
				// subtitle and an audio channel are both open, both blocks run.
				if (subt != null) {
					if(_actualElement.equals("Description"))
						subt.setDescription(text);
					else if(_actualElement.equals("HearingImpaired"))
						subt.setHearingImpaired(text);
					else if(_actualElement.equals("Language"))
						subt.setLanguage(text);
					else if(_actualElement.equals("CdnUri"))
						subt.setCdnUri(text);
					else if(_actualElement.equals("Format"))
						subt.setFormat(text);
					else if(_actualElement.equals("ChannelId"))
						subt.setChannelId(text);
				}
				
				if (audioChn != null) {
					if(_actualElement.equals("Description"))
						audioChn.setDescription(text);
					else if(_actualElement.equals("Language"))
						audioChn.setLanguage(text);
					else if(_actualElement.equals("MediaLanguageCode"))
						audioChn.setMediaLanguageCode(text);
					else if(_actualElement.equals("EncodingType"))
						audioChn.setEncodingType(text);
				}
			}
		}
		
	}
}
