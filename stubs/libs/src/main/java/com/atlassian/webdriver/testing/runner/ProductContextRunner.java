/*
 * Stand-in test library: replaces the webdriver library's ProductContextRunner: a JUnit 4 runner
 * that opens the product that the suite's @TestedProductClass names in the browser before the
 * suite, and fills each suite instance's @Inject fields from the product's shared objects.
 */
package com.atlassian.webdriver.testing.runner;

import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.webdriver.testing.annotation.TestedProductClass;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.openqa.selenium.WebDriver;

public class ProductContextRunner extends BlockJUnit4ClassRunner
{
    public ProductContextRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    private PageBinder pageBinder()
    {
        return TestedProductFactory.create(getTestClass().getJavaClass().getAnnotation(TestedProductClass.class).value()).getPageBinder();
    }

    @Override
    protected Statement classBlock(RunNotifier notifier)
    {
        Statement suite = super.classBlock(notifier);
        return new Statement()
        {
            @Override
            public void evaluate() throws Throwable
            {
                pageBinder().get(WebDriver.class).navigate().to(pageBinder().get(ProductInstance.class).getBaseUrl());
                suite.evaluate();
            }
        };
    }

    @Override
    protected Object createTest() throws Exception
    {
        Object test = super.createTest();
        pageBinder().fill(test);
        return test;
    }
}
