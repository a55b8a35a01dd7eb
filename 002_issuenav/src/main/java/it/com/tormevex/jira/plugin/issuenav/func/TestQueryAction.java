/*
 * Functional tests call the search renderer through SearchRendererClient, as an anonymous user or
 * as "admin", and check either the HTTP status or the searcher names that come back. setUpTest
 * restores "MNSTR-4369.zip" before every test, so the field sets match the three name constants at
 * the bottom. Tests that switch on a site dark feature do so inside try and switch it off in
 * finally, so the flag never carries into a later test. getSearcherNames flattens the returned
 * searcher groups into one list of names. Those lists are compared in exact order against
 * ALL_FIELDS and ignoring order against the anonymous lists.
 */
package it.com.tormevex.jira.plugin.issuenav.func;

import com.atlassian.jira.components.issueviewer.config.IssueNavFeatureFlags;
import com.atlassian.jira.functest.framework.FuncTestCase;
import com.atlassian.jira.functest.framework.suite.Category;
import com.atlassian.jira.functest.framework.suite.WebTest;
import com.atlassian.jira.plugin.issuenav.client.SearchRendererClient;
import com.atlassian.jira.plugin.issuenav.service.SearchResults;
import com.atlassian.jira.plugin.issuenav.service.Searcher;
import com.atlassian.jira.testkit.client.restclient.Response;
import com.sun.jersey.api.client.ClientResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.assertj.core.api.Assertions;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

@WebTest({Category.FUNC_TEST, Category.ISSUES})
public class TestQueryAction extends FuncTestCase
{

    // Site dark feature key; the first two tests expect anonymous requests to be refused with 401
    // while it is enabled.
    private static final String PUBLIC_ACCESS_DISABLED_DARK_FEATURE = "public.access.disabled";

    private SearchRendererClient searchRendererClient;

    public TestQueryAction()
    {
        // One client per test instance, built from the functional test environment data; each call
        // picks its user with anonymous() or loginAs().
        searchRendererClient = new SearchRendererClient(getEnvironmentData());
    }


    @Override
    protected void setUpTest()
    {
        // Runs before each test, so every test starts from the same projects and custom fields
        // regardless of what an earlier test changed.
        administration.restoreData("MNSTR-4369.zip");
    }

    @Test
    public void testGivenAnonymousAndDisabledPublicAccessWhenQueryDefaultActionShouldReturn401()
    {
        Response response;
        try
        {
            backdoor.darkFeatures().enableForSite(PUBLIC_ACCESS_DISABLED_DARK_FEATURE);
            // The default action is requested anonymously with the "decorator" / "none" pair; no
            // JQL is sent.
            response = searchRendererClient.anonymous().getMultiResponse("decorator", "none");
            Assert.assertThat(response.statusCode, Matchers.equalTo(javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode()));
            // A refused request must carry no body at all, not just an error payload.
            Assert.assertThat(response.body, Matchers.nullValue());
        }
        finally
        {
            // Runs even when an assertion above fails, so later tests see public access enabled
            // again.
            backdoor.darkFeatures().disableForSite(PUBLIC_ACCESS_DISABLED_DARK_FEATURE);
        }
    }

    @Test
    public void testGivenAnonymousAndDisabledPublicAccessWhenQueryJqlActionShouldReturn401()
    {
        ClientResponse response;
        try
        {
            backdoor.darkFeatures().enableForSite(PUBLIC_ACCESS_DISABLED_DARK_FEATURE);
            // An empty JQL string is enough to reach the JQL action; the refusal must happen
            // regardless of the query.
            response = searchRendererClient.anonymous().getMultiForJqlResponse("");
            Assert.assertThat(response.getStatus(), Matchers.equalTo(javax.ws.rs.core.Response.Status.UNAUTHORIZED.getStatusCode()));
            // The content length of zero is this client's check that the 401 response body is
            // empty.
            Assert.assertThat(response.getLength(), Matchers.equalTo(0));
        }
        finally
        {
            backdoor.darkFeatures().disableForSite(PUBLIC_ACCESS_DISABLED_DARK_FEATURE);
        }

    }

    @Test
    public void testGivenAnonymousAndEnabledPreventCfDataFlagShouldNotReturnCustomFields()
    {
        try
        {
            // The flag is addressed through its enabled-feature key, the same key disabled in the
            // finally block.
            backdoor.darkFeatures().enableForSite(IssueNavFeatureFlags.ANONYMOUS_PREVENT_CF_DATA.enabledFeatureKey());

            SearchResults searchResults = searchRendererClient.anonymous().getMultiForJql("");
            Collection<String> searcherNames = getSearcherNames(searchResults);
            // With the flag on, the anonymous JQL action drops the custom field
            // "visibletoanonymous". The remaining 23 names are compared ignoring order.
            Assertions.assertThat(searcherNames).containsExactlyInAnyOrderElementsOf(ANONYMOUSLY_VISIBLE_NON_CUSTOM_FIELDS);

            // The default action is checked separately because it is a different endpoint; both
            // must hide the custom field.
            SearchResults searchResultsDefault = searchRendererClient.anonymous().getMulti();
            Collection<String> searcherNamesDefault = getSearcherNames(searchResultsDefault);
            Assertions.assertThat(searcherNamesDefault).containsExactlyInAnyOrderElementsOf(ANONYMOUSLY_VISIBLE_NON_CUSTOM_FIELDS);
        }
        finally
        {
            backdoor.darkFeatures().disableForSite(IssueNavFeatureFlags.ANONYMOUS_PREVENT_CF_DATA.enabledFeatureKey());
        }

    }

    @Test
    public void testGivenLoggedInUserAndEnabledPreventCfDataFlagShouldReturnAllFields()
    {
        try
        {
            backdoor.darkFeatures().enableForSite(IssueNavFeatureFlags.ANONYMOUS_PREVENT_CF_DATA.enabledFeatureKey());
            SearchResults searchResults = searchRendererClient.loginAs("admin").getMultiForJql("");
            Collection<String> searcherNames = getSearcherNames(searchResults);
            // The flag affects only anonymous callers, so admin still gets all 27 names. equalTo
            // compares two Lists, which is order-sensitive, so the searcher order must match
            // ALL_FIELDS exactly.
            Assert.assertThat(searcherNames, Matchers.equalTo(ALL_FIELDS));

            SearchResults searchResultsDefault = searchRendererClient.loginAs("admin").getMulti();
            Collection<String> searcherNamesDefault = getSearcherNames(searchResultsDefault);
            Assert.assertThat(searcherNamesDefault, Matchers.equalTo(ALL_FIELDS));
        }
        finally
        {
            backdoor.darkFeatures().disableForSite(IssueNavFeatureFlags.ANONYMOUS_PREVENT_CF_DATA.enabledFeatureKey());
        }
    }

    @Test
    public void testGivenAnonymousUserShouldReturnAllVisibleFields()
    {
        SearchResults searchResults = searchRendererClient.anonymous().getMultiForJql("");
        Collection<String> searcherNames = getSearcherNames(searchResults);
        // Without the flag, anonymous sees "visibletoanonymous". The lists differ in three names:
        // anonymous does not get "contextthird", "hiddeninsecond" or "inschemenocontext", so it
        // gets 24 of the 27.
        Assertions.assertThat(searcherNames).containsExactlyInAnyOrderElementsOf(ANONYMOUSLY_VISIBLE_FIELDS);
    }

    @Test
    public void testShouldReturn200WhenNoDarkFeaturePublicAccessAndUserLoggedIn()
    {
        // Only disables; no enable precedes it, so there is nothing to undo afterwards.
        backdoor.darkFeatures().disableForSite(PUBLIC_ACCESS_DISABLED_DARK_FEATURE);

        SearchResults searchResultsDefault = searchRendererClient.loginAs("admin").getMulti();
        Collection<String> searcherNamesDefault = getSearcherNames(searchResultsDefault);
        Assert.assertThat(searcherNamesDefault, Matchers.equalTo(ALL_FIELDS));
    }

    @Test
    public void testGivenLoggedInUserShouldReturnAllVisibleFields()
    {
        SearchResults searchResults = searchRendererClient.loginAs("admin").getMultiForJql("");
        Collection<String> searcherNames = getSearcherNames(searchResults);
        Assert.assertThat(searcherNames, Matchers.equalTo(ALL_FIELDS));
    }

    private List<String> getSearcherNames(final SearchResults searchResults)
    {
        // Groups are taken in returned order and searchers within each group in order. Duplicates
        // are kept, so a repeated name would make the equality checks fail.
        return searchResults.searchers.getGroups().stream()
                .flatMap(g -> g.getSearchers().stream())
                .map(Searcher::getName)
                .collect(Collectors.toList());
    }



    // Order matters here: it is used with equalTo against a List, so it must follow the order in
    // which the renderer groups and lists its searchers.
    private static final Collection<String> ALL_FIELDS = Arrays.asList("Project", "Summary", "Type", "Status", "Priority",
            "Resolution", "Creator", "Affects Version", "Fix Version", "Component", "% Limits", "Link types",
            "Environment", "Description", "Comment", "Label", "Query", "contextthird", "hiddeninsecond",
            "inschemenocontext", "visibletoanonymous", "Created Date", "Updated Date", "Resolution Date", "Due Date",
            "Assignee", "Reporter");

    // Compared with containsExactlyInAnyOrderElementsOf, so only membership and counts matter, not
    // this order.
    private static final Collection<String> ANONYMOUSLY_VISIBLE_FIELDS = Arrays.asList("Project", "Summary", "Type", "Status", "Priority",
            "Resolution", "Creator", "Affects Version", "Fix Version", "Component", "% Limits",
            "Link types", "Environment", "Query", "Description", "Comment", "Label",
            "visibletoanonymous", "Created Date", "Updated Date", "Resolution Date", "Due Date",
            "Assignee", "Reporter");

    // These are ANONYMOUSLY_VISIBLE_FIELDS without the custom field "visibletoanonymous" (23 of
    // 24), in a different order. They are compared ignoring order.
    private static final Collection<String> ANONYMOUSLY_VISIBLE_NON_CUSTOM_FIELDS = Arrays.asList("Project", "Summary", "Type", "Status", "Priority",
            "Resolution", "Creator", "Affects Version", "Fix Version", "Component", "% Limits",
            "Link types", "Environment", "Description", "Comment", "Label",
            "Query", "Created Date", "Updated Date", "Resolution Date", "Due Date",
            "Assignee", "Reporter");

}
