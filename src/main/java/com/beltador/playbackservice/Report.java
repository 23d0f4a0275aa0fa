/*
 * Formats the message with String.format and hands it to PlayList.navReport.
 */
package com.beltador.playbackservice;

public class Report {

    public static void report(String format, Object ... params) {
        String msg = String.format(format, params);
        PlayList.navReport(msg);
    }
}
