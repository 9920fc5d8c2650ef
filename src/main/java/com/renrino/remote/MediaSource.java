package com.renrino.remote;

/**
 * Marker interface with no methods. VideoPlayer and AudioStreamPlayer implement it.
 */
public interface MediaSource {

}
