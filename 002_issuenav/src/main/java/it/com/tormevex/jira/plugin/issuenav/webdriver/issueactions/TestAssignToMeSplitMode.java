/*
 * Reuses the split-view assignment tests from TestAssignSplitMode, replacing only the assign step
 * so each inherited test assigns the selected issue to the current user.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.issueactions;

import com.atlassian.jira.pageobjects.pages.viewissue.ActionTrigger;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitViewSelectedIssue;

public class TestAssignToMeSplitMode extends TestAssignSplitMode
{
    @Override
    void assign(SplitViewSelectedIssue selectedIssue, ActionTrigger actionTrigger)
    {
        selectedIssue.assignToMe(actionTrigger);
    }
}
