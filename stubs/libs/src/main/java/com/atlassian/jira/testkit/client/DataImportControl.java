/*
 * Stand-in test library: replaces the testkit's DataImportControl: whether the instance is set up,
 * and the restore of a data file in the stand-in's JSON format (README.md).
 */
package com.atlassian.jira.testkit.client;

public class DataImportControl extends BackdoorControl<DataImportControl>
{
    public DataImportControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public boolean isSetUp()
    {
        return createResource().path("dataImport").path("isSetUp").get(Boolean.class);
    }

    public void restoreBlankInstance()
    {
        createResource().path("dataImport").path("blank").post();
    }

    /** Replaces the instance's data with the restore document. */
    public void restoreData(String restoreDocument)
    {
        createResource().path("dataImport").type("application/json").post(restoreDocument);
    }
}
