/*
 * Shared base for browser tests that drive a Jira instance alongside a Confluence instance. Static
 * fields create both tested products once per class, plus Confluence RPC and REST clients bound to
 * the Confluence base URL and a testkit Backdoor that the project and user rules use. The class
 * rule chain wraps every subclass: window sizing outermost, then the screenshot and page-source
 * logging rules, then creation of a Jira project and a Jira user whose key and name subclasses
 * read. Each test starts from a reset browser logged in as admin, and teardown logs out.
 */
package it.com.tormevex.jira.extra.software;

import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.SpaceType;
import com.atlassian.confluence.test.ConfluenceInjectedBaseUrlSelector;
import com.atlassian.confluence.test.rest.ConfluenceJacksonClientBuilder;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.VersionedRpcBaseResolver;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;
import com.atlassian.confluence.webdriver.pageobjects.ConfluenceTestedProduct;
import com.atlassian.jira.extra.software.rules.CreateJiraProjectRule;
import com.atlassian.jira.extra.software.rules.CreateJiraUserTestRule;
import com.atlassian.jira.pageobjects.JiraTestedProduct;
import com.atlassian.jira.testkit.client.Backdoor;
import com.atlassian.jira.testkit.client.util.TestKitLocalEnvironmentData;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.pageobjects.elements.timeout.PropertiesBasedTimeouts;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.pageobjects.util.InjectingTestedProducts;
import com.atlassian.webdriver.testing.annotation.TestedProductClass;
import com.atlassian.webdriver.testing.annotation.WindowSize;
import com.atlassian.webdriver.testing.rule.LogPageSourceRule;
import com.atlassian.webdriver.testing.rule.WebDriverScreenshotRule;
import com.atlassian.webdriver.testing.rule.WindowSizeRule;
import com.atlassian.webdriver.testing.runner.ProductContextRunner;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.slf4j.LoggerFactory;

@TestedProductClass(JiraTestedProduct.class)
@RunWith(ProductContextRunner.class)
@WindowSize(width = 1024, height = 1000)
public abstract class AbstractJiraToConfluenceCloudTest {

    /**
     * Static initializers run in declaration order, so this product must be created before the URL
     * and driver fields below read from it.
     */
    protected static JiraTestedProduct jira = TestedProductFactory.create(JiraTestedProduct.class);

    protected static final String jiraUrl = jira.getProductInstance().getBaseUrl();

    private static final WebDriver jiraTesterDriver = jira.getTester().getDriver();

    protected static ConfluenceTestedProduct confluenceProduct = TestedProductFactory.create(ConfluenceTestedProduct.class);

    protected static final String confluenceUrl = confluenceProduct.getProductInstance().getBaseUrl();

    /**
     * One selector holding the Confluence base URL is shared by both the RPC and REST clients.
     */
    private static ConfluenceInjectedBaseUrlSelector urlSelector = new ConfluenceInjectedBaseUrlSelector(confluenceUrl);

    protected static ConfluenceRpcClient confluenceRpcClient = new ConfluenceRpcClient(urlSelector, VersionedRpcBaseResolver.V2);
    protected static ConfluenceRestClient confluenceRestClient = new ConfluenceRestClient(urlSelector, ConfluenceJacksonClientBuilder.newClient());

    protected static Space SOFTWARE_SPACE = Space.builder().name("Software Space").key("SW").type(SpaceType.GLOBAL)
            .description(ContentRepresentation.PLAIN, "Software Space").build();

    /**
     * A single Backdoor serves both rules and any subclass, so they all act on the same Jira
     * instance.
     */
    protected static final Backdoor testKit = new Backdoor(new TestKitLocalEnvironmentData());

    protected static CreateJiraProjectRule createJiraProjectRule = new CreateJiraProjectRule(testKit);
    protected static CreateJiraUserTestRule createJiraUserTestRule = new CreateJiraUserTestRule(testKit);

    /**
     * RuleChain applies the outer rule first and finishes it last, so the project rule's setup
     * runs before the user rule's, and their teardown runs in reverse order.
     */
    @ClassRule
    public static TestRule baseJiraConfluenceWebDriverRuleChain = RuleChain.outerRule(new WindowSizeRule(jiraTesterDriver))
            .around(new WebDriverScreenshotRule(jiraTesterDriver))
            .around(new LogPageSourceRule(jiraTesterDriver, LoggerFactory.getLogger("FailedTestHtml")))
            .around(createJiraProjectRule)
            .around(createJiraUserTestRule);

    @BeforeClass
    public static void setUpClass() throws Exception {
        // Registered as a singleton in the Jira injection context so that page objects bound later
        // use these timeouts; this must happen before any page binding.
        PropertiesBasedTimeouts timeouts = PropertiesBasedTimeouts.fromClassPath("pageobjects-timeouts.properties");
        InjectingTestedProducts.asConfigurableInjectionContext(jira)
                .configure()
                .addSingleton(Timeouts.class, timeouts)
                .finish();

        // Enables this dark feature for the whole site, once per test class.
        jira.backdoor().darkFeatures().enableForSite("jira.confluence.view");
    }

    @Before
    public void setUp() {
        // Accepts any alert left from a previous test; when none is open, switchTo().alert()
        // throws, and that is swallowed here.
        try {
            jira.getTester().getDriver().switchTo().alert().accept();
        } catch (RuntimeException ex) {
            // no alert to dismiss
        }
        // A zero implicit wait makes element lookups return at once instead of blocking, leaving
        // any waiting to explicit polls.
        jiraTesterDriver.manage().timeouts().implicitlyWait(0, TimeUnit.SECONDS);

        // Script execution needs a JavascriptExecutor driver; otherwise local storage is left as
        // it is.
        if (jiraTesterDriver instanceof JavascriptExecutor) {
            ((JavascriptExecutor) jiraTesterDriver)
                    .executeScript("window.localStorage.clear();" +
                            "window.localStorage.setItem('isWebdriver', true);");
        }

        // Cookies are dropped so that no earlier session survives into the admin login that
        // follows.
        jiraTesterDriver.manage().deleteAllCookies();

        jira.quickLoginAsAdmin();
    }

    @After
    public void tearDown() {
        jira.logout();
    }

    /**
     * Logs in as sysadmin, unlike setUp, which logs in as admin.
     */
    protected void login() {
        jira.quickLoginAsSysadmin();
    }

    /**
     * Passes the username as the password as well, so it only works for accounts set up that way.
     */
    protected static void login(String username) {
        jira.quickLogin(username, username);
    }

    protected static void logOut() {
        jira.logout();
    }

    /**
     * Local storage is per origin, so clearing it only affects Jira once the browser is on a Jira
     * page.
     */
    protected void clearLocalStorage() {

        String baseUrl = jira.getProductInstance().getBaseUrl();
        String currentUrl = jira.getTester().getDriver().getDriver().getCurrentUrl();
        // For example, if the browser is on a Confluence page whose URL does not contain the Jira
        // base URL, it first goes to the Jira login page and then clears storage there.
        if (!StringUtils.contains(currentUrl, baseUrl)) {
            jira.gotoLoginPage();
        }
        jira.getTester().getDriver().executeScript("localStorage.clear();");
    }
}
