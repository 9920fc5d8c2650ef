package com.renrino.remote;

/**
 * Marker interface with no methods. VideoPlayer implements it.
 */
public interface MediaSource {

}
