/*
 * Stand-in test library: replaces the integration-testing runner's Restore: the data file that is
 * restored before each test of the class.
 */
package com.atlassian.integrationtesting.runner.restore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Restore
{
    String value();
}
