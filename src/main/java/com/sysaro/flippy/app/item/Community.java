/*
 * Immutable value with an image address typed as java.net.URI and three string fields, all set by
 * the constructor.
 */
package com.sysaro.flippy.app.item;

import java.net.URI;

/**
 * A campus community; read-only once built.
 */
public class Community {
    private URI imageUrl;
    private String id;
    private String communityName;
    private String communityBio;

    /**
     * Only the image address is typed, so the caller must build the URI before construction.
     */
    public Community(URI imageUrl, String id, String communityName, String communityBio) {
        this.imageUrl = imageUrl;
        this.id = id;
        this.communityName = communityName;
        this.communityBio = communityBio;
    }

    public URI getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getCommunityBio() {
        return communityBio;
    }
}
