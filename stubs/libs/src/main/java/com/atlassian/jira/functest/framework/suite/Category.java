/*
 * Stand-in test library: replaces the func-test framework's suite categories.
 */
package com.atlassian.jira.functest.framework.suite;

public enum Category
{
    FUNC_TEST, ISSUES, WEBDRIVER_TEST
}
