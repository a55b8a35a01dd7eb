/*
 * Browser tests for saving, sharing and favouriting issue filters, and for how the share dialog
 * keeps or drops a note and recipients. The data is restored before each test, and the tests work
 * with the users sysadmin, hitgirl and fred. setUpTest turns off help tips and disables the
 * share-with-everybody dark feature for the site. afterMethod turns the tips back on and resets
 * that flag, so the two hooks must stay paired. Several tests switch users by logging in again
 * partway through, so the steps depend on their order.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.plugin.issuenav.categories.SharedFilterTest;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.ShareDialog;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.EditFilterPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.Filters;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.FindFiltersPage;
import com.atlassian.jira.testkit.client.model.FeatureFlag;
import com.atlassian.pageobjects.elements.query.Poller;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import static com.atlassian.jira.testkit.client.model.FeatureFlag.featureFlag;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

@Category(SharedFilterTest.class)
@Restore("TestSharingFilters.zip")
public class TestSharingFilters extends KickassWebDriverTestCase
{
    /**
     * Site-wide flag that is disabled for every test in this class and reset afterwards.
     */
    private static final FeatureFlag FILTERS_SHAREABLE_WITH_EVERYBODY = featureFlag("com.atlassian.jira.filtersAndDashboardsShareableWithAllGroupsAndRoles");

    @Override
    protected void setUpTest()
    {
        super.setUpTest();

        // Help tips are switched off only while a test runs; afterMethod switches them back on.
        product.backdoor().flags().disableHelpTips();
        product.backdoor().darkFeatures().disableForSite(FILTERS_SHAREABLE_WITH_EVERYBODY);
    }

    @Override
    public void afterMethod()
    {
        // The base class teardown runs first, then the site flags this class changed are put back.
        super.afterMethod();

        product.backdoor().flags().enableHelpTips();
        product.backdoor().darkFeatures().resetForSite(FILTERS_SHAREABLE_WITH_EVERYBODY);
    }

    @Test
    public void testFilterPermissions()
    {
        // Search for issues in project Bali and save the search as a filter
        IssuesPage page = logInToIssuesPageAsSysadmin("?jql=").getListLayout().getBasicQuery().project().setValueAndSubmit("Bali")
                .waitForResultsTable()
                .getFilters().createFilter("Bali Admin's Filter");

        // Check creation was successful
        Poller.waitUntilFalse(page.hasVisibleDialogTimed());
        // Right after the save, the filter's updated drop-down must not exist.
        assertFalse(page.getFilters().getUpdatedDropDown().isExists());
        assertEquals("Bali Admin's Filter", page.getFilters().getSearchTitle());
        // The id is kept so the filter can be selected again as sysadmin after the session has
        // switched to hitgirl.
        long filterId = page.getFilters().getActiveFilterId();

        // Share this with the jira-users group.
        EditFilterPage editFilter = page.getFilters().getFilterDetailsMenu().editPermissions();
        page = editFilter.setSharingGroupAndSubmit("jira-users");
        // After sharing with the jira-users group only, the permissions summary must read exactly
        // "1 group".
        assertEquals(page.getFilters().getFilterDetailsMenu().getPermissions(), "1 group");

        // login as hitgirl
        page = logInToIssuesPage("hitgirl", "hitgirl");
        FindFiltersPage findFiltersPage = page.getFilters().getFindFiltersPage();

        // Search for filter.
        Poller.waitUntil("Finds Admin's filter",
                findFiltersPage.searchAndGetFiltersName("bali").timed().getText(),
                equalTo("Bali Admin's Filter"));

        // Add to favourites.
        findFiltersPage.searchAndMakeFavourite("bali");

        // Check it's been added.
        assertThat(this.jqlSearch("").getFilters().getFavouriteFilters(), contains("Bali Admin's Filter"));

        // Remove the only share of this filter.
        Filters filters = logInToIssuesPageAsSysadmin().getFilters();
        filters.selectFilter(filterId);
        // Removing the last share leaves the filter with no shares, so the next check expects it
        // gone from hitgirl's favourites.
        filters.getFilterDetailsMenu().editPermissions().removeTheOnlyShareAndSubmit();

        // Log back in as hitgirl. The filter should not be in hitgirl's favourites any more.
        assertFalse(logInToIssuesPage("hitgirl", "hitgirl").getFilters().areFavouriteFiltersPresent());
    }

    @Test
    public void testSharingFilter()
    {
        logInToIssuesPageAsSysadmin().getListLayout().getFilters().selectSystem("Reported by me");
        // The share dialog is bound after the system filter is selected, so it belongs to that
        // filter's page.
        ShareDialog shareDialog = product.getPageBinder().bind(ShareDialog.class);
        shareDialog.open().addRecipient("hitgirl");
        assertThat(shareDialog.getRecipients(), contains("hitgirl"));
        // submit
        shareDialog.submit();

        // share the same filter as hitgirl
        IssuesPage page = logInToIssuesPage("hitgirl", "hitgirl");
        page.getFilters().selectSystem("Reported by me");
        // add more recipients in the same dialog session
        shareDialog = product.getPageBinder().bind(ShareDialog.class).open().addRecipient("admin").addRecipient("fred");
        // Recipients may come back in any order, so the matcher ignores order.
        assertThat(shareDialog.getRecipients(), containsInAnyOrder("admin", "fred"));
        shareDialog.submit();
    }

    @Test
    public void testSharingFilterNoBrowsePermissions()
    {
        logInToIssuesPage("fred", "fred").getListLayout().getFilters().selectSystem("Reported by me");
        ShareDialog shareDialog = product.getPageBinder().bind(ShareDialog.class);
        // fred gets no share trigger at all on this filter; the dialog is never opened.
        assertFalse(shareDialog.isTriggerPresent());
    }

    @Test
    public void testShareDialogPersistsDataOnHide()
    {
        IssuesPage page = logInToIssuesPageAsSysadmin().getListLayout().getFilters().selectSystem("Reported by me");
        ShareDialog share = page.getShareDialog().open();
        share.addNote("note");

        // Closing by clicking outside keeps the note: reopening the same dialog must return
        // "note".
        share.closeBySelectingOutside();

        assertEquals("Should have persisted note on hide", "note", share.open().getNote());
    }

    @Test
    public void testShareDialogNoPersistOnCancel()
    {
        IssuesPage page = logInToIssuesPageAsSysadmin().getListLayout().getFilters().selectSystem("Reported by me");
        ShareDialog share = page.getShareDialog().open();
        share.addNote("note");

        // Closing with Cancel discards the note, so reopening shows an empty one.
        share.closeByCancelButton();

        assertEquals("Should have not persisted note on hide", "", share.open().getNote());
    }

    @Test
    public void testShareDialogNoPersistOnSubmit()
    {
        IssuesPage page = logInToIssuesPageAsSysadmin().getListLayout().getFilters().selectSystem("Reported by me");
        ShareDialog share = page.getShareDialog().open();
        share.addRecipient("hitgirl");

        // After submitting, reopening the dialog must not list hitgirl again; a sent share starts
        // fresh.
        share.submit();

        assertFalse("Should have not persisted recipients", share.open().getRecipients().contains("hitgirl"));
    }
}
