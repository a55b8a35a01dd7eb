/*
 * Stand-in test library: replaces the projects plug-in's SummaryPage: a project's summary page,
 * with the project sidebar.
 */
package com.atlassian.jira.projects.pageobjects.webdriver.page;

import com.atlassian.jira.projects.pageobjects.webdriver.page.sidebar.SidebarBrowseProjectPage;

public class SummaryPage extends SidebarBrowseProjectPage
{
    public SummaryPage(String projectKey)
    {
        super(projectKey, true);
    }

    @Override
    public String getUrl()
    {
        return super.getUrl() + "/summary";
    }
}
