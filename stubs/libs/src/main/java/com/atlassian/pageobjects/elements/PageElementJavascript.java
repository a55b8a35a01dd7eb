/*
 * Stand-in test library: replaces the page-object library's PageElementJavascript: scripts run in
 * the page against one element.
 */
package com.atlassian.pageobjects.elements;

public interface PageElementJavascript
{
    <T> T execute(String script, Object... arguments);
}
