/*
 * Stand-in test library: replaces the webdriver library's LogPageSourceRule: logs the page's
 * source when a test fails.
 */
package com.atlassian.webdriver.testing.rule;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;

public class LogPageSourceRule extends TestWatcher
{
    private final WebDriver driver;
    private final Logger logger;

    public LogPageSourceRule(WebDriver driver, Logger logger)
    {
        this.driver = driver;
        this.logger = logger;
    }

    @Override
    protected void failed(Throwable e, Description description)
    {
        logger.info("Page source of {} at {}:\n{}", description, driver.getCurrentUrl(), driver.getPageSource());
    }
}
