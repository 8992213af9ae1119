/*
 * Models an item's youth protection ratings, parsed from XML and written back as an MTag tree.
 * processElementStart creates a fresh rating object for each FSK, BBFC, MPAA, MobilyRating or
 * SuperRTLRating element and returns it, so that object receives the child text in its own
 * processElementEnd. generateMTag then has each set rating add its child tags through
 * fillInnerTags.
 */
package com.siemens.playoutsdk.datamodel;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.playoutsdk.MTag;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class YouthProtectionItem implements Serializable, XmlParseable, MTag.IMTagGenerator {

	private static final long serialVersionUID = 6980622034913929277L;
	/**
	 * Each rating stays null until its element is parsed or its setter is called; generateMTag
	 * skips null ratings.
	 */
	private FSK fsk;
	private BBFC bbfc;
	private MPAA mpaa;
	private MobilyRating mobilyRating;
	private SuperRTLRating srtlRating;

	/**
	 * FSK, BBFC, MPAA and MobilyRating add nothing to GeneralRating; their distinct types only
	 * tell the ratings apart in the fields and setters.
	 */
	public static class FSK extends GeneralRating {
		private static final long serialVersionUID = 6246717113968027252L;
	}

	public static class BBFC extends GeneralRating {
		private static final long serialVersionUID = -1831317212992297934L;
	}

	public static class MPAA extends GeneralRating {
		private static final long serialVersionUID = 8111047946985544942L;
	}

	public static class MobilyRating extends GeneralRating{
		private static final long serialVersionUID = -905692207512995360L;
	}

	/**
	 * Unlike GeneralRating, this rating holds an allowed age range plus a PIN level, under its own
	 * tag names.
	 */
	public static class SuperRTLRating implements Serializable, XmlParseable {
		private static final long serialVersionUID = -7039295079860028616L;

		String allowedFrom;
		String allowedTo;
		String levelNeedsPin;

		/**
		 * Empty strings instead of null mean an unparsed range is still written by fillInnerTags
		 * as empty allowed-from and allowed-to tags.
		 */
		public SuperRTLRating () {
			allowedFrom = "";
			allowedTo = "";
			levelNeedsPin = "";
		}

		public String getAllowedFrom() {
			return allowedFrom;
		}
		public void setAllowedFrom(String allowedFrom) {
			this.allowedFrom = allowedFrom;
		}
		public String getAllowedTo() {
			return allowedTo;
		}
		public void setAllowedTo(String allowedTo) {
			this.allowedTo = allowedTo;
		}
		public String getLevelNeedsPin() {
			return levelNeedsPin;
		}
		public void setLevelNeedsPin(String levelNeedsPin) {
			this.levelNeedsPin = levelNeedsPin;
		}

		/**
		 * Returning this keeps the same object as handler for the child element, so its text
		 * arrives in processElementEnd; other names return null.
		 */
		public XmlParseable processElementStart(String name, Attributes atts) {
			if (name.equals("allowed-from") || name.equals("allowed-to") || name.equals("level_needs_PIN")) {
				return this;
			}
			else {
				return null;
			}
		}

		/**
		 * Allowed from - must be one of the values specified below.
		 */
		public static int LOWER_LIMIT_AGE_UNLIMITED = 0;
		public static int LOWER_LIMIT_AGE_3 = 1;
		public static int LOWER_LIMIT_AGE_6 = 2;

		public static int LOWER_LIMIT_AGE_9 = 4;
		public static int LOWER_LIMIT_AGE_9PLUS = 5;

		/**
		 * Lists four of the five lower-limit codes; LOWER_LIMIT_AGE_UNLIMITED (0) is not included.
		 */
		public static int[] LOWER_LIMITS = new int[] { LOWER_LIMIT_AGE_3, LOWER_LIMIT_AGE_6, LOWER_LIMIT_AGE_9, LOWER_LIMIT_AGE_9PLUS };
		/**
		 * Allowed to - must be one of the values specified below.
		 */
		public static int UPPER_LIMIT_AGE_3 = 0;
		public static int UPPER_LIMIT_AGE_6 = 2;
		public static int UPPER_LIMIT_AGE_9 = 4;
		public static int UPPER_LIMIT_AGE_UNLIMITED = 5;

		public static int[] UPPER_LIMITS = new int[] { UPPER_LIMIT_AGE_3, UPPER_LIMIT_AGE_6, UPPER_LIMIT_AGE_9, UPPER_LIMIT_AGE_UNLIMITED };


		/**
		 * The element text is stored unchanged as a string; nothing here checks it against the
		 * limit constants.
		 */
		public void processElementEnd(String name, StringBuilder chars) {
			if (name.equals("allowed-from")) {
				allowedFrom = chars.toString();
			} else if (name.equals("allowed-to")) {
				allowedTo = chars.toString();
			}
			else if (name.equals("level_needs_PIN")) {
				levelNeedsPin = chars.toString();
			}
		}

		/**
		 * allowed-from and allowed-to are written whenever non-null, even when empty, but
		 * level_needs_PIN only when non-empty; a freshly constructed rating therefore yields two
		 * empty range tags and no PIN tag.
		 */
		public void fillInnerTags (MTag rootTag) {
			if (allowedFrom != null) {
				MTag subTag = new MTag("allowed-from", allowedFrom);
				rootTag.mCol.add(subTag);
			}
			if (allowedTo != null) {
				MTag subTag = new MTag("allowed-to", allowedTo);
				rootTag.mCol.add(subTag);
			}
			if (levelNeedsPin != null && !levelNeedsPin.equals("")) {
				MTag subTag = new MTag("level_needs_PIN", levelNeedsPin);
				rootTag.mCol.add(subTag);
			}
		}
	}

	public static class GeneralRating implements Serializable, XmlParseable {
		private static final long serialVersionUID = -801502023002346746L;

		String allowed;
		String levelNeedsPin;

		/**
		 * Fields start as empty strings, so fillInnerTags writes both tags even when nothing was
		 * parsed.
		 */
		public GeneralRating () {
			allowed = "";
			levelNeedsPin = "";
		}

		public String getAllowed() {
			return allowed;
		}
		public void setAllowed(String allowed) {
			this.allowed = allowed;
		}
		public String getLevelNeedsPin() {
			return levelNeedsPin;
		}
		public void setLevelNeedsPin(String levelNeedsPin) {
			this.levelNeedsPin = levelNeedsPin;
		}

		public XmlParseable processElementStart(String name, Attributes atts) {
			if (name.equals("allowed") || name.equals("level_needs_PIN")) {
				return this;
			}
			else {
				return null;
			}
		}

		public void processElementEnd(String name, StringBuilder chars) {
			if (name.equals("allowed")) {
				allowed = chars.toString();
			}
			else if (name.equals("level_needs_PIN")) {
				levelNeedsPin = chars.toString();
			}
		}

		/**
		 * Both tags are written whenever non-null, so an empty PIN level still produces a
		 * level_needs_PIN tag here, unlike in SuperRTLRating.
		 */
		public void fillInnerTags(MTag rootTag) {
			if (allowed != null) {
				MTag subTag = new MTag("allowed", allowed);
				rootTag.mCol.add(subTag);
			}
			if (levelNeedsPin != null) {
				MTag subTag = new MTag("level_needs_PIN", levelNeedsPin);
				rootTag.mCol.add(subTag);
			}
		}
	}

	public FSK getFsk() {
		return fsk;
	}

	public void setFsk(FSK fsk) {
		this.fsk = fsk;
	}

	public BBFC getBbfc() {
		return bbfc;
	}

	public void setBbfc(BBFC bbfc) {
		this.bbfc = bbfc;
	}

	public MPAA getMpaa() {
		return mpaa;
	}

	public void setMpaa(MPAA mpaa) {
		this.mpaa = mpaa;
	}

	public MobilyRating getMobilyRating() {
		return mobilyRating;
	}

	public void setMobilyRating(MobilyRating mobilyRating) {
		this.mobilyRating = mobilyRating;
	}

	public SuperRTLRating getSrtlRating() {
		return srtlRating;
	}

	public void setSrtlRating(SuperRTLRating srtlRating) {
		this.srtlRating = srtlRating;
	}


	/**
	 * Each recognised name replaces the matching field with a new object, so if a rating element
	 * appears twice only the last is kept; an unknown name returns null and changes no field.
	 */
	public XmlParseable processElementStart(String name, Attributes atts) {
		XmlParseable result = null;

		if (name.equals("FSK")) {
			fsk = new FSK();
			result = fsk;
		}
		else if (name.equals("BBFC")) {
			bbfc = new BBFC();
			result = bbfc;
		}
		else if (name.equals("MPAA")) {
			mpaa = new MPAA();
			result = mpaa;
		}
		else if (name.equals("MobilyRating")) {
			mobilyRating = new MobilyRating();
			result = mobilyRating;
		}
		else if (name.equals("SuperRTLRating")) {
			srtlRating = new SuperRTLRating();
			result = srtlRating;
		}
		return result;
	}


	/**
	 * Empty because rating values are captured by the nested objects returned from
	 * processElementStart.
	 */
	@Override
	public void processElementEnd(String name, StringBuilder chars) {
	}

	/**
	 * Sub-tags come out in the fixed order FSK, BBFC, MPAA, MobilyRating, SuperRTLRating, with
	 * null ratings left out; with only an unparsed FSK set, the result is youthProtection holding
	 * FSK with empty allowed and level_needs_PIN tags.
	 */
	public MTag generateMTag() {
		MTag rootTag = new MTag("youthProtection", new ArrayList<MTag>());
		
		if (fsk != null) {
			MTag subTag = new MTag("FSK", new ArrayList<MTag>());
			fsk.fillInnerTags(subTag);
			rootTag.mCol.add(subTag);
		}

		if (bbfc != null) {
			MTag subTag = new MTag("BBFC", new ArrayList<MTag>());
			bbfc.fillInnerTags(subTag);
			rootTag.mCol.add(subTag);
		}

		if (mpaa != null) {
			MTag subTag = new MTag("MPAA", new ArrayList<MTag>());
			mpaa.fillInnerTags(subTag);
			rootTag.mCol.add(subTag);
		}

		if (mobilyRating != null) {
			MTag subTag = new MTag("MobilyRating", new ArrayList<MTag>());
			mobilyRating.fillInnerTags(subTag);
			rootTag.mCol.add(subTag);
		}

		if (srtlRating != null) {
			MTag subTag = new MTag("SuperRTLRating", new ArrayList<MTag>());
			srtlRating.fillInnerTags(subTag);
			rootTag.mCol.add(subTag);
		}

		return rootTag;
	}
}
