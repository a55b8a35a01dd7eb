/*
 * Stand-in test library: replaces the page-object library's ElementBy: a page object's field that
 * the binder fills with the page element found by one of these locators.
 */
package com.atlassian.pageobjects.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ElementBy
{
    String id() default "";

    String className() default "";

    String cssSelector() default "";
}
