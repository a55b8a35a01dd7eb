/*
 * Stand-in test library: replaces the webdriver library's TestedProductClass: the product whose
 * shared objects fill a suite's @Inject fields.
 */
package com.atlassian.webdriver.testing.annotation;

import com.atlassian.pageobjects.TestedProduct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TestedProductClass
{
    Class<? extends TestedProduct> value();
}
