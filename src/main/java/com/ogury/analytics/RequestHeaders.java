/*
 * Gives the header names and values of one parsed request.
 */
package com.ogury.analytics;

import java.util.Map;

public interface RequestHeaders
{
    Map<String, String> getHeaders();
}
