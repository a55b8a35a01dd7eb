/*
 * Stand-in test library: replaces the page objects' JiraTestedProduct: the product under test in
 * the browser, with its page binder, whose shared objects are the product, its instance, the
 * browser, the element finder, the timeouts and the backdoor.
 */
package com.atlassian.jira.pageobjects;

import com.atlassian.jira.functest.framework.backdoor.Backdoor;
import com.atlassian.jira.pageobjects.config.EnvironmentBasedProductInstance;
import com.atlassian.jira.pageobjects.pages.viewissue.ViewIssuePage;
import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;
import com.atlassian.pageobjects.Page;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.ProductInstance;
import com.atlassian.pageobjects.TestedProduct;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.timeout.TimeoutType;
import com.atlassian.pageobjects.elements.timeout.Timeouts;
import com.atlassian.webdriver.pageobjects.WebDriverTester;

import org.openqa.selenium.By;

public class JiraTestedProduct implements TestedProduct
{
    private final ProductInstance productInstance;
    private final WebDriverTester tester = new WebDriverTester();
    private final PageBinder pageBinder;

    public JiraTestedProduct()
    {
        this(new EnvironmentBasedProductInstance());
    }

    public JiraTestedProduct(ProductInstance productInstance)
    {
        this.productInstance = productInstance;
        Timeouts timeouts = type -> type == TimeoutType.DEFAULT ? 10000 : 100;
        pageBinder = new PageBinder(this, productInstance, tester.getDriver(), timeouts, new Backdoor(new LocalTestEnvironmentData()));
        pageBinder.share(new PageElementFinder(tester.getDriver(), () -> pageBinder.get(Timeouts.class)));
    }

    @Override
    public PageBinder getPageBinder()
    {
        return pageBinder;
    }

    public WebDriverTester getTester()
    {
        return tester;
    }

    public Backdoor backdoor()
    {
        return pageBinder.get(Backdoor.class);
    }

    /** Opens the page and binds it. */
    public <P extends Page> P visit(Class<P> pageClass, Object... args)
    {
        return pageBinder.navigateToAndBind(pageClass, args);
    }

    public ProductInstance getProductInstance()
    {
        return productInstance;
    }

    /** Logs in, then opens the page. */
    public <P extends Page> P quickLogin(String username, String password, Class<P> pageClass, Object... args)
    {
        quickLogin(username, password);
        return visit(pageClass, args);
    }

    public void quickLoginAsAdmin()
    {
        quickLogin("admin", "admin");
    }

    /** Logs in as the system administrator, who is admin here. */
    public void quickLoginAsSysadmin()
    {
        quickLoginAsAdmin();
    }

    public void logout()
    {
        tester.getDriver().navigate().to(productInstance.getBaseUrl() + "/logout");
    }

    public void gotoLoginPage()
    {
        tester.getDriver().navigate().to(productInstance.getBaseUrl() + "/login.jsp");
    }

    public ViewIssuePage goToViewIssue(String issueKey)
    {
        return visit(ViewIssuePage.class, issueKey);
    }

    /** Logs the browser in through the login form, and waits for the page that follows it, not the form's own. */
    public void quickLogin(String username, String password)
    {
        gotoLoginPage();
        PageElementFinder finder = pageBinder.get(PageElementFinder.class);
        finder.find(By.id("login-form-username")).type(username);
        finder.find(By.id("login-form-password")).type(password);
        finder.find(By.id("login-form-submit")).click();
        PageElement user = finder.find(By.cssSelector("#header-details-user-fullname[data-username='" + username + "']"));
        Poller.waitUntilTrue("Logged in as " + username, new AbstractTimedCondition(10000, 100)
        {
            @Override
            protected Boolean currentValue()
            {
                return !tester.getDriver().getCurrentUrl().contains("/login.jsp") && user.isPresent();
            }
        });
    }
}
