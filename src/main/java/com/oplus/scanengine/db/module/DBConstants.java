/*
 * Gathers the names and settings a database layer works with: column names per table under COLUMN,
 * table names under TABLES, the database name and version under DB, and assorted keys and values
 * under OTHER. Every holder, outer and nested, is a final class with a private constructor and one
 * INSTANCE built when that class is initialized, so no other instance can exist and the constants
 * are read statically. The HTTP cache, URL and response column sets each carry a router_id field,
 * while the router table's own key column is id.
 */
package com.oplus.scanengine.db.module;

/**
 * @ClassName DBConstants.java
 * @description 数据库用常量静态类，包含数据库的表名常量、字段常量、数据库版本、数据库名称等
 */
public final class DBConstants {
    /**
     * Created eagerly during class initialization; the private constructor below keeps it the only
     * instance.
     */
    public static final DBConstants INSTANCE = new DBConstants();

    private DBConstants() {
    }

    /**
     * 各个数据表的字段名
     */
    public static final class COLUMN {

        public static final COLUMN INSTANCE = new COLUMN();

        private COLUMN() {
        }


        /**
         * 路由表字段
         */
        public static final class ROUTER {

            public static final ROUTER INSTANCE = new ROUTER();

            private ROUTER() {
            }

            /**
             * Every table here names its key column id, so a query joining tables on router_id
             * must qualify id with its table name.
             */
            public static final String ID = "id";
            public static final String PACKAGE = "package";
            public static final String ACTIVITY = "activity";
            public static final String TYPE = "type";
            public static final String SCHEME_URL = "scheme_url";
            public static final String APP_VERSION = "app_version";
            public static final String WIDGETS = "widgets";
            public static final String PARAMS = "params";
        }

        /**
         * http缓存
         */
        public static final class HTTPCACHE {

            public static final HTTPCACHE INSTANCE = new HTTPCACHE();

            private HTTPCACHE() {
            }

            public static final String ID = "id";
            public static final String HTTP_URL = "http_url";
            public static final String RESPONSE_BODY = "response_body";
            /**
             * Same string as RESPONSE.RESPONSE_CODE, so a join of the HTTP cache and response
             * tables needs qualified column names.
             */
            public static final String RESPONSE_CODE = "response_code";
            public static final String RESPONSE_TIME = "response_time";
            public static final String ROUTER_ID = "router_id";
        }

        /**
         * 服务器地址对应Types
         */
        public static final class URL {

            public static final URL INSTANCE = new URL();

            private URL() {
            }

            public static final String ID = "id";
            public static final String URL_PARAMS_REGEX = "url_params_regex";
            public static final String URL_REGEX = "url_regex";
            public static final String URL_PARAMS_COUNT = "url_params_count";
            public static final String URL_PARAMS_PATTERN = "url_params_pattern";
            public static final String ROUTER_ID = "router_id";
        }

        /**
         * 返回值对应Type
         */
        public static final class RESPONSE {

            public static final RESPONSE INSTANCE = new RESPONSE();

            private RESPONSE() {
            }

            public static final String ID = "id";
            public static final String RESPONSE_CODE = "response_code";
            public static final String RESPONSE_PARAMS_PATTERN = "response_params_pattern";
            public static final String ROUTER_ID = "router_id";
        }
    }


    /**
     * 数据库相关信息
     */
    public static final class DB {
        /**
         * A compile-time constant, so classes that read DB_VERSION or DB_NAME copy the value when
         * compiled and must be rebuilt to see a change.
         */
        public static final int DB_VERSION = 3;
        public static final String DB_NAME = "scan_engine_db";

        private DB() {
        }

        /**
         * Declared after the fields beside it; the order does not matter here because both fields
         * are compile-time constants that need no initializer to run.
         */
        public static final DB INSTANCE = new DB();
    }

    /**
     * 数据库表名静态常量类
     */
    public static final class TABLES {

        public static final TABLES INSTANCE = new TABLES();

        private TABLES() {
        }

        /**
         * Every table name starts with scan_engine_, while the column constants above carry no
         * prefix.
         */
        public static final String ROUTER = "scan_engine_router";                         //所有包与页面的集合
        public static final String HTTP_CACHE = "scan_engine_http_cache";                 //http缓存表
        public static final String PARSER_URL = "scan_engine_parser_url";                 //服务器地址对应Types表
        public static final String PARSER_RESPONSE = "scan_engine_parser_response";       //返回值对应的Type表
    }

    /**
     * 其他
     */
    public static final class OTHER {
        public static final OTHER INSTANCE = new OTHER();

        private OTHER() {
        }

        public static final String JSON_URL = "json_data";
        public static final String CLEAR_EXPIRED_HTTP_CACHE_TABLE = "clearExpiredHttpCacheTable";
        public static final String UPDATE_HTTP_CACHE_TABLE = "updateHttpCacheTable";
        public static final String FUNCTION = "function";
        public static final String KEY_SQL = "SQL";
        public static final String CLEAR_TIME = "clearTime";
        public static final String PLACE_HOLDER = "*#####*";
        /**
         * Held as the String "0", not a number, so it must be compared with equals rather than ==.
         */
        public static final String INSECURITY_URL_ROUTER_ID = "0";                          // 不安全链接的路由id
    }
}
