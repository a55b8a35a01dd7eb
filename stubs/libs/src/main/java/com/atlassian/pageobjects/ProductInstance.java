/*
 * Stand-in test library: replaces the page-object library's ProductInstance, the address of the
 * product under test.
 */
package com.atlassian.pageobjects;

public interface ProductInstance
{
    String getBaseUrl();
}
