package com.siemens.components.tools.general;

/**
 * Class with String constants of Unicode characters
 */
public class Unicode {
	//marks for text rendering at Arabic
	
	/**
	 * Left-to-right mark
	 * <br><br>
	 * LRM refers to the order of characters and the direction in which text is read
	 */
	public static final String LRM = "\u200E";
	
	/**
	 * Right-to-left mark
	 * <br><br>
	 * RLM refers to the order of characters and the direction in which text is read
	 */
	public static final String RLM = "\u200F";
	
	/**
	 * Left-to-right embedding
	 * <br><br>
	 * LRE is used to indicate where deeper levels other than the level of the paragraph begin. 
	 */
	public static final String LRE = "\u202A";
	
	/**
	 * Right-to-left embedding
	 * <br><br>
	 * RLE is used to indicate where deeper levels other than the level of the paragraph begin.
	 */
	public static final String RLE = "\u202B";

	/**
	 * Pop directional formatting
	 */
	public static final String PDF = "\u202C";

	/**
	 * Left-to-right isolate
	 */
	public static final String LRI = "\u2066";
	
	/**
	 * Right-to-left isolate
	 */
	public static final String RLI = "\u2067";

	/**
	 * First strong isolate
	 */
	public static final String FSI = "\u2068";
	
	/**
	 * Pop directional isolate
	 */
	public static final String PDI = "\u2069";
	
	
	/**
	 * Arabic letter mark
	 * <br><br>
	 * An invisible character in the Arabic alphabet.
	 */
	public static final String ALM = "\u061C";
}
