/*
 * Stand-in test library: replaces the webdriver library's JavaScriptUtils: runs a script in the
 * browser's current page.
 */
package com.atlassian.webdriver.utils;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

public final class JavaScriptUtils
{
    @SuppressWarnings("unchecked")
    public static <T> T execute(String script, WebDriver driver)
    {
        return (T) ((JavascriptExecutor) driver).executeScript(script);
    }

    private JavaScriptUtils()
    {
    }
}
