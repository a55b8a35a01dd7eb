/*
 * Stand-in test library: replaces the wiki API's Space: a wiki space as built, holding what it is
 * given and nothing more.
 */
package com.atlassian.confluence.api.model.content;

public class Space
{
    private final Builder builder;

    private Space(Builder builder)
    {
        this.builder = builder;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private String name;
        private String key;
        private SpaceType type;
        private String description;

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder key(String key)
        {
            this.key = key;
            return this;
        }

        public Builder type(SpaceType type)
        {
            this.type = type;
            return this;
        }

        public Builder description(ContentRepresentation representation, String description)
        {
            // The representation is dropped here, whereas the Confluence API's builder keeps the
            // description together with its representation.
            this.description = description;
            return this;
        }

        public Space build()
        {
            return new Space(this);
        }
    }
}
