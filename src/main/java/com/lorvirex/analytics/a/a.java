/*
 * Builds endpoint strings by appending fixed paths to the one base address that a() returns.
 */
package com.lorvirex.analytics.a;

// Endpoint URLs of the stats service
public class a {

    /**
     * Must stay above the other constants: static fields initialize in source order, so otherwise
     * j would still be null when they concatenate.
     */
    private static final String j = a();
    public static final String a = j + "/config/v2";
    public static final String b = j + "/tracking/v2";
    public static final String c = j + "/marketing/v2";
    public static final String d = j + "/profile";
    public static final String e = j + "/ts";
    public static final String f = j + "/marketing/dmw";
    public static final String g = j + "/dp/event";
    public static final String h = j + "/dp/dpl";
    public static final String i = j + "/dp/dpls/v2";

    private static String a() {
        return "https://stats.magicwindow.cn";
    }
}
