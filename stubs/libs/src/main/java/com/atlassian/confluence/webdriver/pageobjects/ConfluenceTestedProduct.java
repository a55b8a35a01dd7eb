/*
 * Stand-in test library: replaces the wiki's ConfluenceTestedProduct: only the wiki's address, on
 * this machine at the port of the system property confluence.port (1990); no wiki runs there.
 */
package com.atlassian.confluence.webdriver.pageobjects;

import com.atlassian.pageobjects.ProductInstance;

public class ConfluenceTestedProduct
{
    public ProductInstance getProductInstance()
    {
        return () -> "http://localhost:" + Integer.getInteger("confluence.port", 1990) + "/confluence";
    }
}
