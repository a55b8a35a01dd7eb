/*
 * Web tests that start and then stop progress on an issue in the list layout, through the issue
 * actions dialog and through the menu. Setup restores the data set, opens the navigator as
 * sysadmin with an empty query and binds a trace context. The shared perform routine moves the
 * selection one row down, starts progress, waits and checks the flag and the IN PROGRESS status,
 * then stops progress and checks for OPEN. Each half takes its own trace checkpoint so each wait
 * belongs to the action just triggered.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.issueactions;

import com.atlassian.jira.functest.framework.suite.Category;
import com.atlassian.jira.functest.framework.suite.WebTest;
import com.atlassian.jira.pageobjects.elements.GlobalFlags;
import com.atlassian.jira.pageobjects.navigator.IssueNavigatorResults;
import com.atlassian.jira.pageobjects.navigator.SelectedIssue;
import com.atlassian.jira.pageobjects.pages.viewissue.ActionTrigger;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.pageobjects.PageBinder;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

import org.junit.Assert;
import org.junit.Test;

@WebTest ({ Category.WEBDRIVER_TEST, Category.ISSUES })
public class TestStartStopProgress extends KickassWebDriverTestCase
{

    // Key expected on the row reached after moving the selection down once; it is used only to
    // build the expected flag text.
    String key = "PERU-1";

    private IssuesPage issuesPage;
    private TraceContext traceContext;
    private PageBinder pageBinder;


    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        administration.restoreData("TestIssueActions.zip");
        issuesPage = logInToIssuesPageAsSysadmin("?jql=").getListLayout();
        pageBinder = product.getPageBinder();
        traceContext = pageBinder.bind(TraceContext.class);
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
        //navigate to the next issue and start progress on it
        issuesPage.getResultsTable().next();

        // Fetched after next() so the action targets the newly selected row rather than the first
        // one.
        SelectedIssue selectedIssue = issuesPage.getResultsTable().getSelectedIssue();
        Tracer tracer = traceContext.checkpoint();
        selectedIssue.startProgress(trigger);

        issuesPage.waitForStableUpdate(tracer);
        product.getPageBinder().bind(GlobalFlags.class).getFlagWithText(key + " has been updated.");
        Assert.assertEquals("IN PROGRESS", issuesPage.getResultsTable().getSelectedIssue().getStatus());

        //stop progress and assert flag and selected issue status
        tracer = traceContext.checkpoint();
        // The selected issue is read again after the first update instead of reusing the earlier
        // object, so the stop action works on the current row.
        selectedIssue = issuesPage.getResultsTable().getSelectedIssue();
        selectedIssue.stopProgress(trigger);

        issuesPage.waitForStableUpdate(tracer);
        product.getPageBinder().bind(GlobalFlags.class).getFlagWithText(key + " has been updated.");
        // The final status is read through a freshly bound IssueNavigatorResults rather than the
        // issues page's table.
        Assert.assertEquals("OPEN", pageBinder.bind(IssueNavigatorResults.class).getSelectedIssue().getStatus());
    }

}
