/*
 * Loads and saves the app's Settings through the shared repository logic, stamping the same
 * version number on the default object in get and on every object passed to put, and calling
 * onLoaded on each loaded result before returning it.
 */
package com.software.illusions.unlimited.filmit.model.settings;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.RepositoryController;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class SettingsController extends RepositoryController<Settings> {

    public Settings get() {
        Settings def = new Settings();
        def.setVersion(4);
        Settings settings = super.get(def);
        settings.onLoaded();
        return settings;
    }

    @Override
    public String getFieldName() {
        return "Settings";
    }

    @Override
    public String getRepositoryName() {
        return ResourcesUtils.getString(R.string.settings_file_name);
    }

    @Override
    public void put(Settings obj) {
        obj.setVersion(4);
        super.put(obj);
    }
}
