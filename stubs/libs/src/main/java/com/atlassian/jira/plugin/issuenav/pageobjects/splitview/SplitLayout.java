/*
 * Stand-in test library: replaces the issue navigator's SplitLayout page object: the navigator's
 * split layout, the results listed beside the selected issue, with the order-by panel.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class SplitLayout
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private TraceContext traceContext;
    @ElementBy(cssSelector = "[data-layout=split-view] .split-view")
    private PageElement splitView;

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(splitView.timed().isPresent());
    }

    /** Waits for the results of a search run after the checkpoint. */
    public SplitLayout waitForIssueAndResults(Tracer tracer)
    {
        traceContext.waitFor(tracer, "jira.search.finished");
        return pageBinder.bind(SplitLayout.class);
    }

    public OrderByPanel getOrderByPanel()
    {
        return pageBinder.bind(OrderByPanel.class);
    }

    public IssueList issueList()
    {
        return () -> splitView.find(By.cssSelector(".issue-list li.focused")).timed().getAttribute("data-key");
    }

    /** The list of results. */
    public interface IssueList
    {
        TimedQuery<String> getHighlightedIssueKey();
    }
}
