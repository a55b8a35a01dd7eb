/*
 * Stand-in test library: replaces the issue navigator's IssueDetailPage page object: one issue's
 * own page, in the context of a search where a JQL query is given.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;

import javax.inject.Inject;

public class IssueDetailPage implements Page
{
    @Inject
    private PageBinder pageBinder;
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
        url = "/browse/" + issueKey + (jql == null ? "" : "?jql=" + jql) + (startAt == null ? "" : (jql == null ? "?" : "&") + "startAt=" + startAt);
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    public IssueDetailComponent details()
    {
        return pageBinder.bind(IssueDetailComponent.class);
    }

    public IssueErrorComponent error()
    {
        return pageBinder.bind(IssueErrorComponent.class);
    }
}
