/*
 * Edits the summary of issue ARA-1 in place and checks both what the page shows and what the
 * backdoor reads back. goToIssue is supplied by a subclass, so the same steps run against
 * whichever view it opens. setUpTest binds the trace context after the base set-up, and the save
 * test needs that binding before it takes its checkpoint.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.inlineedit;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;
import com.atlassian.pageobjects.elements.query.Poller;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

import org.junit.Assert;
import org.junit.Test;

/**
 * Edits an issue's summary in place on the page that a subclass opens, and checks what the page
 * shows and what the host keeps.
 */
@Restore("TestInlineEdit.zip")
public abstract class TestInlineEdit extends KickassWebDriverTestCase
{
    private static final String KEY = "ARA-1";
    /**
     * The summary ARA-1 is expected to hold before any test, which the cancel test requires
     * unchanged on the page and in the stored issue.
     */
    private static final String SUMMARY = "Arapahoe basin opens";

    protected TraceContext traceContext;

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        traceContext = product.getPageBinder().bind(TraceContext.class);
    }

    protected abstract IssueDetailComponent goToIssue(String issueKey, String username, String password, String query);

    @Test
    public void testSummaryEditedInlineIsSaved()
    {
        IssueDetailComponent issue = goToIssue(KEY, "admin", "admin", "");
        // The checkpoint is taken before saving, so waitFor matches only a refresh trace set off
        // by this save, not one left from loading the page.
        Tracer tracer = traceContext.checkpoint();
        issue.summary().switchToEdit().fill("Arapahoe basin closes").save();
        traceContext.waitFor(tracer, "jira.issue.refreshed");
        issue.waitUntilSummaryIs("Arapahoe basin closes");
        // Reading through the backdoor shows that the host stored the new value, not only that the
        // page displays it.
        Assert.assertEquals("Arapahoe basin closes", backdoor.issues().getIssue(KEY).fields.summary);
    }

    @Test
    public void testEditCancelledWithEscapeKeepsTheSummary()
    {
        IssueDetailComponent issue = goToIssue(KEY, "admin", "admin", "");
        issue.summary().switchToEdit().fill("Never saved").cancel();
        // The summary is compared only after the field has left edit mode.
        Poller.waitUntilFalse(issue.summary().isInEditMode());
        issue.waitUntilSummaryIs(SUMMARY);
        Assert.assertEquals(SUMMARY, backdoor.issues().getIssue(KEY).fields.summary);
    }
}
