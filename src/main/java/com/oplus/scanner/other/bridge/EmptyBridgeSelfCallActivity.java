package com.oplus.scanner.other.bridge;

/**
 * Empty Bridge activity class for self direct startup.
 *
 * @see EmptyBridgeActivity
 */
public final class EmptyBridgeSelfCallActivity extends EmptyBridgeActivity {}
