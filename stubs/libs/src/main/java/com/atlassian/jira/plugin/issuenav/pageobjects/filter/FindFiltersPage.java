/*
 * Stand-in test library: replaces the issue navigator's FindFiltersPage page object: a search of
 * the saved filters, each of which can be made a favourite.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.filter;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.openqa.selenium.By;

public class FindFiltersPage
{
    @ElementBy(id = "filter-search-name")
    private PageElement name;
    @ElementBy(id = "filters")
    private PageElement filters;

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(name.timed().isPresent());
    }

    /** Searches, and gives the first filter found's name. */
    public PageElement searchAndGetFiltersName(String search)
    {
        search(search);
        return filters.find(By.className("filter-name"));
    }

    /** Searches, makes the first filter found a favourite, and waits for the page to show it as one. */
    public void searchAndMakeFavourite(String search)
    {
        search(search);
        filters.find(By.className("fav-link")).click();
        Poller.waitUntilTrue(filters.find(By.cssSelector(".fav-link[data-favourite='true']")).timed().isPresent());
    }

    /** Runs the search, unless the page shows its results already. */
    private void search(String search)
    {
        if (search.equals(filters.getAttribute("data-search")))
        {
            return;
        }
        name.clear();
        name.type(search);
        name.find(By.xpath("following-sibling::input[@type='submit']")).click();
        Poller.waitUntilEquals(search, filters.timed().getAttribute("data-search"));
    }
}
