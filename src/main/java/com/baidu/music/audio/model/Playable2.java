/*
 * Describes a playable media item by its id, URI, type and metadata. It can be saved to and
 * restored from a String as well as through Java serialization.
 */
package com.baidu.music.audio.model;

import com.baidu.music.common.audio.model.Metadata;

import java.io.Serializable;

/**
 * <p>
 * to play media.
 * 
 */

public interface Playable2 extends Serializable {

    public String getId();

    public String getUri();

    public int getType();

    public Metadata getMetadata();

    /**
     * serialize this playable
     */
    public String serialize();

    public void deserialize(String indexs);

    public int position();
}
