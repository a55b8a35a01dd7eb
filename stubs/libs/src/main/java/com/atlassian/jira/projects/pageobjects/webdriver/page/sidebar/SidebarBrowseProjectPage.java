/*
 * Stand-in test library: replaces the projects plug-in's SidebarBrowseProjectPage: a project's
 * page with the project sidebar, whose binding waits for the sidebar where asked.
 */
package com.atlassian.jira.projects.pageobjects.webdriver.page.sidebar;

import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

public class SidebarBrowseProjectPage implements Page
{
    @Inject
    protected PageBinder pageBinder;
    protected final String projectKey;
    private final boolean waitForSidebar;

    public SidebarBrowseProjectPage(String projectKey, boolean waitForSidebar)
    {
        this.projectKey = projectKey;
        this.waitForSidebar = waitForSidebar;
    }

    @Override
    public String getUrl()
    {
        return "/projects/" + projectKey;
    }

    @WaitUntil
    public void sidebarReady()
    {
        if (waitForSidebar)
        {
            Poller.waitUntilTrue(getSidebar().isPresent());
        }
    }

    public Sidebar getSidebar()
    {
        return pageBinder.bind(Sidebar.class);
    }
}
