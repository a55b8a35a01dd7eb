/*
 * Stand-in test library: replaces the wiki test library's VersionedRpcBaseResolver, the version of
 * the wiki's RPC API.
 */
package com.atlassian.confluence.test.rpc;

public enum VersionedRpcBaseResolver
{
    V2
}
