/*
 * Stand-in test library: replaces the issue navigator's IssueDetailPage page object: one issue's
 * own page, in the context of a search where a JQL query is given.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class IssueDetailPage implements Page
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder finder;
    private final String issueKey;
    private final String url;

    public IssueDetailPage(String issueKey)
    {
        this(issueKey, null, null);
    }

    public IssueDetailPage(String issueKey, String jql)
    {
        this(issueKey, jql, null);
    }

    public IssueDetailPage(String issueKey, String jql, Long startAt)
    {
        this.issueKey = issueKey;
        url = "/browse/" + issueKey + (jql == null ? "" : "?jql=" + jql) + (startAt == null ? "" : (jql == null ? "?" : "&") + "startAt=" + startAt);
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    /** Waits for the issue's page, or the error shown in its place. */
    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(finder.find(By.cssSelector("#issue-content, .error")).timed().isPresent());
    }

    /** Whether the issue's own page is shown. */
    public TimedCondition isAt()
    {
        return finder.find(By.cssSelector("#issue-content[data-key='" + issueKey + "']")).timed().isPresent();
    }

    public IssueDetailComponent details()
    {
        return pageBinder.bind(IssueDetailComponent.class, issueKey);
    }

    public IssueErrorComponent error()
    {
        return pageBinder.bind(IssueErrorComponent.class);
    }
}
