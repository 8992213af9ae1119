/*
 * Loads a language XML resource into the shared LanguageHelper dictionary and turns key strings
 * into display text for left-to-right or right-to-left cultures. Callers set the context, culture
 * and device type, then call parseXml. That call clears the dictionary, picks the raw resource
 * named from culture and device type, and fills the dictionary through parseXmlFromStream.
 * translateString resolves text starting with "_" by dictionary lookup, falling back to a
 * device-specific key, and the overload with parameters then fills {n} placeholders and plural
 * forms. When setCulture selects a right-to-left culture, values and characters are wrapped in
 * Unicode direction marks by getMultiDirectionalTextRepaired.
 */
package com.siemens.components.ui.helpers;

import android.content.Context;
import android.text.Html;

import com.siemens.components.tools.general.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class which handle parsing the language resources
 */
public class XMLHelper 
{
    public static final String TAG = "XMLHelper";
	public static final String XML_TAG_LANG_RESOURCE = "lang_resource";
	public static final String XML_TAG_KEY = "key";
	public static final String XML_TAG_VALUE = "value";
	public static final String DEFAULT_DEVICE_TYPE = "ANDROID_TABLET_SMALL";
	
	/**
	 * Put in place of the leading underscore when text starts with "_" but holds no "/", so it is
	 * not a key; for example "_hello" becomes "tbt hello".
	 */
	public static final String MARK = "tbt ";
	/**
	 * Regex for a placeholder of one digit in braces such as {0}; a two-digit placeholder like
	 * {10} does not match.
	 */
	public static final String MARK_PARAM = "\\{\\d\\}";
	
	protected static XMLHelper xmlHelper = null;
    
    /**
     * Dictionary holder, set by parseXml or setPost and read by getValueFromKey, so it must be set
     * before any key is translated.
     */
    private LanguageHelper post = null;
    /**
     * Upper-case culture code; setCulture treats only "EN" as left-to-right, and parseXml
     * lower-cases it into the resource name.
     */
    private String culture = "EN";
    private String deviceType = DEFAULT_DEVICE_TYPE;
    
    /**
     * Chosen by setCulture; false makes key values and characters get wrapped in direction marks.
     */
    private boolean isLeftToRight = true;
    /**
     * Built by setCulture and null until then; it is passed to the parameter replacer.
     */
    private Locale locale = null;

	private boolean isInEditMode = false;
	private Context context;
	
	protected XMLHelper() {};
	
	/**
	 * The only constructor that stores a Context, which parseXml needs to find and open the raw
	 * resource; the device type code goes through switchDeviceTypeToCorrectlyName.
	 */
	public XMLHelper(Context c, String lDeviceType) {
		isInEditMode = true;
		context = c;
		deviceType = switchDeviceTypeToCorrectlyName(lDeviceType);
	}

	public XMLHelper(String lDeviceType) {
		deviceType = switchDeviceTypeToCorrectlyName(lDeviceType);
	}
	
	/**
	 * Created on first call; later calls return the same object, so the culture, device type and
	 * context set through it are seen by every caller.
	 */
	public static XMLHelper getInstance()  {
		if (xmlHelper == null) {
			xmlHelper = new XMLHelper(DEFAULT_DEVICE_TYPE);
		}
		return xmlHelper;
	}
	
	/**
	 * Maps an incoming device type code to the name used in resource names and device-specific
	 * keys, e.g. "m_iPad" to "IPAD"; unknown codes and the two "J_" codes give "", and a null code
	 * throws NullPointerException from equals.
	 */
	public static String switchDeviceTypeToCorrectlyName(String dtype)
	{
		return 
				dtype.equals("J_android_big") ? "" :
				dtype.equals("J_android_small") ? "" :
				dtype.equals("m_AndroidTabletBig") ? "ANDROID_TABLET_BIG" :
				dtype.equals("m_AndroidTabletSmall") ? "ANDROID_TABLET_SMALL" :
				dtype.equals("m_AndroidPhoneBig") ? "ANDROID_PHONE_BIG" :
				dtype.equals("m_AndroidPhoneSmall") ? "ANDROID_PHONE_SMALL" :
				dtype.equals("m_iPhone") ? "IPHONE" :
				dtype.equals("m_iPad") ? "IPAD" :
				dtype.equals("m_webclient") ? "HTMLDESKTOP" :
				dtype.equals("m_XBOX") ? "XBOX" :
				dtype.equals("m_SmartTV") ? "SMARTTV" : 
				dtype.equals("m_AndroidSTB") ? "ANDROID_STB" :
				dtype.equals("m_Playstation") ? "PLAYSTATION" :
				dtype.equals("roku") ? "ROKU" : "";
	}

	/**
	 * Parsing xml language file by raw resource name made of language and device
	 * type, both lower-cased: lang_CULTURE_DEVICETYPE, e.g.
	 * lang_en_android_tablet_small.
	 * Errors while parsing are only printed.
	 */
	public void parseXml() 
	{
		try
		{
			InputStream is;
			
			// Clearing before loading drops keys of a previous culture or device type, so a
			// missing resource leaves an empty dictionary rather than stale text.
			post = LanguageHelper.getInstance();
			post.getContainer().clear();
			String resourceName = "lang_" + culture.toLowerCase() + "_"
					+ deviceType.toLowerCase();
			Logger.d(TAG, "Loading raw resource " + resourceName);
			// getIdentifier returns 0 when no resource matches, and loading then stops with the
			// dictionary left empty. A null context, as on the instance from
			// getInstance, also fails here.
			int resID = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
			if (resID == 0)
			{
				Logger.d(TAG, "No raw resource " + resourceName);
				return;
			}
			is = context.getResources().openRawResource(resID);
			parseXmlFromStream(is);
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			// The dictionary keeps whatever entries were added before the failure.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reads each lang_resource element into the dictionary held in post, mapping key text to value
	 * text with HTML removed; a repeated key overwrites the earlier entry. post must already be
	 * set, as parseXml does.
	 */
	public void parseXmlFromStream(InputStream is) throws ParserConfigurationException, IOException, SAXException
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external entity resolution; if the parser rejects either feature, parsing
			// continues with its defaults.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(is);
		// Merges adjacent text nodes so that getValue, which reads only the first child node, sees
		// the whole text.
		doc.getDocumentElement().normalize();
		
		NodeList nList = doc.getElementsByTagName(XML_TAG_LANG_RESOURCE);
		
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				Element element = (Element) node;
				post.getContainer().put(getValue(XML_TAG_KEY, element), stripHtml(getValue(XML_TAG_VALUE, element)));
			}
		}
	}
    
    private String stripHtml(String html) {
		// Html.fromHtml parses the value as HTML, so tags are dropped and entities such as &amp;
		// become their characters.
		return Html.fromHtml(html).toString();
    }

	/**
	 * Returns the value of the first child node of the first tag element below element, or "" when
	 * that element has no children.
	 */
	private String getValue(String tag, Element element) {
		NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
		
		Node node = nodeList.item(0);
		
		return node != null ? node.getNodeValue() : ""; 
	}

	/**
	 * Translates a key starting with "_" (e.g. _accessibility/Search) into its
	 * value; other text is only repaired for the text direction.
	 * 
	 * @param text contains plain text string
	 * @return translated string
	 */
	public CharSequence translateString(CharSequence text) 
	{
		text = checkIsNullL(text);
		
		// Plain text is not looked up but still goes through direction repair, so it comes back
		// with direction marks added in both modes.
		if(!text.toString().startsWith("_"))
		{
			return getMultiDirectionalTextRepaired(text);
		}
		
		// "_menu/title" looks up "menu/title"; a "_" text without "/" is not a key and gets MARK
		// instead.
		if (isKey(text.toString()))
		{
			// A space means the key is followed by words or parameter values, e.g. "_msg/count 5",
			// which splitKeyWithParam resolves.
			if (hasWhiteChar(text.toString())){
				text = splitKeyWithParam(text.toString());
			}
			else{
				// substring(1) drops the underscore; an unknown key comes back as itself without
				// it.
				text = getValueFromKey(text.toString().substring(1));
			}
		}
		else
			text = MARK + text.toString().substring(1);
		

		return getMultiDirectionalTextRepaired(text);
	}

	/**
	 * Same key resolution as translateString but without direction repair, so plain text is
	 * returned unchanged; in right-to-left mode a found value still carries the left-to-right
	 * marks added by getValueFromKey.
	 */
	public CharSequence getRawTranslatedString(CharSequence text) {
		text = checkIsNullL(text);
		
		if(!text.toString().startsWith("_"))
		{
			return text;
		}
		
		if (isKey(text.toString()))
		{
			if (hasWhiteChar(text.toString())){
				text = splitKeyWithParam(text.toString());
			}
			else{
				text = getValueFromKey(text.toString().substring(1));
			}
		}
		else
			text = MARK + text.toString().substring(1);
		

		return text;
	}
	/**
	 * Translates text, splits the result into plain pieces and outermost brace groups, and
	 * replaces each {n} group with param[n] or its plural form; e.g. a value "Found {0} items"
	 * with param "5" gives "Found 5 items".
	 */
	public CharSequence translateString(CharSequence text, String... param) 
	{
		
		ArrayList<CharSequence> substrings = splitOnParameters(translateString(text));
		
		ArrayList<CharSequence> ret = new ArrayList<CharSequence>();
		
		for (CharSequence cs : substrings) {
			String result = cs.toString();
			// Direction marks are removed first so placeholder and plural parsing see bare text
			// such as {0}; in right-to-left mode they are added back below.
			result = result.replaceAll("\u200E", "");
			result = result.toString().replaceAll("\u200F", "");
			cs = result;
			if (isParametrizedSubstring(cs)) 
			{
				ret.add(replaceParametrizedSubstringFromParams(locale, cs, param));
			} 
			else 
			{
				ret.add(cs);
			}
		}
		
		StringBuilder newText = new StringBuilder();
		for (CharSequence cs : ret) {
			if(isLeftToRight)
				newText.append(cs);
			else
			{
				newText.append('\u200F' + getMultiDirectionalTextRepaired(cs).toString() + '\u200F');
			}
		}

		return  isLeftToRight ? newText.toString() : '\u200F' + newText.toString() + '\u200F' ;
	}

	/**
	 * Adds left-to-right marks (U+200E, LRM) and right-to-left marks (U+200F, RLM) around
	 * characters and runs. In left-to-right mode every character takes the last branch, so "ab"
	 * becomes LRM LRM a LRM LRM LRM b LRM. In right-to-left mode, left-to-right runs collect in
	 * stringBuilderEng, and punctuation waits in two buffers until the next strong character
	 * decides which direction it follows.
	 */
	public  CharSequence getMultiDirectionalTextRepaired(CharSequence inputText)
	{
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder stringBuilderEng = new StringBuilder();
		StringBuilder stringBuilderNeutralToLTR = new StringBuilder();
		StringBuilder stringBuilderNeutralToRTL = new StringBuilder();
		int isLast = -1;
		
		for (int i = 0; i<inputText.length(); i++)
		{
			Character c = inputText.charAt(i);
			// A right-to-left letter or a space flushes the pending left-to-right run and
			// punctuation into the result, then adds itself between RLMs.
			if (!isLeftToRight && (Character.getDirectionality(c.charValue()) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
			        Character.getDirectionality(c.charValue()) == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
			        Character.getDirectionality(c.charValue()) == Character.DIRECTIONALITY_WHITESPACE))
			{
				// Punctuation after a left-to-right run keeps its LRM-wrapped copy; otherwise its
				// RLM-wrapped copy is used.
				if (isLast == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
				{
					stringBuilder.append('\u200F' + stringBuilderEng.toString() + '\u200F' + stringBuilderNeutralToLTR.toString() + '\u200F' + inputText.charAt(i) + '\u200F');
				}
				else
				{
					stringBuilder.append('\u200F' + stringBuilderEng.toString() + '\u200F' + stringBuilderNeutralToRTL.toString() + '\u200F' + inputText.charAt(i) + '\u200F');
				}
				stringBuilderEng.setLength(0);
				stringBuilderNeutralToLTR.setLength(0);
				stringBuilderNeutralToRTL.setLength(0);
				// A space leaves the direction undecided, so punctuation after it is treated as
				// following no left-to-right run.
				if(Character.getDirectionality(c.charValue()) == Character.DIRECTIONALITY_WHITESPACE)
				{
					isLast = -1;
				}
				
				else
				{
					isLast = Character.DIRECTIONALITY_RIGHT_TO_LEFT;
				}
			}
			else if (!isLeftToRight && (Character.getDirectionality(c.charValue()) == Character.DIRECTIONALITY_OTHER_NEUTRALS ))
			{
				// Both wrappings are kept because the direction of the neutral characters is only
				// known when the next strong character arrives.
				stringBuilderNeutralToLTR.append("\u200E" + inputText.charAt(i) + "\u200E");
				stringBuilderNeutralToRTL.append("\u200F" + inputText.charAt(i) + "\u200F");
			}
			else
			{
				// Left-to-right and other characters join the left-to-right run, taking pending
				// punctuation in the wrapping that matches the previous direction.
				if (isLast == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
				{
					stringBuilderEng.append('\u200E' + stringBuilderNeutralToRTL.toString() + '\u200E' + inputText.charAt(i) + '\u200E');
				}
				else
				{
					stringBuilderEng.append('\u200E' + stringBuilderNeutralToLTR.toString() + '\u200E'+ inputText.charAt(i) + '\u200E');
				}
				stringBuilderNeutralToLTR.setLength(0);
				stringBuilderNeutralToRTL.setLength(0);
				isLast = Character.DIRECTIONALITY_LEFT_TO_RIGHT;
			}
		}
		
		// Flushes the trailing run and punctuation that no right-to-left letter or space flushed
		// inside the loop.
		if(!isLeftToRight) 
		{
		if (isLast == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
		{
			stringBuilder.append('\u200F' + stringBuilderEng.toString() + '\u200F' + stringBuilderNeutralToRTL.toString() + '\u200F');
		}
		else
			{
			stringBuilder.append('\u200F' + stringBuilderEng.toString() + '\u200E'+ stringBuilderNeutralToLTR.toString() + '\u200F');
			}
		}
		else
			stringBuilder.append(stringBuilderEng.toString());
		return stringBuilder.toString();
	}
	
	public static String removeUTF8BOM(String s) {
		// Removes only left-to-right marks (U+200E), leaving right-to-left marks in place.
		return s.replaceAll("\u200E", ""); 
	}
	
	public static String removeLRMandRLM(String s) {
		String out = s.toString().replaceAll("\u200E", "");
		return out.toString().replaceAll("\u200F", ""); 

	}

	
	/**
	 * Drops the first and last character of text, which must be a String of at least two
	 * characters. For each placeholder piece found in the translation of the rest, it replaces
	 * that piece's text in the untranslated rest with a fixed marker string.
	 */
	public  CharSequence translateString1(CharSequence text) 
	{
		String ret = (String)text.subSequence(1, text.length() - 1);
		ArrayList<CharSequence> substrings = splitOnParameters(translateString(ret));
		for (CharSequence cs : substrings) {
			if (isParametrizedSubstring(cs)) {
				ret  = ret.replace(cs, "\u200f\u200ecscscs1\u200f\u200e");
			}
		}
		
		return ret;
	}
	
	public  CharSequence translateString2(CharSequence text) 
	{
		String ret = (String)text.subSequence(1, text.length() - 1);
		ArrayList<CharSequence> substrings = splitOnParameters(translateString(ret));
		for (CharSequence cs : substrings) {
			if (isParametrizedSubstring(cs)) {
				ret  = ret.replace(cs, "\u200e\u200fcscscs2\u200e\u200f");
			}
		}
		
		return ret;
	}
	
	/**
	 * Like translateString1, but also wraps the whole result in right-to-left marks once for each
	 * placeholder found.
	 */
	public  CharSequence translateString3(CharSequence text) 
	{
		String ret = (String)text.subSequence(1, text.length() - 1);
		ArrayList<CharSequence> substrings = splitOnParameters(translateString(ret));
		for (CharSequence cs : substrings) {
			if (isParametrizedSubstring(cs)) {
				ret  = ret.replace(cs, "\u200f\u200ecscscs1\u200f\u200e");
				ret  = "\u200f" + ret + "\u200f";
			}
		}
		
		return ret;
	}

	/**
	 * Like translateString2, with the result wrapped in right-to-left marks once for each
	 * placeholder found.
	 */
	public  CharSequence translateString4(CharSequence text) 
	{
		String ret = (String)text.subSequence(1, text.length() - 1);
		ArrayList<CharSequence> substrings = splitOnParameters(translateString(ret));
		for (CharSequence cs : substrings) {
			if (isParametrizedSubstring(cs)) {
				ret  = ret.replace(cs, "\u200e\u200fcscscs2\u200e\u200f");
				ret  = "\u200f" + ret + "\u200f";
			}
		}
		return ret;
	}
	
	private static CharSequence replaceParametrizedSubstringFromParams(Locale locale, CharSequence cs, String[] param)
	{
		Logger.log(TAG, "replaceParametrizedSubstringFromParams");
		// The character after '{' gives the parameter index; a non-digit yields a value outside
		// 0..9, so the piece is returned unchanged.
		int index = Character.getNumericValue(cs.charAt(1));
		Logger.log(TAG, "index = " + index);
		
		if (index >= 0 && index < param.length)
		{
			// A three-character piece such as "{1}" is a plain placeholder and becomes param[1].
			if (cs.length() == 3) {
				Logger.log(TAG, "param[index] = " + param[index]);
				cs = param[index];
			}
			else 
			{
				String strFromParams = param[index];
				// For "{0, plural, one {# item} other {# items}}" the skip lands after "plural, "
				// and the final '}' is cut, leaving "one {# item} other {# items}". That splits
				// into key and value pairs, and an invalid list leaves the piece unchanged.
				int pluralIndex = cs.toString().indexOf("plural");
				if(pluralIndex!=-1)
				{
					// skip "plural" and the following two characters
					CharSequence strForPlural = cs.subSequence(pluralIndex+"plural".length() + 2, cs.length() - 1);
					ArrayList<CharSequence> pluralList = splitOnParameters(strForPlural);
					if(isValidPluralList(pluralList))
					{
						cs = getPluralValueForParam(pluralList, strFromParams);
					}
				}
				
				
			}
		} 
		return cs;
	}
	
	/**
	 * Returns the value whose key has the same plural type as the parameter; with param "5" (type
	 * -1) the "one" key does not match, but "other" does, giving "5 items".
	 */
	private static CharSequence getPluralValueForParam(ArrayList<CharSequence> pluralList, String strFromParams)
	{
		Logger.log(TAG, "getPluralValueForParam " + strFromParams);
		CharSequence pluralValueFromParam;
		int typeOfFromParam = getPluralType(strFromParams); 
		for (Iterator<CharSequence> i = pluralList.iterator(); i.hasNext();) 
		{
		    CharSequence key = i.next();
		    CharSequence value = i.next();
		    if (typeOfFromParam == getPluralType(key.toString()))
		    {
		    	pluralValueFromParam = getPluralValueFromParam(value, strFromParams);
		    	return pluralValueFromParam;
		    }
		}
		// No matching key: the last entry of the list is used as the fallback value.
		pluralValueFromParam = getPluralValueFromParam(pluralList.get(pluralList.size() -1), strFromParams);
		return pluralValueFromParam;
	}
	
	private static CharSequence getPluralValueFromParam(CharSequence cs, String strFromParams)
	{
		Logger.log(TAG, "getPluralValueForParam " + strFromParams);
		// Strips the braces from the chosen value and puts the parameter text at each "#", so "{#
		// item}" with "1" gives "1 item".
		CharSequence ret = cs.subSequence(1, cs.length() - 1);	
		return ret.toString().replace("#", strFromParams);
	}
	
	private static int getPluralType(String pluralString){
		// Whitespace is removed first, so a key "one " from the split still matches.
		pluralString = pluralString.replaceAll("\\s+", "");
        if(pluralString.equals("0") || pluralString.equals("zero"))
        {
            return 0;// "ZERO";
        }
        else if(pluralString.equals("1") || pluralString.equals("one"))
        {
        	return 1;// "ONE";
        }
        else if(pluralString.equals("2") || pluralString.equals("two"))
        {
        	return 2;// "TWO";
        }
        // everything else, including "other", shares one type
        return -1;
	}
	
	/**
	 * Accepts only alternating entries: a key that is not blank after removing whitespace, then a
	 * value in braces; an odd count or a bare value fails.
	 */
	private static boolean isValidPluralList(ArrayList<CharSequence> pluralList)
	{
		for (Iterator<CharSequence> i = pluralList.iterator(); i.hasNext();) 
		{
		    CharSequence key = i.next();
		    key = key.toString().replaceAll("\\s+", "");
		    if(key.length() == 0)
		    	return false;
		    if(!i.hasNext())
		    	return false;
		    CharSequence value = i.next();
		    if(!value.toString().startsWith("{") || !value.toString().endsWith("}"))
		    	return false;
		}
		return true;

	}
	private static boolean isParametrizedSubstring(CharSequence cs)
	{
		// The states advance in order, and characters between them are ignored, so "{a1}" also
		// counts as parametrized.
		int stringType = 0;//0 ->nothing yet; 1 -> {; 2 -> {x ; 3 -> {x} which means it is a parametrized substring
		for (int i = 0; i < cs.length(); i++)
		{
			Character c = cs.charAt(i);
			if (stringType == 0 && c.charValue() == '{')
			{
				stringType = 1;
			}
			else if (stringType == 1 && Character.isDigit(c.charValue()))
			{
				stringType = 2;
			}
			else if (stringType == 2 && c.charValue() == '}')
			{
				stringType = 3;
			}
		}
		return stringType == 3;
	}
	
	/*For example source =  [This{0}is{1} ]
	 * the ret = [This, {0}, is, {1},  ]
	 */
	private static ArrayList<CharSequence> splitOnParameters(CharSequence source) 
	{
		ArrayList<CharSequence> ret = new ArrayList<CharSequence>();
		ArrayList<Integer> stackOfIndexesWhereTheSourceWillBeSplitted = new ArrayList<Integer>();
		// counter is the brace depth, so only outermost groups split the text and a nested plural
		// group stays one piece; the recorded indexes are each outer '{' and one past its matching
		// '}'.
		int counter = 0;
		int ind = 0;
		for (char c: source.toString().toCharArray())
		{
			if (c == '{')
			{
				if (counter == 0)
					stackOfIndexesWhereTheSourceWillBeSplitted.add(ind);
				counter++;
			}
			else if (c == '}')
			{
				counter--;
				if (counter == 0)
					stackOfIndexesWhereTheSourceWillBeSplitted.add(ind+1);
			}
			ind++;
		}
		int prevInd = 0;
		for(Integer i : stackOfIndexesWhereTheSourceWillBeSplitted)
		{
			// Skips empty pieces, such as text starting with '{' or two adjacent placeholders.
			if (i > prevInd)
				ret.add(getSubsequence(source,prevInd, i));
			prevInd = i;
		}
		
		if (prevInd < source.length())
			ret.add(getSubsequence(source,prevInd, source.length()));
		
		return ret;
	}
	
	private static CharSequence getSubsequence(CharSequence source, int start, int end)
	{
		// Copies characters from start up to, but not including, end.
		char[] ret = new char[end - start];
		int j = 0;
		for (int i = start; i < end; i++)
		{
			ret[j] = source.toString().toCharArray()[i];
			j++;
		}
		return String.valueOf(ret);
	}

	/**
	 * Resolves each space-separated word: keys become their values with {n} turned into %s, and
	 * following words fill those %s slots. For "_msg/count 5" with value "Found {0} items", this
	 * gives " Found 5 items".
	 */
	private String splitKeyWithParam(String text) 
	{
		Logger.log(TAG, "splitKeyWithParam " + text);

		String[] array = text.split(" ");
		StringBuilder valueKeyBuilder = new StringBuilder();
		ArrayList<String> plantextOrParam = new ArrayList<String>();
		int countOfParam = 0;
		
		for (String item : array) {
			if (isKey(item)) {
				String value = getValueFromKey(item.substring(1));
				
				if (isValueWithParam(value)){
					// The count is reset by each key with placeholders, not added, so only the
					// latest key's placeholders take following words.
					countOfParam = getCountOfParam(value);
					valueKeyBuilder.append(" " + replaceParamChar(value));
				}
				else{
					valueKeyBuilder.append(" " + value);
				}
			} else {
				if (countOfParam > 0){
					plantextOrParam.add(item);
					countOfParam--;
				}
				else{
					valueKeyBuilder.append(" " + item);
				}
			}
		}
		
		// Every piece is appended after a space, so the result starts with a space.
		return plantextOrParam.size() > 0 ? String.format(valueKeyBuilder.toString(), plantextOrParam.toArray()) : valueKeyBuilder.toString();
	}

	private String replaceParamChar(String value)
	{
		return value.replaceAll(MARK_PARAM, "%s");
	}

	private int getCountOfParam(String value)
	{
		// The value "a{0}b{1}c" gives 2, one per placeholder. A trailing
		// placeholder is counted, because the limit keeps the trailing empty string.
		String[] array = value.split(MARK_PARAM, -1);
		return array.length - 1;
	}

	private boolean isKey(String text)
	{
		// A key needs a leading underscore and at least one slash anywhere in the text.
		return text.contains("/") && text.startsWith("_");
	}

	private boolean isValueWithParam(String value)
	{
		return value.contains("{") && value.contains("}");
	}
	
	/**
	 * Looks up the key and then key + "/" + device type, e.g. "menu/title/ANDROID_PHONE_BIG"; when
	 * neither exists the key itself is returned.
	 */
	private String getValueFromKey(String key)
	{
		String value = getPost().getContainer().get(key);
		// In case the key is not found in the dictionary, check if it's something of the kind my/key/ANDROID_TABLET_SMALL
		if(value==null){
			value=getPost().getContainer().get(key+"/"+getDeviceType());
		}
		
		if(value!=null){
			if(!isLeftToRight)
				value = '\u200E' + value + '\u200E';
			
			key = value;
		}
			
		
		return key;
	}
	
	private Boolean hasWhiteChar(String text)
	{
		return text.contains(" ");
	}
	
	private CharSequence checkIsNullL(CharSequence text)
	{
		// Null becomes "" so the callers can call toString without a check.
		if(text == null)
			text = "";
		return text;
	}



	public LanguageHelper getPost() {
		return post;
	}



	public void setPost(LanguageHelper post) {
		this.post = post;
	}



	public String getCulture() {
		return culture;
	}



	/**
	 * "EN" selects left-to-right and locale en_SA; any other culture selects right-to-left and
	 * ar_SA. The dictionary is not reloaded, so parseXml must run afterwards to load the new
	 * language file.
	 */
	public void setCulture(String culture) {
		Logger.log(TAG, "setCulture " + culture);
		this.culture = culture;
		String localLanguage = "SA";
		String localLocale;
		if (culture.equals("EN")) 
		{
			isLeftToRight = true;
			localLocale = "en";
		}
		else
		{
			isLeftToRight = false;
			localLocale = "ar";
		}
	
		locale = new Locale(localLocale, localLanguage);
	}
	
	public Locale getLocale() {
		return locale;
	}

	public boolean isLeftToRight() {
		return isLeftToRight;
	}



	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Expects a device type code, not a mapped name; for example, "IPHONE" maps to "". The change
	 * takes effect on the next parseXml or device-specific lookup.
	 */
	public void setDeviceType(String deviceType)
	{
		String newDeviceType = switchDeviceTypeToCorrectlyName(deviceType);

		if (!this.deviceType.equalsIgnoreCase(newDeviceType))
		{
			this.deviceType = newDeviceType;
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Needed before parseXml on an instance created without a Context.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
