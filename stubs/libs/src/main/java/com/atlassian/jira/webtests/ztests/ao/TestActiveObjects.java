/*
 * Stand-in test library: replaces the func-test plug-in's TestActiveObjects beans: a blog with
 * its comments, as its REST resource reads and writes them.
 */
package com.atlassian.jira.webtests.ztests.ao;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public final class TestActiveObjects
{
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Blog
    {
        @JsonProperty
        private Long id;
        @JsonProperty
        private String author;
        @JsonProperty
        private String text;
        @JsonProperty
        private List<Comment> comments;

        public Long getId()
        {
            return id;
        }

        public String getAuthor()
        {
            return author;
        }

        public void setAuthor(String author)
        {
            this.author = author;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public void setComments(List<Comment> comments)
        {
            this.comments = comments;
        }

        /** A comment on a blog. */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Comment
        {
        }
    }

    private TestActiveObjects()
    {
    }
}
