/*
 * Stand-in test library: replaces the page objects' BrowserMetricsContext: checkpoints in the
 * browser-metrics beacons that the page's script records.
 */
package com.atlassian.jira.pageobjects.util.browsermetrics;

import com.atlassian.jira.pageobjects.util.TraceContext;

import javax.inject.Inject;

public class BrowserMetricsContext
{
    @Inject
    private TraceContext traceContext;

    public Checkpoint checkpoint()
    {
        return new Checkpoint(traceContext, traceContext.checkpoint("beacons"));
    }
}
