/*
 * Gson TypeToken that keeps the SearchResult.Response type available at runtime.
 */
package com.oplus.scanner.cloud.searcher.impl

import com.google.gson.reflect.TypeToken
import com.oplus.scanner.common.base.datas.SearchResult

class SearchResponseToken1 : TypeToken<SearchResult.Response>()
