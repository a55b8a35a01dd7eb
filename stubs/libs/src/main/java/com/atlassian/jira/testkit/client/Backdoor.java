/*
 * Stand-in test library: replaces the testkit's Backdoor, the entry to the backdoor controls.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.testkit.client.restclient.SearchClient;
import com.atlassian.jira.testkit.client.restclient.ServerInfoClient;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Backdoor
{
    protected final JIRAEnvironmentData environmentData;
    private final DataImportControl dataImportControl;
    private final DarkFeaturesControl darkFeaturesControl;

    public Backdoor(JIRAEnvironmentData environmentData)
    {
        this.environmentData = environmentData;
        this.dataImportControl = new DataImportControl(environmentData);
        this.darkFeaturesControl = new DarkFeaturesControl(environmentData);
    }

    public DarkFeaturesControl darkFeatures()
    {
        return darkFeaturesControl;
    }

    public UsersAndGroupsControl usersAndGroups()
    {
        return new UsersAndGroupsControl(environmentData);
    }

    public IssuesControl issues()
    {
        return new IssuesControl(environmentData);
    }

    public SearchClient search()
    {
        return new SearchClient(environmentData);
    }

    public BarrierControl barrier()
    {
        return new BarrierControl(environmentData);
    }

    public ServerInfoClient serverInfo()
    {
        return new ServerInfoClient(environmentData);
    }

    public ApplicationPropertiesControl applicationProperties()
    {
        return new ApplicationPropertiesControl(environmentData);
    }

    public WorkflowSchemesControl workflowSchemes()
    {
        return new WorkflowSchemesControl(environmentData);
    }

    public UserProfileControl userProfile()
    {
        return new UserProfileControl(environmentData);
    }

    public SearchRequestControl searchRequests()
    {
        return new SearchRequestControl(environmentData);
    }

    public CustomFieldsControl customFields()
    {
        return new CustomFieldsControl(environmentData);
    }

    public ProjectControl project()
    {
        return new ProjectControl(environmentData);
    }

    public ColumnControl columnControl()
    {
        return new ColumnControl(environmentData);
    }

    public PluginsControl plugins()
    {
        return new PluginsControl(environmentData);
    }

    public TerminologyClient getTerminologyClient()
    {
        return new TerminologyClient(environmentData);
    }

    /** Restores the stand-in host's blank instance. */
    public void restoreBlankInstance()
    {
        dataImportControl.restoreBlankInstance();
    }

    public DataImportControl dataImport()
    {
        return dataImportControl;
    }

    /** Restores the data file found on the classpath at the path, or else under xml/. */
    public void restoreDataFromResource(String resourcePath)
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader.getResourceAsStream(resourcePath);
        if (in == null)
        {
            in = loader.getResourceAsStream("xml/" + resourcePath);
        }
        if (in == null)
        {
            throw new IllegalArgumentException("No restore data at " + resourcePath);
        }
        try (InputStream data = in)
        {
            dataImportControl.restoreData(new String(data.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
