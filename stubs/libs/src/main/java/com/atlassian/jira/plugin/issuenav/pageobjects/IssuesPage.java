/*
 * Stand-in test library: replaces the issue navigator's IssuesPage page object: the navigator at
 * /issues/, its header's quick search, its search modes, filters and results.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.columns.ColumnPicker;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.Filters;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitLayout;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import javax.inject.Inject;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class IssuesPage implements Page
{
    @Inject
    protected PageBinder pageBinder;
    @Inject
    protected PageElementFinder finder;
    @Inject
    protected TraceContext traceContext;
    private final String url;

    /** The navigator as it is shown now, for binding without navigating. */
    public IssuesPage()
    {
        this("");
    }

    public IssuesPage(String hash)
    {
        this(true, hash);
    }

    public IssuesPage(boolean usePushState, String hash)
    {
        this(usePushState, hash, null);
    }

    /** The navigator at the query in the hash, with the issue selected where a key is given. */
    public IssuesPage(boolean usePushState, String hash, String issueKey)
    {
        url = "/issues/" + hash + (issueKey == null ? "" : (hash.contains("?") ? "&" : "?") + "issueKey=" + issueKey);
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(finder.find(By.cssSelector("#issue-navigator.ready")).timed().isPresent());
    }

    /** Types the words into the header's quick search and waits for the search it runs. */
    public IssuesPage quickSearch(String query)
    {
        Tracer tracer = traceContext.checkpoint();
        finder.find(By.id("quickSearchInput")).type(query, Keys.ENTER);
        traceContext.waitFor(tracer, "jira.search.finished");
        return this;
    }

    public AdvancedQueryComponent getAdvancedQuery()
    {
        return switchTo("advanced", AdvancedQueryComponent.class);
    }

    public BasicQueryComponent getBasicQuery()
    {
        return switchTo("basic", BasicQueryComponent.class);
    }

    private <C> C switchTo(String mode, Class<C> component)
    {
        PageElement switcher = finder.find(By.id("switcher-" + mode));
        if (switcher.isVisible())
        {
            switcher.click();
        }
        Poller.waitUntilTrue(finder.find(By.cssSelector("#issue-navigator[data-mode=" + mode + "]")).timed().isPresent());
        return pageBinder.bind(component);
    }

    /** Switches to the list layout where the split layout is shown. */
    public IssuesPage getListLayout()
    {
        switchLayout("list-view");
        return this;
    }

    /** Switches to the split layout where the list layout is shown. */
    public SplitLayout getSplitLayout()
    {
        switchLayout("split-view");
        return pageBinder.bind(SplitLayout.class);
    }

    /** Waits for the page load after the checkpoint, then switches to the split layout. */
    public SplitLayout getSplitLayout(Tracer tracer)
    {
        traceContext.waitFor(tracer, "jira.search.finished");
        return getSplitLayout();
    }

    private void switchLayout(String layout)
    {
        PageElement switcher = finder.find(By.id("layout-switcher-" + layout));
        if (switcher.isVisible())
        {
            switcher.click();
        }
        Poller.waitUntilTrue(finder.find(By.cssSelector("#issue-navigator[data-layout=" + layout + "]")).timed().isPresent());
    }

    public IssuesPage waitForResultsTable()
    {
        Poller.waitUntilTrue(finder.find(By.id("issuetable")).timed().isPresent());
        return this;
    }

    public TimedCondition hasVisibleDialogTimed()
    {
        return finder.find(By.cssSelector(".jira-dialog:not(.hidden)")).timed().isPresent();
    }

    public ColumnPicker getColumnPicker()
    {
        return pageBinder.bind(ColumnPicker.class);
    }

    public ShareDialog getShareDialog()
    {
        return pageBinder.bind(ShareDialog.class);
    }

    /** Waits for an issue action run after the checkpoint to be shown. */
    public IssuesPage waitForStableUpdate(Tracer tracer)
    {
        traceContext.waitFor(tracer, "jira.search.stable.update");
        return this;
    }

    public boolean isListLayout()
    {
        return finder.find(By.cssSelector("#issue-navigator[data-layout=list-view]")).isPresent();
    }

    public boolean isSplitLayout()
    {
        return finder.find(By.cssSelector("#issue-navigator[data-layout=split-view]")).isPresent();
    }

    public boolean isQueryVisible()
    {
        return finder.find(By.id("advanced-search")).isVisible() || finder.find(By.id("searcher-query")).isVisible();
    }

    /** Goes back to the saved filter's own query. */
    public IssuesPage discardFilterChanges()
    {
        Tracer tracer = traceContext.checkpoint();
        finder.find(By.id("discard-filter-changes")).click();
        traceContext.waitFor(tracer, "jira.search.finished");
        return this;
    }

    public Filters getFilters()
    {
        return pageBinder.bind(Filters.class);
    }

    public ResultsTableComponent getResultsTable()
    {
        return pageBinder.bind(ResultsTableComponent.class);
    }

    public boolean emptySearchResultsMessageIsVisible()
    {
        return finder.find(By.className("no-results-message")).isVisible();
    }

    public int getResultsCountTotal()
    {
        return Integer.parseInt(finder.find(By.className("results-count-total")).getText().trim());
    }
}
