/*
 * Stand-in test library: replaces the page objects' BasicSearch page: the issue navigator in its
 * basic search mode.
 */
package com.atlassian.jira.pageobjects.navigator;

import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;

public class BasicSearch extends IssuesPage
{
    public BasicSearch()
    {
        super("");
    }

    @Override
    public void ready()
    {
        super.ready();
        getBasicQuery();
    }
}
