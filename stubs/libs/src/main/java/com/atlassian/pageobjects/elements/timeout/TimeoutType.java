/*
 * Stand-in test library: replaces the page-object library's TimeoutType: how long a timed query
 * waits by default, and how often it reads its value meanwhile.
 */
package com.atlassian.pageobjects.elements.timeout;

public enum TimeoutType
{
    DEFAULT,
    EVALUATION_INTERVAL
}
