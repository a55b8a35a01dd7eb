/*
 * Stand-in test library: replaces the page objects' ViewIssuePage: an issue's own page, its
 * details loaded through AJAX.
 */
package com.atlassian.jira.pageobjects.pages.viewissue;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class ViewIssuePage implements Page
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private TraceContext traceContext;
    @ElementBy(cssSelector = "#issue-content .issue-view")
    private PageElement details;
    private final String issueKey;

    public ViewIssuePage(String issueKey)
    {
        this.issueKey = issueKey;
    }

    @Override
    public String getUrl()
    {
        return "/browse/" + issueKey;
    }

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(details.timed().isPresent());
    }

    public IssueMenu getIssueMenu()
    {
        return pageBinder.bind(IssueMenu.class);
    }

    public SubtaskModule getSubTasksModule()
    {
        return pageBinder.bind(SubtaskModule.class);
    }

    /** Waits for the issue's details to be loaded again after the checkpoint. */
    public ViewIssuePage waitForAjaxRefresh(Tracer tracer)
    {
        traceContext.waitFor(tracer, "jira.issue.fields.loaded");
        return this;
    }
}
