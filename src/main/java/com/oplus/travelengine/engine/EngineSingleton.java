/*
 * Holds the one eagerly built instance of a TravelServiceEngine subclass; the private constructor
 * blocks other instances, and onEngineConnected does nothing.
 */
package com.oplus.travelengine.engine;

import android.annotation.SuppressLint;

@SuppressLint("StaticFieldLeak")
public final class EngineSingleton extends TravelServiceEngine {

    public static final EngineSingleton INSTANCE = new EngineSingleton();

    private EngineSingleton() {

    }

    @Override
    public void onEngineConnected() {

    }
}
