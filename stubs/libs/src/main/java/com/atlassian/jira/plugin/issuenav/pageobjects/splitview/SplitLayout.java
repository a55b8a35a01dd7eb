/*
 * Stand-in test library: replaces the issue navigator's SplitLayout page object: the navigator's
 * split layout, the results listed beside the selected issue.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class SplitLayout
{
    @Inject
    private TraceContext traceContext;
    @ElementBy(className = "split-view")
    private PageElement splitView;
    private final Tracer tracer;

    public SplitLayout(Tracer tracer)
    {
        this.tracer = tracer;
    }

    @WaitUntil
    public void ready()
    {
        traceContext.waitFor(tracer, "jira.search.finished");
        Poller.waitUntilTrue(splitView.timed().isPresent());
    }
}
