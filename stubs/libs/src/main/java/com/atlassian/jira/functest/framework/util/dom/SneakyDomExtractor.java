/*
 * Stand-in test library: replaces the func-test framework's SneakyDomExtractor: the page that the
 * tester shows, as a DOM document.
 */
package com.atlassian.jira.functest.framework.util.dom;

import org.htmlunit.WebClient;
import org.w3c.dom.Document;

public final class SneakyDomExtractor
{
    public static Document getDOM(WebClient tester)
    {
        return (Document) tester.getCurrentWindow().getEnclosedPage();
    }

    private SneakyDomExtractor()
    {
    }
}
