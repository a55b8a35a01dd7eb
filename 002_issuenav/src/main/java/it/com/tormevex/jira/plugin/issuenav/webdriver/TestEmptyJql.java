/*
 * Checks whether the save filter dialog shows a warning when the current search's JQL is empty or
 * only whitespace, in both advanced and basic query modes. Setup turns on the filters UX
 * improvement dark feature for the site and opens the list layout as sysadmin with an empty JQL
 * parameter. Each test may run a search, then calls a helper that opens the save dialog, stores it
 * in a field and looks for a warning message. Teardown closes that stored dialog and switches the
 * feature off again.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.components.issueviewer.config.IssueNavFeatureFlags;
import com.atlassian.jira.plugin.issuenav.categories.JQLTest;
import com.atlassian.jira.plugin.issuenav.categories.SharedFilterTest;
import com.atlassian.jira.plugin.issuenav.pageobjects.AdvancedQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.SaveFilterDialog;
import com.atlassian.jira.testkit.client.model.FeatureFlag;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.openqa.selenium.By;

@Category ({JQLTest.class, SharedFilterTest.class})
public class TestEmptyJql extends KickassWebDriverTestCase
{
    private IssuesPage issuesPage;
    private SaveFilterDialog dialog;
    // Static and so shared across test instances, but it is switched on in setUpTest and off in
    // afterMethod, so it only applies while a test runs.
    private static FeatureFlag FiltersUxImprFlag = FeatureFlag.featureFlag(IssueNavFeatureFlags.FILTERS_UX_IMPROVEMENT.featureKey());

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        backdoor.darkFeatures().enableForSite(FiltersUxImprFlag);
        issuesPage = logInToIssuesPageAsSysadmin("?jql=").getListLayout();
        issuesPage.getBasicQuery();
    }

    @Override
    public void afterMethod()
    {
        super.afterMethod();
        // Every test here opens the dialog through the helper, which sets this field; a new test
        // that skips the helper leaves it null when this line runs.
        dialog.close();
        backdoor.darkFeatures().disableForSite(FiltersUxImprFlag);
    }

    @Test
    public void testWhenJqlIsEmptyThenWarningIsShown()
    {
        Assert.assertTrue(isWarningPresentInSaveFilterDialog());
    }

    @Test
    public void testWhenJqlIsCorrectThenNoWarningIsShownInAdvanced()
    {
        final AdvancedQueryComponent advanced = issuesPage.getAdvancedQuery();
        advanced.typePartialQuery("assignee = currentUser()");
        advanced.submitUsingEnterAndWait();
        Assert.assertFalse(isWarningPresentInSaveFilterDialog());
    }

    @Test
    public void testWhenJqlIsWhitespacesThenWarningIsShownInAdvanced()
    {
        final AdvancedQueryComponent advanced = issuesPage.getAdvancedQuery();
        // Four spaces submitted with Enter must still count as empty JQL.
        advanced.typePartialQuery("    ");
        advanced.submitUsingEnterAndWait();
        Assert.assertTrue(isWarningPresentInSaveFilterDialog());
    }

    @Test
    public void testWhenJqlIsWhitespacesThenWarningIsShownInBasic()
    {
        issuesPage.getBasicQuery().searchAndWait("    ");
        Assert.assertTrue(isWarningPresentInSaveFilterDialog());
    }

    @Test
    public void testWhenJqlIsCorrectThenWarningIsShownInBasic()
    {
        // A non-blank text search is expected to give no warning.
        issuesPage.getBasicQuery().searchAndWait("test");
        Assert.assertFalse(isWarningPresentInSaveFilterDialog());
    }

    private boolean isWarningPresentInSaveFilterDialog()
    {
        // Opens a new dialog on each call and keeps it so afterMethod can close it.
        dialog = issuesPage.getFilters().openSaveFilterDialog();
        // Any element with the AUI warning message class inside the dialog counts as the warning.
        return dialog.find(By.className("aui-message-warning")).isPresent();
    }
}
