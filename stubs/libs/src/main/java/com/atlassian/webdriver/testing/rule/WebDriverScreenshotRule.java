/*
 * Stand-in test library: replaces the webdriver library's WebDriverScreenshotRule: when a test
 * fails, it saves a screenshot of the browser under target/screenshots/.
 */
package com.atlassian.webdriver.testing.rule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;

public class WebDriverScreenshotRule extends TestWatcher
{
    private final WebDriver driver;

    public WebDriverScreenshotRule(WebDriver driver)
    {
        this.driver = driver;
    }

    @Override
    protected void failed(Throwable e, Description description)
    {
        try
        {
            Path file = Path.of("target", "screenshots", description.getClassName() + "." + description.getMethodName() + ".png");
            Files.createDirectories(file.getParent());
            Files.write(file, ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES));
        }
        catch (IOException | RuntimeException ignored)
        {
            // A screenshot that cannot be taken leaves the test's own failure to tell.
        }
    }
}
