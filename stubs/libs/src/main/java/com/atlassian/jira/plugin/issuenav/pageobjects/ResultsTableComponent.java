/*
 * Stand-in test library: replaces the issue navigator's ResultsTableComponent page object: the
 * list layout's table of results.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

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

    /** The headers of the table's columns, the last one of its own included. */
    public List<String> getColumnHeaders()
    {
        return finder.findAll(By.cssSelector("#issuetable tr.headers th")).stream().map(PageElement::getText).collect(Collectors.toList());
    }

    public boolean containsIssue(String issueKey)
    {
        return finder.find(By.cssSelector("#issuetable tr[data-issuekey='" + issueKey + "']")).isPresent();
    }
}
