package app.scanner.result

import result.CancelChecker

/**
 * The state of one document conversion request, handed to its cloud body: the body stops encoding
 * pages once the request is no longer active.
 */
interface DocumentStatus : CancelChecker
