/*
 * Stand-in test library: replaces the issue navigator's SplitLayout page object: the navigator's
 * split layout, the results listed beside the selected issue, with the order-by panel, and the
 * rest of the navigator.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import org.openqa.selenium.By;

public class SplitLayout extends IssuesPage
{
    @ElementBy(cssSelector = "[data-layout=split-view] .split-view")
    private PageElement splitView;

    public SplitLayout()
    {
        super("");
    }

    @WaitUntil
    public void splitViewReady()
    {
        Poller.waitUntilTrue(splitView.timed().isPresent());
    }

    /** Waits for the results of a search run after the checkpoint. */
    public SplitLayout waitForIssueAndResults(Tracer tracer)
    {
        traceContext.waitFor(tracer, "jira.search.finished");
        return pageBinder.bind(SplitLayout.class);
    }

    /** Selects the issue in the list and waits for its details. */
    public SplitLayout clickIssue(String issueKey)
    {
        splitView.find(By.cssSelector(".issue-list li[data-key='" + issueKey + "']")).click();
        pageBinder.bind(IssueDetailComponent.class, issueKey);
        return this;
    }

    /** Where keyboard shortcuts are typed. */
    public PageElement getKeyboardShortcutTarget()
    {
        return splitView.find(By.xpath("/html/body"));
    }

    public IssueDetailComponent getIssueDetail()
    {
        return pageBinder.bind(IssueDetailComponent.class);
    }

    /** Selects the next issue by keyboard, waiting for its details where asked. */
    public SplitLayout nextIssue(boolean wait)
    {
        Tracer tracer = traceContext.checkpoint();
        getKeyboardShortcutTarget().type("j");
        if (wait)
        {
            traceContext.waitFor(tracer, "jira.issue.fields.loaded");
        }
        return this;
    }

    public SplitViewSelectedIssue getSelectedIssue()
    {
        return pageBinder.bind(SplitViewSelectedIssue.class);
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
