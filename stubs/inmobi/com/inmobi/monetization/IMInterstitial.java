/*
 * Stand-in for the InMobi ad service's interstitial ad, which cannot be had here: loading makes it
 * ready at once, and showing it shows nothing but marks it active.
 */
package com.inmobi.monetization;

import android.app.Activity;

public class IMInterstitial {

	public enum State {
		INIT, READY, ACTIVE
	}

	private State state = State.INIT;

	public IMInterstitial(Activity activity, String propertyId) {
	}

	public void loadInterstitial() {
		state = State.READY;
	}

	public State getState() {
		return state;
	}

	public void show() {
		state = State.ACTIVE;
	}
}
