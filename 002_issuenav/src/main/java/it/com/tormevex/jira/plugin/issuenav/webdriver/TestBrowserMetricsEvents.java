/*
 * Checks that loading the issue navigator's detail view emits a browser metrics beacon named
 * jira.issue.nav-detail, for several URL query variants. Each test hands its navigation parameters
 * to one helper. The helper loads the issues page once without parameters, sets a metrics
 * checkpoint, loads the page again with those parameters, waits for the beacon and asserts on its
 * report.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.integrationtesting.runner.restore.Restore;
import com.atlassian.jira.functest.framework.suite.Category;
import com.atlassian.jira.functest.framework.suite.WebTest;
import com.atlassian.jira.pageobjects.BaseJiraWebTest;
import com.atlassian.jira.pageobjects.util.browsermetrics.Beacon;
import com.atlassian.jira.pageobjects.util.browsermetrics.BrowserMetricsContext;
import com.atlassian.jira.pageobjects.util.browsermetrics.Checkpoint;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;

import javax.inject.Inject;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;

@WebTest (Category.WEBDRIVER_TEST)
@Restore ("TestIssueNavigation.zip")
public class TestBrowserMetricsEvents extends BaseJiraWebTest
{
    // Injected source of metrics checkpoints, which the helper uses to wait for the beacon from
    // the second page load.
    @Inject private BrowserMetricsContext browserMetricsContext;

    @Test
    public void detailsViewInitialLoadNoSearchEmitsBeacon()
    {
        runBrowserMetricsTestWithParams("");
    }

    @Test
    public void detailsViewInitialLoadJQLSearchEmitsBeacon()
    {
        runBrowserMetricsTestWithParams("?jql=");
    }

    @Test
    public void detailsViewInitialLoadSystemFilterSearchEmitsBeacon()
    {
        runBrowserMetricsTestWithParams("?filter=-1");
    }

    @Test
    public void detailsViewInitialLoadUserFilterSearchEmitsBeacon()
    {
        runBrowserMetricsTestWithParams("?filter=10200");
    }

    @Test
    public void detailsViewInitialLoadSelectedIssueEmitsBeacon()
    {
        runBrowserMetricsTestWithParams(true, "?jql=", "MEN-1");
    }

    // The params go straight to navigateToAndBind, so they must be ones IssuesPage accepts, either
    // a query string alone or, as in the selected-issue test, a flag, a query string and an issue
    // key.
    private void runBrowserMetricsTestWithParams(Object ... params)
    {
        // Navigate to JIRA first so that this is not the first page load in this test
        pageBinder.navigateToAndBind(IssuesPage.class, "").getSplitLayout();

        // Taken after the warm-up load and before the parameterised one, which is the load the
        // beacon is expected from.
        Checkpoint checkpoint = browserMetricsContext.checkpoint();

        pageBinder.navigateToAndBind(IssuesPage.class, params);

        Beacon result = checkpoint.waitFor("jira.issue.nav-detail");

        // Only requires a non-negative ready-for-user time; no upper bound is checked.
        MatcherAssert.assertThat(result.report.readyForUser, Matchers.greaterThanOrEqualTo(0.0));
        MatcherAssert.assertThat(result.report.isInitial, Matchers.is(true));
    }
}
