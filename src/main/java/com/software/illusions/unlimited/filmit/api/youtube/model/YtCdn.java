/*
 * Delivery model that exposes ingestion info, plus the string constants rtmp and variable.
 */
package com.software.illusions.unlimited.filmit.api.youtube.model;

@SuppressWarnings("unused")
public class YtCdn {

    public static final String INGESTION_TYPE_RTMP = "rtmp";
    public static final String VARIABLE = "variable";

    public YtIngestionInfo getIngestionInfo() {
        return null;
    }

}
