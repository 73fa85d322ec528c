/*
 * Holds the pair of log collection endpoints; the release address uses HTTPS and the test address
 * uses plain HTTP.
 */
package com.game.count.platform.cons;

public class Urls {


    /**
     * 在线地址
     */
    public static String ONLINE_LOG_URL = "https://collect.example/c.gif";

    /**
     * 测试地址
     */
    public static String DEBUG_LOG_URL = "http://staging.collect.example/c.gif";
}
