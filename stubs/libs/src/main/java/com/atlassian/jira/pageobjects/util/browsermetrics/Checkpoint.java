/*
 * Stand-in test library: replaces the page objects' browser-metrics Checkpoint: waits for a
 * beacon recorded after it, on the same page load or on a later one.
 */
package com.atlassian.jira.pageobjects.util.browsermetrics;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;

import java.util.Map;

public class Checkpoint
{
    private final TraceContext traceContext;
    private final Tracer tracer;

    Checkpoint(TraceContext traceContext, Tracer tracer)
    {
        this.traceContext = traceContext;
        this.tracer = tracer;
    }

    public Beacon waitFor(String key)
    {
        Map<?, ?> report = (Map<?, ?>) traceContext.waitFor("beacons", tracer, key).get("report");
        return new Beacon(((Number) report.get("readyForUser")).doubleValue(), (Boolean) report.get("isInitial"));
    }
}
