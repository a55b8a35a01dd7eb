/*
 * Stand-in test library: replaces the page objects' Tracer: a checkpoint in the trace events, the
 * page load it was taken on and how many events that page had raised by then.
 */
package com.atlassian.jira.pageobjects.util;

public class Tracer
{
    final Object pageLoadId;
    final long position;

    Tracer(Object pageLoadId, long position)
    {
        this.pageLoadId = pageLoadId;
        this.position = position;
    }
}
