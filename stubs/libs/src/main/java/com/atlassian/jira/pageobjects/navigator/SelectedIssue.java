/*
 * Stand-in test library: replaces the page objects' SelectedIssue: the issue selected in the
 * navigator's results, its status, and its actions run from the actions dialog or its cog menu.
 */
package com.atlassian.jira.pageobjects.navigator;

import com.atlassian.jira.pageobjects.pages.viewissue.ActionTrigger;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class SelectedIssue
{
    @Inject
    protected PageElementFinder finder;
    private final String cogMenu;

    public SelectedIssue()
    {
        this("#issuetable tr.focused .issue-actions-trigger");
    }

    protected SelectedIssue(String cogMenu)
    {
        this.cogMenu = cogMenu;
    }

    public String getStatus()
    {
        return finder.find(By.cssSelector("#issuetable tr.focused td.status")).getText();
    }

    public void closeIssue(ActionTrigger trigger)
    {
        perform("Close Issue", trigger);
    }

    public void startProgress(ActionTrigger trigger)
    {
        perform("Start Progress", trigger);
    }

    public void stopProgress(ActionTrigger trigger)
    {
        perform("Stop Progress", trigger);
    }

    protected void perform(String action, ActionTrigger trigger)
    {
        if (trigger == ActionTrigger.MENU)
        {
            finder.find(By.cssSelector(cogMenu)).click();
        }
        else
        {
            finder.find(By.tagName("body")).type(".");
        }
        PageElement actions = finder.find(By.id("issue-actions"));
        PageElement item = actions.find(By.xpath(".//li[normalize-space(.)='" + action + "']"));
        Poller.waitUntilTrue(item.timed().isVisible());
        if (trigger == ActionTrigger.MENU)
        {
            item.click();
        }
        else
        {
            actions.find(By.tagName("input")).type(action, Keys.ENTER);
        }
    }
}
