/*
 * Ingestion model that exposes a stream name and an ingestion address.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtIngestionInfo {

    public String getStreamName() {
        return null;
    }

    public String getIngestionAddress() {
        return null;
    }

}
