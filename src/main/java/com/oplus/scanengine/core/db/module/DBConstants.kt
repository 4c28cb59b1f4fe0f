/*
 * Holds the names and numbers that describe the scan engine's SQLite database: the file name and
 * schema version, four table names, one column set per table, and other keys and markers. Nested
 * objects group them so that column names read as COLUMN.<table>.<column>.
 */
package com.oplus.scanengine.core.db.module

object DBConstants {
    object DB {
        const val DB_NAME = "scan_engine_db"
        const val DB_VERSION = 3
    }

    object TABLES {
        const val ROUTER = "scan_engine_router"

        const val PARSER_URL = "scan_engine_parser_url"

        const val PARSER_RESPONSE = "scan_engine_parser_response"

        const val HTTP_CACHE = "scan_engine_http_cache"
    }

    object COLUMN {
        object ROUTER {
            const val ID = "id"

            const val TYPE = "type"

            const val PACKAGE = "package"

            const val APP_VERSION = "app_version"

            const val ACTIVITY = "activity"

            const val PARAMS = "params"

            const val WIDGETS = "widgets"

            const val SCHEME_URL = "scheme_url"
        }

        object URL {
            const val ID = "id"

            const val URL_REGEX = "url_regex"

            const val URL_PARAMS_COUNT = "url_params_count"

            /**
             * These two columns hold JSON arrays whose length must equal url_params_count, or
             * DataMatcher.matchUrl adds none of the row's routers.
             */
            const val URL_PARAMS_PATTERN = "url_params_pattern"

            const val URL_PARAMS_REGEX = "url_params_regex"

            /**
             * Holds JSON array text of router ids such as "[1,2]", which DataMatcher parses,
             * rather than a single key.
             */
            const val ROUTER_ID = "router_id"
        }

        object RESPONSE {
            const val ID = "id"

            const val RESPONSE_CODE = "response_code"

            const val RESPONSE_PARAMS_PATTERN = "response_params_pattern"

            const val ROUTER_ID = "router_id"
        }

        object HTTPCACHE {
            const val ID = "id"

            const val HTTP_URL = "http_url"

            const val RESPONSE_CODE = "response_code"

            const val RESPONSE_BODY = "response_body"

            const val RESPONSE_TIME = "response_time"

            const val ROUTER_ID = "router_id"
        }
    }

    object OTHER {
        const val KEY_SQL = "SQL"
        const val FUNCTION = "function"
        const val CLEAR_EXPIRED_HTTP_CACHE_TABLE = "clearExpiredHttpCacheTable"
        const val UPDATE_HTTP_CACHE_TABLE = "updateHttpCacheTable"
        const val CLEAR_TIME = "clearTime"
        /**
         * Marker inside the scheme URL templates that DataDefault seeds for the routers whose URL
         * rows extract one parameter.
         */
        const val PLACE_HOLDER = "*#####*"
        const val INSECURITY_URL_ROUTER_ID = "0"
    }
}
