/*
 * Checks in the browser that an issue's More actions menu offers a "Create linked page" item.
 * Because the test is marked Ignore, JUnit skips it.
 */
package it.com.tormevex.jira.extra.software;

import com.atlassian.jira.pageobjects.pages.viewissue.IssueMenu;
import com.atlassian.jira.pageobjects.pages.viewissue.ViewIssuePage;
import com.atlassian.jira.testkit.client.restclient.Issue;
import com.atlassian.test.categories.OnDemandAcceptanceTest;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.experimental.categories.Category;

@Category(OnDemandAcceptanceTest.class)
public class CreateLinkedPageCloudTest extends AbstractJiraToConfluenceCloudTest
{

    @Test
    @Ignore
    public void testCreatePageMenuItemVisible()
    {
        final String summary = "Task 1";
        // The issue is created in project JCP and read back as JCP-1, so the project must contain
        // no issues yet; the summary assertion confirms that the issue read back is the new one.
        testKit.issues().createIssue("JCP", summary);
        final Issue issue = testKit.issues().getIssue("JCP-1");
        Assert.assertEquals("The summary field is incorrect", summary, issue.fields.summary);

        final ViewIssuePage viewIssuePage = jira.goToViewIssue("JCP-1");
        final IssueMenu issueMenu = viewIssuePage.getIssueMenu();
        // The More actions menu must be open before its items can be looked up.
        issueMenu.openMoreActions();
        Assert.assertTrue("Create Linked Page item is not present in More menu", issueMenu.isItemPresentInMoreActionsMenu("Create linked page"));
    }
}
