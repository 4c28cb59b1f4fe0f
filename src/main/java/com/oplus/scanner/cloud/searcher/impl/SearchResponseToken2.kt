/*
 * Captures the same SearchResult.Response type as SearchResponseToken1, for Gson.
 */
package com.oplus.scanner.cloud.searcher.impl

import com.google.gson.reflect.TypeToken
import com.oplus.scanner.common.base.datas.SearchResult

class SearchResponseToken2 : TypeToken<SearchResult.Response>()
