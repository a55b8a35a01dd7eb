/*
 * Stand-in test library: replaces the page objects' IssueNavigatorResults: the navigator's
 * results.
 */
package com.atlassian.jira.pageobjects.navigator;

import com.atlassian.pageobjects.PageBinder;

import javax.inject.Inject;

public class IssueNavigatorResults
{
    @Inject
    private PageBinder pageBinder;

    public SelectedIssue getSelectedIssue()
    {
        return pageBinder.bind(SelectedIssue.class);
    }
}
