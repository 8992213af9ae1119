package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.PersonData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Parses the person details reply (request 69) into PersonData, which reads its own tags
 * (first-name, last-name, birthday, description, roles/role, icns/icn, recomms/recomm with ass_id
 * and sc_id, ...):
 * <pre>
 * &lt;vju&gt;&lt;res&gt;&lt;resp&gt;&lt;code&gt;notf_24&lt;/code&gt;&lt;/resp&gt;&lt;/res&gt;
 *  &lt;person&gt;&lt;first-name&gt;Anna&lt;/first-name&gt;&lt;last-name&gt;Muster&lt;/last-name&gt;
 *   &lt;roles&gt;&lt;role&gt;Regie&lt;/role&gt;&lt;/roles&gt;
 *   &lt;recomms&gt;&lt;recomm&gt;&lt;ass_id&gt;A-100&lt;/ass_id&gt;&lt;sc_id&gt;875&lt;/sc_id&gt;&lt;/recomm&gt;&lt;/recomms&gt;
 *  &lt;/person&gt;&lt;/vju&gt;
 * </pre>
 */
public class GetPersonDetailsParser extends AnonymousParser {

	@Override
	public ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError {
		final PersonData person = new PersonData();
		EnvelopeHandler handler = new EnvelopeHandler() {
			@Override
			void start(String name, Attributes attributes) {
				// Every tag outside resp goes to PersonData, including vju, res and person
				// themselves.
				person.processStartTag(name, attributes);
			}

			@Override
			void end(String name, String text) {
				person.processEndTag(name, text);
			}
		};
		// The PersonData becomes the response data, and the resp items sit beside it.
		return EnvelopeHandler.parse(xml_response, handler, "GetPersonDetailsParser", person);
	}
}
