/*
 * Stand-in test library: replaces the page-object library's Page: a page object with a URL of its
 * own, relative to the product's base URL.
 */
package com.atlassian.pageobjects;

public interface Page
{
    String getUrl();
}
