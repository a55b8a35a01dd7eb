/*
 * Checks that version and component values picked in the basic search's criteria pickers show up
 * in the rendered view of their clauses. Setup logs in as sysadmin to the list layout with an
 * empty JQL parameter. Each test opens the add-criteria dialog, chooses a field, selects values by
 * their visible labels and then reads back the clause HTML or the selected value. The constants
 * ending in _VALUE are the option labels to pick, while the shorter ones are the text expected in
 * the result.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.nimblefunctests.annotation.RestoreOnce;
import com.atlassian.jira.plugin.issuenav.categories.JQLTest;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;
import org.junit.experimental.categories.Category;

@Category (JQLTest.class)
@RestoreOnce ("TestGenericProjectConstantsSearcher.zip")
public class TestGenericProjectConstantsSearcher extends KickassWebDriverTestCase
{
    // Picked together with VERSION_FOUR_VALUE in the multi-value tests; both names must then
    // appear in the clause view.
    public static final String VERSION_ONE_VALUE = "New Version 1";
    public static final String VERSION_FOUR_VALUE = "New Version 4";
    public static final String COMPONENT_ONE_VALUE = "New Component 1";
    public static final String COMPONENT_TWO_VALUE = "New Component 2";
    public static final String NO_VERSION_VALUE = "No Version";
    public static final String NO_COMPONENT_VALUE = "No Component";

    // Same text as NO_VERSION_VALUE but used on the checking side, so the picked label and the
    // expected display text can be changed apart.
    public static final String NO_VERSION = "No Version";
    public static final String UNRELEASED_VERSIONS = "Unreleased Versions";
    public static final String NO_COMPONENT = "No Component";

    private IssuesPage issuesPage;

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        issuesPage = logInToIssuesPageAsSysadmin("?jql=").getListLayout();
    }

    @Test
    public void testLinkMultipleFixForVersions()
    {
        // Both versions are selected in a single picker call; the resulting clause is then looked
        // up under the key fixfor.
        issuesPage.getBasicQuery().openAddCriteriaDialog().selectAndOpenFixVersion().selectValues(VERSION_ONE_VALUE, VERSION_FOUR_VALUE);
        String value = issuesPage.getBasicQuery().extendedCriteria().getClause("fixfor").getViewHtml();
        Assert.assertThat(value, Matchers.allOf(Matchers.containsString(VERSION_ONE_VALUE), Matchers.containsString(VERSION_FOUR_VALUE)));
    }

    @Test
    public void testNoLinkMultipleAffectsVersions()
    {
        issuesPage.getBasicQuery().openAddCriteriaDialog().selectAndOpenAffectsVersion().selectValues(VERSION_ONE_VALUE, VERSION_FOUR_VALUE);
        // Affects version is read from the clause keyed version, not fixfor.
        String value = issuesPage.getBasicQuery().extendedCriteria().getClause("version").getViewHtml();
        Assert.assertThat(value, Matchers.allOf(Matchers.containsString(VERSION_ONE_VALUE), Matchers.containsString(VERSION_FOUR_VALUE)));
    }

    @Test
    public void testNoLinkUnreleasedNoComponentsAndVersions()
    {
        // Each criterion is added through a fresh add-criteria dialog, one field at a time.
        issuesPage.getBasicQuery().openAddCriteriaDialog().selectAndOpenFixVersion().selectValues(NO_VERSION_VALUE);
        issuesPage.getBasicQuery().openAddCriteriaDialog().selectAndOpenComponent().selectValues(NO_COMPONENT_VALUE);
        issuesPage.getBasicQuery().openAddCriteriaDialog().selectAndOpenAffectsVersion().selectValues(NO_VERSION_VALUE);
        Assert.assertThat(issuesPage.getBasicQuery().extendedCriteria().getClause("fixfor").getViewHtml(), Matchers.containsString(NO_VERSION));
        // The component criterion is read through its own accessor and selected value, rather than
        // through extended criteria HTML like the two version clauses.
        Assert.assertThat(issuesPage.getBasicQuery().component().getSelectedValue(), Matchers.containsString(NO_COMPONENT));
        Assert.assertThat(issuesPage.getBasicQuery().extendedCriteria().getClause("version").getViewHtml(), Matchers.containsString(NO_VERSION));
    }
}
