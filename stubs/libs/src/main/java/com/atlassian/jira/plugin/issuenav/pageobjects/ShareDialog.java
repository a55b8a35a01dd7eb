/*
 * Stand-in test library: replaces the issue navigator's ShareDialog page object: the dialog that
 * shares the current search with other users, with a note.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;

public class ShareDialog
{
    @ElementBy(id = "share-trigger")
    private PageElement trigger;
    @ElementBy(id = "share-dialog")
    private PageElement dialog;
    @ElementBy(id = "share-note")
    private PageElement note;
    @ElementBy(id = "search-title")
    private PageElement outside;

    public boolean isTriggerPresent()
    {
        return trigger.isPresent();
    }

    public ShareDialog open()
    {
        trigger.click();
        Poller.waitUntilTrue(dialog.timed().isVisible());
        return this;
    }

    public ShareDialog addRecipient(String username)
    {
        dialog.find(By.id("share-recipient")).type(username, Keys.ENTER);
        return this;
    }

    public List<String> getRecipients()
    {
        return dialog.findAll(By.cssSelector(".recipients li")).stream().map(PageElement::getText).collect(Collectors.toList());
    }

    public ShareDialog addNote(String text)
    {
        note.type(text);
        return this;
    }

    public String getNote()
    {
        return note.getValue();
    }

    public void submit()
    {
        close("share-submit");
    }

    public void closeByCancelButton()
    {
        close("share-cancel");
    }

    public void closeBySelectingOutside()
    {
        outside.click();
        Poller.waitUntilFalse(dialog.timed().isVisible());
    }

    private void close(String button)
    {
        dialog.find(By.className(button)).click();
        Poller.waitUntilFalse(dialog.timed().isVisible());
    }
}
