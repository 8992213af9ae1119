/*
 * Parses an EPG description XML response with SAX into a ParserResponse whose data is one
 * EPGDescription and whose responses are the parsed resp blocks. parse configures the factory and
 * passes the stream to the inner handler, which attaches its response list and description to the
 * result in its constructor and fills them as events arrive. The handler keeps one current object
 * per nested structure (param, icon, instance, restriction, label, subtitle, audio channel) and a
 * list per container. Start tags create these objects, leaf end tags write trimmed text into them
 * through saveValues, and container end tags attach the lists to their parent. Text is collected
 * in the outer fields after_start_elem and buffer_characters, and resp blocks are delegated to a
 * ResponseParse.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.AudioChnItem;
import com.siemens.playoutsdk.datamodel.IconItem;
import com.siemens.playoutsdk.datamodel.LblItem;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.RestrictionItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.xml.EPGDescription;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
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

public class GetEpgDescriptionParser extends AnonymousParser
{
	/**
	 * True from a start tag until the next end tag, so saveValues acts only at the end of elements
	 * without child elements.
	 */
	private boolean after_start_elem = false;
	/**
	 * Text accumulated by characters since the last tag; it is cleared on every start and end so
	 * whitespace between tags does not reach leaf values.
	 */
	private String buffer_characters = "";

	/**
	 * IOException becomes NetworkError, SAX and string index errors become InternalError;
	 * ParserConfigurationException is only logged, and the result is returned before any handler
	 * has attached data to it.
	 */
	public ParserResponse parse(InputStream is) throws NetworkError, InternalError
	{
		Logger.d("GetEpgDescriptionParser.parse", "start");

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities from the response
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			// Parsing goes ahead with the factory defaults when the features are rejected.
			Logger.w("GetEpgDescriptionParser.parse", "Entity features not supported: "+e);
		}
		SAXParser parser;
		 // A new result per call, so each call returns a separate object.
		 ParserResponse result = new ParserResponse();
		try
		{
			parser = factory.newSAXParser();
			parser.parse(is, new GetEpgDescriptionHandler(result));
		}
		catch (IOException e)
		{
            e.printStackTrace();
            Logger.w("GetEpgDescriptionParser.parse", "IOException! "+e);
            throw new NetworkError("GetEpgDescriptionParser IOException");
        }
		catch (SAXException e)
		{
            e.printStackTrace();
            Logger.w("GetEpgDescriptionParser.parse", "SAXException! "+e);
            throw new InternalError("GetEpgDescriptionParser SAXException");
        }
		catch (StringIndexOutOfBoundsException e)
		{
            e.printStackTrace();
            Logger.w("GetEpgDescriptionParser.parse", "StringIndexOutOfBoundsException! "+e);
            throw new InternalError("GetEpgDescriptionParser StringIndexOutOfBoundsException");
        }
		catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.w("GetEpgDescriptionParser.parse", "ParserConfigurationException! "+e);
        }

		Logger.d("GetEpgDescriptionParser.parse", "end");
		return result;
	}
	
	class GetEpgDescriptionHandler extends DefaultHandler
	{
		private ArrayList<ResponseItem> _responses = new ArrayList<ResponseItem>();
		private EPGDescription _epgDescription = new EPGDescription();
		private ResponseItem _response;
		private LblItem _lblItem;
		private ArrayList<ParamItem> _params;
		private ParamItem _param;
		private ArrayList<RestrictionItem> _rsts;
		private RestrictionItem _rstItem;
		private ArrayList<AssetInstanceItem> _insts;
		private AssetInstanceItem _instItem;
		private ResponseParse respParser;
		private String _actualElement;
		private ArrayList<IconItem> icons;
		private IconItem icon_item;
		/**
		 * True between <icns> and </icns>; saveValues uses it to send name, state and url text to
		 * the current icon instead of the description.
		 */
		private boolean ifIcns;
		private SubtitleItem subt;
		private AudioChnItem audioChn;
		/**
		 * Created eagerly, then recreated at each subts or audioChs start and nulled once attached
		 * to an instance.
		 */
		private ArrayList<SubtitleItem> subts=new ArrayList<SubtitleItem>();
		private ArrayList<AudioChnItem> audioChns=new ArrayList<AudioChnItem>();

        GetEpgDescriptionHandler(ParserResponse result)
		{
			// Attached before parsing, so the result sees every list entry and field the handler
			// writes.
			result.setResponses(_responses);
			result.setData(_epgDescription);
			icons = new ArrayList<IconItem>();
			_lblItem = null;
		}
		
		@Override
		public void startElement (String uri, String localName, String qName,
								    Attributes attributes)
		{
			after_start_elem = true;
			buffer_characters = "";
			_actualElement= localName;
			// While a resp block is open all nested tags go to the ResponseParse, so the checks
			// below never see them.
			if (respParser != null){
				respParser.startElement (uri, localName, qName, attributes);
			}
			else {
				Logger.v("GetEpgDescriptionParser.startElement", "<"+localName+">");
				for (int i=0; i < attributes.getLength(); ++i){
					 Logger.v("GetEpgDescriptionParser.startElement", attributes.getLocalName (i) +" = "+attributes.getValue (i));
				}
				
				// The checks are separate ifs rather than an else chain, but each compares a
				// different name, so one tag creates at most one kind of object; Language is the
				// exception and may set the label on both an open subtitle and an open audio
				// channel.
				if (localName.equals("resp")){
					_response = new ResponseItem();
					respParser = new ResponseParse(_response);
				}
				
				if (localName.equals("params")){
					_params = new ArrayList<ParamItem>();
				}
				
				if (localName.equals("param")){
					_param = new ParamItem();
				}

				if (localName.equals("icns")) {
					ifIcns = true;
					icons = new ArrayList<IconItem>();
				}

				if (localName.equals("icn")) {
					icon_item = new IconItem();
					icon_item.setId(attributes.getValue("id"));
				}
				
				if (localName.equals("insts")) {
					_insts = new ArrayList<AssetInstanceItem>();
				}				
				
				if (localName.equals("inst")) {
					_instItem = new AssetInstanceItem();
					_instItem.setId(attributes.getValue("id"));
					_instItem.setWeight(attributes.getValue("weight"));
				}				
				
				if (localName.equals("rsts")) {
					_rsts = new ArrayList<RestrictionItem>();
				}				

				if (localName.equals("rst")) {
					_rstItem = new RestrictionItem();
					_rstItem.setIdAttribute(attributes.getValue("id"));
				}
				if (localName.equals("type") && _rstItem != null) {
					_rstItem.setIdAttribute(attributes.getValue("id"));
				}
				if (localName.equals("lbl")) {
					_lblItem = new LblItem();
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
				// The label comes from the Language attribute, while the Language text is stored
				// later by saveValues.
				if (subt != null && localName.equals("Language")) {
					subt.setLanguageLabel(attributes.getValue("label"));
				}
				if (audioChn != null && localName.equals("Language")) {
					audioChn.setLanguageLabel(attributes.getValue("label"));
				}
				
				/*
				* <icns>
				* 	<icn id="...">
				* 		<name>{name of the icon}</name> <!--optional parameter-->
				*                       <state> {state of the icon}</state> <!--optional parameter-->
				* 		<url>{url of the icon}</url>
				* 	</icn>
				* </icns>
				*/
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			String text = new String(ch, start, length);
			buffer_characters += text;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			// Inside a <resp> block everything is handed to the response parser
			if (respParser != null){
				if(localName.equals("resp")){
					_responses.add(respParser.getParsedResponse());
					_response = null;
					respParser = null;
					after_start_elem = false;
				}
				else {
					// Nested text is passed on because the ResponseParse gets no characters events
					// itself.
					respParser.endElement(uri, localName, qName, buffer_characters);
					after_start_elem = false;
				}
			}
			else {
				// At a container's end tag the flag is already false, so only leaf text is saved;
				// for <rst><name>X</name></rst> the name end stores X on the restriction, then the
				// rst end saves nothing and adds the restriction to _rsts.
				saveValues();
				Logger.v("GetEpgDescriptionParser.endElement", "</"+localName+">");
				buffer_characters = "";
				after_start_elem = false;

				// A param is appended to the list created at the last params start; the param
				// field itself is not reset here.
				if(localName.equals("param")){
					_params.add(_param);
				}
				if (localName.equals("params")) {
					// <params> inside an <inst> goes to the instance. Otherwise it goes to
					// _response when one is present; it is null unless a top-level <resp> path created it, because
					// a real <resp> block is handled by respParser and its fields are cleared on
					// close.
					if (_instItem != null) {
						_instItem.setParams(_params);
						_params = null;
					} else if (_response != null) {
						_response.setParams(_params);
					}
				}
				if(localName.equals("resp")){
					_responses.add(_response);
				}
				if(localName.equals("icn")){
					icons.add(icon_item);
				}
				// Clearing the flag sends later name elements back to the title or label branches
				// in saveValues.
				if(localName.equals("icns")){
					ifIcns = false;
					_epgDescription.setIcons(icons);
				}
				
				// Labels, subtitles and audio channels are attached only while an instance is
				// open; the inst check comes first, and after it nulls _instItem the remaining
				// checks cannot match the same inst tag.
				if (_instItem != null) {
					if(localName.equals("inst")){
						_insts.add(_instItem);
						_instItem = null;
                    }

                    if (localName.equals("lbl")) {
                        _instItem.setLabel(_lblItem);
                        _lblItem = null;
                    }
					if(subt != null && localName.equals("subt")){
						subts.add(subt);
						subt = null;
					}
					if (localName.equals("subts")) {
						if(_instItem != null && subts != null){
							_instItem.setSubts(subts);
							subts = null;
						}
					}
					if(localName.equals("audioCh")){
						audioChns.add(audioChn);
						audioChn = null;
					}
					if (localName.equals("audioChs")) {
						if(audioChns != null) {
							_instItem.setAudioChns(audioChns);
							audioChns = null;
						}
					}
				}
				// The instance list is handed to the description; nulling the field means a later
				// <insts> starts a new list.
				if(localName.equals("insts")){
					_epgDescription.setInsts(_insts);
					_insts = null;
				}

				// Nulling _rstItem ends the restriction context, so later name and type text is
				// routed through the else branch of saveValues again.
				if (localName.equals("rst")){
					_rsts.add(_rstItem);
					_rstItem = null;
				}
				if(localName.equals("rsts")){
					_epgDescription.setRsts(_rsts);
					_rsts = null;
				}
			}
		}

		private void saveValues()
		{
			// Routing follows a priority: an open restriction takes name, type and rvalue.
			// Otherwise the first matching else-if wins, so name goes to the title only outside
			// icns and labels, to the icon inside icns, and to the label when one is open.
			if (after_start_elem) {
				String text = buffer_characters;
				text = text.trim();
				Logger.v("GetEpgDescriptionParser.saveValues", _actualElement+" : "+text);

				if (_rstItem != null) {
					if (_actualElement.equals("name")) {
						_rstItem.setName(text);
					}
					if (_actualElement.equals("type")) {
						_rstItem.setType(text);
					}
					if (_actualElement.equals("rvalue")) {
						_rstItem.setRvalue(text);
					}
				} else {
					if (_actualElement.equals("code")) {
						_response.setCode(text);
					}
					else if (_actualElement.equals("pname")) {
						_param.setName(text);
					}
					else if (_actualElement.equals("punit")) {
						_param.setUnit(text);
					}
					else if (_actualElement.equals("pval")) {
						_param.setVal(text);
					} else if (_actualElement.equals("name") && !ifIcns && _lblItem == null) {
						_epgDescription.setTitle(text);
					} else if (_actualElement.equals("description")) {
						_epgDescription.setDescription(text);
					}
					else if (_actualElement.equals("state") && ifIcns) {
						icon_item.setState(text);
					}

					else if (_actualElement.equals("name") && ifIcns) {
						icon_item.setName(text);
					}

					else if (_actualElement.equals("url") && ifIcns) {
						icon_item.setUrl(text);
                        icon_item.setId(text);
					}
					else if(_lblItem != null){
						if (_actualElement.equals("descr")) {
							_lblItem.setDescription(text);
                        }
                        if (_actualElement.equals("lang")) {
                            _lblItem.setLang(text);
                        }
                        if (_actualElement.equals("name")) {
                            _lblItem.setName(text);
                        }
					}
					else if (_actualElement.equals("ass_id")) {
						_epgDescription.setAssId(text);
					}
				}
				// Subtitle and audio channel fields are checked apart from the branches above, so
				// their text is stored even while a restriction is open.
				if(subt != null) {
					if (_actualElement.equals("Description")) {
						subt.setDescription(text);
					}
					else if (_actualElement.equals("HearingImpaired")) {
						subt.setHearingImpaired(text);
					}
					else if (_actualElement.equals("Language")) {
						subt.setLanguage(text);
					}
					else if (_actualElement.equals("CdnUri")) {
						subt.setCdnUri(text);
					}
					else if (_actualElement.equals("Format")) {
						subt.setFormat(text);
					}
					else if (_actualElement.equals("ChannelId")) {
						subt.setChannelId(text);
					}
				}
				// The same Description and Language names are matched here, so text reaches both
				// objects when a subtitle and an audio channel are open at once.
				if(audioChn != null) {
					if (_actualElement.equals("Description")) {
						audioChn.setDescription(text);
					}
					else if (_actualElement.equals("Language")) {
						audioChn.setLanguage(text);
					}
					else if (_actualElement.equals("MediaLanguageCode")) {
						audioChn.setMediaLanguageCode(text);
					}
					else if (_actualElement.equals("EncodingType")) {
						audioChn.setEncodingType(text);
					}
				}
			}
		}
	}
}
