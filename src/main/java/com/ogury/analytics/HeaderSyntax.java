package com.ogury.analytics;

/**
 * Constants for header text: in "Accept: text/html" the name comes before SEPARATOR.
 */
public class HeaderSyntax
{
    /** Between a header's name and its value. */
    public static final String SEPARATOR = ":";
}
