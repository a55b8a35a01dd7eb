/*
 * Stand-in test library: replaces the webdriver tests' AUIFlags: the flags shown on the page.
 */
package com.atlassian.jira.webtest.webdriver.util;

import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class AUIFlags
{
    @Inject
    private PageElementFinder finder;

    public void closeAllFlags()
    {
        finder.findAll(By.cssSelector(".aui-flag .icon-close")).stream().filter(PageElement::isVisible).forEach(PageElement::click);
    }
}
