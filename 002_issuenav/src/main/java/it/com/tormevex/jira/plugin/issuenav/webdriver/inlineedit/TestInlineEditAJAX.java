/*
 * Runs the inherited inline-edit tests against an issue opened directly on its detail page, and
 * returns the detail component only after the "jira.issue.fields.loaded" trace fires.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.inlineedit;

import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.util.KickassLoginUtil;

public class TestInlineEditAJAX extends TestInlineEdit
{
    @Override
    protected IssueDetailComponent goToIssue(String issueKey, String username, String password, String query)
    {
        // The checkpoint is taken before navigating, so waitFor only accepts a fields-loaded event
        // raised by this page load.
        Tracer checkpoint = traceContext.checkpoint();
        IssueDetailPage issueDetailPage = KickassLoginUtil.kickAssWith(product, username, password, IssueDetailPage.class, issueKey);
        auiHelpTip.closeAll();
        IssueDetailComponent issueDetailComponent = issueDetailPage.details();
        traceContext.waitFor(checkpoint, "jira.issue.fields.loaded");
        return issueDetailComponent;
    }
}
