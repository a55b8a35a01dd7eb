/*
 * Stand-in test library: replaces the issue navigator's AuiErrorMessage page object: the error
 * message shown within the part of the page that the selector names (the whole page for "").
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class AuiErrorMessage
{
    @Inject
    private PageElementFinder finder;
    private final String within;

    public AuiErrorMessage(String within)
    {
        this.within = within;
    }

    private PageElement message()
    {
        return finder.find(By.cssSelector((within + " .aui-message").trim()));
    }

    public boolean isError()
    {
        return message().hasClass("aui-message-error");
    }

    public String getText()
    {
        return message().getText();
    }
}
