/*
 * Checks how resp blocks are parsed, with their codes, named parameters and popup texts, next to
 * the session data of the same reply. A second case parses a profile reply that lists
 * sub-accounts. The xml helper wraps a fragment as UTF-8 bytes behind an XML declaration, and the
 * list parsing test in this package reuses it. Parsers are used either as dedicated classes or as
 * SdkXmlParser selected by a ParseableResponses value, and the result is cast to the matching
 * response type.
 */
package com.siemens.playoutsdk.connection.parsers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;

/** The resp blocks every reply carries (codes, params, popups) and the profile reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParsingTest {

	/**
	 * UTF-8 matters because the fixtures contain non-ASCII text such as Geräte, and the
	 * declaration names the same encoding.
	 */
	static ByteArrayInputStream xml(String s) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void responseCodesParamsAndPopupTextsAreReadBesideTheSessionData() throws Exception {
		// The second resp has newlines and spaces between its elements, which must not disturb
		// reading the code.
		ParserResponse r = new CommonResponseDataParser().parse(xml("<vju><res>"
				+ "<resp><code>notf_2</code><params><param><pname>DownloadOption</pname><punit></punit><pval>HD</pval></param></params></resp>"
				+ "<resp>\n <code>err_12</code>\n <popup_id>mp_verifyParentCont</popup_id><notification_msg><lang>de</lang>"
				+ "<text_list><text id=\"mp_verifyParentCont/header_01\">Hinweis</text><text id=\"mp_verifyParentCont/text_04\">Zu viele Geräte</text></text_list>"
				+ "<uri_list><uri id=\"mp_verifyParentCont\">http://portal/help</uri></uri_list></notification_msg></resp>"
				+ "</res><s_id>S-1</s_id><one-time-token>OTT-9</one-time-token></vju>"));

		assertEquals(2, r.getResponses().size());
		ResponseItem ok = r.getResponses().get(0);
		assertEquals("notf_2", ok.getCode());
		// Parameter lookup ignores case: the pname DownloadOption is found as downloadoption.
		assertEquals("HD", ok.getParamValue("downloadoption"));
		ResponseItem err = r.getResponses().get(1);
		assertEquals("err_12", err.getCode());
		assertEquals("mp_verifyParentCont", err.getPopUpId());
		// Texts are found by the part of their id after the popup prefix. The lookup ignores case,
		// as the next check shows when HEADER_01 finds header_01.
		assertEquals("Zu viele Geräte", err.getTextFromID("text_04"));
		assertEquals("Hinweis", err.getTextFromID("HEADER_01"));
		assertEquals("http://portal/help", err.getUrlFromID("mp_verifyParentCont"));
		CommonResponseData data = (CommonResponseData) r.getData();
		// s_id and one-time-token sit outside res and become the session data.
		assertEquals("S-1", data.getId());
		assertEquals("OTT-9", data.getOneTimeToken());
	}

	@Test
	public void mainProfileListsItsSubProfiles() throws Exception {
		// The generic parser picks the profile handling from PROFILE_V2 and returns a
		// ProfileV2ParserResponse, which is why the result is cast.
		ProfileV2ParserResponse r = (ProfileV2ParserResponse) new SdkXmlParser(SdkXmlParser.ParseableResponses.PROFILE_V2).parse(xml(
				"<vju><res><resp><code>notf_24</code></resp></res><profile_v2><u_id>demo@example.com</u_id><suid>MAIN-1</suid>"
				+ "<user_disp_name>Anna</user_disp_name><account-type>main-account</account-type>"
				+ "<user-groups><user-group>parent</user-group></user-groups><sub-accounts>"
				+ "<sub-account><u_id>demo@example.com</u_id><suid>SUB-1</suid><display-name>Lena</display-name></sub-account>"
				+ "<sub-account><u_id>demo@example.com</u_id><suid>SUB-2</suid><display-name>Tim</display-name></sub-account>"
				+ "</sub-accounts></profile_v2></vju>"));

		assertEquals("notf_24", r.getResponses().get(0).getCode());
		ProfileV2Item profile = r.getProfile();
		assertEquals("Anna", profile.getUserDispName());
		assertEquals("main-account", profile.getAccountType());
		// Both sub-account elements are kept in document order; the second one's suid and display
		// name are checked.
		assertEquals(2, profile.getSubAccounts().size());
		assertEquals("SUB-2", profile.getSubAccounts().get(1).getSuid());
		assertEquals("Tim", profile.getSubAccounts().get(1).getDisplayName());
	}
}
