/*
 * Checks whether the basic search "more criteria" dropdown shows a terminology-change hint. Before
 * each test, setUp restores a blank instance and enables a test plugin, failing at once if the
 * plugin is not reported enabled. tearDown disables the plugin, writes Sprint and Epic back with
 * their default names and turns the feature flag off. Each test sets the flag and terminology
 * entries, opens basic search, clicks add-criteria, and checkTerminologyHintVisibility filters the
 * criteria list by a field name and reports whether the hint is visible.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.functest.framework.suite.Category;
import com.atlassian.jira.functest.framework.suite.WebTest;
import com.atlassian.jira.pageobjects.BaseJiraWebTest;
import com.atlassian.jira.pageobjects.navigator.BasicSearch;
import com.atlassian.jira.rest.v2.i18n.terminology.TerminologyRequestBean;
import com.atlassian.jira.testkit.client.model.FeatureFlag;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;

import static com.google.common.base.Preconditions.checkArgument;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@WebTest({Category.WEBDRIVER_TEST})
public class TestQuickSearchWithTerminology extends BaseJiraWebTest {

    private final String ISSUE_NAV_TEST_PLUGIN_KEY = "com.atlassian.jira.jira-issue-navigator-test-plugin";
    // Site-wide flag switched on by the tests that expect terminology behaviour; the hint is
    // expected only when it is on and an entry has a new name.
    private static final FeatureFlag TERMINOLOGY_FEATURE_FLAG = FeatureFlag.featureFlag("com.atlassian.jiranomenclature");
    private final WebDriver webDriver = jira.getTester().getDriver();
    private final String SPRINT = "Sprint";
    private final String EPIC = "Epic";
    private final String CREATOR="Creator";

    @Inject
    private PageElementFinder pageElementFinder;

    @Before
    public void setUp() {
        backdoor.restoreBlankInstance();
        backdoor.plugins().enablePlugin(ISSUE_NAV_TEST_PLUGIN_KEY);
        // checkArgument throws IllegalArgumentException when the state is not "ENABLED", failing
        // setup before any page is opened.
        checkArgument(backdoor.plugins().getPluginState(ISSUE_NAV_TEST_PLUGIN_KEY).equals("ENABLED"));
    }

    @After
    public void tearDown() {
        backdoor.plugins().disablePlugin(ISSUE_NAV_TEST_PLUGIN_KEY);
        // Writes the default names back so a renamed Sprint or Epic does not carry over into a
        // later test.
        backdoor.getTerminologyClient().setTerminologyEntryBulk(new TerminologyRequestBean(SPRINT, "Sprint", "sprints"), new TerminologyRequestBean(EPIC, "Epic", "epics"));
        backdoor.darkFeatures().disableForSite(TERMINOLOGY_FEATURE_FLAG);
    }

    @Test
    public void testMoreDropdownWithTerminologyDisabled() {
        webDriver.manage().window().setSize(new Dimension(1200, 700));
        jira.visit(BasicSearch.class);

        pageElementFinder.find(By.className("add-criteria")).click();
        // isPresent checks the DOM rather than visibility: with the flag off, the hint element
        // must not be rendered at all.
        assertFalse("Message about terminology change is present in DOM",pageElementFinder.find(By.className("terminology-basic-search-hint")).isPresent());
    }

    @Test
    public void testMoreDropdownWithTerminologyNotConfigured(){

        backdoor.darkFeatures().enableForSite(TERMINOLOGY_FEATURE_FLAG);
        webDriver.manage().window().setSize(new Dimension(1200, 700));
        jira.visit(BasicSearch.class);

        pageElementFinder.find(By.className("add-criteria")).click();
        // Flag on but no entry renamed: the hint must still be absent from the DOM.
        assertFalse("Message about terminology change is present in DOM",pageElementFinder.find(By.className("terminology-basic-search-hint")).isPresent());
    }

    @Test
    public void testMoreDropdownWithTerminologyActive() {
        backdoor.darkFeatures().enableForSite(TERMINOLOGY_FEATURE_FLAG);
        // Sprint and Epic get new names, so filtering for either shows the hint, while Creator,
        // which has no entry, must not.
        backdoor.getTerminologyClient().setTerminologyEntryBulk(new TerminologyRequestBean("Sprint", "apple", "apples"), new TerminologyRequestBean("Epic", "onion", "onions"));

        webDriver.manage().window().setSize(new Dimension(1200, 700));
        jira.visit(BasicSearch.class);

        pageElementFinder.find(By.className("add-criteria")).click();
       //checking the hint visibility for Epic
        assertTrue("Message about terminology change is visible",checkTerminologyHintVisibility(EPIC));

        assertTrue("Message about terminology change is visible", checkTerminologyHintVisibility(SPRINT));

        assertFalse("Message about terminology change is visible",checkTerminologyHintVisibility(CREATOR));


    }

    @Test
    public void testMoreDropdownWithTerminologyChangedForSprintOnly(){
        backdoor.darkFeatures().enableForSite(TERMINOLOGY_FEATURE_FLAG);
        // Only the sprint entry is set here, so filtering for Epic must leave the hint hidden
        // while Sprint shows it.
        backdoor.getTerminologyClient().setTerminologyEntryBulk(new TerminologyRequestBean("sprint", "apple", "apples"));

        webDriver.manage().window().setSize(new Dimension(1200, 700));
        jira.visit(BasicSearch.class);

        pageElementFinder.find(By.className("add-criteria")).click();

        assertFalse("Message about terminology change is visible",checkTerminologyHintVisibility(EPIC));

        assertTrue("Message about terminology change is visible", checkTerminologyHintVisibility(SPRINT));

    }

    //method checks hint visibility by field name
    private boolean checkTerminologyHintVisibility(String field){
        // Clearing first stops the previous field name from combining with the new one, since the
        // tests call this several times on the same open dropdown.
        pageElementFinder.find(By.id("criteria-input")).clear();
        pageElementFinder.find(By.id("criteria-input")).type(field);
        return pageElementFinder.find(By.className("terminology-basic-search-hint")).isVisible();

    }

}
