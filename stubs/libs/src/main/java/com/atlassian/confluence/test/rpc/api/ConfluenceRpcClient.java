/*
 * Stand-in test library: replaces the wiki test library's ConfluenceRpcClient, which holds the
 * wiki's address and RPC version it is given, and nothing more.
 */
package com.atlassian.confluence.test.rpc.api;

import com.atlassian.confluence.test.ConfluenceInjectedBaseUrlSelector;
import com.atlassian.confluence.test.rpc.VersionedRpcBaseResolver;

public class ConfluenceRpcClient
{
    private final ConfluenceInjectedBaseUrlSelector baseUrlSelector;
    private final VersionedRpcBaseResolver version;

    public ConfluenceRpcClient(ConfluenceInjectedBaseUrlSelector baseUrlSelector, VersionedRpcBaseResolver version)
    {
        this.baseUrlSelector = baseUrlSelector;
        this.version = version;
    }
}
