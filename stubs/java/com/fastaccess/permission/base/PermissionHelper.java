// Stand-in for com.fastaccess.permission.base.PermissionHelper (no Maven registry serves it).
// Asks Android for the permissions not yet granted and calls the activity back once per request:
// granted (all of them held), declined (some refused), or need-explanation (Android says the user
// should be told why first; the caller then uses requestAfterExplanation).
package com.fastaccess.permission.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

	private static final int REQUEST_PERMISSIONS = 1;

	private final Activity activity;
	private final OnPermissionCallback callback;
	private boolean forceAccepting;
	private String[] requested;

	private PermissionHelper(Activity activity) {
		this.activity = activity;
		this.callback = (OnPermissionCallback) activity;
	}

	/** The activity must implement OnPermissionCallback. */
	public static PermissionHelper getInstance(Activity activity) {
		return new PermissionHelper(activity);
	}

	/** When set, refused permissions are asked for again instead of being reported declined. */
	public PermissionHelper setForceAccepting(boolean forceAccepting) {
		this.forceAccepting = forceAccepting;
		return this;
	}

	public void request(String[] permissions) {
		requested = permissions;
		String[] declined = declinedPermissions(activity, permissions);
		if (declined.length == 0) {
			callback.onPermissionGranted(permissions);
			return;
		}
		if (!forceAccepting) {
			for (String permission : declined) {
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					callback.onPermissionNeedExplanation(permission);
					return;
				}
			}
		}
		activity.requestPermissions(declined, REQUEST_PERMISSIONS);
	}

	public void requestAfterExplanation(String[] permissions) {
		if (requested == null) {
			requested = permissions;
		}
		String[] declined = declinedPermissions(activity, permissions);
		if (declined.length == 0) {
			callback.onPermissionGranted(requested);
			return;
		}
		activity.requestPermissions(declined, REQUEST_PERMISSIONS);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSIONS || requested == null) {
			return;
		}
		// An empty result means the request was cut short (for example by a restart): nothing was
		// decided, so nothing is reported.
		if (permissions.length == 0) {
			return;
		}
		List<String> refused = new ArrayList<String>();
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				refused.add(permissions[i]);
			}
		}
		if (refused.isEmpty()) {
			String[] granted = requested;
			requested = null;
			callback.onPermissionGranted(granted);
		} else if (forceAccepting) {
			activity.requestPermissions(refused.toArray(new String[refused.size()]), REQUEST_PERMISSIONS);
		} else {
			requested = null;
			callback.onPermissionDeclined(refused.toArray(new String[refused.size()]));
		}
	}

	/** The permissions of the list that the app does not hold. */
	public static String[] declinedPermissions(Context context, String[] permissions) {
		List<String> declined = new ArrayList<String>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				declined.add(permission);
			}
		}
		return declined.toArray(new String[declined.size()]);
	}
}
