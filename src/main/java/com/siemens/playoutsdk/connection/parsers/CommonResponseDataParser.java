package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.AccessConditionsInfo;
import com.siemens.playoutsdk.datamodel.DRMInfoItem;
import com.siemens.playoutsdk.datamodel.HeadItem;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;
import com.siemens.playoutsdk.datamodel.xml.CDNKeepAliveItem;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ResTitle;
import com.siemens.playoutsdk.datamodel.xml.WalletTopup;
import com.siemens.playoutsdk.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class CommonResponseDataParser parse response
 * 
 */
public class CommonResponseDataParser extends AnonymousParser {

	/**
	 * Set on each start tag and cleared on each end tag, so text is stored only for a leaf element
	 * and not again when the enclosing tag closes.
	 */
	private boolean after_start_elem = false;
	/**
	 * Collects text across several characters() calls, because SAX may split one text node; reset
	 * at each start and end tag.
	 */
	private String buffer_characters = "";
	private CDNKeepAliveItem cdnKeepAlive;

	// Response data object declaration
	private ParserResponse _parserResponse;
	/**
	 * All parse state lives in fields of the outer class and is recreated by each LoginHandler, so
	 * one instance must not run two parses at once.
	 */
	private CommonResponseData _actualResponse;

	// Array List of tag sc
	private ArrayList<ServiceItem> services;
	// Array List of tag params
	private ArrayList<ParamItem> params;
	// Array List of parsed responses
	private ArrayList<ResponseItem> responses;
	// Array List of tag icn
	private ArrayList<IconItem> icons;
	// Array List of tag subt
	private ArrayList<SubtitleItem> subts;
	/**
	 * Stays null until an rsts tag is seen; an rst outside rsts would fail when added.
	 */
	private ArrayList<RestrictionItem> rsts;
	
	
	/**
	 * Parse response to CommonResponseData object 
	 * 
	 * @return response
	 * @throws NetworkError
	 * @throws InternalError
	 */
	@Override
	public ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError {

		Logger.d("CommonResponseDataParser.parse", "start");

		// Creating SAX parser
		SAXParserFactory fabrique = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = fabrique.newSAXParser();

			// The handler constructor resets every result list, so a new handler is needed for
			// each call.
			parser.parse(xml_response, new LoginHandler());

		} catch (IOException e) {
			e.printStackTrace();
			Logger.w("CommonResponseDataParser.parse", "IOException! " + e);
			throw new NetworkError("GetTrialDataParser IOException");

		} catch (SAXException e) {

			e.printStackTrace();
			Logger.w("CommonResponseDataParser.parse", "SAXException! " + e);
			throw new NetworkError("GetTrialDataParser SAXException");

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
			Logger.w("CommonResponseDataParser.parse", "ParserConfigurationException! " + e);
			throw new InternalError("GetTrialDataParser ParserConfigurationException");
		}

		// Runs only after a full, successful parse; any exception above leaves the previous
		// results unread.
		_parserResponse.setResponses(responses);
		_parserResponse.setData(_actualResponse);
		
		Logger.d("CommonResponseDataParser.parse", "end");

		return _parserResponse;
	}



	/**
	 * Routes tags in priority order: the open resp parser first, then a legacy sub-parser, then
	 * the flat tag checks below. Inside inst, tags are ignored entirely.
	 */
	class LoginHandler extends DefaultHandler {

		// Variable to store actual tag
		private String _actualElement;
		// Variable to mark inst tag
		private boolean ifInst;
		// Variable to mark services tag
		private boolean ifScl;
		// Variable to mark lists of restrictions
		private boolean ifRsts;
		// Variable to mark lists of icons
		private boolean ifIcns;
		// Variable to mark that vmx tag started
		private boolean ifVmx;
		/**
		 * Marks that the sub-parser was opened for a ServiceItem tag, so endElement knows which
		 * closing tag ends it.
		 */
		private boolean isParsingNewFilters = false;
		// Variable to read profile_v2 tag
		private HashMap<String, String> _profile;
		/**
		 * level_needs_PIN is stored in the profile only while inside MobilyRating.
		 */
		private boolean mobilyRating;

		// HeadItem for actual response
		private HeadItem head_item;
		// Actual parameter
		private ParamItem param_item;
		// Actual service
		private ServiceItem serv_item;
		// Actual icons
		private IconItem icon_item;
		// Actual rsts
		private RestrictionItem rst_item;
		// Actual response
		private ResponseItem resp_item;
		
		private ResTitle resTitle;
		
		// Actual response parser
		private ResponseParse respParser;
		private AccessConditionsInfo mAccInfo;
		

		private SubtitleItem subt;
		private DRMInfoItem drm_info_item;
		private String average;

		// Parser responsible for parsing new tags
		private SdkXmlLegacyParser xmlParseableParser;
		
		/**
		 * Set by the Type attribute of a URL tag and cleared once its text is stored, so a later
		 * URL without that type is not mistaken for a licence URL.
		 */
		private boolean isParsing_fp_lic = false;
		private boolean isParsing_wv_lic = false;
		
		/**
		 * User groups data from 'user-group' tag.
		 */
		private ArrayList<String> userGroups;

		/**
		 * Data from wallet_topup tag.
		 */
		private WalletTopup walletTopup;
		
		

		/**
		 * Default constructor of LoginHandler, initializes the parser state
		 */
		LoginHandler() {

			services = new ArrayList<ServiceItem>();
			params = new ArrayList<ParamItem>();
			responses = new ArrayList<ResponseItem>();
			icons = new ArrayList<IconItem>();
			subts = new ArrayList<SubtitleItem>();
			_actualResponse = new CommonResponseData();
			_parserResponse = new ParserResponse();
			_actualElement = null;
			mobilyRating = false; 
		}

		// External entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Any external entity or DTD resolves to empty input, so the parser never fetches
			// outside content.
			return new InputSource(new StringReader(""));
		}

		// This method is called at beginning new tag
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			after_start_elem = true;
			buffer_characters = "";
			_actualElement = localName;
			
			// Tags nested in inst are skipped; the flag only clears when inst closes, so a nested
			// inst would end skipping early.
			if (!ifInst) {

				if (respParser != null) {
					// propagate only if other known parser has started to execute
					respParser.startElement(uri, localName, qName, attributes);

				} else {

					// create new parser for purchase information
					if (localName.equals("purchase_info") || localName.equals("purchase_opts") || localName.equals("pinf")) {
						// Purchase tags hand the whole subtree to a sub-parser writing straight
						// into the response object.
						xmlParseableParser = new SdkXmlLegacyParser(_actualResponse);
					}

					// check if implements any of new-style tags
					if (xmlParseableParser == null && ServiceItem.doesImplementParsingOfTag(localName)) {
						// Binds to the current service; if such a tag comes before any sc, the
						// sub-parser gets a null service.
						xmlParseableParser = new SdkXmlLegacyParser(serv_item);
						isParsingNewFilters = true;
					}

					// While a sub-parser is open every start tag goes to it, including tags that
					// would otherwise be handled below.
					if (xmlParseableParser != null) {
						xmlParseableParser.startElement(uri, localName, qName, attributes);
					}

					else {

						// If is resp tag, create response parser
						if (localName.equals("resp")) {
							resp_item = new ResponseItem();
							respParser = new ResponseParse(resp_item);

						}
						if (localName.equals("scl")) {

							ifScl = true;
						}
						// If is inst tag, ifInst is true
						if (localName.equals("inst")) {

							ifInst = true;
						}
						// If is icns tag, ifIcns is true, create List of Icons
						if (localName.equals("icns")) {

							ifIcns = true;
							icons = new ArrayList<IconItem>();
						}
						// If is params tag, create List of parameters
						if (localName.equals("params")) {
							params = new ArrayList<ParamItem>();
						}
						// If is service tag, create object serv_item and set id
						if (localName.equals("sc")) {
							serv_item = new ServiceItem();
							// Reads the id with the element's namespace URI, unlike the other
							// attribute reads, which use the plain name.
							String id = attributes.getValue(uri, "id");
							serv_item.setId(id);
						}
						// If is param tag, create object param_item
						if (localName.equals("param")) {
							param_item = new ParamItem();
						}
						// If is icn tag, create object icon_item with id, fastswitch,
						// selected and state attribute
						if (localName.equals("icn")) {
							icon_item = new IconItem();

							icon_item.setId(attributes.getValue("id"));
							icon_item.setFastSwitch(attributes.getValue("fast_switch"));
							icon_item.setSelected(attributes.getValue("selected"));
							icon_item.setState(attributes.getValue("state"));

						}
						// If is rsts tag, create List of restrictions and set flag ifRsts
						// to true
						if (localName.equals("rsts")) {
							ifRsts = true;
							rsts = new ArrayList<RestrictionItem>();
						}
						// If is rst tag, create restriction object
						if (localName.equals("rst")) {
							rst_item = new RestrictionItem();
							rst_item.setIdAttribute(attributes.getValue("id"));
						}

						// If is type tag, set id attribute to restriction object
						if (localName.equals("type") && rst_item != null) {
							rst_item.setIdAttribute(attributes.getValue("id"));
						}
						// If is head tag, create headItem object
						if (localName.equals("head")) {
							head_item = new HeadItem();
						}
						// If is average create string for average
						if (localName.equals("average")) {
							average = new String();
						}
						// If is vmx_cl tag, set vmx flag to true, and create drminfo
						// object
						if (localName.equals("vmx_cl")) {
							ifVmx = true;
							drm_info_item = new DRMInfoItem();
						}
						// If is cl_wv_cl tag, create Widevine drminfo object
						if (localName.equals("cl_wv_cl")) {
							
							drm_info_item = new DRMInfoItem();
							drm_info_item.isWV = true;
						}
						// if access-condition tag create AccessConditionsInfo empty object
						if (localName.equals("access-condition")) {
							mAccInfo = new AccessConditionsInfo();
						}

						// if subtitles tag create list of subtitles
						if (localName.equals("subts")) {

							subts = new ArrayList<SubtitleItem>();
						}
						// if subtitles create new subtitle object
						if (localName.equals("subt")) {
							subt = new SubtitleItem();
						}

						if (localName.equals("profile_v2")) {
							_profile = new HashMap<String, String>();
						}
						if(localName.equals("res_title")){
							resTitle = new ResTitle();
							resTitle.setId(attributes.getValue("id"));
						}
						if (localName.equals("MobilyRating")) {
							mobilyRating = true;
						}
						// if language of subtitle tag set new attribute label
						if (subt != null && localName.equals("Language")) {
							subt.setLanguageLabel(attributes.getValue("label"));
						}
						// Set list of user groups.
						if (localName.equals("user-group") && userGroups == null) {
							// Created only once, so several user-group tags add to the same list.
							userGroups = new ArrayList<String>();
						}
						// Set wallet top-up data.
						if (localName.equals("wallet_topup")) {
							walletTopup = new WalletTopup();
						}
						
						if (localName.equals("CDN-keepalive")) {
							cdnKeepAlive = new CDNKeepAliveItem();
							cdnKeepAlive.setTimer(attributes.getValue("timer"));
						}

						// Matches uppercase URL only; lowercase url is the CDN and icon address
						// handled in saveValues.
						if (_actualElement.equals("URL")) {

							isParsing_fp_lic = false;
							isParsing_wv_lic = false;
							
							// Check if it's fairplay license or widevine license 
							String value = attributes.getValue("Type");

							if ("fp_lic_url".equalsIgnoreCase(value)) {
								
								isParsing_fp_lic = true;

							}
							
							if ("wv_lic_url".equalsIgnoreCase(value)) {
								
								isParsing_wv_lic = true;
							}
						}
					}
				}
			}
		}

		/**
		 * This method is called on tag chars
		 * 
		 * @param ch
		 *            The characters.
		 * @param start
		 *            The start position in the character array.
		 * @param length
		 *            The number of characters to use from the character array.
		 */
		@Override
		public void characters(char[] ch, int start, int length) {

			// Text inside a sub-parser's subtree is not added to the buffer, so it cannot leak
			// into the flat fields.
			if (xmlParseableParser != null) {
				xmlParseableParser.characters(ch, start, length);

			}
			else {

			String value = new String(ch, start, length);
			buffer_characters += value;
			}

		}

		/**
		 * This method is called on the end of tag
		 * 
		 * @param uri
		 *            The Namespace URI, or the empty string if the element has no
		 *            Namespace URI or if Namespace processing is not being
		 *            performed.
		 * @param localName
		 *            The local name (without prefix), or the empty string if
		 *            Namespace processing is not being performed.
		 * @param qName
		 *            The qualified name (with prefix), or the empty string if
		 *            qualified names are not available.
		 */
		@Override
		public void endElement(String uri, String localName, String qName) {

			// Tag inst ends, following tags are processed again
			if (localName.equals("inst")) {
				// Cleared before the check below so the closing inst itself goes through the
				// normal path.
				ifInst = false;
			}
			if (!ifInst) {

				if (respParser != null) {

					if (localName.equals("resp")) {

						// add parsed response to responses list and reset the response parser
						responses.add(respParser.getParsedResponse());
						resp_item = null;
						respParser = null;
						after_start_elem = false;
					} else {
						// extra tags that should be propagated to
						// responseparse object are handled here
						respParser.endElement(uri, localName, qName, buffer_characters);
						after_start_elem = false;
					}

				} else {

					if (xmlParseableParser != null ) {
						// Closes the filter sub-parser on the first closing tag it recognises,
						// which ends it early if such a tag is nested within itself.
						if(isParsingNewFilters && ServiceItem.doesImplementParsingOfTag(localName)){
							xmlParseableParser.endElement(uri, localName, qName);
							xmlParseableParser = null;
							isParsingNewFilters = false;							
						} else if(localName.equals("purchase_info") || localName.equals("purchase_opts") || localName.equals("pinf")){
							xmlParseableParser.endElement(uri, localName, qName);
							xmlParseableParser = null;
						}
						else{
							xmlParseableParser.endElement(uri, localName, qName);
						}
					}
					else {

						// Must run before the collection steps below, so a leaf's value is stored
						// before its container is finished.
						saveValues();

						buffer_characters = "";
						after_start_elem = false;

						// if end is sc, service is added to services
						if (localName.equals("sc")) {
							services.add(serv_item);
						}
						// if end is scl, ifScl = false
						if (localName.equals("scl")) {

							ifScl = false;
						}
						// if param end, param is added to params list
						if (localName.equals("param")) {
							params.add(param_item);
						}
						// if end is params and set it to serv_item
						if (localName.equals("params")) {
							if (ifScl) {
								// Params outside scl are collected but never attached.
								serv_item.setParams(params);
							}
						}
						// if end is icn, add icon to icons list
						if (localName.equals("icn")) {
							icons.add(icon_item);
						}
						// if end icns, stop add icn and set icons to serv_item
						if (localName.equals("icns")) {

							ifIcns = false;
							// Assumes an sc is open; icns before any sc would fail here.
							serv_item.setIcons(icons);
						}
						// if end rst, add restriction!
						if (localName.equals("rst")) {
							rsts.add(rst_item);
						}
						// if end rsts, stop filling rst_items and set restrictions from rsts
						if (localName.equals("rsts")) {

							ifRsts = false;
							_actualResponse.setRestrictions(rsts);

						}

						// If is vju tag end, set services and subtitles to resp
						if (localName.startsWith("vju")) {
							_actualResponse.setServices(services);
							_actualResponse.setSubts(subts);
						}
						// If is head end set this to resp
						if (localName.equals("head")) {

							_actualResponse.setOrderhead(head_item);
							head_item = null;

						}
						// If is average end set it to resp
						if (localName.equals("average")) {

							_actualResponse.setAverageRating(average);
							average = null;
						}
						// If is vmx_cl end null flag vmx and set to data
						if (localName.equals("vmx_cl")) {

							ifVmx = false;
							_actualResponse.setDRMInfo(drm_info_item);
						}
						if (localName.equals("drm_cl")) {

							_actualResponse.setDRMInfo(drm_info_item);
						}
						if (localName.equals("access-condition")) {

							_actualResponse.setAccessConditionsInfo(mAccInfo);
						}

						// If is subt end set and remove subt
						if (localName.equals("subt")) {
							subts.add(subt);
							subt = null;
						}

						// while profile end set profile to resp
						if (localName.equals("profile_v2")) {
							_actualResponse.setProfile(_profile);
						}
						
						if (localName.equals("res_title")) {
							
							_actualResponse.setResTitle(resTitle);
							resTitle = null;
						}
						if (localName.equals("MobilyRating")) {
							mobilyRating = false;
						}
						// If is user-group end set userGroups.
						if (localName.equals("user-group")) {
							_actualResponse.setUserGroups(userGroups);
						}

						// If is topup_value tag end
						// store value in response
						if (localName.equals("topup_value")) {

							_actualResponse.setWalletTopup(walletTopup);
							walletTopup = null;
						}

						if (localName.equals("CDN-keepalive")) {
							_actualResponse.setCdnKeepAlive(cdnKeepAlive);
							cdnKeepAlive = null;
						}

					}

				}
			}
		}

		/**
		 * Stores the trimmed text of the element just closed, chosen by its tag name and by which
		 * object is open; head, res_title and subt take precedence in that order.
		 */
		private void saveValues() {

			if (after_start_elem) {
				String value = buffer_characters;
				value = value.trim();

				// Checked before the branches below, so a url under CDN-keepalive is also stored
				// for an icon when icns is open.
				if (cdnKeepAlive != null && _actualElement.equals("url")) {
					cdnKeepAlive.addCdnUrl(value);
				}

				// Check if headItem object is created if is filled in it
				if (head_item != null) {
					if (_actualElement.equals("name")) {
						head_item.setName(value);
					}
					if (_actualElement.equals("value")) {
						head_item.setValue(value);
					}
				} else if (resTitle != null) {
					
					if(_actualElement.equals("ass_id")){
						resTitle.setAssId(value);
					}
					if(_actualElement.equals("asset_type")){
						resTitle.setAssetType(value);
					}
					if(_actualElement.equals("asset_order")){
						resTitle.setAssetOrder(value);
					}
					if(_actualElement.equals("consumption")){
						resTitle.setAssetConsumtions(value);
					}
			
				}else if (subt != null) {
					if (_actualElement.equals("Description")) {
						subt.setDescription(value);
					} else if (_actualElement.equals("HearingImpaired")) {
						subt.setHearingImpaired(value);
					} else if (_actualElement.equals("Language")) {
						subt.setLanguage(value);
					} else if (_actualElement.equals("CdnUri")) {
						subt.setCdnUri(value);
					} else if (_actualElement.equals("Format")) {
						subt.setFormat(value);
					} else if (_actualElement.equals("ChannelId")) {
						subt.setChannelId(value);
					}
				} else {
					if (_profile != null) {

						if (_actualElement.equals("accountPIN")) {
							_profile.put("accountPIN", value);
						} else if (_actualElement.equals("level_needs_PIN") && mobilyRating) {
							_profile.put("level_needs_PIN", value);
						}
					}

					if (_actualElement.equals("s_id")) {
						_actualResponse.setId(value);
					}

					if (_actualElement.equals("u_id")) {

						_actualResponse.setUId(value);
					}

					// param_item must exist; pname outside a param fails.
					if (_actualElement.equals("pname")) {
						param_item.setName(value);
					}
					if (_actualElement.equals("punit")) {
						param_item.setUnit(value);
					}
					if (_actualElement.equals("pval")) {
						param_item.setVal(value);
					}
					if (_actualElement.equals("scl_ver")) {
						_actualResponse.setSclver(value);
					}
					if (_actualElement.equals("ssoToken")) {

						_actualResponse.setSsoToken(value);
					}
					if (_actualElement.equals("one-time-token")) {

						_actualResponse.setOneTimeToken(value);
					}
					if (_actualElement.equals("nps-token")) {
						_actualResponse.setNpsToken(value);
					}
					// The icns and rsts flags decide whether name, state and type belong to the
					// service, an icon or a restriction.
					if (_actualElement.equals("name") && !ifIcns && !ifRsts) {

						serv_item.setName(value);
					}
					if (_actualElement.equals("state") && !ifIcns && !ifRsts) {
						serv_item.setState(value);
					}
					if (_actualElement.equals("type") && !ifIcns && !ifRsts) {
						serv_item.setType(value);
					}
					if (_actualElement.equals("skin") && !ifIcns && !ifRsts) {
						serv_item.setSkin(value);
					}
					if (_actualElement.equals("parentID") && !ifIcns && !ifRsts) {
						serv_item.setParentID(value);
					}
					if (_actualElement.equals("name") && ifIcns) {
						icon_item.setName(value);
					}
					if (_actualElement.equals("url") && ifIcns) {
						icon_item.setUrl(value);
					}
					if (_actualElement.equals("state") && ifIcns) {
						icon_item.setState(value);
					}
					if (_actualElement.equals("cdn_uri") && ifIcns) {

						icon_item.setUrl(value);
					}
					if (_actualElement.equals("cdn_id")  && ifIcns) {

						icon_item.setId(value);
					}
					if (_actualElement.equals("name") && ifRsts) {
						rst_item.setName(value);
					}
					if (_actualElement.equals("type") && ifRsts) {
						rst_item.setType(value);
					}
					if (_actualElement.equals("rvalue") && ifRsts) {
						rst_item.setRvalue(value);
					}
					if (_actualElement.equals("average")) {

						average = value;
					}
					if (_actualElement.equals("company_name") && ifVmx) {

						drm_info_item.company = value;
					}
					if (_actualElement.equals("VCAS_URL") && ifVmx) {

						drm_info_item.url = value;
					}

					// Applies to any drm_info_item, whether created by vmx_cl or cl_wv_cl.
					if (_actualElement.equals("CL_URL")) {
						drm_info_item.url = new String(value);
					}
					if (_actualElement.equals("CL_MerchantID")) {
						drm_info_item.merchantId = new String(value);
					}
					if (_actualElement.equals("CL_Portal")) {
						drm_info_item.portal = new String(value);
					}
					if (_actualElement.equals("CL_UserID")) {
						drm_info_item.userId = new String(value);
					}
					if (_actualElement.equals("CL_ACK_URL")) {
						drm_info_item.ackUrl = new String(value);
					}
					if (_actualElement.equals("CL_Heartbeat_URL")) {
						drm_info_item.heartbeatUrl = new String(value);

					}

					if (_actualElement.equals("CL_sessionID")) {

						_actualResponse.setCLSessionID(new String(value));
					}
					if (_actualElement.equals("CL_Variant_ID")) {

						_actualResponse.setCLVariantID(new String(value));
					}

					if (_actualElement.equals("CL_Asset_ID")) {

						_actualResponse.setCLAssetID(new String(value));
					}

					if (_actualElement.equals("URL")) {
							
							if (isParsing_fp_lic) {
								
								drm_info_item.fp_lic_url = new String(value);
								isParsing_fp_lic = false;
							}
							
							if (isParsing_wv_lic) {
									
									drm_info_item.wv_lic_url = new String(value);
								isParsing_wv_lic = false;
							}
					}
					if (_actualElement.equals("max-sub-accounts")) {

						if (mAccInfo != null) {

							try {
								// A value that is not an integer leaves the previous count in
								// place.
								mAccInfo.setMaxSubAccounts(Integer.parseInt(new String(value)));
							} catch (NumberFormatException e) {
								// invalid number is ignored
							}
						}

					}
					// Set user group.
					if (_actualElement.equals("group") && userGroups != null) {
						userGroups.add(value);
					}
					// store wallet top-up currency
					if (_actualElement.equals("currency") && walletTopup != null) {
						walletTopup.setCurrency(value);

					}
					// store wallet top-up value
					else if (_actualElement.equals("value") && walletTopup != null) {
						walletTopup.setValue(value);
					}
				}
			}
		}
	}

}
