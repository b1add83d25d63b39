/*
 * Formats a millisecond duration as minutes and seconds, with an optional leading minus sign.
 */
package eu.beltavex.act365.ui.widgets.exposurevideoplayer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExposureVideoPlayerUtil {

    public static String getTimeString(long duration,boolean isSubString) {
        // Seconds are what is left after whole minutes, and minutes are not capped, so 125000
        // gives 02:05 and 3700000 gives 61:40.
        String out =  String.format(Locale.getDefault(), "%s%02d:%02d",isSubString?"-":"",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        return out;
    }


}
