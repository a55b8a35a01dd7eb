/*
 * Stand-in test library: replaces the page objects' IssueMenu: the actions of the issue on its
 * page, the "More" menu among them.
 */
package com.atlassian.jira.pageobjects.pages.viewissue;

import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class IssueMenu
{
    @Inject
    private PageElementFinder finder;

    public IssueMenu openMoreActions()
    {
        finder.find(By.cssSelector("#issue-content .issue-actions-trigger")).click();
        Poller.waitUntilTrue(finder.find(By.cssSelector("#issue-actions.menu li")).timed().isVisible());
        return this;
    }

    public boolean isItemPresentInMoreActionsMenu(String label)
    {
        return finder.find(By.xpath("//*[@id='issue-actions']//li[normalize-space(.)='" + label + "']")).isPresent();
    }
}
