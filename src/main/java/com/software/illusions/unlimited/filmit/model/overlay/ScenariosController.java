/*
 * Binds the Scenarios list to a repository: get hands the base get a fresh Scenarios(false), under
 * the field name "Scenarios" and a file name read from string resources.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.RepositoryController;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class ScenariosController extends RepositoryController<Scenarios> {
  public Scenarios get() {
    return super.get(new Scenarios(false));
  }

  @Override
  public String getFieldName() {
    return "Scenarios";
  }

  @Override
  public String getRepositoryName() {
    return ResourcesUtils.getString(R.string.scenario_file_name);
  }
}
