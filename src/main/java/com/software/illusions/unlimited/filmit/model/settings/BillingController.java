/*
 * Reads a Boolean flag stored under the field name BillingActivity, in a repository named by a
 * string resource, through the shared RepositoryController logic.
 */
package com.software.illusions.unlimited.filmit.model.settings;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.RepositoryController;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class BillingController extends RepositoryController<Boolean> {

    /**
     * Delegates to the base lookup, passing true.
     */
    public Boolean get() {
        return super.get(true);
    }

    @Override
    public String getFieldName() {
        return "BillingActivity";
    }

    @Override
    public String getRepositoryName() {
        return ResourcesUtils.getString(R.string.billing_file_name);
    }
}
