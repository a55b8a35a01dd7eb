/*
 * Stand-in test library: replaces the page-object library's InjectingTestedProducts: the product's
 * page binder as an injection context whose singletons, once added, are what page objects get.
 */
package com.atlassian.pageobjects.util;

import com.atlassian.pageobjects.TestedProduct;

public final class InjectingTestedProducts
{
    public static ConfigurableInjectionContext asConfigurableInjectionContext(TestedProduct product)
    {
        return () -> new InjectionConfiguration()
        {
            @Override
            public <T> InjectionConfiguration addSingleton(Class<T> type, T instance)
            {
                product.getPageBinder().share(type.cast(instance));
                return this;
            }

            @Override
            public void finish()
            {
            }
        };
    }

    public interface ConfigurableInjectionContext
    {
        InjectionConfiguration configure();
    }

    public interface InjectionConfiguration
    {
        <T> InjectionConfiguration addSingleton(Class<T> type, T instance);

        void finish();
    }

    private InjectingTestedProducts()
    {
    }
}
