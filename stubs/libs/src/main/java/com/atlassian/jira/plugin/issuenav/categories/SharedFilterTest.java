/*
 * Stand-in test library: replaces the issue navigator's test category SharedFilterTest.
 */
package com.atlassian.jira.plugin.issuenav.categories;

public interface SharedFilterTest
{
}
