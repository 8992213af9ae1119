/*
 * Parses a bookmarks XML response with SAX into a ParserResponse holding the parsed resp blocks
 * and a list of BookmarkItem objects. parse builds the parser and hands the stream to the inner
 * handler. The handler's constructor attaches its lists to the response, so they fill in place as
 * events arrive. The handler uses the outer fields after_start_elem and buffer_characters to
 * collect element text. It forwards everything inside a resp element to a ResponseParse.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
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

public class GetBookmarksParser extends AnonymousParser
{
	/**
	 * Set on each element start and cleared on each end, so at an end tag it is true only when no
	 * child element closed in between; this limits saveValues to leaf elements.
	 */
	private boolean after_start_elem = false;
	/**
	 * Text gathered by characters since the last start or end tag; SAX may deliver one text node
	 * in several chunks, hence the appending.
	 */
	private String buffer_characters = "";
	/**
	 * Held in a field, so repeated calls on one parser return the same object, handed the lists of
	 * a fresh handler each time.
	 */
	private ParserResponse parser_response = new ParserResponse();
	
	/**
	 * IO failures are rethrown as NetworkError, and malformed XML or string index errors as
	 * InternalError; a ParserConfigurationException is only logged, and the response is returned
	 * without a new handler having attached lists to it.
	 */
	public ParserResponse parse(InputStream is) throws NetworkError, InternalError
	{
		Logger.d("GetBookmarksParser.parse", "start");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities from the response
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException | SAXException e)
		{
			// Parsing continues with the factory defaults when these features are rejected.
			Logger.w("GetBookmarksParser.parse", "Entity features not supported: "+e);
		}
		SAXParser parser;
		
		try
		{
			parser = factory.newSAXParser();
			parser.parse(is, new GetAssetsSCHandler(parser_response));
		}
		catch (IOException e)
		{
            e.printStackTrace();
            Logger.w("GetBookmarksParser.parse", "IOException! "+e);
            throw new NetworkError("GetBookmarksParser IOException");
        }
		catch (SAXException e)
		{
            e.printStackTrace();
            Logger.w("GetBookmarksParser.parse", "SAXException! "+e);
            throw new InternalError("GetBookmarksParser SAXException");
        }
		catch (StringIndexOutOfBoundsException e)
		{
            e.printStackTrace();
            Logger.w("GetBookmarksParser.parse", "StringIndexOutOfBoundsException! "+e);
            throw new InternalError("GetBookmarksParser StringIndexOutOfBoundsException");
        }
		catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.w("GetBookmarksParser.parse", "ParserConfigurationException! "+e);
        }
		Logger.d("GetBookmarksParser.parse", "end");
		return parser_response;
	}
	
	class GetAssetsSCHandler extends DefaultHandler
	{
		private ArrayList<ResponseItem> _responses = new ArrayList<ResponseItem>();
		private ArrayList<BookmarkItem> bmarks = new ArrayList<BookmarkItem>();
		private ResponseItem _response;
		private ResponseParse respParser;
		private BookmarkItem bmark;
		private String _actualElement;
		
		GetAssetsSCHandler(ParserResponse parser_response)
		{
			parser_response.setResponses(_responses);
			parser_response.setData(bmarks);
		}
		
		public void startElement (String uri, String localName, String qName,
								    Attributes attributes)
		{
			after_start_elem = true;
			buffer_characters = "";
			_actualElement= localName;
			// While a resp block is open, every nested start tag is forwarded to the ResponseParse
			// and no bookmark fields are read.
			if(respParser != null){
				respParser.startElement(uri, localName, qName, attributes);
			}
			else {
				Logger.v("GetBookmarksParser.startElement", "<"+localName+">");
				for (int i=0;i < attributes.getLength();++i)
				{
					 Logger.v("GetBookmarksParser.startElement", attributes.getLocalName (i) + " = "+ attributes.getValue (i));
				}
				
				if(localName.equals("resp")){
					_response = new ResponseItem();
					respParser = new ResponseParse(_response);
				}
				else if(localName.equals("bookmark"))
				{
					bmark = new BookmarkItem();
					// getValue returns null when the id attribute is absent, so the id may be
					// null; a missing type attribute defaults to implicit.
					bmark.setId(attributes.getValue("id"));
					
					if (attributes.getValue("type") != null) {
						bmark.setType(attributes.getValue("type"));
					}
					else
						bmark.setType("implicit");
				}
			}
		}

		public void characters(char[] ch, int start, int length)
		{
			String text = new String(ch, start, length);
			buffer_characters += text;
		}

		public void endElement(String uri, String localName, String qName)
		{
			// Inside a <resp> block everything is handed to the response parser
			if(respParser != null){
				if(localName.equals("resp")){
					_responses.add(respParser.getParsedResponse());
					_response = null;
					respParser = null;
					after_start_elem = false;
				}
				else{
					// The accumulated text is passed along because ResponseParse receives no
					// characters events of its own.
					respParser.endElement(uri, localName, qName, buffer_characters);
					after_start_elem = false;
				}
			}
			else {
				// Example: for <bookmark><asset_id> A1 </asset_id></bookmark>, the asset_id end
				// tag finds the flag set and stores A1; the bookmark end tag then finds it
				// cleared, saves nothing and appends the bookmark.
				saveValues();
				Logger.v("GetBookmarksParser.endElement", "</"+localName+">");
				buffer_characters = "";
				after_start_elem = false;

				if(localName.equals("bookmark"))
				{
					// The bookmark object itself is added; bmark is then nulled so text outside a
					// bookmark is ignored by saveValues.
					bmarks.add(bmark);
					bmark = null;
				}
			}
		}

		private void saveValues()
		{
			// Text is trimmed before storing; only the five child names below are recognised, and
			// only while a bookmark is open.
			if (after_start_elem) {
				String text = buffer_characters;
				text=text.trim();
				Logger.v("GetBookmarksParser.saveValues", _actualElement+" : "+text);
				if (bmark != null)
				{
					if(_actualElement.equals("asset_id"))
					{
						bmark.setAssetId(text);
					}
					if(_actualElement.equals("asset_type"))
					{
						bmark.setAssetType(text);
					}
					if(_actualElement.equals("timestamp"))
					{
						bmark.setTimestamp(text);
					}
					if(_actualElement.equals("expiration"))
					{
						bmark.setExpiration(text);
					}
					if(_actualElement.equals("asset_lang"))
					{
						bmark.setAssetLang(text);
					}
				}	
			}
		}
	}
}
