/*
 * Stand-in test library: replaces the webdriver library's WebDriverTester, which hands out the
 * test JVM's one browser.
 */
package com.atlassian.webdriver.pageobjects;

import com.atlassian.webdriver.AtlassianWebDriver;

public class WebDriverTester
{
    public AtlassianWebDriver getDriver()
    {
        return AtlassianWebDriver.browser();
    }
}
