/*
 * Parses an XML stream into a response object whose class is chosen by the constructor's response
 * type, by routing SAX events through a stack of nodes. parse creates the response with
 * createParserResponse and hands it to a ParseHandler as the root node. Each start tag asks the
 * current node for a child node to descend into. Each end tag passes the text collected since the
 * last start tag back to the current node, and climbs out again when it closes the element that
 * opened that node. The same root object is returned filled; I/O failures become NetworkError and
 * parse failures InternalError.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.McsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ConfirmOrderParserResponse;
import com.siemens.playoutsdk.datamodel.xml.NotifIdsListParserResponse;
import com.siemens.playoutsdk.datamodel.xml.NotifListParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ParseableParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.PaymentMethodsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.RecommendationParserResponse;
import com.siemens.playoutsdk.datamodel.xml.UpdateSubsriptionParserResponse;
import com.siemens.playoutsdk.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SdkXmlParser extends AnonymousParser {
    /**
     * Set once in the constructor and read only by createParserResponse, so it fixes the response
     * class for every parse on this instance.
     */
    private ParseableResponses mResponseType;

    public enum ParseableResponses {
        ASSET_LIST,
        UPDATE_SUBSCRIPTION,
        CONFIRM_ORDER,
        GET_PACKAGE_ASSETS,
        READ_NOTIFS,
        GET_NOTIF_IDS,
        PROFILE_V2,
        PAYMENT_DATA,
        RECOMMENDATION,
        MCSIFUPDATE
    }

    public SdkXmlParser(ParseableResponses responseType) {
        this.mResponseType = responseType;
    }

    /**
     * ASSET_LIST, GET_PACKAGE_ASSETS and the default branch all yield AssetListsParserResponse; a
     * new object is built per call, so separate parses never share a result.
     */
    protected ParseableParserResponse createParserResponse() {
        switch (this.mResponseType) {
            case ASSET_LIST:
                return new AssetListsParserResponse();
            case UPDATE_SUBSCRIPTION:
                return new UpdateSubsriptionParserResponse();
            case CONFIRM_ORDER:
                return new ConfirmOrderParserResponse();
            case GET_PACKAGE_ASSETS:
                return new AssetListsParserResponse();
            case READ_NOTIFS:
                return new NotifListParserResponse();
            case GET_NOTIF_IDS:
                return new NotifIdsListParserResponse();
            case PROFILE_V2:
                return new ProfileV2ParserResponse();
            case PAYMENT_DATA:
                return new PaymentMethodsParserResponse();
            case RECOMMENDATION:
                return new RecommendationParserResponse();
            case MCSIFUPDATE:
                return new McsParserResponse();
            default:
                return new AssetListsParserResponse();
        }
    }

    @Override // com.siemens.playoutsdk.connection.parsers.AnonymousParser
    public ParserResponse parse(InputStream is) throws NetworkError, InternalError {
        ParseableParserResponse parserResponse = createParserResponse();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // If either feature cannot be set, the failure is only logged and parsing still runs with
        // the factory defaults.
        try {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException e) {
            Logger.w("SdkXmlParser.parse", "External entities could not be disabled: " + e);
        }
        try {
            SAXParser sp = spf.newSAXParser();
            // The handler fills parserResponse in place, so the object returned below is the one
            // created at the top of this method.
            sp.parse(is, new ParseHandler(parserResponse));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.w("SdkXmlParser.parse", "IOException! " + e);
            throw new NetworkError("SdkXmlParser IOException");
        } catch (SAXException e) {
            e.printStackTrace();
            Logger.w("SdkXmlParser.parse", "SAXException! " + e);
            throw new InternalError("SdkXmlParser SAXException");
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            Logger.w("SdkXmlParser.parse", "StringIndexOutOfBoundsException! " + e);
            throw new InternalError("GetAssetsVoDSCParser StringIndexOutOfBoundsException");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Logger.w("SdkXmlParser.parse", "ParserConfigurationException! " + e);
        }
        return parserResponse;
    }

    /**
     * Holds the current node and the name of the element that opened it, plus parallel stacks of
     * enclosing nodes and names; both stacks are pushed and popped together so each node stays
     * paired with its name.
     */
    class ParseHandler extends DefaultHandler {
        private StringBuilder charsData;
        private Stack<XmlParseable> objStack = new Stack<>();
        private Stack<String> nameStack = new Stack<>();
        private XmlParseable currentNode;
        private String currentNodeName;

        public ParseHandler(ParseableParserResponse parserResponse) {
            this.currentNode = parserResponse;
            // Sentinel name for the root: the root is left only by an end tag with this exact
            // name, which finds the stacks empty and is logged and ignored.
            this.currentNodeName = "top_level";
        }

        @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Text is reset at every start tag, so for mixed content such as <a>x<b>y</b>z</a> the
            // end of a sees "yz": b's start dropped x, and b's end did not clear y.
            this.charsData = new StringBuilder();
            XmlParseable workNode = this.currentNode.processElementStart(qName, attributes);
            // A node that returns null or itself handles the child element directly; only a
            // different node becomes current, and the old one is pushed so endElement can restore
            // it.
            if (workNode != null && this.currentNode != workNode) {
                this.objStack.push(this.currentNode);
                this.nameStack.push(this.currentNodeName);
                this.currentNode = workNode;
                this.currentNodeName = qName;
            }
        }

        @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
        public void endElement(String uri, String localName, String qName) {
            // The current node sees every end tag inside it, including its own closing tag, before
            // any pop.
            this.currentNode.processElementEnd(qName, this.charsData);
            // Matching is by element name only, so an inner element with the same name as the
            // current node's opening tag also pops, if the node did not descend for it.
            if (qName.equals(this.currentNodeName)) {
                if (this.objStack.empty()) {
                    Logger.e("XML Parser", " EMPTY STACK, could not process end tag '" + qName + "' ");
                    return;
                }
                this.currentNode = this.objStack.pop();
                this.currentNodeName = this.nameStack.pop();
            }
        }

        @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
        public void characters(char[] ch, int start, int length) {
            String tmpStr = new String(ch, start, length);
            // SAX may deliver one text run in several calls, so pieces are appended rather than
            // replaced.
            this.charsData.append(tmpStr);
        }
    }
}
