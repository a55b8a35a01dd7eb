/*
 * Loads an issue page and checks which web-resource contexts its script tags pull in as batches.
 * getElementsByTagNameStream copies the DOM's script elements into a stream, and getUrls keeps
 * each src attribute that is present. getJavaScriptContexts then takes the comma-separated context
 * list from each contextbatch path and drops entries prefixed with "-". The resulting set must
 * contain the view issue context and not the navigator context.
 */
package it.com.tormevex.jira.plugin.issuenav.func;

import com.atlassian.collectors.CollectorsUtil;
import com.atlassian.jira.functest.framework.FuncTestCase;
import com.atlassian.jira.functest.framework.suite.Category;
import com.atlassian.jira.functest.framework.suite.WebTest;
import com.atlassian.jira.functest.framework.util.dom.SneakyDomExtractor;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks that the view issue page loads the view issue context batch and not the navigator one.
 */
@WebTest ({ Category.FUNC_TEST, Category.ISSUES })
public class TestSeparateViewIssueResources extends FuncTestCase
{
    private static final String JIRA_VIEW_ISSUE_CONTEXT = "jira.view.issue";
    private static final String JIRA_NAVIGATOR_CONTEXT = "jira.navigator.kickass";
    // Group 1 is greedy, so it captures everything between "/contextbatch/js/" and the last slash.
    // For example, "/s/x/_/contextbatch/js/jira.view.issue,-atl.general/batch.js" yields
    // "jira.view.issue,-atl.general".
    private static final Pattern CONTEXT_REGEXP = Pattern.compile("^.*/contextbatch/js/(.*)/.*$");

    @Override
    protected void setUpTest()
    {
        // Restores data that includes the issue key opened by the test.
        administration.restoreData("TestNavigation.zip");
    }

    @Test
    public void testViewIssueContextBatch()
    {
        // The issue key comes from the restored TestNavigation data.
        navigation.gotoPage("/browse/XSS-17");

        final Set<String> contexts = getJavaScriptContexts();

        assertTrue(contexts.contains(JIRA_VIEW_ISSUE_CONTEXT));
        // The check is on listed contexts only; a "-" entry naming the navigator context is
        // filtered out first and cannot fail this assertion.
        assertFalse(contexts.contains(JIRA_NAVIGATOR_CONTEXT));
    }

    private Set<String> getJavaScriptContexts()
    {
        return getJavaScriptLinks().stream()
                .map(CONTEXT_REGEXP::matcher)
                .filter(Matcher::find)
                .map(linkMatcher -> linkMatcher.group(1).split(","))
                .flatMap(Arrays::stream)
                .filter(batch -> !batch.startsWith("-"))
                .collect(CollectorsUtil.toImmutableSet());
    }

    private Set<String> getJavaScriptLinks()
    {
        // Every script element is accepted; only the src check in getUrls narrows the set.
        return getUrls("script", "src", ignore -> true);
    }

    private Set<String> getUrls(String tagName, String urlAttribute, Predicate<NamedNodeMap> filter)
    {
        final Document dom = SneakyDomExtractor.getDOM(tester);
        final Stream<Node> links = getElementsByTagNameStream(dom, tagName);
        return links
                .map(Node::getAttributes)
                .filter(filter)
                .filter(attr -> attr.getNamedItem(urlAttribute) != null)
                .map(attr -> attr.getNamedItem(urlAttribute).getTextContent())
                .collect(CollectorsUtil.toImmutableSet());
    }

    private Stream<Node> getElementsByTagNameStream(final Document dom, final String tagName)
    {
        // NodeList is not a Collection, so its items are copied by index into an ImmutableList to
        // get a stream.
        final NodeList elementsByTagName = dom.getElementsByTagName(tagName);
        final int linksLength = elementsByTagName.getLength();

        final ImmutableList.Builder<Node> builder = ImmutableList.builder();
        for (int i = 0; i < linksLength; i++)
        {
            builder.add(elementsByTagName.item(i));
        }
        return builder.build().stream();
    }
}
