/*
 * Stand-in test library: replaces the page-object library's TestedProduct: a product under test in
 * the browser, with its page binder.
 */
package com.atlassian.pageobjects;

public interface TestedProduct
{
    PageBinder getPageBinder();
}
