/*
 * Test client for the triggers workflow REST resource: it adds, lists, inspects and removes
 * triggers on a workflow transition, and lists trigger types. Every URL starts at
 * <base>/rest/triggers/1.0/workflow, and the config and info endpoints share one builder that adds
 * workflowName, actionId and an optional workflowMode. Responses come back along two paths:
 * toResponse for single objects and untyped lists, and readListResponse, which uses Jackson to map
 * a JSON array into typed elements and then closes the response.
 */
package it.com.tormevex.jira.plugin.triggers.functest.rest;

import com.atlassian.jira.plugin.triggers.api.WorkflowMode;
import com.atlassian.jira.plugin.triggers.api.WorkflowTriggerDefinition;
import com.atlassian.jira.plugin.triggers.impl.DefaultWorkflowTriggerDefinition;
import com.atlassian.jira.plugin.triggers.rest.TriggerConfigurationBean;
import com.atlassian.jira.plugin.triggers.rest.TriggerInformationBean;
import com.atlassian.jira.plugin.triggers.rest.WorkflowTriggerTypeBean;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.atlassian.jira.webtests.util.JIRAEnvironmentData;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Assert;

public final class WorkflowTriggerClient extends RestApiClient<WorkflowTriggerClient>
{
    /**
     * Status codes are taken from JAX-RS, so tests compare response.statusCode against named
     * values rather than literal numbers.
     */
    public static final int STATUS_OK = Response.Status.OK.getStatusCode();
    public static final int STATUS_BAD_REQUEST = Response.Status.BAD_REQUEST.getStatusCode();
    public static final int STATUS_NOT_FOUND = Response.Status.NOT_FOUND.getStatusCode();

    private final String rootPath;

    @Inject
    public WorkflowTriggerClient(final JIRAEnvironmentData environmentData)
    {
        super(environmentData);
        rootPath = environmentData.getBaseUrl().toExternalForm();
    }

    public com.atlassian.jira.testkit.client.restclient.Response<? extends WorkflowTriggerDefinition> addTrigger(final String workflowName, final Integer actionId, final TriggerConfigurationBean triggerBean)
    {
        return toResponse(new Method()
        {
            @Override
            public ClientResponse call()
            {
                // The bean is serialized to a JSON string here and sent with an explicit
                // application/json content type.
                ObjectMapper mapper = new ObjectMapper();
                String json;
                try
                {
                    json = mapper.writer().writeValueAsString(triggerBean);
                }
                catch (IOException e)
                {
                    // A serialization failure becomes an unchecked exception that carries only
                    // this message.
                    throw new RuntimeException("Could not create JSON.");
                }

                // Passing null as workflowMode leaves the workflowMode parameter off the config
                // URL. The response body is read as DefaultWorkflowTriggerDefinition.
                return createWorkflowTriggerConfigResource(workflowName, null, actionId).type("application/json").put(ClientResponse.class, json);
            }
        }, DefaultWorkflowTriggerDefinition.class);
    }

    public com.atlassian.jira.testkit.client.restclient.Response<? extends WorkflowTriggerDefinition> removeTrigger(final String workflowName, final Integer actionId, final Long triggerId)
    {
        return toResponse(new Method()
        {
            @Override
            public ClientResponse call()
            {
                // Uses the same config URL plus triggerId, sent as a DELETE; a null triggerId
                // throws NullPointerException on toString.
                return createWorkflowTriggerConfigResource(workflowName, null, actionId).queryParam("triggerId", triggerId.toString()).delete(ClientResponse.class);
            }
        }, DefaultWorkflowTriggerDefinition.class);
    }

    public void removeAllTriggers(String workflowName, WorkflowMode workflowMode, int actionId)
    {
        // Lists the triggers first, then deletes each one by id, asserting 200 for the list and
        // for every delete. An empty list deletes nothing, and the deletes pass no workflow mode.
        com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerDefinition>> triggersResponse = getTriggers(workflowName, workflowMode, actionId);
        Assert.assertEquals(STATUS_OK, triggersResponse.statusCode);

        for (WorkflowTriggerDefinition trigger : triggersResponse.body)
        {
            Assert.assertEquals(STATUS_OK, removeTrigger(workflowName, actionId, trigger.getId()).statusCode);
        }
    }

    /**
     * The body is read as a raw List through toResponse, unlike getTriggers, which maps each
     * element to a typed object.
     */
    public com.atlassian.jira.testkit.client.restclient.Response<List> getTriggersWithFailure(final String workflowName, final WorkflowMode workflowMode, final Integer actionId)
    {
        return toResponse(new Method()
        {
            @Override
            public ClientResponse call()
            {
                return createWorkflowTriggerConfigResource(workflowName, workflowMode, actionId).get(ClientResponse.class);
            }
        }, List.class);
    }

    public com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerDefinition>> getTriggers(final String workflowName, final WorkflowMode workflowMode, final Integer actionId)
    {
        // The request is made directly, and the body is parsed whatever the status, so a body that
        // is not a JSON array makes readListResponse throw.
        ClientResponse clientResponse = createWorkflowTriggerConfigResource(workflowName, workflowMode, actionId).get(ClientResponse.class);

        List<WorkflowTriggerDefinition> triggerList = readListResponse(clientResponse, WorkflowTriggerDefinition.class, DefaultWorkflowTriggerDefinition.class);
        // The response is rebuilt by hand from the status code and the parsed list, with null as
        // the middle argument.
        return new com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerDefinition>>(clientResponse.getStatus(), null, triggerList);
    }

    public com.atlassian.jira.testkit.client.restclient.Response<List<TriggerInformationBean>> getTriggerInfo(final String workflowName, final WorkflowMode workflowMode, final Integer actionId)
    {
        ClientResponse clientResponse = createWorkflowTriggerInfoResource(workflowName, workflowMode, actionId).get(ClientResponse.class);

        // TriggerInformationBean serves as both the declared and the concrete element type.
        List<TriggerInformationBean> triggerList = readListResponse(clientResponse, TriggerInformationBean.class);
        return new com.atlassian.jira.testkit.client.restclient.Response<List<TriggerInformationBean>>(clientResponse.getStatus(), null, triggerList);
    }

    /**
     * Info counterpart of getTriggersWithFailure, with the body read as a raw List.
     */
    public com.atlassian.jira.testkit.client.restclient.Response<List> getTriggerInfoWithFailure(final String workflowName, final WorkflowMode workflowMode, final Integer actionId)
    {
        return toResponse(new Method()
        {
            @Override
            public ClientResponse call()
            {
                return createWorkflowTriggerInfoResource(workflowName, workflowMode, actionId).get(ClientResponse.class);
            }
        }, List.class);
    }

    public com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerTypeBean>> getTriggerTypes()
    {
        // Sends a GET to <base>/rest/triggers/1.0/workflow/types with no query parameters.
        ClientResponse response = createWorkflowResource().path("types").get(ClientResponse.class);
        List<WorkflowTriggerTypeBean> triggerTypeList = readListResponse(response, WorkflowTriggerTypeBean.class);
        return new com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerTypeBean>>(response.getStatus(), null, triggerTypeList);
    }

    public com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerTypeBean>> getTriggerTypesForTransition(String workflowName, int actionId, String workflowMode)
    {
        // Unlike the shared builder, this sends workflowMode exactly as the caller passes it,
        // without lower-casing. actionId becomes text through string concatenation, so 11 is sent
        // as "11".
        ClientResponse response = createWorkflowResource().path("types")
                .queryParam("workflowName", workflowName)
                .queryParam("actionId", "" + actionId)
                .queryParam("workflowMode", workflowMode)
                .get(ClientResponse.class);
        List<WorkflowTriggerTypeBean> triggerTypeList = readListResponse(response, WorkflowTriggerTypeBean.class);
        return new com.atlassian.jira.testkit.client.restclient.Response<List<WorkflowTriggerTypeBean>>(response.getStatus(), null, triggerTypeList);
    }

    public WebResource createWorkflowTriggerConfigResource(final String workflowName, final WorkflowMode workflowMode, final Integer actionId)
    {
        return createWorkflowTriggerResource("config", workflowName, workflowMode, actionId);
    }

    public WebResource createWorkflowTriggerInfoResource(final String workflowName, final WorkflowMode workflowMode, final Integer actionId)
    {
        return createWorkflowTriggerResource("info", workflowName, workflowMode, actionId);
    }

    /**
     * actionId is an int here while the public callers pass an Integer, so a null actionId fails
     * with NullPointerException on unboxing. A non-null workflowMode is sent as its constant name
     * in lower case. For example, endpoint config, action 11 and no mode give
     * .../workflow/config?workflowName=...&actionId=11.
     */
    private WebResource createWorkflowTriggerResource(String endpoint, final String workflowName, final WorkflowMode workflowMode, final int actionId)
    {
        final WebResource resource = createWorkflowResource().path(endpoint).queryParam("workflowName", workflowName)
                .queryParam("actionId", Integer.toString(actionId));
        if (workflowMode != null)
        {
            return resource.queryParam("workflowMode", workflowMode.name().toLowerCase());
        }
        return resource;
    }

    private WebResource createWorkflowResource()
    {
        return createTriggersResource().path("workflow");
    }

    private WebResource createTriggersResource()
    {
        return resourceRoot(rootPath).path("rest").path("triggers").path("1.0");
    }

    /**
     * Variant for concrete element types, where the declared and the implementation class are the
     * same.
     */
    private <E> List<E> readListResponse(ClientResponse response, Class<E> elementClass)
    {
        return readListResponse(response, elementClass, elementClass);
    }

    /**
     * Jackson builds a List of implClass instances, because the declared element type may be an
     * interface such as WorkflowTriggerDefinition, and that list is returned as List<E>. The
     * response is closed in finally whether parsing succeeds or fails. An IOException is rethrown
     * unchecked, with the original exception as its cause.
     */
    private <E, EI extends E> List<E> readListResponse(ClientResponse response, Class<E> elementClass, Class<EI> implClass)
    {
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            return mapper.readValue(response.getEntityInputStream(), mapper.getTypeFactory().constructCollectionType(List.class, implClass));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            response.close();
        }
    }
}
