package com.software.illusions.unlimited.filmit.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.software.illusions.unlimited.filmit.R;
import com.software.illusions.unlimited.filmit.utils.ResourcesUtils;

/**
 * General class responsible for handling all permission related tasks
 */
public abstract class PermissionsFragment extends AnimationFragment {

	public static final int NO_VALUE = 0;

	/**
	 * Once set, onResume stops asking again after the user cancels a dialog or is refused.
	 */
	public boolean permissionDeniedPending = false;
	/**
	 * Once a rationale dialog was shown, a later refusal is treated as permanent.
	 */
	public boolean rationaleShown = false;

	/**
	 * Returns true if permanently denied permissions are tracked and handled via the settings dialog.
	 *
	 * @return true if permanent denial should be handled
	 */
	public boolean checkDeniedForever() {
		return true;
	}

	/**
	 * Returns true if all required permissions are granted
	 */
	public boolean arePermissionsGranted() {
		// With no attached activity, permissions count as not granted.
		if (!hasActivity()) {
			return false;
		}
		String[] permissions = getRequiredPermissions();
		// A null list means nothing is required, so everything counts as granted.
		if (permissions == null) {
			return true;
		} else {
			for (String permission : permissions) {
				if (hasActivity() && ContextCompat.checkSelfPermission(getAttachedActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Returns true if current fragment should finish if any dialog view is canceled
	 *
	 * @return true if fragment should finish
	 */
	public boolean finishOnCancel() {
		return true;
	}

	/**
	 * Handles permissions denied by user
	 */
	public void handlePermissions() {
		// Permanent denial is a single persisted setting, not tracked per permission.
		if (isDeniedForever()) {
			if (checkDeniedForever()) {
				String message = ResourcesUtils.getString(R.string.permissions_denied_title);
				String button = ResourcesUtils.getString(R.string.open_settings);
				String description = ResourcesUtils.getString(getDeniedDescription()) + "\n" +
						ResourcesUtils.getString(getDeniedForeverDescription());
				DialogFragment.newInstance(message, description, button, false, true).show(this, new DialogFragment.Listener() {
					@Override
					public void onCancel() {
						permissionDeniedPending = true;
						if (finishOnCancel()) {
							finish();
						}
					}

					@Override
					public void onOk() {
						// Open the app's system settings page
						getSettings().setPermissionDeniedForever(false);
						saveSettings();
						if (!hasActivity()) {
							return;
						}
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getAttachedActivity().getPackageName(), null));
						startActivity(intent);
					}
				});
			}
		} else {
			String[] permissions = getRequiredPermissions();
			if (permissions != null && hasActivity()) {
				boolean shouldNotValidate = false;
				// Only the first permission needing a rationale shows a dialog. The flag then
				// suppresses further dialogs and the direct request below.
				for (String permission : permissions) {
					if (!shouldNotValidate && hasActivity() && ActivityCompat.shouldShowRequestPermissionRationale(getAttachedActivity(), permission)) {
						rationaleShown = true;
						String message = ResourcesUtils.getString(R.string.permissions_denied_title);
						String button = ResourcesUtils.getString(R.string.allow);
						String description = ResourcesUtils.getString(getDeniedDescription());
						DialogFragment.newInstance(message, description, button, false, true).show(this, new DialogFragment.Listener() {
							@Override
							public void onCancel() {
								// Rejected by user
								permissionDeniedPending = true;
								if (finishOnCancel()) {
									finish();
								}
							}

							@Override
							public void onOk() {
								// Posted rather than called inline, so the request runs after the
								// dialog callback returns. Request code 1 is the one handled in
								// onRequestPermissionsResult.
								mainThreadHandler.post(() -> requestPermissions(getRequiredPermissions(), 1));
							}
						});
						shouldNotValidate = true;
					}
				}
				if (!shouldNotValidate) {
					requestPermissions(getRequiredPermissions(), 1);
				}
			}
		}
	}

	/**
	 * Returns true if permissions were denied permanently
	 */
	public boolean isDeniedForever() {
		return getSettings().isPermissionDeniedForever();
	}

	/**
	 * Called when user grant all permissions required by this fragment
	 */
	public void onPermissionsGranted() {
		// The permanent-denial flag is reset only when this fragment tracks it and actually
		// requires permissions.
		if (checkDeniedForever() && getRequiredPermissions() != null) {
			getSettings().setPermissionDeniedForever(false);
			saveSettings();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Only the first refused permission is handled, because the loop breaks after it.
				for (int i = 0; i < permissions.length; ++i) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						continue;
					}
					if (checkDeniedForever()) {
						if (!isDeniedForever()) {
							if (hasActivity()) {
								// The refusal counts as permanent if a rationale was already
								// shown, or if the system no longer offers a rationale for this
								// permission.
								boolean permissionNeverDeniedForever = rationaleShown || !ActivityCompat.shouldShowRequestPermissionRationale(getAttachedActivity(), permissions[i]);
								if (permissionNeverDeniedForever) {
									getSettings().setPermissionDeniedForever(true);
									saveSettings();
								}
							}
						}
					} else {
						// Rejected by user
						permissionDeniedPending = true;
						if (finishOnCancel()) {
							finish();
						}
					}
					break;
				}
				// All required permissions are checked again here, not only those in this result.
				if (arePermissionsGranted()) {
					onPermissionsGranted();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, which also covers returning from the system settings page.
		if (!arePermissionsGranted()) {
			if (!permissionDeniedPending) {
				handlePermissions();
			}
		} else {
			onPermissionsGranted();
		}
	}

	/**
	 * Return some string resource ID which would be shown when user denied required permissions
	 *
	 * @return string res ID
	 */
	@StringRes
	public int getDeniedDescription() {
		return R.string.permissions_denied_description;
	}

	/**
	 * Return some string resource ID which would be shown when user denied required permissions forever
	 *
	 * @return string res id
	 */
	@StringRes
	public int getDeniedForeverDescription() {
		return R.string.permissions_denied_forever_description;
	}

	/**
	 * Returns all permissions required by this view
	 *
	 * @return String[] array containing all required permissions
	 */
	public String[] getRequiredPermissions() {
		return null;
	}
}
