/*
 * Stand-in test library: replaces the page-object library's PageBinder. It creates a page object
 * from the constructor that matches the arguments, fills its @Inject fields from the shared
 * objects (a type that none of them is gets bound itself) and its @ElementBy fields with page
 * elements, then runs its @Init and its @WaitUntil methods, superclasses first.
 */
package com.atlassian.pageobjects;

import com.atlassian.pageobjects.binder.Init;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElementFinder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/**
 * Binds page objects by reflection over a plain list of shared objects, searched front to back,
 * where the library's binder injects through a dependency-injection container. A type that no
 * shared object is gets a fresh instance on each get, not one kept and reused.
 */
public class PageBinder
{
    private final List<Object> shared = new ArrayList<>();

    public PageBinder(Object... sharedObjects)
    {
        shared.add(this);
        shared.addAll(List.of(sharedObjects));
    }

    /** Shares the object, ahead of those shared before it. */
    public void share(Object object)
    {
        shared.add(0, object);
    }

    /** The shared object of the type, or else one bound now. */
    public <T> T get(Class<T> type)
    {
        return shared.stream().filter(type::isInstance).map(type::cast).findFirst().orElseGet(() -> bind(type));
    }

    public <P> P bind(Class<P> type, Object... args)
    {
        P page = create(type, args);
        initialise(page);
        return page;
    }

    public <P extends Page> P navigateToAndBind(Class<P> type, Object... args)
    {
        P page = create(type, args);
        get(WebDriver.class).navigate().to(get(ProductInstance.class).getBaseUrl() + page.getUrl());
        initialise(page);
        return page;
    }

    private <P> P create(Class<P> type, Object... args)
    {
        try
        {
            for (Constructor<?> constructor : type.getDeclaredConstructors())
            {
                if (accepts(constructor.getParameterTypes(), args))
                {
                    constructor.setAccessible(true);
                    P page = type.cast(constructor.newInstance(args));
                    fill(page);
                    return page;
                }
            }
            throw new IllegalArgumentException("No constructor of " + type.getName() + " takes " + List.of(args));
        }
        catch (InstantiationException | IllegalAccessException | InvocationTargetException e)
        {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** Fills the object's fields, its superclasses' too: from the shared objects where injected, with page elements where marked. */
    public void fill(Object target) throws IllegalAccessException
    {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                fill(target, field);
            }
        }
    }

    private void fill(Object target, Field field) throws IllegalAccessException
    {
        ElementBy by = field.getAnnotation(ElementBy.class);
        boolean injected = false;
        for (Annotation annotation : field.getAnnotations())
        {
            injected |= annotation.annotationType().getSimpleName().equals("Inject");
        }
        if (injected || by != null)
        {
            field.setAccessible(true);
            // Only id, class name and CSS selector are read here, and the first non-empty one
            // wins; the library's ElementBy also offers other locators, such as xpath and tag
            // name.
            field.set(target, injected ? get(field.getType()) : get(PageElementFinder.class).find(
                    !by.id().isEmpty() ? By.id(by.id()) : !by.className().isEmpty() ? By.className(by.className()) : By.cssSelector(by.cssSelector())));
        }
    }

    private void initialise(Object page)
    {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = page.getClass(); c != Object.class; c = c.getSuperclass())
        {
            classes.add(0, c);
        }
        for (Class<? extends Annotation> phase : List.of(Init.class, WaitUntil.class))
        {
            for (Class<?> c : classes)
            {
                for (Method method : c.getDeclaredMethods())
                {
                    if (method.isAnnotationPresent(phase))
                    {
                        try
                        {
                            method.setAccessible(true);
                            method.invoke(page);
                        }
                        catch (InvocationTargetException e)
                        {
                            if (e.getCause() instanceof Error error)
                            {
                                throw error;
                            }
                            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                        }
                        catch (IllegalAccessException e)
                        {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args)
    {
        if (parameters.length != args.length)
        {
            return false;
        }
        for (int i = 0; i < args.length; i++)
        {
            Class<?> parameter = parameters[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(parameters[i]).wrap().returnType() : parameters[i];
            if (args[i] == null ? parameters[i].isPrimitive() : !parameter.isInstance(args[i]))
            {
                return false;
            }
        }
        return true;
    }
}
