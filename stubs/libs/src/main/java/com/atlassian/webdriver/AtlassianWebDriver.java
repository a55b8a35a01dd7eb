/*
 * Stand-in test library: replaces the webdriver library's AtlassianWebDriver: the one browser of
 * the test JVM, Debian's headless Chromium driven through its chromedriver, created on first use
 * and quit when the JVM ends.
 */
package com.atlassian.webdriver;

import java.io.File;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

public class AtlassianWebDriver extends ChromeDriver
{
    private static AtlassianWebDriver browser;

    private AtlassianWebDriver(ChromeOptions options)
    {
        super(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
    }

    public static synchronized AtlassianWebDriver browser()
    {
        if (browser == null)
        {
            ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium");
            options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage", "--disable-background-networking",
                    "--disable-component-update", "--disable-sync", "--no-first-run");
            browser = new AtlassianWebDriver(options);
            Runtime.getRuntime().addShutdownHook(new Thread(browser::quit));
        }
        return browser;
    }

    /** The driver that this one wraps: the browser's own. */
    public WebDriver getDriver()
    {
        return this;
    }
}
