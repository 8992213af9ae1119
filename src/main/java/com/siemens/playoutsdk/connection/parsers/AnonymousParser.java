/*
 * Defines the single abstract step that turns an XML response stream into a ParserResponse.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import java.io.InputStream;

/**
 * Abstract class for parser response
 *
 */
public abstract class AnonymousParser {


	/**
	 * The subclass CommonResponseDataParser reports stream and XML failures as NetworkError.
	 */
	public abstract ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError;

	

}
