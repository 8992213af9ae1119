/*
 * Parses a search XML response into a SearchResult of SearchItem entries plus a list of
 * ResponseItem status blocks, returned inside a ParserResponse. All parse state lives in fields of
 * the outer object and is changed by the inner SearchDataHandler. The handler routes each SAX
 * event one of three ways: to a ResponseParse while inside a resp element, or to an
 * SdkXmlLegacyParser from a lst element until that parser is back at top level. Otherwise it
 * handles response, result, doc, str and arr elements itself, keyed by their name attributes. When
 * the stream ends, parse copies the collected responses and result into the ParserResponse.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.search.SearchItem;
import com.siemens.playoutsdk.datamodel.search.SearchResult;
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

public class SearchDataParser extends AnonymousParser {
    /**
     * Item being filled between <doc> and </doc>; appended to mResult.resultList when the doc
     * closes.
     */
    private SearchItem actualItem;
    /**
     * Name attribute of the latest str or arr start; it decides which setter a closing str feeds.
     * A str inside a tracked arr does not overwrite it, so those strings keep the arr's name.
     */
    private String elementName;
    private ParserResponse _parserResponse;
    private SearchResult mResult;
    private ArrayList<String> mStringArray;
    private ArrayList<ParamItem> params;
    private ArrayList<ResponseItem> responses;
    /**
     * Trimmed text of the last leaf element, set by saveValues at its end tag and consumed by the
     * str branch of endElement.
     */
    private String text;
    /**
     * True from a start tag until the next end tag, so text is captured only when an end tag
     * directly follows its own start: in <doc><str>42</str></doc> it is captured at </str> but not
     * at </doc>.
     */
    private boolean after_start_elem = false;
    /**
     * Text gathered since the last start tag; cleared at every start and, in the default path, at
     * every end.
     */
    private String buffer_characters = "";
    /**
     * Set while inside an arr named sc_id or type; each leaf value inside is then added to
     * mStringArray and str name attributes are not recorded.
     */
    private boolean inArr = false;
    /**
     * Non-null from the first lst element until the legacy parser reports top level again; while
     * set, it receives the start, text and end events.
     */
    private SdkXmlLegacyParser xmlParseableParser = null;

    /**
     * SAXException subclass that parse treats as a normal stop rather than as an error.
     */
    class BreakParsingException extends SAXException {
        private static final long serialVersionUID = 7256221512659081113L;

        BreakParsingException() {
        }
    }

    @Override // com.siemens.playoutsdk.connection.parsers.AnonymousParser
    public ParserResponse parse(InputStream is) throws NetworkError, InternalError {
        Logger.d("SearchDataParser.parse", "start");
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
            Logger.w("SearchDataParser.parse", "External entities could not be disabled: " + e);
        }
        try {
            SAXParser sp = spf.newSAXParser();
            // The BreakParsingException catch has to come before the SAXException catch because it
            // is a subclass; it lets parsing end early and still return what was gathered.
            sp.parse(is, new SearchDataHandler());
        } catch (BreakParsingException e) {
            // parsing was stopped early; keep what was read so far
        } catch (IOException e) {
            e.printStackTrace();
            Logger.w("SearchDataParser.parse", "IOException! " + e);
            throw new NetworkError("SearchDataParser IOException");
        } catch (SAXException e) {
            e.printStackTrace();
            Logger.w("SearchDataParser.parse", "SAXException! " + e);
            throw new InternalError("SearchDataParser SAXException");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.w("SearchDataParser.parse", "ParserConfigurationException! " + e);
            throw new InternalError("SearchDataParser ParserConfigurationException");
        }
        // Reached after a full parse or an early stop; _parserResponse and responses are created
        // by the handler's constructor, so they are not null here.
        this._parserResponse.setResponses(this.responses);
        this._parserResponse.setData(this.mResult);
        Logger.d("SearchDataParser.parse", "end");
        return this._parserResponse;
    }

    class SearchDataHandler extends DefaultHandler {
        private ParamItem param_item;
        private ResponseItem resp_item;
        private ResponseParse respParser;
        private String _actualElement;

        /**
         * Creating the handler resets params, responses and _parserResponse, so each parse call
         * returns fresh lists and a fresh ParserResponse.
         */
        SearchDataHandler() {
            SearchDataParser.this.params = new ArrayList();
            SearchDataParser.this.responses = new ArrayList();
            SearchDataParser.this._parserResponse = new ParserResponse();
            this._actualElement = null;
        }

        @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // A start tag is marked and earlier sibling text dropped before any routing, so every
            // mode begins the element with an empty buffer.
            SearchDataParser.this.after_start_elem = true;
            SearchDataParser.this.buffer_characters = "";
            this._actualElement = localName;
            // Inside a resp block every start tag goes to the ResponseParse, including any lst, so
            // the legacy parser is never started within resp.
            if (this.respParser != null) {
                this.respParser.startElement(uri, localName, qName, attributes);
                return;
            }
            // The first lst outside a resp hands control to the legacy parser, which is given the
            // current mResult; further lst tags while it is active reach it as ordinary elements.
            if (SearchDataParser.this.xmlParseableParser == null && localName.equals("lst")) {
                SearchDataParser.this.xmlParseableParser = new SdkXmlLegacyParser(SearchDataParser.this.mResult);
            }
            if (SearchDataParser.this.xmlParseableParser != null) {
                SearchDataParser.this.xmlParseableParser.startElement(uri, localName, qName, attributes);
                return;
            }
            Logger.v("SearchDataParser.startElement", "<" + localName + ">");
            for (int i = 0; i < attributes.getLength(); i++) {
                Logger.v("SearchDataParser.startElement", attributes.getLocalName(i) + " = " + attributes.getValue(i));
            }
            // The resp start creates the item and the ResponseParse together; from the next event
            // on, the branch above routes everything to it until </resp>.
            if (localName.equals("resp")) {
                this.resp_item = new ResponseItem();
                this.respParser = new ResponseParse(this.resp_item);
            }
            if (localName.equals("resps")) {
                SearchDataParser.this.responses = new ArrayList();
            }
            if (localName.equals("params")) {
                SearchDataParser.this.params = new ArrayList();
            }
            if (localName.equals("param")) {
                this.param_item = new ParamItem();
            }
            if (localName.equals("response")) {
                SearchDataParser.this.mResult = new SearchResult();
            }
            if (localName.equals("result")) {
                // numFound sizes the list and sets count up front; Integer.parseInt throws
                // NumberFormatException if the attribute is absent or not a number, and an earlier
                // response element must already have created mResult.
                int size = Integer.parseInt(attributes.getValue("numFound"));
                SearchDataParser.this.mResult.resultList = new ArrayList(size);
                SearchDataParser.this.mResult.count = size;
            }
            if (localName.equals("doc")) {
                SearchDataParser.this.actualItem = new SearchItem();
            }
            // Inside a tracked arr the str name attribute is ignored, so elementName keeps sc_id
            // or type.
            if (localName.equals("str") && !SearchDataParser.this.inArr) {
                SearchDataParser.this.elementName = attributes.getValue("name");
            }
            if (localName.equals("arr")) {
                SearchDataParser.this.elementName = attributes.getValue("name");
                // Only sc_id and type arrays start collecting; an arr with another name only sets
                // elementName, which its inner named str tags then overwrite.
                if (SearchDataParser.this.elementName.equals("sc_id")) {
                    SearchDataParser.this.inArr = true;
                    SearchDataParser.this.mStringArray = new ArrayList();
                }
                if (SearchDataParser.this.elementName.equals("type")) {
                    SearchDataParser.this.inArr = true;
                    SearchDataParser.this.mStringArray = new ArrayList();
                }
            }
        }

        @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
        public void characters(char[] ch, int start, int length) {
            // Text goes to the legacy parser whenever it is active; otherwise, inside resp too, it
            // builds up in buffer_characters, which the ResponseParse receives at each end tag.
            if (SearchDataParser.this.xmlParseableParser != null) {
                SearchDataParser.this.xmlParseableParser.characters(ch, start, length);
                return;
            }
            String tmpStr = new String(ch, start, length);
            SearchDataParser.this.buffer_characters += tmpStr;
        }

        @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (this.respParser != null) {
                // The closing resp is not forwarded: the ResponseParse result is appended and both
                // resp fields are cleared, which hands the following events back to the default
                // path.
                if (localName.equals("resp")) {
                    SearchDataParser.this.responses.add(this.respParser.getParsedResponse());
                    this.resp_item = null;
                    this.respParser = null;
                    SearchDataParser.this.after_start_elem = false;
                    return;
                }
                // Inner end tags are forwarded with the text gathered since the most recent start
                // tag; the buffer is not cleared here, only at the next start.
                this.respParser.endElement(uri, localName, qName, SearchDataParser.this.buffer_characters);
                SearchDataParser.this.after_start_elem = false;
            } else if (SearchDataParser.this.xmlParseableParser != null) {
                if (localName.equals("lst")) {
                    SearchDataParser.this.xmlParseableParser.endElement(uri, localName, qName);
                    // Only a closing lst can end legacy mode, and only if the legacy parser, after
                    // processing it, says it is back at top level.
                    if (SearchDataParser.this.xmlParseableParser.isParsingTopLevel()) {
                        SearchDataParser.this.xmlParseableParser = null;
                    }
                } else {
                    SearchDataParser.this.xmlParseableParser.endElement(uri, localName, qName);
                }
            } else {
                // saveValues has to run before the buffer is cleared, because it reads
                // buffer_characters into text.
                saveValues();
                Logger.v("SearchDataParser.endElement", "</" + localName + ">");
                SearchDataParser.this.buffer_characters = "";
                SearchDataParser.this.after_start_elem = false;
                if (localName.equals("param")) {
                    SearchDataParser.this.params.add(this.param_item);
                    this.param_item = null;
                }
                if (localName.equals("params") && this.resp_item != null) {
                    this.resp_item.setParams(SearchDataParser.this.params);
                    SearchDataParser.this.params = null;
                }
                if (localName.equals("resp")) {
                    SearchDataParser.this.responses.add(this.resp_item);
                    this.resp_item = null;
                }
                if (localName.equals("resps") && this.resp_item != null) {
                    SearchDataParser.this.responses.add(this.resp_item);
                }
                if (localName.equals("doc")) {
                    // The finished item is appended to the list that the earlier result element
                    // created.
                    SearchDataParser.this.mResult.resultList.add(SearchDataParser.this.actualItem);
                    SearchDataParser.this.actualItem = null;
                }
                if (localName.equals("str")) {
                    // A str without a name attribute is skipped; returning here passes over
                    // nothing else, since the arr branch below needs a different tag name.
                    if (SearchDataParser.this.elementName == null) {
                        return;
                    }
                    // Each name maps to one setter, and text is nulled once used. Example: <str
                    // name="id">42</str> ends with after_start_elem true, so saveValues sets text
                    // to "42" and setId receives it. Inside a type arr elementName stays type, so
                    // every str there calls setType and the last value remains.
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("title")) {
                        SearchDataParser.this.actualItem.setTitle(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("short_title")) {
                        SearchDataParser.this.actualItem.setTitleShort(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("short_show_title")) {
                        SearchDataParser.this.actualItem.setShowTitleShort(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("show_title")) {
                        SearchDataParser.this.actualItem.setShowTitle(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("id")) {
                        SearchDataParser.this.actualItem.setId(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("thumb")) {
                        SearchDataParser.this.actualItem.setThumbUrl(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("poster")) {
                        SearchDataParser.this.actualItem.setPosterUrl(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("poster_ls")) {
                        SearchDataParser.this.actualItem.setPosterLSUrl(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("collation")) {
                        // collation is stored on the result itself rather than on the current
                        // item.
                        SearchDataParser.this.mResult.collation = SearchDataParser.this.text;
                        SearchDataParser.this.text = null;
                    }
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("type")) {
                        SearchDataParser.this.actualItem.setType(SearchDataParser.this.text);
                        SearchDataParser.this.text = null;
                    }
                }
                // Only sc_id arrays are stored. For a type array, the list is simply dropped here.
                if (localName.equals("arr")) {
                    // The sc_id list built by saveValues goes to the item; clearing the fields
                    // afterwards makes the next arr start a new list and lets str names be
                    // recorded again.
                    if (SearchDataParser.this.elementName != null && SearchDataParser.this.elementName.equals("sc_id")) {
                        SearchDataParser.this.actualItem.setScIds(SearchDataParser.this.mStringArray);
                    }
                    SearchDataParser.this.mStringArray = null;
                    SearchDataParser.this.inArr = false;
                }
            }
        }

        /**
         * Runs only when an end tag directly follows its own start, and copies the trimmed buffer
         * into text for the str branch. Inside a tracked arr each such value is also appended, so
         * <arr name="sc_id"><str>7</str><str>9</str></arr> yields [7, 9]; at </arr> the flag is
         * already false, so stray whitespace is not added.
         */
        private void saveValues() {
            if (SearchDataParser.this.after_start_elem) {
                SearchDataParser.this.text = SearchDataParser.this.buffer_characters;
                SearchDataParser.this.text = SearchDataParser.this.text.trim();
                Logger.v("SearchDataParser.saveValues", this._actualElement + " : " + SearchDataParser.this.text);
                if (this.resp_item != null) {
                    if (this._actualElement.equals("code")) {
                        this.resp_item.setCode(SearchDataParser.this.text);
                    }
                    if (this.param_item != null) {
                        if (this._actualElement.equals("pname")) {
                            this.param_item.setName(SearchDataParser.this.text);
                        }
                        if (this._actualElement.equals("punit")) {
                            this.param_item.setUnit(SearchDataParser.this.text);
                        }
                        if (this._actualElement.equals("pval")) {
                            this.param_item.setVal(SearchDataParser.this.text);
                        }
                    }
                }
                if (SearchDataParser.this.inArr) {
                    SearchDataParser.this.mStringArray.add(SearchDataParser.this.text);
                }
            }
        }
    }
}
