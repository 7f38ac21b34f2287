/*
 * Binds RtmpDestinations to RepositoryController, with the repository named by a string resource
 * and the field named RtmpDestinations.
 */
package com.software.illusions.unlimited.filmit.model.destination;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.RepositoryController;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class RtmpDestinationsController extends RepositoryController<RtmpDestinations> {

    /**
     * Hands the base get a fresh RtmpDestinations built with createDefaults set to false.
     */
    public RtmpDestinations get() {
        return super.get(new RtmpDestinations(false));
    }

    @Override
    public String getRepositoryName() {
        return ResourcesUtils.getString(R.string.rtmp_destinations_file_name);
    }

    @Override
    public String getFieldName() {
        return "RtmpDestinations";
    }
}
