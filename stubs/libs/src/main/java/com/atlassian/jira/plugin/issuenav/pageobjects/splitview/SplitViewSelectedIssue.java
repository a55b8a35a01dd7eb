/*
 * Stand-in test library: replaces the issue navigator's SplitViewSelectedIssue page object: the
 * issue selected in the split layout's list, whose actions run from its details.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.jira.pageobjects.navigator.SelectedIssue;
import com.atlassian.jira.pageobjects.pages.viewissue.ActionTrigger;

import org.openqa.selenium.By;

public class SplitViewSelectedIssue extends SelectedIssue
{
    public SplitViewSelectedIssue()
    {
        super(".issue-view .issue-actions-trigger");
    }

    public String getIssueKey()
    {
        return finder.find(By.cssSelector(".issue-list li.focused")).getAttribute("data-key");
    }

    public void assignToMe(ActionTrigger trigger)
    {
        perform("Assign to me", trigger);
    }
}
