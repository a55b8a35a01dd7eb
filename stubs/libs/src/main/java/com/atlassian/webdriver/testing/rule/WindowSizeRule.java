/*
 * Stand-in test library: replaces the webdriver library's WindowSizeRule: sizes the browser window
 * as the suite's @WindowSize says.
 */
package com.atlassian.webdriver.testing.rule;

import com.atlassian.webdriver.testing.annotation.WindowSize;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;

public class WindowSizeRule implements TestRule
{
    private final WebDriver driver;

    public WindowSizeRule(WebDriver driver)
    {
        this.driver = driver;
    }

    @Override
    public Statement apply(Statement base, Description description)
    {
        WindowSize size = description.getTestClass().getAnnotation(WindowSize.class);
        if (size != null)
        {
            driver.manage().window().setSize(new Dimension(size.width(), size.height()));
        }
        return base;
    }
}
