/*
 * Stand-in test library: replaces the wiki-link plug-in's ConfluenceViewSidebarLink: the project
 * sidebar's link to the wiki view, marked "new" by a dot while the sidebar is collapsed and by a
 * lozenge once it is expanded.
 */
package com.atlassian.jira.extra.software.pageobjects;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import org.openqa.selenium.By;

public class ConfluenceViewSidebarLink
{
    @ElementBy(cssSelector = "#project-sidebar .confluence-view-link")
    private PageElement link;

    public boolean hasNewDot()
    {
        return link.find(By.className("new-dot")).isVisible();
    }

    public boolean hasNewLozenge()
    {
        return link.find(By.className("new-lozenge")).isVisible();
    }

    public TimedCondition isVisible()
    {
        return link.timed().isVisible();
    }
}
