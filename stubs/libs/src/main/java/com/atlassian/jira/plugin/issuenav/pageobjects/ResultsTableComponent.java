/*
 * Stand-in test library: replaces the issue navigator's ResultsTableComponent page object: the
 * list layout's table of results.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.jira.pageobjects.navigator.SelectedIssue;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class ResultsTableComponent
{
    @Inject
    private PageElementFinder finder;
    @Inject
    private PageBinder pageBinder;

    /** The headers of the table's columns, the last one of its own included. */
    public List<String> getColumnHeaders()
    {
        return finder.findAll(By.cssSelector("#issuetable tr.headers th")).stream().map(PageElement::getText).collect(Collectors.toList());
    }

    /** Opens the issue's own page from its row. */
    public IssueDetailComponent navigateToIssueDetailPage(String issueKey)
    {
        finder.find(By.cssSelector("#issuetable tr[data-issuekey='" + issueKey + "'] td.issuekey a")).click();
        return pageBinder.bind(IssueDetailComponent.class, issueKey);
    }

    public String getSelectedIssueKey()
    {
        return finder.find(By.cssSelector("#issuetable tr.focused")).getAttribute("data-issuekey");
    }

    public SelectedIssue getSelectedIssue()
    {
        return pageBinder.bind(SelectedIssue.class);
    }

    /** Selects the next issue by keyboard. */
    public void next()
    {
        finder.find(By.tagName("body")).type("j");
    }

    public boolean containsIssue(String issueKey)
    {
        return finder.find(By.cssSelector("#issuetable tr[data-issuekey='" + issueKey + "']")).isPresent();
    }
}
