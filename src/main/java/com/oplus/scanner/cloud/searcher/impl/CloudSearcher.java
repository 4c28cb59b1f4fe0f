/*
 * Declares an interface with no methods, so it serves only as a type.
 */
package com.oplus.scanner.cloud.searcher.impl;

public interface CloudSearcher {
}
