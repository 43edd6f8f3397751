/*
 * While owner.autoRotateActive is set, snaps each known tilt reading against the last snapped
 * value with CallingUi.snapRotation and adds the display rotation. It calls applyRotation only
 * when the result differs from owner.rotation.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
	final CallingUi owner;

	public OrientationListener(CallingUi owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onOrientationChanged(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;
		if (!this.owner.autoRotateActive)
			return;

		this.owner.savedRotation = CallingUi.snapRotation(orientation, this.owner.savedRotation);

		// Taking the sum modulo 180 makes sums that are 180 apart equal, so such a turn leaves
		// owner.rotation unchanged.
		int rotationValue = (this.owner.savedRotation + CallingUi.getDisplayRotation(this.owner.activity)) % 180;

		if (this.owner.rotation != rotationValue) {
			this.owner.rotation = rotationValue;
			this.owner.applyRotation(this.owner.rotation, true);
		}
	}
}
