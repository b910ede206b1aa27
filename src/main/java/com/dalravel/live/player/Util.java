/*
 * Formats a millisecond duration as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.dalravel.live.player;

public class Util {
	
	public static String  millisToString(long millis) {
        // negative values are shown as zero
        if (millis < 0) {
            millis = 0;
        }
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        // For example, 3723000 ms becomes 3723 s, giving sec 3, min 2 and hours 1, so the result
        // is "01:02:03"; 59000 ms gives "00:59".
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        
        // The hour form is chosen by testing millis, which now holds the whole hours left after
        // the divisions.
        return millis > 0 ? (negative?"-":"")+String.format("%02d:%02d:%02d", hours, min, sec)
        		: (negative?"-":"")+String.format("%02d:%02d", min, sec);
    }
}
