/*
 * Stand-in test library: replaces the issue navigator's ResultsTableComponent page object: the
 * list layout's table of results.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class ResultsTableComponent
{
    @Inject
    private PageElementFinder finder;

    public boolean containsIssue(String issueKey)
    {
        return finder.find(By.cssSelector("#issuetable tr[data-issuekey='" + issueKey + "']")).isPresent();
    }
}
