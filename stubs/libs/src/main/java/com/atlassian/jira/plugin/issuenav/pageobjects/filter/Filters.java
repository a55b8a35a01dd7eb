/*
 * Stand-in test library: replaces the issue navigator's Filters page object: the navigator's
 * filter panel, the search's title and the filter actions.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.filter;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * Drives the navigator's filter panel through its injected binder, finder and trace context. Every
 * action that opens a search goes through openBy, which takes a trace checkpoint before the click
 * so the later wait only matches the search-finished trace that click causes, then binds a new
 * IssuesPage. The active filter id is parsed from the title's data-filter-id, so a missing
 * attribute fails the parse.
 */
public class Filters
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder finder;
    @Inject
    private TraceContext traceContext;
    @ElementBy(id = "save-filter-button")
    private PageElement saveAs;
    @ElementBy(id = "search-title")
    private PageElement title;

    public SaveFilterDialog openSaveFilterDialog()
    {
        saveAs.click();
        return pageBinder.bind(SaveFilterDialog.class);
    }

    /** Saves the search under the name and waits for the filter to open. */
    public IssuesPage createFilter(String name)
    {
        SaveFilterDialog dialog = openSaveFilterDialog();
        dialog.find(By.name("filterName")).type(name);
        return openBy(dialog.find(By.className("submit")));
    }

    public String getSearchTitle()
    {
        return title.getText();
    }

    public long getActiveFilterId()
    {
        return Long.parseLong(title.getAttribute("data-filter-id"));
    }

    public UpdatedDropDown getUpdatedDropDown()
    {
        return () -> finder.find(By.id("filter-updated-dropdown")).isPresent();
    }

    public boolean isDocked()
    {
        return !finder.find(By.id("filter-panel")).hasClass("undocked");
    }

    public void dock()
    {
        finder.find(By.id("filter-panel-dock")).click();
    }

    public FilterDetailsMenu getFilterDetailsMenu()
    {
        finder.find(By.id("filter-details-trigger")).click();
        return new FilterDetailsMenu();
    }

    public FindFiltersPage getFindFiltersPage()
    {
        finder.find(By.id("find-filters")).click();
        return pageBinder.bind(FindFiltersPage.class);
    }

    public List<String> getFavouriteFilters()
    {
        return finder.findAll(By.cssSelector(".favourite-filters .filter-link")).stream().map(PageElement::getText).collect(Collectors.toList());
    }

    public boolean areFavouriteFiltersPresent()
    {
        return !getFavouriteFilters().isEmpty();
    }

    public IssuesPage selectFilter(long filterId)
    {
        return openBy(finder.find(By.cssSelector(".filter-link[data-id='" + filterId + "']")));
    }

    public IssuesPage selectSystem(String name)
    {
        return openBy(finder.find(By.xpath("//ul[@class='system-filters']//a[normalize-space(.)='" + name + "']")));
    }

    private IssuesPage openBy(PageElement element)
    {
        Tracer tracer = traceContext.checkpoint();
        element.click();
        traceContext.waitFor(tracer, "jira.search.finished");
        return pageBinder.bind(IssuesPage.class);
    }

    /** The drop-down that shows while the filter's query is changed. */
    public interface UpdatedDropDown
    {
        boolean isExists();
    }

    /** The open menu of the filter's details. */
    public class FilterDetailsMenu
    {
        public String getPermissions()
        {
            return finder.find(By.className("filter-permissions")).getText();
        }

        public EditFilterPage editPermissions()
        {
            finder.find(By.id("edit-filter-permissions")).click();
            return pageBinder.bind(EditFilterPage.class);
        }
    }
}
