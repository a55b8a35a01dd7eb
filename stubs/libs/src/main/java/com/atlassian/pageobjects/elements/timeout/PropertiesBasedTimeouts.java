/*
 * Stand-in test library: replaces the page-object library's PropertiesBasedTimeouts: timeouts, in
 * milliseconds, read from a properties file on the classpath, one per TimeoutType name.
 */
package com.atlassian.pageobjects.elements.timeout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesBasedTimeouts implements Timeouts
{
    private final Properties properties;

    private PropertiesBasedTimeouts(Properties properties)
    {
        this.properties = properties;
    }

    public static PropertiesBasedTimeouts fromClassPath(String resource)
    {
        Properties properties = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource))
        {
            properties.load(in);
        }
        catch (IOException | NullPointerException e)
        {
            throw new IllegalArgumentException("No timeouts at " + resource, e);
        }
        return new PropertiesBasedTimeouts(properties);
    }

    @Override
    public long timeoutFor(TimeoutType type)
    {
        return Long.parseLong(properties.getProperty(type.name()));
    }
}
