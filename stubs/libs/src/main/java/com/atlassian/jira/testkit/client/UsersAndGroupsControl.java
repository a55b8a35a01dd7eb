/*
 * Stand-in test library: replaces the testkit's UsersAndGroupsControl backdoor. A new user's
 * password is the user name.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.testkit.beans.UserDTO;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import javax.ws.rs.core.MediaType;

public class UsersAndGroupsControl extends BackdoorControl<UsersAndGroupsControl>
{
    public UsersAndGroupsControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public void addUser(String username)
    {
        user(username).post();
    }

    public void deleteUser(String username)
    {
        user(username).delete();
    }

    public boolean userExists(String username)
    {
        ClientResponse response = user(username).get(ClientResponse.class);
        response.close();
        return response.getStatus() == 200;
    }

    public UserDTO getUserByName(String username)
    {
        return user(username).get(UserDTO.class);
    }

    public void updateUser(UserDTO user)
    {
        user(user.getName()).type(MediaType.APPLICATION_JSON_TYPE).put(user);
    }

    public void addGroup(String groupName)
    {
        group(groupName).post();
    }

    public void deleteGroup(String groupName)
    {
        group(groupName).delete();
    }

    public void addUserToGroup(String username, String groupName)
    {
        group(groupName).path("user").path(username).post();
    }

    public void removeUserFromGroup(String username, String groupName)
    {
        group(groupName).path("user").path(username).delete();
    }

    public boolean isUserInGroup(String username, String groupName)
    {
        return group(groupName).path("user").path(username).get(Boolean.class);
    }

    private WebResource user(String username)
    {
        return createResource().path("usersAndGroups/user").path(username);
    }

    private WebResource group(String groupName)
    {
        return createResource().path("usersAndGroups/group").path(groupName);
    }
}
