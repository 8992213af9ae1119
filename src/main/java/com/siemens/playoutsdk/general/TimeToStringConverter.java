/*
 * Formats a millisecond count as HH:MM:SS, or as MM:SS when onlyMinutes is set, padding each field
 * to two digits. The signed variant adds a "+ " or "- " prefix.
 */
package com.siemens.playoutsdk.general;

public class TimeToStringConverter {
	
	public static String timeToStringSigned(int time) {
		
		String return_time = "";
		
		// Zero is not positive, so it gives "- 00:00:00".
		if (time > 0)
			return_time += ("+ " + timeToString(time));
		else
			return_time += ("- " + timeToString(time * (-1)));
		
		return return_time;
	}
	
	public static String timeToString(int time) {
		return timeToString(time, false);
	}
	
	public static String timeToString(int time, boolean onlyMinutes) {

		long hours_const = 1000;
		hours_const *= 60;
		hours_const *= 60;

		long hours = time / hours_const;
		if (hours < 1){
			hours = 0;
		}
		
		// With onlyMinutes, hours are not removed, so minutes go past 59: 3723000 ms gives
		// "62:03", while the full form gives "01:02:03".
		if (!onlyMinutes) {
			time = (int) (time - (hours * hours_const));
		}
		
		long minute_const = 1000;
		minute_const *= 60;

		long min = time / minute_const;
		if (min < 1)
			min = 0;
		time = (int) (time - (min * minute_const));

		// Any remainder below 1000 ms is dropped.
		long sec = time / 1000;
		if (sec < 1)
			sec = 0;

		String h = "";
		String m = "";
		String s = "";
		
		if (!onlyMinutes) {
			if (hours < 10)
				h = "0";
			h += hours;
		}
		
		if (min < 10)
			m = "0";
		m += min;
		if (sec < 10)
			s = "0";
		s += sec;

		String return_time = h + ":" + m + ":" + s;
		
		if (onlyMinutes) {
			return_time = m + ":" + s;
		}		
		
		return return_time;
	}
}
