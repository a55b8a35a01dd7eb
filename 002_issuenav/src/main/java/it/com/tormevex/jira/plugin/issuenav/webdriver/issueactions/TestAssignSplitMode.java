/*
 * Assigns the issue first selected in the split layout and checks that a flag reports the update
 * and that the issue view shows the new assignee. Both tests run the same steps in perform and
 * differ only in the trigger passed to the subclass's assign. setUpTest restores the data and logs
 * in to the issue search with an empty query before binding the page objects and trace context the
 * tests share.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.issueactions;

import com.atlassian.jira.functest.framework.suite.Category;
import com.atlassian.jira.functest.framework.suite.WebTest;
import com.atlassian.jira.pageobjects.elements.GlobalFlags;
import com.atlassian.jira.pageobjects.pages.viewissue.ActionTrigger;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitLayout;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitViewSelectedIssue;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

import org.junit.Assert;
import org.junit.Test;
import org.openqa.selenium.By;

/**
 * Assigns the issue selected in the split layout, through the action that a subclass gives, from
 * the issue actions dialog and from the cog menu.
 */
@WebTest ({ Category.WEBDRIVER_TEST, Category.ISSUES })
public abstract class TestAssignSplitMode extends KickassWebDriverTestCase
{
    // The issue selected first after the data restore, not assigned to admin there.
    String key = "SUM-1";
    private IssuesPage issuesPage;
    private SplitLayout splitLayout;
    private TraceContext traceContext;

    abstract void assign(SplitViewSelectedIssue selectedIssue, ActionTrigger actionTrigger);

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        administration.restoreData("TestIssueActions.zip");
        flags.enableFlags();
        issuesPage = logInToIssuesPageAsSysadmin("?jql=");
        splitLayout = issuesPage.getSplitLayout();
        traceContext = product.getPageBinder().bind(TraceContext.class);
    }

    @Test
    public void testFromIssueActionsDialog()
    {
        perform(ActionTrigger.ACTIONS_DIALOG);
    }

    @Test
    public void testFromCog()
    {
        perform(ActionTrigger.MENU);
    }

    private void perform(ActionTrigger trigger)
    {
        splitLayout.getIssueDetail();
        SplitViewSelectedIssue selectedIssue = splitLayout.getSelectedIssue();
        // Guards the premise that the restore leaves SUM-1 selected; otherwise the flag and
        // assignee checks would concern another issue.
        Assert.assertEquals(key, selectedIssue.getIssueKey());
        // The checkpoint comes before assign, so waitForStableUpdate waits on traces caused by
        // this assignment and not by the page load.
        Tracer tracer = traceContext.checkpoint();
        assign(selectedIssue, trigger);
        issuesPage.waitForStableUpdate(tracer);
        // The expected text is built from the key, for example "SUM-1 has been updated.".
        Assert.assertNotNull(product.getPageBinder().bind(GlobalFlags.class).getFlagWithText(key + " has been updated."));
        // Polls the assignee field of the issue view rather than reading it once, because the view
        // may re-render after the flag appears.
        Poller.waitUntilEquals("Administrator", product.getPageBinder().get(PageElementFinder.class).find(By.cssSelector(".issue-view #assignee-val")).timed().getText());
    }
}
