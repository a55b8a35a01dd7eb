/*
 * Web tests that close the selected issue in the navigator's list layout, once through the issue
 * actions dialog and once through the menu. Setup restores a data set, opens the navigator as
 * sysadmin with an empty query and binds a trace context. Both tests run the shared perform
 * routine, which triggers the close, waits for the page to settle, then checks the update flag and
 * the resulting status.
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
public class TestCloseIssue extends KickassWebDriverTestCase
{
    // Key of the issue whose update flag the test waits for; it is used only to build the expected
    // flag text.
    String key = "SUM-1";

    private IssuesPage issuesPage;
    private PageBinder pageBinder;
    private TraceContext traceContext;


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
        SelectedIssue selectedIssue = issuesPage.getResultsTable().getSelectedIssue();
        // The checkpoint is taken before the close so that the later wait is tied to traces from
        // this action rather than earlier page activity.
        Tracer tracer = traceContext.checkpoint();
        selectedIssue.closeIssue(trigger);
        issuesPage.waitForStableUpdate(tracer);
        // Binding the flag by its text is how the test looks for the update confirmation; the
        // returned flag itself is not inspected.
        product.getPageBinder().bind(GlobalFlags.class).getFlagWithText(key + " has been updated.");
        // The results are bound afresh rather than reusing selectedIssue, so the status is read
        // from the table after the update.
        Assert.assertEquals("CLOSED", pageBinder.bind(IssueNavigatorResults.class).getSelectedIssue().getStatus());
    }
}
