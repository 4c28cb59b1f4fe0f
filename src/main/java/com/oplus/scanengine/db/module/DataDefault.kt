/*
 * Seeds the scan-engine database with its default matching rules: URL regex rules, HTTP response
 * rules and router entries. Each private init method builds a list of data objects, encodes
 * list-valued fields as JSON array text through addJsonArray, and passes the list to DBSql, whose
 * generated SQL runs on the given database. The three kinds of rows are linked only by integer
 * router ids: URL and response rules store a JSON array of ids, and initRouterData inserts the
 * routers carrying those ids. initData is the one public method and runs the URL, response and
 * router inserts in that order on the same database.
 */
package com.oplus.scanengine.db.module

import android.database.sqlite.SQLiteDatabase
import android.util.ArrayMap
import com.oplus.scanengine.db.data.ParseResponse
import com.oplus.scanengine.db.data.ParseUrl
import com.oplus.scanengine.db.data.Router
import org.json.JSONArray
import org.json.JSONObject

object DataDefault {

    /**
     * Builds the JSON array text stored in the table columns; elements are put in argument order,
     * so addJsonArray(1, 2) gives [1,2] and no arguments give [].
     */
    private fun addJsonArray(vararg list: Any): String {
        val jsonArray = JSONArray()
        for (obj in list) {
            jsonArray.put(obj)
        }
        return jsonArray.toString()
    }

    /**
     * Copies the map entries into a new JSONObject; initRouterData wraps the intent extra
     * description in an array but stores the accessibility target as bare object text.
     */
    private fun addJsonObject(map: Map<String, Any?>): JSONObject {
        val jsonObject = JSONObject()
        map.forEach { (key, value) ->
            jsonObject.put(key, value)
        }
        return jsonObject
    }

    /**
     * Each response rule holds JSON arrays of status codes, body patterns and router ids;
     * DataMatcher.matchResponse adds the ids when the status matches and one of the patterns is
     * found in the response body.
     */
    private fun initResponseData(db: SQLiteDatabase) {
        val arrayList = ArrayList<ParseResponse>()
        arrayList.add(ParseResponse(
            addJsonArray(200),
            addJsonArray("(微信.{0,10}(支付|扫))|micromessenger|微信|weixin|wxpay|扫码|二维码"),
            addJsonArray(1)
        ))
        // The 400, 403 and 404 rows route to id 1, the same router as the first 200 rule.
        arrayList.add(ParseResponse(addJsonArray(400), addJsonArray(""), addJsonArray(1)))
        arrayList.add(ParseResponse(addJsonArray(403), addJsonArray(""), addJsonArray(1)))
        arrayList.add(ParseResponse(addJsonArray(404), addJsonArray(""), addJsonArray(1)))
        arrayList.add(ParseResponse(
            addJsonArray(200),
            addJsonArray("(支付宝.{0,10}(支付|扫))|alipay|支付宝"),
            addJsonArray(2)
        ))
        // The whole list is turned into SQL by DBSql and run with a single execSQL call.
        db.execSQL(DBSql.createInsertResponseSQL(arrayList))
    }

    /**
     * Router ids 1 to 7 are the same numbers that the routerId arrays in initUrlData and
     * initResponseData refer to. The second value is the route type as the parsers read it:
     * 1 activity, 2 accessibility (WeChat's album button), 3 scheme URL.
     */
    private fun initRouterData(db: SQLiteDatabase) {
        val arrayList = ArrayList<Router>()
        // The extra is described by key, value and type so it can be kept as text; it becomes a
        // one-element JSON array on router 1.
        val keyValueMap = ArrayMap<String, Any>()
        keyValueMap["key"] = "LauncherUI.From.Scaner.Shortcut"
        keyValueMap["value"] = true
        keyValueMap["type"] = "Boolean"
        val keyValue = addJsonArray(addJsonObject(keyValueMap))
        // The accessibility target names a package, a class and the widget text to look for,
        // stored as plain object text rather than an array.
        val accessibilityMap = ArrayMap<String, Any>()
        accessibilityMap["accessibility_pkg_name"] = "com.tencent.mm"
        accessibilityMap["accessibility_class_name"] = "com.tencent.mm.ui.LauncherUI"
        accessibilityMap["accessibility_widget_text"] = "相册，按钮"
        val accessibility = addJsonObject(accessibilityMap).toString()

        // Router 1 is the only row with an extra and an accessibility target; every other row
        // leaves those two columns as empty strings.
        arrayList.add(Router(
            1, 2, "com.tencent.mm", 1,
            "com.tencent.mm.ui.LauncherUI", keyValue, "", accessibility
        ))
        // Scheme routers carry their URL template and leave the class name empty, while router 6,
        // of activity type, names a class and has no template.
        arrayList.add(Router(2, 3, "com.eg.android.AlipayGphone", 1, "", "", "alipayqr://platformapi/startapp?saId=10000007", ""))
        // Routers 3, 4, 5 and 7 are the targets of the URL rules with urlParamsCount 1, and each
        // of their templates contains the same *#####* marker; routers 2 and 6 get no extracted
        // parameter.
        arrayList.add(Router(3, 3, "com.jingdong.app.mall", 1, "", "", "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22*#####*%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D", ""))
        arrayList.add(Router(4, 3, "com.xunmeng.pinduoduo", 1, "", "", "pinduoduo://com.xunmeng.pinduoduo/*#####*", ""))
        arrayList.add(Router(5, 3, "com.taobao.taobao", 1, "", "", "taobao:*#####*", ""))
        arrayList.add(Router(6, 1, "com.sankuai.meituan", 1, "com.meituan.android.scan.ScanQRInMeituanActivity", "", "", ""))
        arrayList.add(Router(7, 3, "com.tencent.mobileqq", 1, "", "", "http*#####*", ""))
        db.execSQL(DBSql.createInsertRouterSQL(arrayList))
    }

    /**
     * Each URL rule holds a regex for the scanned URI, a parameter count, two JSON arrays of
     * patterns and the router ids; count-0 rules get empty pattern arrays and route with no
     * parameters.
     */
    private fun initUrlData(db: SQLiteDatabase) {
        val arrayList = ArrayList<ParseUrl>()
        arrayList.add(ParseUrl(
            "^wxp://.*|^wxhb://.*|^https://u.wechat.com.*|^(http:|https:)//.*weixin.*/.*|^https?://dc.tt/htw\\?id.*|^https?://d.cpzs.org/\\?id.*|^https://wx.pg.com.cn/R/.*",
            0, addJsonArray(), addJsonArray(), addJsonArray(1)
        ))
        arrayList.add(ParseUrl(
            "^alipays://platformapi/startapp\\?appId=.*|^https://market.m.taobao.com/app/cn-yz/package-list/index.html.*|^https?://c3x.me/.*\\?.*|^https?://app.miaozo.com\\?carId.*|^https://qr.alipay.com/.*",
            0, addJsonArray(), addJsonArray(), addJsonArray(2)
        ))
        // The ids array [1, 2] makes one hit on this rule map both router 1 and router 2, each
        // without parameters.
        arrayList.add(ParseUrl(
            "(?!.*alipay.*|.*weixin.*|.*wechat.*|.*wxpay.*)(.*dsf.etcp.cn/scanPayDis/appletsDis.*|" +
                ".*wukong.service.etcp.cn/wktc.*|.*hsyls.leshuazf.com/.*|.*qrcode." +
                "dianping.com/.*|.*qrse.keruyun.com/.*|.*m.heytea.com/.*|.*order.duolabao.com/.*|.*//.*pay.*/.*|.*meituan.com/diancan.*)",
            0, addJsonArray(), addJsonArray(), addJsonArray(1, 2)
        ))
        // Worked example: for a URI containing /product/123.html, the first pattern finds that
        // substring, and \d* first yields empty matches at positions 0 to 8 before matching 123 at
        // position 9, so the parameter is 123.
        arrayList.add(ParseUrl(".*item.m.jd.com.*", 1, addJsonArray("/product/\\d*.html"), addJsonArray("\\d*"), addJsonArray(3)))
        arrayList.add(ParseUrl(".*mobile.yangkeduo.com/goods.*html.*", 1, addJsonArray("goods.*html.*"), addJsonArray("goods.*html.*"), addJsonArray(4)))
        arrayList.add(ParseUrl(".*m.tb.cn.*", 1, addJsonArray("/.*"), addJsonArray("/.*"), addJsonArray(5)))
        // Count 0, so a match adds router 6 with null parameters.
        arrayList.add(ParseUrl(".*www.mobike.com/download/app.html.*|^https://peisong.meituan.com/app.*", 0, addJsonArray(), addJsonArray(), addJsonArray(6)))
        arrayList.add(ParseUrl(".*://qm.qq.com/.*", 1, addJsonArray("://.*"), addJsonArray("://.*"), addJsonArray(7)))
        db.execSQL(DBSql.createInsertUrlsSQL(arrayList))
    }

    /**
     * Only inserts rows; the tables that DBSql targets must already exist on db.
     */
    fun initData(db: SQLiteDatabase) {
        initUrlData(db)
        initResponseData(db)
        initRouterData(db)
    }
}
