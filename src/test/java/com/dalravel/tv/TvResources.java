package com.dalravel.tv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host (not app code): the device is a TV, whose config_defaultInTouchMode is false, so a view that is
 * not yet in a window (a list given its adapter and selection before its dialog shows) is not in
 * touch mode and keeps its selection. Robolectric's framework resources say true.
 */
@Implements(Resources.class)
public class TvResources extends ShadowResources {
	@RealObject
	Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		return id != com.android.internal.R.bool.config_defaultInTouchMode && reflector(Real.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface Real {
		@Direct
		boolean getBoolean(int id);
	}
}
