/*
 * Stand-in test library: replaces the page-object library's WaitUntil: marks a method that the binder
 * runs after the @Init methods, to wait until the page is ready.
 */
package com.atlassian.pageobjects.binder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WaitUntil
{
}
