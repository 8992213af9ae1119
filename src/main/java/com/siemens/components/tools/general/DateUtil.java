/*
 * Converts between Date values, epoch milliseconds and text. It parses XML-schema style date and
 * time strings into Dates, formats Dates back into those forms in UTC, and formats times with
 * SimpleDateFormat patterns in a given or default locale. For Arabic output,
 * customArabicStringBuilder splits a pattern into two kinds of block. Month, weekday and AM/PM
 * tokens are filled by formatCustomArabic from the strings stored by initializeStringArrays.
 * Literal runs go through SimpleDateFormat and then replaceDigitsToAr. initializeStringArrays must
 * therefore run before any Arabic formatting, and its arrays, the AM/PM strings and defaultLocale
 * are the static state these methods share.
 */
package com.siemens.components.tools.general;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	public static final String TAG = "DateUtil";

	/**
	 * Public and mutable; read by defaultFormat, by the locale-less overloads of clockFormat24,
	 * convertTime and getTime, and by formatDate when its locale is null.
	 */
	public static Locale defaultLocale = Locale.US;

	/**
	 * Groups 1 to 3 are year, month and day; 4 is the optional T part, with 5 to 7 the hour,
	 * minute and second; 8 and 9 are the optional fraction; 10 is the zone, Z or a signed hh:mm
	 * offset. The pattern is anchored at both ends, so any extra text fails the match.
	 */
	private static final Pattern xmlDateRegex = Pattern.compile("^([0-9]{4})-([0-9]{2})-([0-9]{2})(T([0-9]{2}):([0-9]{2}):([0-9]{2})(\\.([0-9]*))?)?(Z|[+-][0-9]{2}:[0-9]{2})?$");
	/**
	 * Group 1 is the hour and 2 the minute; group 3 is the optional seconds part, with 4 the
	 * seconds and 5 and 6 the fraction; 7 is the zone. A fraction is accepted only after seconds.
	 */
	private static final Pattern xmlTimeRegex = Pattern.compile("^([0-9]{2}):([0-9]{2})(:([0-9]{2})(\\.([0-9]*))?)?(Z|[+-][0-9]{2}:[0-9]{2})?$");
	
	/**
	 * Indexed by Calendar.MONTH (0 to 11), so it needs at least 12 entries. days is indexed by
	 * DAY_OF_WEEK minus 1 (Sunday first) and needs 7; digits is indexed by digit value and needs
	 * 10. All stay null until initializeStringArrays runs.
	 */
	private static String[] months;
	private static String[] days;
	private static String[] digits;
	private static String AM;
	private static String PM;
	
	/**
	 * 24 * 60 * 60 * 1000; mergeDateAndTime uses it to reduce a Date to its offset within the UTC
	 * day.
	 */
	public static final long MILLISECONDS_IN_DAY = 86400000L;
	
	public static String defaultFormat(Date lDate) {
		// Builds a new formatter on each call, using the medium date and time styles of
		// defaultLocale in the default time zone.
		DateFormat sdf = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, defaultLocale);
		return sdf.format(lDate);
	}

	/**
	 * Keeps the given arrays by reference rather than copying them; the lengths they need are
	 * listed at the fields.
	 */
	public static void initializeStringArrays(String[] lMonths, String[] lDays, String[] lDigits, String am, String pm) {
		months = lMonths;
		days = lDays;
		digits = lDigits;
		AM = am;
		PM = pm;
	}

	/**
	 * Returns null when the date is null, and the date itself when the time is null. Otherwise it
	 * adds the time's milliseconds past UTC midnight to the date's instant. For example, a time of
	 * 1970-01-01T09:30Z gives 34200000, so a date at 00:00Z becomes 09:30Z on the same day. The
	 * date's own time of day is not cleared first.
	 */
	public static Date mergeDateAndTime(Date dateToCompare, Date timeToCompare) {
		Date result = null;
		if (dateToCompare != null) {
			if (timeToCompare == null) {
				result = dateToCompare;
			} else {
				long timeInMillis = timeToCompare.getTime() % MILLISECONDS_IN_DAY;
				result = new Date(dateToCompare.getTime() + timeInMillis);
			}
		}
		return result;
	}

	/**
	 * formats custom pattern for Arabic strings
	 * @param type - type of the pattern to display
	 * @return
	 */
	private static String formatCustomArabic(final long time, int type) {
		String result = "";
		Date date = new Date(time);
		// Calendar.getInstance uses the default time zone, so month, weekday and AM/PM are taken
		// in device local time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		int dayInWeek = cal.get(Calendar.DAY_OF_WEEK);
		int amPm = cal.get(Calendar.AM_PM);
		// Three- and four-letter forms get the same array entry, since only one name per value is
		// stored. Any type without a case, such as TYPE_DIGIT or the zone types, returns the empty
		// string.
		switch (type) {
		//MMM	 
		case PatternBlock.TYPE_MMM:
			result = months[month];
			break;
		//MMMM 
		case PatternBlock.TYPE_MMMM:
			result = months[month];
			break;
		//a 
		case PatternBlock.TYPE_a:
			// Calendar.AM_PM is 0 for AM and 1 for PM.
			if (amPm == 0) {    
				result = AM;
			} else {
				result = PM;
			}
			break;
			//aa 
		case PatternBlock.TYPE_aa:
			if (amPm == 0) {    
				result = AM;
			} else {
				result = PM;
			}
			break;
			//EEE
		case PatternBlock.TYPE_EEE:
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one.
			result = days[dayInWeek - 1];
			break;
			//EEEE
		case PatternBlock.TYPE_EEEE:
			result = days[dayInWeek - 1];
			break;
			//LLL
		case PatternBlock.TYPE_LLL:
			result = months[month];
			break;
			//LLLL 
		case PatternBlock.TYPE_LLLL:
			result = months[month];
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * method to convert the digits of a time string into the localized digits
	 * @param timeString formatted time
	 * @return
	 */
	public static String timeToAR(String timeString) {
		// The output is wrapped in right-to-left embedding and pop marks, and the digits array
		// must already be set.
		return replaceDigitsToAr(timeString);
	}

	/**
	 * method replace digits, from the argument to the digits from digits
	 * @param engString
	 * @return
	 */
	private static String replaceDigitsToAr(String engString) {
		// Starts with the right-to-left embedding mark and closes with the pop mark, so the digits
		// render as one right-to-left run. For example, "12:05" becomes RLE + digits[1] +
		// digits[2] + ':' + digits[0] + digits[5] + PDF; every character other than an ASCII digit
		// is copied unchanged.
		String result = Unicode.RLE;
		for (int i = 0; i < engString.length(); i++) {
			char c = engString.charAt(i);
			switch (c) {
			case '0':
				result += digits[0];
				break;
			case '1':
				result += digits[1];
				break;
			case '2':
				result += digits[2];
				break;
			case '3':
				result += digits[3];
				break;
			case '4':
				result += digits[4];
				break;
			case '5':
				result += digits[5];
				break;
			case '6':
				result += digits[6];
				break;
			case '7':
				result += digits[7];
				break;
			case '8':
				result += digits[8];
				break;
			case '9':
				result += digits[9];
				break;
			default:
				result += c;
				break;
			}
		}
		return result+Unicode.PDF;
	}

	/**
	 * static class, at the moment created for replacing time intervals, like: HH:mm - aa - hh:mm
	 */
	public static class PatternBlock {
		/**
		 * TYPE_DIGIT marks a literal run that is formatted by SimpleDateFormat; the other values
		 * name the token a block stands for. customArabicStringBuilder creates only the M, L, a
		 * and E kinds.
		 */
		public static final int TYPE_DIGIT = 0;
		//gregory months
		public static final int TYPE_MMM = 1; //Jan
		public static final int TYPE_MMMM = 2; //January
		//am/pm marker
		public static final int TYPE_a = 3; //PM
		public static final int TYPE_aa = 4; //PM
		//time zone
		public static final int TYPE_z = 5; //CET
		public static final int TYPE_zzz = 6; //CET
		public static final int TYPE_zzzz = 7; //Central European Time
		//gregory days
		public static final int TYPE_EEE = 8; //SUN
		public static final int TYPE_EEEE = 9; //SUNDAY
		//gregory months standalone
		public static final int TYPE_LLL = 10; //Jan
		public static final int TYPE_LLLL = 11; //January

		public PatternBlock(String lPattern, int lType) {
			pattern = lPattern;
			type = lType;
		}

		/**
		 * Holds the token letters for a named block, or the raw SimpleDateFormat pattern slice for
		 * a TYPE_DIGIT block.
		 */
		public String pattern;
		public int type;
	}

	/**
	 * method, custom output for Arabic language
	 * @param time time in milliseconds which user set in method call
	 * @param outputFormatParam output format line ex: MMMM/dd/yy (January/01/12)
	 * @return
	 */
	public static String customArabicStringBuilder(final long time, final String outputFormatParam) {
		Logger.log("DateUtil", "customArabicStringBuilder time " + time + " " + outputFormatParam);
		String result = "";
		// The first pass splits the pattern into blocks and the second renders them in order.
		// Three or four M, L or E, or one or two a, form a token; everything else, including a
		// single or double M, collects into TYPE_DIGIT blocks between tokens. For example,
		// "MMMM/dd/yy" gives MMMM and then "/dd/yy", while "EEEEE" gives EEEE and then a literal
		// "E".
		Vector<PatternBlock> blocks = new Vector<PatternBlock>();
		int blockStart = 0;
		for (int i=0; i < outputFormatParam.length(); ++i) {
			PatternBlock block = null;

			//MMM/MMMM month
			if ((outputFormatParam.charAt(i) == 'M') && ((i + 1) < outputFormatParam.length()) && //2M's
					(outputFormatParam.charAt(i + 1) == 'M') && ((i + 2) < outputFormatParam.length()) &&
					(outputFormatParam.charAt(i + 2) == 'M')) {
				// Longest match first: a fourth letter selects the long form, otherwise three
				// letters give the short form.
				if (((i + 3) < outputFormatParam.length()) && (outputFormatParam.charAt(i + 3) == 'M')) { //4M's
					block = new PatternBlock("MMMM", PatternBlock.TYPE_MMMM);
				} else {
					block = new PatternBlock("MMM", PatternBlock.TYPE_MMM);
				}
			}
			//LLL/LLLL month stand alone (other case than on method: convertTime
			else if ((outputFormatParam.charAt(i) == 'L') && ((i + 1) < outputFormatParam.length()) && //2L's
					(outputFormatParam.charAt(i + 1) == 'L') && ((i + 2) < outputFormatParam.length()) &&
					(outputFormatParam.charAt(i + 2) == 'L')) {
				if (((i + 3) < outputFormatParam.length()) && (outputFormatParam.charAt(i + 3) == 'L')) { //4Ls
					block = new PatternBlock("LLLL", PatternBlock.TYPE_LLLL);
				} else {
					block = new PatternBlock("LLL", PatternBlock.TYPE_LLL);
				}
			}
			//a/aa am/pm
			else if (outputFormatParam.charAt(i) == 'a') {
				if (((i + 1) < outputFormatParam.length()) && (outputFormatParam.charAt(i + 1) == 'a')) { //2a's
					block = new PatternBlock("aa", PatternBlock.TYPE_aa);
				} else {
					block = new PatternBlock("a", PatternBlock.TYPE_a);
				}
			}
			//EEEE/EEE days
			else if ((outputFormatParam.charAt(i) == 'E') && ((i + 1) < outputFormatParam.length()) && //2E`s
					(outputFormatParam.charAt(i + 1) == 'E') && ((i + 2) < outputFormatParam.length()) &&
					(outputFormatParam.charAt(i + 2) == 'E')) {	
				if (((i + 3) < outputFormatParam.length()) && (outputFormatParam.charAt(i + 3) == 'E')) { //4E`s
					block = new PatternBlock("EEEE", PatternBlock.TYPE_EEEE);
				} else {
					block = new PatternBlock("EEE", PatternBlock.TYPE_EEE);
				}
			}
			if (block != null) {
				// Flushes the literal text gathered since the previous token before adding the
				// token, which keeps the output in pattern order.
				if (blockStart < i) {
					PatternBlock digitBlock = new PatternBlock(outputFormatParam.substring(blockStart, i), PatternBlock.TYPE_DIGIT);
					blocks.add(digitBlock);
				}
				blocks.add(block);
				// Skips the rest of the token; the loop's ++i then lands on the first character
				// after it.
				i += block.pattern.length() - 1;
				// The next digit block starts right after the token.
				if (blockStart <= i) {
					blockStart = i + 1;
				}
			}
		}

		// Adds any literal text after the last token; an empty pattern produces no blocks and an
		// empty result.
		if (blockStart < outputFormatParam.length()) {
			PatternBlock digitBlock = new PatternBlock(outputFormatParam.substring(blockStart), PatternBlock.TYPE_DIGIT);
			blocks.add(digitBlock);
		}

		for (PatternBlock patternBlock : blocks) {
			if (patternBlock.type == PatternBlock.TYPE_DIGIT) {
				Logger.log("DateUtil", "result = \"" + patternBlock.pattern + "\"");
				// Each literal block is formatted separately with the US locale in the default
				// time zone before its digits are swapped, so each block gets its own RLE and PDF
				// wrapping.
				SimpleDateFormat outputFormat = new SimpleDateFormat(patternBlock.pattern, Locale.US);
				String formatedString = outputFormat.format(time);
				//replace each digit
				formatedString = replaceDigitsToAr(formatedString);
				result += formatedString;
				Logger.log("DateUtil", "result = " + result);
			} else { //month, am/pm, days
				// Month, weekday and AM/PM names come from the initialized arrays rather than from
				// a formatter.
				result += formatCustomArabic(time, patternBlock.type);
			}
		}
		return result;
	}

	/**
	 * Get the date from xml std format
	 * @param dateString
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromStdFormat(String dateString) {
		Date result;

		// Null or empty input returns null, but a non-empty string the regex rejects returns new
		// Date(0), the epoch, so callers can tell the two cases apart.
		if (TextUtils.isEmpty(dateString)) {
			result = null;
		} else {
			Matcher matcher = xmlDateRegex.matcher(dateString);
			if (!matcher.find()) {
				result = new Date(0);
			} else {
				String group1 = matcher.group(1);
				String group2 = matcher.group(2);
				String group3 = matcher.group(3);
				String group5 = matcher.group(5);
				String group6 = matcher.group(6);
				String group7 = matcher.group(7);
				String group9 = matcher.group(9);
				String group10 = matcher.group(10);

				TimeZone tz;
				// No zone or Z means UTC; an offset such as +02:00 becomes the zone ID GMT+02:00.
				if (TextUtils.isEmpty(group10)) {
					tz = TimeZone.getTimeZone("UTC");
				} else if (group10.equals("Z")) {
					tz = TimeZone.getTimeZone("UTC");
				} else {
					tz = TimeZone.getTimeZone("GMT"+group10);
				}
				final Calendar gc = new GregorianCalendar(tz);
				// Calendar months are zero-based, hence the minus one, and missing time parts
				// default to 0. For example, "2012-01-31T10:15:00+02:00" yields 08:15:00 UTC that
				// day, and "2012-01-31" yields midnight UTC.
				gc.set(Integer.parseInt(group1), Integer.parseInt(group2)-1, Integer.parseInt(group3),
						group5 == null ? 0 : Integer.parseInt(group5), group6 == null ? 0 : Integer.parseInt(group6), group7 == null? 0 : Integer.parseInt(group7));
				// The calendar starts at the current instant and set(...) leaves the milliseconds
				// as they were, so they are zeroed here; the fraction group is not applied.
				gc.set(GregorianCalendar.MILLISECOND, 0);
				result = gc.getTime();

			} 

		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static long getLongFromStdFormat(String dateString) {
		Date date = getDateFromStdFormat(dateString);
		// Null and empty input give 0, and so does an unmatched string, since it parses to the
		// epoch.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Get the time without date from xml std format
	 * @param timeString
	 * @return
	 */
	public static Date getTimeFromStdFormat(String timeString) {
		Date result;
		// Same null and epoch results as getDateFromStdFormat for empty and unmatched input.
		if (TextUtils.isEmpty(timeString)) {
			result = null;
		} else {
			Matcher matcher = xmlTimeRegex.matcher(timeString);
			if (!matcher.find()) {
				result = new Date(0);
			} else {
				String group1 = matcher.group(1);
				String group2 = matcher.group(2);
				String group4 = matcher.group(4);
				String group6 = matcher.group(6);
				String group7 = matcher.group(7);

				TimeZone tz;
				if (TextUtils.isEmpty(group7)) {
					tz = TimeZone.getTimeZone("UTC");
				} else if (group7.equals("Z")) {
					tz = TimeZone.getTimeZone("UTC");
				} else {
					tz = TimeZone.getTimeZone("GMT"+group7);
				}
				final Calendar gc = new GregorianCalendar(tz);
				// Pins the date to 1970-01-01 in the parsed zone, so getTime() is the time of day
				// in milliseconds from the UTC epoch, the per-day offset that mergeDateAndTime
				// adds. For example, "10:15+02:00" gives 08:15 UTC, which is 29700000 ms, and
				// "10:15" gives 36900000 ms.
				gc.set(1970, 0, 1,
						group1 == null ? 0 : Integer.parseInt(group1), group2 == null ? 0 : Integer.parseInt(group2), group4 == null? 0 : Integer.parseInt(group4));
				gc.set(GregorianCalendar.MILLISECOND, 0);
				result = gc.getTime();
			}
		}
		return result;
	}

	public static String formatXmlDate(Date date, String xmlType, boolean useZulu) {
		String result;
		// A null date returns null. Any xmlType other than "date" or "time", null included, gives
		// the full date-time form, and useZulu appends a literal Z.
		if (date == null) {
			result = null;
		} else {
			String format;
			if (TextUtils.equals(xmlType, "date")) {
				format = useZulu ? "yyyy-MM-dd'Z'" : "yyyy-MM-dd";
			} else if (TextUtils.equals(xmlType, "time")) {
				format = useZulu ? "HH:mm:ss'Z'" : "HH:mm:ss";
			} else {
				format = useZulu ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss";
			}

			SimpleDateFormat outputFormat = new SimpleDateFormat(format, Locale.US);
			// Always formats in UTC, so a Date at 10:15 in a +02:00 zone prints as
			// 2012-01-31T08:15:00Z in full form; without useZulu the string carries no zone
			// marker.
			final TimeZone tz = TimeZone.getTimeZone("UTC");
			outputFormat.setTimeZone(tz);
			result = outputFormat.format(date);
		}
		return result;
	}

	public static String convertXmlTo(Locale locale, String dateXML, String outputFormat, boolean outputUTC) {
		String result = null;
		// Returns null for null or empty input. Any other string yields text, and an unmatched one
		// formats the epoch. outputUTC picks UTC; otherwise the device default zone is used.
		if (!TextUtils.isEmpty(dateXML)) {
			Date from = getDateFromStdFormat(dateXML);
			if (from != null) {
				SimpleDateFormat output = new SimpleDateFormat(outputFormat, locale);
				if (outputUTC) {
					output.setTimeZone(TimeZone.getTimeZone("UTC"));
				} else {
					output.setTimeZone(TimeZone.getDefault());
				}
				result = output.format(from);
			}
		}
		return result;
	}

	public static String formatDate(Locale locale, Date date, String outputFormat, boolean forceUTC) {
		// A null locale falls back to defaultLocale; forceUTC picks UTC over the device default
		// zone.
		locale = (locale == null)?defaultLocale:locale;
		SimpleDateFormat output = new SimpleDateFormat(outputFormat, locale);
		if (forceUTC) {
			output.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			output.setTimeZone(TimeZone.getDefault());
		}
		return output.format(date);
	}

	public static String clockFormat24(long timeMillis) {
		// Goes through convertTime, so in an Arabic locale the HH:mm pattern is kept as given.
		return convertTime(defaultLocale, timeMillis, "HH:mm");
	}

	public static String clockFormat24(Locale locale, long timeMillis) {
		return convertTime(locale, timeMillis, "HH:mm");
	}

	/**
	 * method, formats the time with the pattern in the default locale
	 * @param timeMillis time in milliseconds which user set in method call
	 * @param pattern pattern line ex: MMMM/dd/yy (January/01/12)
	 * @return
	 */
	public static String convertTime(long timeMillis, String pattern) {
		return convertTime(defaultLocale, timeMillis, pattern);
	}

	/**
	 * method, formats the time with the pattern;
	 * for Arabic, patterns without "HH:mm" use the locale's medium date format
	 * @param timeMillis time in milliseconds which user set in method call
	 * @param pattern pattern line ex: MMMM/dd/yy (January/01/12)
	 * @return
	 */
	public static String convertTime(Locale locale, long timeMillis, String pattern) {
		DateFormat outputFormat;
		// locale must be non-null, since toString and getLanguage are called on it.
		Logger.log("DateUtil", "convertTime locale " + locale.toString() + " time " + timeMillis + " " + pattern);
		// Only the language code is checked, so every Arabic country variant takes this branch. A
		// pattern containing HH:mm is used as given, and any other pattern is replaced by the
		// locale's medium date style. For example, "dd/MM/yy" prints in the locale's own date
		// layout.
		if (locale.getLanguage().equals("ar")) {
			if (pattern.contains("HH:mm")) {
				outputFormat = new SimpleDateFormat(pattern, locale);
			} else if (pattern.equals("HH:mm:ss")) {
				outputFormat = DateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, locale);
			} else {
				outputFormat = DateFormat.getDateInstance(SimpleDateFormat.MEDIUM, locale);
			}
		} else {
			outputFormat = new SimpleDateFormat(pattern, locale);
		}			
		// DateFormat.format(Object) treats the long as milliseconds since the epoch and formats it
		// in the formatter's time zone, the default one here.
		String result = outputFormat.format(timeMillis);
		Logger.log("DateUtil", "outputText = " + result);
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getDateInFormat(Locale locale, String dateString, String inputFormat, TimeZone timeZone) {
		//parse the dateString to the output format
		DateFormat df2 = new SimpleDateFormat(inputFormat, locale); // format, based on the data
		//use default timezone, if user does not set
		timeZone = (timeZone == null) ? TimeZone.getDefault() : timeZone;
		df2.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
		Date result;
		try {
			// DateFormat.parse reads from the start of the string and ignores text after the
			// parsed part. A failure prints the stack trace and returns null.
			result = df2.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static String getTime(Date currentDate, String minutes, String outputFormat) {
		return getTime(defaultLocale, currentDate, minutes, outputFormat);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(Locale location, Date currentDate, String minutes, String outputFormat) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		// Integer.parseInt means minutes may be negative to go back in time, while non-numeric
		// text throws NumberFormatException. For example, 10:50 plus "15" formats as 11:05,
		// rolling the hour over.
		cal.add(Calendar.MINUTE, Integer.parseInt(minutes));
		return convertTime(location, cal.getTime().getTime(), outputFormat);
	}

	public static int computeNumberOfSecondsFromTo(Date Now, Date then) {
		// Positive when then is after Now. Integer division truncates toward zero, so 1999 ms
		// gives 1 and -1999 ms gives -1.
		long diff = (then.getTime() - Now.getTime()) / 1000;
		return (int)diff;
	}

	public static String formatDurationLong(int secsParam) {
		// Splits the seconds into hours, minutes and seconds, with hours not capped at 24. For
		// example, 3725 gives 1:02:05 and 90000 gives 25:00:00.
		int secs = secsParam % 60;
		int min = (secsParam / 60) % 60;
		int hrs = (secsParam / 60 / 60);
		return String.format("%d:%02d:%02d", hrs, min, secs);
	}
}
