/*
 * Stand-in test library: replaces the page-object library's TimedCondition, a timed query of
 * whether something holds.
 */
package com.atlassian.pageobjects.elements.query;

public interface TimedCondition extends TimedQuery<Boolean>
{
}
