package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.McsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Parses the mcs interface reply (request 73, the swipe state poll) into an McsParserResponse,
 * which is both the returned response and its data. Flat leaves named like the request parameters
 * (action, asset_id, asset_type, asset_lang, asset_sub_hi, pos, u_id, d_pw, type); view_id, pin,
 * content_id, notfcode, state and timeout are read by McsParserResponse itself:
 * <pre>
 * &lt;vju&gt;&lt;res&gt;&lt;resp&gt;&lt;code&gt;notf_0&lt;/code&gt;&lt;/resp&gt;&lt;/res&gt;
 *  &lt;action&gt;play&lt;/action&gt;&lt;asset_id&gt;A-100&lt;/asset_id&gt;&lt;pos&gt;120&lt;/pos&gt;&lt;/vju&gt;
 * </pre>
 */
public class McsParser extends AnonymousParser {

	@Override
	public ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError {
		final McsParserResponse result = new McsParserResponse();
		EnvelopeHandler handler = new EnvelopeHandler() {
			@Override
			void start(String name, Attributes attributes) {
			}

			@Override
			void end(String name, String text) {
				if (name.equals("action")) {
					result.setAction(text);
				} else if (name.equals("asset_id")) {
					result.setAssetId(text);
				} else if (name.equals("asset_type")) {
					result.setAssetType(text);
				} else if (name.equals("asset_lang")) {
					result.setAssetLang(text);
				} else if (name.equals("asset_sub_hi")) {
					result.setAssetSubHi(text);
				} else if (name.equals("pos")) {
					result.setPos(text);
				} else if (name.equals("u_id")) {
					result.setuId(text);
				} else if (name.equals("d_pw")) {
					result.setdPwd(text);
				} else if (name.equals("type")) {
					result.setType(text);
				} else {
					// Every other end tag, the envelope ones included, goes to McsParserResponse.
					result.processElementEnd(name, new StringBuilder(text));
				}
			}
		};
		ParserResponse parsed = EnvelopeHandler.parse(xml_response, handler, "McsParser", result);
		// The result itself is returned instead of the generic response, so it takes over the resp
		// items and is its own data.
		result.setResponses(parsed.getResponses());
		result.setData(result);
		return result;
	}
}
