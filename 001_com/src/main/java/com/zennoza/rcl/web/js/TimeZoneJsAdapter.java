package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.util.TimeZoneUtil;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * JavaScript implementation of {@link java.util.TimeZone} class.
 *
 */
public class TimeZoneJsAdapter
        extends AbstractJsAdapter {

    public TimeZoneJsAdapter () {
        super();
    }

    /**
     * Write out the current time zone as JavaScript.
     * @param aCurrentTimeZone the time zone to write.
     * @param aLocale the locale to use.
     * @return the JS implementation.
     */
    public static String toJsCurrentTimeZone (TimeZone aCurrentTimeZone, Locale aLocale) {
        WriterToStringAdapter stream = new WriterToStringAdapter(3 * 1024);
        PrintWriter printWriter = stream.getPrintWriter();
        printWriter.print("var currentTimeZone = ");
        // The current offset written is the one in force at the moment of this call.
        toJsTimeZone(aCurrentTimeZone, new Date(), aLocale, printWriter);
        printWriter.print(";\n");
        return stream.toString();
    }

    /**
     * Write out the timezones as JavaScript.
     * @param aTimeZoneIt the time zones to write as JavaScript.
     * @param aLocale the locale to write as.
     * @return the JS implementation.
     */
    public static String toJsTimeZone(Iterator aTimeZoneIt, Locale aLocale) {
        WriterToStringAdapter stream = new WriterToStringAdapter(3 * 1024);
        toJsTimeZone(aTimeZoneIt, aLocale, stream.getPrintWriter());
        return stream.toString();
    }

    /**
     * Write out the timezones as JavaScript.
     * @param aTimeZoneIt the time zones to write as JavaScript.
     * @param aLocale the locale to write as.
     * @param aWriter PrintWriter to write Javascript to.
     */
    public static void toJsTimeZone (Iterator aTimeZoneIt, Locale aLocale, PrintWriter aWriter) {
        // Redeclares the array on every call, so writing this twice discards earlier entries. The
        // iterator must yield only TimeZone objects, or the cast below fails.
        aWriter.println("var timeZones = new Array();\n\n");
        TimeZone timeZone;
        // One shared date gives every zone its current offset at the same instant.
        Date date = new Date();
        while (aTimeZoneIt.hasNext()) {
            timeZone = (TimeZone) aTimeZoneIt.next();
            aWriter.print("timeZones.push( ");
            toJsTimeZone(timeZone, date, aLocale, aWriter);
            aWriter.println(" );");
        }
    }

    /**
     * Write out times zone as JS.
     * @param aTimeZone the timezones to write out.
     * @param aCurrentDate the date to use (this is important if the server is currently adopting Summer time on instance).
     * @param aLocale the locale to write out.
     * @param aWriter the writer to write to.
     */
    public static void toJsTimeZone (TimeZone aTimeZone, Date aCurrentDate, Locale aLocale, PrintWriter aWriter) {

        // The display name is the zone ID itself, so the first two constructor arguments carry the
        // same text.
        String displayName = aTimeZone.getID();
        long curTime = aCurrentDate.getTime();

        // Arguments are ID, display name, summer offset, winter offset and the offset at
        // aCurrentDate. TimeZone.getOffset gives that last one in milliseconds.
        aWriter.println("new TimeZone ('"
                + esc(aTimeZone.getID()) + "','"
                + esc(displayName) + "',"
                + TimeZoneUtil.getSummerOffset(aTimeZone) + ","
                + TimeZoneUtil.getWinterOffset(aTimeZone) + ","
                + aTimeZone.getOffset(curTime) + ")");
    }

}
