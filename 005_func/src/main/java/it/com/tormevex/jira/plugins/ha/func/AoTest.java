/*
 * Functional test of a blog REST resource served by each of two cluster nodes. It checks that
 * blogs created, updated or deleted through one node are seen through the other. The test rule
 * injects the two nodes, and setUp builds one authenticated Jersey client with a WebResource per
 * node. setUp then empties the blog collection through node1, so every test starts from zero
 * blogs. Each test writes through one node and reads back through the other, and tearDownTest
 * empties the collection again before destroying the client.
 */
package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster.Node;
import com.atlassian.jira.webtests.ztests.ao.TestActiveObjects.Blog;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.client.apache.ApacheHttpClient;
import com.sun.jersey.client.apache.config.ApacheHttpClientConfig;
import com.sun.jersey.client.apache.config.DefaultApacheHttpClientConfig;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import static com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules.forFuncTest;
import static javax.ws.rs.core.Response.Status.CREATED;
import static javax.ws.rs.core.Response.Status.NO_CONTENT;
import static javax.ws.rs.core.Response.Status.OK;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.collection.IsEmptyCollection.empty;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsNull.notNullValue;

public class AoTest {
    @Rule
    public TestRule rules = forFuncTest(this);

    @Inject
    private Node node1;
    @Inject
    private Node node2;

    private Client client;

    /**
     * The anonymous subclass keeps the generic List<Blog> type at runtime, so Jersey can
     * deserialize the JSON array into Blog objects despite erasure.
     */
    private static final GenericType<List<Blog>> BLOG_LIST = new GenericType<List<Blog>>() {};

    private WebResource resource1;

    private WebResource resource2;

    @Before
    public void setUp() {
        final ApacheHttpClientConfig config = new DefaultApacheHttpClientConfig();

        // Sends basic credentials with the first request instead of waiting for a 401 challenge; a
        // null realm and host with port -1 let the admin credentials apply to any server.
        config.getProperties().put(ApacheHttpClientConfig.PROPERTY_PREEMPTIVE_AUTHENTICATION, Boolean.TRUE);
        config.getState().setCredentials(null, null, -1, "admin", "admin");
        // Registers Jackson so Blog bodies are written and read as JSON.
        config.getClasses().add(JacksonJaxbJsonProvider.class);

        client = ApacheHttpClient.create(config);
        resource1 = createResource(node1);
        resource2 = createResource(node2);
        // Deleting through node1 alone is enough because the tests expect both nodes to serve the
        // same blog data; any reply other than 204 fails setup.
        deleteAll(resource1);
    }

    @After
    public void tearDownTest() {
        this.deleteAll(resource1);
        // Cleanup runs before destroy because deleteAll still needs the client.
        client.destroy();
    }

    @Test
    public void testCreate() throws Exception {
        final String AUTHOR = "bride";
        final String TEXT = "You an I have unfinished business!";

        final Blog newBlog = new Blog();
        newBlog.setAuthor(AUTHOR);
        newBlog.setText(TEXT);
        newBlog.setComments(Collections.<Blog.Comment> emptyList());

        // Creates one blog through node1; the server must answer 201 Created.
        ClientResponse response = resource1.type(MediaType.APPLICATION_JSON_TYPE).post(ClientResponse.class, newBlog);
        assertThat(response.getStatus(), is(CREATED.getStatusCode()));

        List<Blog> blogs = resource1.get(BLOG_LIST);
        assertThat(blogs.size(), is(1));

        // Posting the same Blog again through node2 must create a second record, so a listing
        // through node1 should now count 2, one from each node.
        response = resource2.type(MediaType.APPLICATION_JSON_TYPE).post(ClientResponse.class, newBlog);
        assertThat(response.getStatus(), is(CREATED.getStatusCode()));

        blogs = resource1.get(BLOG_LIST);
        assertThat(blogs.size(), is(2));

        // Both saved blogs carry the same author and text, so these checks hold whatever order the
        // listing returns them in.
        Blog savedBlog = blogs.get(0);
        assertThat(savedBlog.getAuthor(), is(AUTHOR));
        assertThat(savedBlog.getText(), is(TEXT));
        assertThat(savedBlog.getId(), notNullValue());

        savedBlog = blogs.get(1);
        assertThat(savedBlog.getAuthor(), is(AUTHOR));
        assertThat(savedBlog.getText(), is(TEXT));
        assertThat(savedBlog.getId(), notNullValue());
    }

    @Test
    public void testUpdate() throws Exception {
        String author = "bride";
        String text = "You an I have unfinished business!";

        final Blog newBlog = new Blog();
        newBlog.setAuthor(author);
        newBlog.setText(text);
        newBlog.setComments(Collections.<Blog.Comment> emptyList());

        ClientResponse response = resource1.type(MediaType.APPLICATION_JSON_TYPE).post(ClientResponse.class, newBlog);
        assertThat(response.getStatus(), is(CREATED.getStatusCode()));

        List<Blog> blogs = resource1.get(BLOG_LIST);
        assertThat(blogs.size(), is(1));
        Blog savedBlog = blogs.get(0);

        author = "groom";
        text = "I am leaving on a jet-plane!";
        savedBlog.setAuthor(author);
        savedBlog.setText(text);

        // The PUT goes to the collection path on node2 with the full saved Blog, whose id came
        // from the node1 listing; success is 200, and the new values must then show through node1.
        response = resource2.type(MediaType.APPLICATION_JSON_TYPE).put(ClientResponse.class, savedBlog);
        assertThat(response.getStatus(), is(OK.getStatusCode()));

        blogs = resource1.get(BLOG_LIST);
        Blog updatedBlog = blogs.get(0);

        assertThat(updatedBlog.getAuthor(), is(author));
        assertThat(updatedBlog.getText(), is(text));
        assertThat(updatedBlog.getId(), notNullValue());
    }

    @Test
    public void testDelete() throws Exception {
        String author = "bride";
        String text = "You an I have unfinished business!";

        final Blog newBlog = new Blog();
        newBlog.setAuthor(author);
        newBlog.setText(text);
        newBlog.setComments(Collections.<Blog.Comment> emptyList());

        ClientResponse response = resource1.type(MediaType.APPLICATION_JSON_TYPE).post(ClientResponse.class, newBlog);
        assertThat(response.getStatus(), is(CREATED.getStatusCode()));

        List<Blog> blogs = resource2.get(BLOG_LIST);
        assertThat(blogs.size(), is(1));
        Blog savedBlog = blogs.get(0);

        // Delete targets the single blog by id, as in .../blog/<id>, on node2 and expects 204 No
        // Content; the list must then be empty on both nodes.
        response = resource2.path(savedBlog.getId().toString()).type(MediaType.APPLICATION_JSON_TYPE).delete(ClientResponse.class);
        assertThat(response.getStatus(), is(NO_CONTENT.getStatusCode()));

        blogs = resource2.get(BLOG_LIST);
        assertThat(blogs, empty());

        blogs = resource1.get(BLOG_LIST);
        assertThat(blogs, empty());
    }

    /**
     * Issues DELETE on the collection itself, removing every blog, and fails the calling setup or
     * teardown unless the node answers 204.
     */
    private void deleteAll(final WebResource resource) {
        final ClientResponse deleteResponse = resource.delete(ClientResponse.class);
        assertThat(deleteResponse.getStatus(), is(NO_CONTENT.getStatusCode()));
    }

    private WebResource createResource(Node node) {
        // Builds <node base URI>/rest/func-test/latest/blog, with path() adding each segment
        // behind its own slash.
        return client.resource(node.baseUri()).path("rest").path("func-test").path("latest").path("blog");
    }
}
