/*
 * Stand-in test library: replaces the page-object library's PageElement: an element of the page
 * in the browser, looked up each time it is used, so it follows the page as it changes.
 */
package com.atlassian.pageobjects.elements;

import com.atlassian.pageobjects.elements.timeout.Timeouts;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.WrapsDriver;

public class PageElement
{
    private final Supplier<WebElement> locator;
    private final Timeouts timeouts;

    public PageElement(Supplier<WebElement> locator, Timeouts timeouts)
    {
        this.locator = locator;
        this.timeouts = timeouts;
    }

    /** The browser's element now; NoSuchElementException while the page has none. */
    public WebElement asWebElement()
    {
        return locator.get();
    }

    public boolean isPresent()
    {
        try
        {
            return asWebElement().getTagName() != null;
        }
        catch (WebDriverException e)
        {
            return false;
        }
    }

    public boolean isVisible()
    {
        try
        {
            return asWebElement().isDisplayed();
        }
        catch (WebDriverException e)
        {
            return false;
        }
    }

    public String getText()
    {
        return asWebElement().getText();
    }

    public String getValue()
    {
        return asWebElement().getDomProperty("value");
    }

    /** The attribute, or the property where the element has one of the name (so a link's href is absolute). */
    @SuppressWarnings("deprecation")
    public String getAttribute(String name)
    {
        return asWebElement().getAttribute(name);
    }

    public boolean hasClass(String className)
    {
        String classes = getAttribute("class");
        return classes != null && Arrays.asList(classes.split("\\s+")).contains(className);
    }

    public PageElement click()
    {
        asWebElement().click();
        return this;
    }

    public PageElement type(CharSequence... keys)
    {
        asWebElement().sendKeys(keys);
        return this;
    }

    public PageElement clear()
    {
        asWebElement().clear();
        return this;
    }

    public PageElement find(By by)
    {
        return new PageElement(() -> asWebElement().findElement(by), timeouts);
    }

    public List<PageElement> findAll(By by)
    {
        return asWebElement().findElements(by).stream().map(element -> new PageElement(() -> element, timeouts)).collect(Collectors.toList());
    }

    public TimedElement timed()
    {
        return new TimedElement(this, timeouts);
    }

    /** Scripts run with this element as arguments[0]; an element they return is a PageElement. */
    public PageElementJavascript javascript()
    {
        return new PageElementJavascript()
        {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T execute(String script, Object... arguments)
            {
                WebElement element = asWebElement();
                Object[] all = new Object[arguments.length + 1];
                all[0] = element;
                System.arraycopy(arguments, 0, all, 1, arguments.length);
                Object result = ((JavascriptExecutor) ((WrapsDriver) element).getWrappedDriver()).executeScript(script, all);
                return (T) (result instanceof WebElement found ? new PageElement(() -> found, timeouts) : result);
            }
        };
    }
}
