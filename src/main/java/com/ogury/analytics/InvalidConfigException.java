/*
 * A checked exception with no message, which the HttpEventSender constructor declares.
 */
package com.ogury.analytics;

public class InvalidConfigException extends Exception {
}
