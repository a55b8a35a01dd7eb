/*
 * Stand-in test library: replaces the page-object library's Timeouts: the time, in milliseconds,
 * that timed queries wait for each type of timeout.
 */
package com.atlassian.pageobjects.elements.timeout;

public interface Timeouts
{
    long timeoutFor(TimeoutType type);
}
