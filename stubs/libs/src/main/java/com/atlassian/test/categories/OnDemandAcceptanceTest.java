/*
 * Stand-in test library: replaces the test category OnDemandAcceptanceTest.
 */
package com.atlassian.test.categories;

public interface OnDemandAcceptanceTest
{
}
