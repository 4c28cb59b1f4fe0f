/*
 * Holds a private lambda that, on each call, returns DocumentEditAlgorithmManager.getInstance().
 */
package com.oplus.docscanner.ui.document.editpage.adapter

import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager

private val DocumentEditAlgorithmManagerFactory: () -> DocumentEditAlgorithmManager = { DocumentEditAlgorithmManager.getInstance() }
