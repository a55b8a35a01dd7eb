/*
 * Stand-in test library: replaces the webdriver tests' AUIHelpTip: the help tips shown on the
 * page.
 */
package com.atlassian.jira.webtest.webdriver.util;

import com.atlassian.jira.pageobjects.JiraTestedProduct;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;

import org.openqa.selenium.By;

public class AUIHelpTip
{
    private final PageElementFinder finder;

    public AUIHelpTip(JiraTestedProduct product)
    {
        finder = product.getPageBinder().get(PageElementFinder.class);
    }

    public void closeAll()
    {
        finder.findAll(By.className("helptip-close")).stream().filter(PageElement::isVisible).forEach(PageElement::click);
    }
}
