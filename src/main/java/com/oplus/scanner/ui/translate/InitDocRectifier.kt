/*
 * Fragment extension that only delegates document-rectifier model setup to
 * DocRectifierHolder.initModel.
 */
package com.oplus.scanner.ui.translate

import com.oplus.scanner.ui.translate.common.DocRectifierHolder

fun TranslateMainPageFragment.initDocRectifier() = DocRectifierHolder.initModel()
