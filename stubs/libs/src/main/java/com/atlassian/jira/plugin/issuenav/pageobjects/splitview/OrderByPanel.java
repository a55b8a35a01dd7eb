/*
 * Stand-in test library: replaces the issue navigator's OrderByPanel page object: the split
 * layout's sort field and direction, and the way to change them.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import javax.inject.Inject;

import org.openqa.selenium.By;

/**
 * Reads the split view's order-by button and opens its drop-down either by clicking the options
 * control or by typing y into the page body.
 */
public class OrderByPanel
{
    @Inject
    private PageBinder pageBinder;
    @ElementBy(cssSelector = ".split-view .order-by-button")
    private PageElement button;
    @ElementBy(cssSelector = ".split-view .order-by-options")
    private PageElement options;

    public TimedQuery<String> getOrderByText()
    {
        return button.timed().getText();
    }

    public TimedQuery<String> getOrderByFieldId()
    {
        return button.timed().getAttribute("data-field-id");
    }

    public TimedQuery<String> getOrderByDirection()
    {
        return button.timed().getAttribute("data-direction");
    }

    public void clickOrderByButton()
    {
        button.click();
    }

    public OrderByDropDown openDropDown()
    {
        options.click();
        return pageBinder.bind(OrderByDropDown.class);
    }

    public OrderByDropDown openViaKeyboardShortcut()
    {
        button.find(By.xpath("/html/body")).type("y");
        return pageBinder.bind(OrderByDropDown.class);
    }
}
