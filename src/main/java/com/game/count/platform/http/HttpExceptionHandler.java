/*
 * Declares an empty class with no fields or methods.
 */
package com.game.count.platform.http;

public class HttpExceptionHandler {
}
