/*
 * Binds the overlay list to its repository, using the field name "Overlays" and a file name from
 * string resources. get loads the list starting from new Overlays(false) and calls update so that
 * the derived lists are filled before use.
 */
package com.software.illusions.unlimited.filmit.model.overlay;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.model.RepositoryController;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

public class OverlaysController extends RepositoryController<Overlays> {

	@Override
	public String getFieldName() {
		return "Overlays";
	}

	@Override
	public String getRepositoryName() {
		return ResourcesUtils.getString(R.string.overlays_file_name);
	}

	public Overlays get() {
		Overlays overlays = super.get(new Overlays(false));
		overlays.update();
		return overlays;
	}
}
