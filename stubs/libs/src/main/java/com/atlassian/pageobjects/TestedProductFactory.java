/*
 * Stand-in test library: replaces the page-object library's TestedProductFactory: one product of
 * each class per test JVM, made by its no-argument constructor.
 */
package com.atlassian.pageobjects;

import java.util.HashMap;
import java.util.Map;

public final class TestedProductFactory
{
    private static final Map<Class<?>, Object> PRODUCTS = new HashMap<>();

    public static synchronized <P> P create(Class<P> productClass)
    {
        return productClass.cast(PRODUCTS.computeIfAbsent(productClass, type -> {
            try
            {
                return type.getConstructor().newInstance();
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }));
    }

    private TestedProductFactory()
    {
    }
}
