/*
 * Stand-in test library: replaces the func-test framework's WebTest, the categories of a suite.
 */
package com.atlassian.jira.functest.framework.suite;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WebTest
{
    Category[] value();
}
