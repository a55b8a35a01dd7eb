/*
 * Stand-in test library: replaces the issue navigator's test category JQLTest.
 */
package com.atlassian.jira.plugin.issuenav.categories;

public interface JQLTest
{
}
