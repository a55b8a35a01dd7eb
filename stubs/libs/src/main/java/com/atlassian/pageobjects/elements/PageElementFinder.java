/*
 * Stand-in test library: replaces the page-object library's PageElementFinder: page elements
 * found in the whole page.
 */
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.List;
import java.util.function.Supplier;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

public class PageElementFinder
{
    private final WebDriver driver;
    private final Supplier<Timeouts> timeouts;

    public PageElementFinder(WebDriver driver, Supplier<Timeouts> timeouts)
    {
        this.driver = driver;
        this.timeouts = timeouts;
    }

    /**
     * Only By locators are taken; the library's finder also finds with a chosen element class or
     * timeout type.
     */
    public PageElement find(By by)
    {
        return new PageElement(() -> driver.findElement(by), timeouts.get());
    }

    public List<PageElement> findAll(By by)
    {
        return find(By.tagName("html")).findAll(by);
    }
}
