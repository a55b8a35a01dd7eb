/*
 * Abstract base for WebDriver tests of the issue navigator. For each test, beforeMethod creates
 * the backdoor controls, clears onboarding and flag state, turns help tips and the no-alert
 * control on, sizes the window and removes one local-storage key. It then calls setUpOnce, only
 * while the static IS_SETUP_ONCE is still false, followed by setUpTest. afterMethod turns the
 * no-alert control off again. The remaining methods bind page objects through the product's
 * PageBinder: every login overload ends in KickassLoginUtil, and every navigator overload ends in
 * navigateToAndBind, alongside URL builders and table, URL and share-data assertions.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.functest.framework.backdoor.FlagsControl;
import com.atlassian.jira.functest.framework.backdoor.NoAlertControl;
import com.atlassian.jira.nimblefunctests.framework.NimbleFuncTestCase;
import com.atlassian.jira.pageobjects.JiraTestedProduct;
import com.atlassian.jira.pageobjects.config.EnvironmentBasedProductInstance;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueErrorComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.ResultsTableComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.util.KickassLoginUtil;
import com.atlassian.jira.testkit.client.Backdoor;
import com.atlassian.jira.util.URLCodec;
import com.atlassian.jira.webtest.webdriver.util.AUIFlags;
import com.atlassian.jira.webtest.webdriver.util.AUIHelpTip;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.AbstractTimedQuery;
import com.atlassian.pageobjects.elements.query.ExpirationHandler;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.atlassian.webdriver.testing.rule.WebDriverScreenshotRule;
import com.atlassian.webdriver.utils.JavaScriptUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Rule;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;

public abstract class KickassWebDriverTestCase extends NimbleFuncTestCase
{
    private static final Dimension BROWSER_SIZE = new Dimension(1280, 1024);
    private static final String BROWSE_ROOT = "/browse/";
    private static final String ISSUES_ROOT = "/issues/";
    /**
     * Static, so it is shared by every subclass loaded in the same class loader. Once the first
     * test has run setUpOnce, no later instance, of any subclass, calls it again.
     */
    private static boolean IS_SETUP_ONCE = false;

    protected Backdoor backdoor;
    protected FlagsControl flags;
    protected KickassLoginUtil kickassLoginUtil;
    protected JiraTestedProduct product;
    protected AUIFlags auiFlags;
    protected AUIHelpTip auiHelpTip;
    protected TraceContext tracer;
    private NoAlertControl noAlert;

    @Rule
    public final WebDriverScreenshotRule screenshotRule;

    {
        // The instance initializer runs before any constructor body; product must exist first
        // because the screenshot rule is built from its driver.
        product = new JiraTestedProduct(new EnvironmentBasedProductInstance());
        screenshotRule = new WebDriverScreenshotRule(product.getTester().getDriver());
    }

    @Override
    public void beforeMethod()
    {
        super.beforeMethod();

        backdoor = new Backdoor(environmentData);
        // FlagsControl is given the functional-test framework Backdoor, a different class from the
        // testkit Backdoor held in the backdoor field.
        flags = new FlagsControl(environmentData, new com.atlassian.jira.functest.framework.backdoor.Backdoor(environmentData));
        noAlert = new NoAlertControl(environmentData);
        auiFlags = product.getPageBinder().bind(AUIFlags.class);
        // Dialog, flag and help-tip state is reset each test so that leftovers from an earlier
        // test do not cover the page elements.
        flags.clearQuickSearchOnboardingDialog();
        flags.disableFlags();
        flags.enableHelpTips();
        auiHelpTip = new AUIHelpTip(product);
        tracer = product.getPageBinder().bind(TraceContext.class);

        // Paired with noAlert.disable() in afterMethod.
        noAlert.enable();

        final WebDriver webDriver = product.getTester().getDriver();

        // Set a reasonably sized default screen size
        webDriver.manage().window().setSize(BROWSER_SIZE);

        kickassLoginUtil = product.getPageBinder().bind(KickassLoginUtil.class);

        // Removes the stored latest search before any setup runs, so the navigator does not open
        // with a search left by a previous test.
        clearLocalStorage(webDriver);
        // setUpOnce always runs before setUpTest in the first test, so per-test setup can rely on
        // the one-time data.
        if (!IS_SETUP_ONCE)
        {
            setUpOnce();
            IS_SETUP_ONCE = true;
        }
        setUpTest();
    }

    protected void setUpTest()
    {
    }

    protected void setUpOnce()
    {
        // Do nothing by default
    }

    @Override
    public void afterMethod()
    {
        noAlert.disable();

        super.afterMethod();
    }

    protected void assertCurrentURL(String relativeUrl)
    {
        final String expectedUrl = product.getProductInstance().getBaseUrl() + relativeUrl;
        // Checks the URL immediately with exact string equality; use the timed variant when the
        // page may still be changing the URL.
        Assert.assertEquals(expectedUrl, product.getTester().getDriver().getCurrentUrl());
    }

    protected void assertCurrentURLTimed(String relativeUrl)
    {
        assertCurrentURLTimed("Browser URL should be " + relativeUrl, relativeUrl);
    }

    protected void assertCurrentURLTimed(String message, String relativeUrl)
    {
        final String expectedUrl = product.getProductInstance().getBaseUrl() + relativeUrl;
        // Polls the driver's current URL until it equals the base URL plus relativeUrl, failing
        // with the given message if it never does.
        Poller.waitUntilTrue(message, new AbstractTimedCondition(5000L, 5000L)
        {
            @Override
            protected Boolean currentValue()
            {
                return expectedUrl.equals(product.getTester().getDriver().getCurrentUrl());
            }
        });
    }


    protected IssueErrorComponent goToInvalidIssuePage(String issueKey)
    {
        IssueDetailPage issuePage = product.getPageBinder().navigateToAndBind(IssueDetailPage.class, issueKey);
        return issuePage.error();
    }

    protected IssueErrorComponent goToInvalidIssuePage(String issueKey, String jql)
    {
        IssueDetailPage issuePage = product.getPageBinder().navigateToAndBind(IssueDetailPage.class, issueKey, jql);
        return issuePage.error();
    }

    protected IssueDetailComponent goToIssuePage(String issueKey)
    {
        IssueDetailPage issuePage = product.getPageBinder().navigateToAndBind(IssueDetailPage.class, issueKey);
        return issuePage.details();
    }

    protected IssueDetailComponent goToIssuePage(String issueKey, String jql)
    {
        IssueDetailPage issuePage = product.getPageBinder().navigateToAndBind(IssueDetailPage.class, issueKey, jql);
        return issuePage.details();
    }

    protected IssueDetailComponent goToIssuePage(String issueKey, String jql, Long startAt)
    {
        IssueDetailPage issuePage = product.getPageBinder().navigateToAndBind(IssueDetailPage.class, issueKey, jql, startAt);
        return issuePage.details();
    }

    protected IssueDetailComponent goToIssuePageAndWaitForFields(String issueKey, String jql, Long startAt)
    {
        // The checkpoint is taken before navigating so that waitFor only accepts a
        // "jira.issue.fields.loaded" event raised after this navigation.
        Tracer trace = tracer.checkpoint();
        IssueDetailComponent component = goToIssuePage(issueKey, jql, startAt);
        tracer.waitFor(trace, "jira.issue.fields.loaded");
        return component;
    }

    protected IssuesPage goToIssuesPage()
    {
        // An empty hash opens the navigator with no query string at all, unlike
        // goToBlankIssuesPage, which sends an empty "?jql=".
        return goToIssuesPage("");
    }

    protected IssuesPage goToIssuesPage(String hash)
    {
        return goToIssuesPage(true, hash);
    }

    protected IssuesPage goToBlankIssuesPage()
    {
        return goToIssuesPage(true, "?jql=");
    }

    /**
     * Go to a page, can be configured to use push state or not
     */
    protected IssuesPage goToIssuesPage(boolean usePushState, String hash)
    {
        return product.getPageBinder().navigateToAndBind(IssuesPage.class, usePushState, hash);
    }

    protected IssuesPage goToIssuesPageSplitView(String hash)
    {
        // A null issue key opens split view without a selected issue.
        return goToIssuesPageSplitView(null, hash);
    }

    protected IssuesPage goToIssuesPageSplitView(String issueKey, String hash)
    {
        final PageBinder pageBinder = product.getPageBinder();
        final TraceContext traceContext = pageBinder.bind(TraceContext.class);
        // The checkpoint is taken before navigating and handed to getSplitLayout, so it waits on
        // events from this page load only.
        final Tracer tracer = traceContext.checkpoint();
        final IssuesPage issuesPage = pageBinder.navigateToAndBind(IssuesPage.class, true, hash, issueKey);

        issuesPage.getSplitLayout(tracer);

        return issuesPage;
    }

    protected IssuesPage jqlSearch(String jql)
    {
        try
        {
            // The encoding name is fixed to "UTF-8", so the checked exception is only rethrown
            // unchecked rather than declared by every caller.
            return goToIssuesPage("?jql=" + URLCodec.encode(jql, "UTF-8", true));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    protected IssuesPage logInToBlankIssuesPageAsSysadmin()
    {
        return logInToIssuesPageAsSysadmin("?jql=");
    }

    protected IssuesPage logInToIssuesPageAsSysadmin()
    {
        return logInToIssuesPageAsSysadmin("");
    }

    protected IssuesPage logInToIssuesPageAsSysadmin(String hash)
    {
        return logInToIssuesPageAsSysadmin(true, hash);
    }

    protected IssuesPage logInToIssuesPageAsSysadmin(String hash, String issueKey)
    {
        return logInToIssuesPageAsSysadmin(true, hash, issueKey);
    }

    protected IssuesPage logInToIssuesPageAsSysadmin(boolean usePushState, String hash)
    {
        return logInToIssuesPageAsSysadmin(usePushState, hash, null);
    }

    protected IssuesPage logInToIssuesPageAsSysadmin(boolean usePushState, String hash, String issueKey)
    {
        // Sysadmin overloads all resolve to the "admin"/"admin" account, with push state true and
        // no issue key unless given.
        return logInToIssuesPage(usePushState, "admin", "admin", hash, issueKey);
    }

    protected IssuesPage logInToBlankIssuesPage(String username, String password)
    {
        return logInToIssuesPage(username, password, "?jql=");
    }

    protected IssuesPage logInToIssuesPage(String username, String password)
    {
        return logInToIssuesPage(username, password, "");
    }

    protected IssuesPage logInToIssuesPage(String username, String password, String hash)
    {
        return logInToIssuesPage(true, username, password, hash);
    }

    protected IssuesPage logInToIssuesPage(boolean usePushState, String username, String password, String hash)
    {
        return logInToIssuesPage(usePushState, username, password, hash, null);
    }

    protected IssuesPage logInToIssuesPage(boolean usePushState, String username, String password, String hash, String issueKey)
    {
        // Every logInToIssuesPage overload ends here; shorter ones default usePushState to true,
        // issueKey to null and hash to "" or "?jql=".
        return kickassLoginUtil.kickAssOnIssuesWith(product, username, password, usePushState, hash, issueKey);
    }

    protected String getIssueURL(String issueKey)
    {
        return BROWSE_ROOT + issueKey;
    }

    protected String getViewIssueUrl(String issueKey, String jqlContext)
    {
        // jqlContext is appended as given, without encoding, so callers must pass JQL already in
        // URL form.
        return BROWSE_ROOT + issueKey + "?jql=" + jqlContext;
    }

    protected String getIssueNavUrl(String jqlContext)
    {
        return ISSUES_ROOT + "?jql=" + jqlContext;
    }

    protected TimedQuery<String> pageTitle()
    {
        // A new query each call; see PageTitleQuery for how it returns.
        return new PageTitleQuery();
    }

    protected PageElement getFocusedElement(PageElement parentElement)
    {
        // Returns document.activeElement, which may lie outside parentElement; parentElement only
        // supplies the JavaScript execution context.
        return parentElement.javascript().<PageElement>execute("return document.activeElement;");
    }

    protected void checkShareRequestData(Map<String, String> shareData, String endPoint, String usernames, String emails, String message, String jql)
    {
        // Each null argument skips its check. usernames and emails are matched with
        // containsString, while url, message and jql must be equal. The expected URL includes the
        // "/jira" context path.
        if (endPoint != null)
        {
            final String expectedUrl = "/jira/rest/share/1.0/" + endPoint;
            Assert.assertEquals("Share AJAX request URL should be " + expectedUrl, expectedUrl, shareData.get("url"));
        }

        if (usernames != null)
        {
            Assert.assertThat("Share AJAX request usernames should be " + usernames, shareData.get("usernames"), Matchers.containsString(usernames));
        }

        if (emails != null)
        {
            Assert.assertThat("Share AJAX request emails should be " + emails, shareData.get("emails"), Matchers.containsString(emails));
        }

        if (message != null)
        {
            Assert.assertEquals("Share AJAX request message should be " + message, message, shareData.get("message"));
        }

        if (jql != null)
        {
            Assert.assertEquals("Share AJAX request jql should be " + jql, jql, shareData.get("jql"));
        }
    }

    protected void assertIssuesInTable(IssuesPage issuesPage, String... expectedIssues)
    {
        // Zero expected issues means the empty-results message is asserted instead of reading the
        // table.
        if (expectedIssues.length == 0)
        {
            Assert.assertTrue(issuesPage.emptySearchResultsMessageIsVisible());
        }
        else
        {
            final ResultsTableComponent table = issuesPage.getResultsTable();
            for (final String issue : expectedIssues)
            {
                Assert.assertTrue("The results table should contain " + issue, table.containsIssue(issue));
            }
            // The total count must equal the number listed. For example, expecting "A-1" and "A-2"
            // fails if the search also returned "A-3", even though both are in the table.
            Assert.assertEquals(expectedIssues.length, issuesPage.getResultsCountTotal());
        }
    }

    /**
     * Timed query returning the current page title.
     */
    private class PageTitleQuery extends AbstractTimedQuery<String>
    {
        PageTitleQuery()
        {
            // Timeout 3000 ms, interval 10 ms. RETURN_CURRENT hands back the current value on
            // expiry instead of failing.
            super(3000L, 10L, ExpirationHandler.RETURN_CURRENT);
        }

        @Override
        protected String currentValue()
        {
            return product.getTester().getDriver().getTitle();
        }

        @Override
        protected boolean shouldReturn(String currentEval)
        {
            // Accepting every value means the first title read is returned without waiting.
            return true;
        }
    }

    // ------------------------------------------------------------
    // PRIVATE METHODS
    // ------------------------------------------------------------

    private void clearLocalStorage(WebDriver webDriver)
    {
        try
        {
            // Only this one key is removed; the rest of local storage is left as it is.
            JavaScriptUtils.execute("localStorage.removeItem('jira.issue.navigator.latest.search')", webDriver);
        }
        catch (final Exception ignore)
        {
            // NOTE: URL may not be immediately loaded causing issue when trying to execute JavaScript
            log.log("Could not clean local storage - this can happen when there is no web page open in a browser yet");
        }
    }
}
