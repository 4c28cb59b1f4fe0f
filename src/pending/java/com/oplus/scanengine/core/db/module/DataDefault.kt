/*
 * Seeds the scan engine database with fixed URL rules, response rules and the routers those rules
 * name. List-valued fields are stored as JSON array text built by addJsonArray. initData writes
 * each table with a single execSQL call whose SQL comes from DBSql. The ids 1 to 7 in the rules'
 * last arrays are the first arguments of the Router rows. Routers 3, 4, 5 and 7, whose templates
 * hold PLACE_HOLDER, are exactly the ids whose URL rows extract one parameter.
 */
package com.oplus.scanengine.core.db.module

import android.database.sqlite.SQLiteDatabase
import android.util.ArrayMap

import com.oplus.scanengine.core.db.data.ParseResponse
import com.oplus.scanengine.core.db.data.ParseUrl
import com.oplus.scanengine.core.db.data.Router

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DataDefault {
    @Throws(JSONException::class)
    private fun addJsonObject(params: Map<String, Any?>): JSONObject {
        // Copies each map entry into a new JSONObject; with org.json, putting a null value leaves
        // that key out instead of storing JSON null.
        val obj = JSONObject()
        for ((key, value) in params) {
            obj.put(key, value)
        }
        return obj
    }

    private fun addJsonArray(vararg params: Any?): String {
        // Zero arguments give "[]", and a JSONObject argument is nested as an object, so a single
        // object becomes "[{...}]".
        val jsonArray = JSONArray()
        for (values in params) {
            jsonArray.put(values)
        }
        return jsonArray.toString()
    }

    private fun initResponseData(db: SQLiteDatabase) {
        // Each row holds a status-code array, a body-pattern array and a router-id array. The 400,
        // 403 and 404 rows store [""], which DataMatcher compiles to an empty pattern that matches
        // any body, so these codes select router 1 whatever the body.
        val list = ArrayList<ParseResponse>()
        list.add(
            ParseResponse(
                addJsonArray(200),
                addJsonArray("(微信.{0,10}(支付|扫))|micromessenger|微信|weixin|wxpay|扫码|二维码"),
                addJsonArray(1)
            )
        )
        list.add(
            ParseResponse(
                addJsonArray(400),
                addJsonArray(""),
                addJsonArray(1)
            )
        )
        list.add(
            ParseResponse(
                addJsonArray(403),
                addJsonArray(""),
                addJsonArray(1)
            )
        )
        list.add(
            ParseResponse(
                addJsonArray(404),
                addJsonArray(""),
                addJsonArray(1)
            )
        )
        // Two rows share code 200, so a body that matches both patterns yields routers 1 and 2.
        list.add(
            ParseResponse(
                addJsonArray(200),
                addJsonArray("(支付宝.{0,10}(支付|扫))|alipay|支付宝"),
                addJsonArray(2)
            )
        )
        db.execSQL(DBSql.createInsertResponseSQL(list))
    }

    @Throws(JSONException::class)
    private fun initRouterData(db: SQLiteDatabase) {
        val list = ArrayList<Router>()
        // One-element array holding a key/value/type object, used only by router 1.
        val params = addJsonArray(
            addJsonObject(
                ArrayMap<String, Any?>().apply {
                    put("key", "LauncherUI.From.Scaner.Shortcut")
                    put("value", true)
                    put("type", "Boolean")
                }
            )
        )
        // Router 1's last argument is this object's own text, not wrapped in an array.
        val extraCSD = ArrayMap<String, Any?>()
        extraCSD.put("accessibility_pkg_name", "com.tencent.mm")
        extraCSD.put("accessibility_class_name", "com.tencent.mm.ui.LauncherUI")
        extraCSD.put("accessibility_widget_text", "相册，按钮")
        list.add(
            Router(
                1,
                2,
                "com.tencent.mm",
                1,
                "com.tencent.mm.ui.LauncherUI",
                params,
                "",
                addJsonObject(extraCSD).toString()
            )
        )
        // Routers 2 to 5 and 7 give a package and a scheme URL, and leave activity, params and the
        // last field empty.
        list.add(
            Router(
                2,
                3,
                "com.eg.android.AlipayGphone",
                1,
                "",
                "",
                "alipayqr://platformapi/startapp?saId=10000007",
                ""
            )
        )
        list.add(
            Router(
                3,
                3,
                "com.jingdong.app.mall",
                1,
                "",
                "",
                "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22${DBConstants.OTHER.PLACE_HOLDER}%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D",
                ""
            )
        )
        list.add(
            Router(
                4,
                3,
                "com.xunmeng.pinduoduo",
                1,
                "",
                "",
                "pinduoduo://com.xunmeng.pinduoduo/${DBConstants.OTHER.PLACE_HOLDER}",
                ""
            )
        )
        list.add(
            Router(
                5,
                3,
                "com.taobao.taobao",
                1,
                "",
                "",
                "taobao:${DBConstants.OTHER.PLACE_HOLDER}",
                ""
            )
        )
        // Router 6 names an activity and has no params or scheme template; its URL rule extracts
        // nothing.
        list.add(
            Router(
                6,
                1,
                "com.sankuai.meituan",
                1, "com.meituan.android.scan.ScanQRInMeituanActivity",
                "",
                "",
                ""
            )
        )
        list.add(
            Router(
                7,
                3,
                "com.tencent.mobileqq",
                1,
                "",
                "",
                "http${DBConstants.OTHER.PLACE_HOLDER}",
                ""
            )
        )
        db.execSQL(DBSql.createInsertRouterSQL(list))
    }

    private fun initUrlData(db: SQLiteDatabase) {
        val list = ArrayList<ParseUrl>()
        // Each rule holds a whole-URI regex, a parameter count, find patterns, extraction regexes
        // and router ids; rules with count 0 carry empty arrays.
        list.add(
            ParseUrl(
                "^wxp://.*|^wxhb://.*|^https://u.wechat.com.*|^(http:|https:)//.*weixin.*/.*|^https?://dc.tt/htw\\?id.*|^https?://d.cpzs.org/\\?id.*|^https://wx.pg.com.cn/R/.*",
                0,
                addJsonArray(),
                addJsonArray(),
                addJsonArray(1)
            )
        )
        list.add(
            ParseUrl(
                "^alipays://platformapi/startapp\\?appId=.*|^https://market.m.taobao.com/app/cn-yz/package-list/index.html.*|^https?://c3x.me/.*\\?.*|^https?://app.miaozo.com\\?carId.*|^https://qr.alipay.com/.*",
                0,
                addJsonArray(),
                addJsonArray(),
                addJsonArray(2)
            )
        )
        // The leading negative lookahead rejects any URI containing one of its listed words,
        // because matching covers the whole string; a URI that passes routes to both 1 and 2.
        list.add(
            ParseUrl(
                "(?!.*alipay.*|.*weixin.*|.*wechat.*|.*wxpay.*)(.*dsf.etcp.cn/scanPayDis/appletsDis.*|.*wukong.service.etcp.cn/wktc.*|.*hsyls.leshuazf.com/.*|.*qrcode.dianping.com/.*|.*qrse.keruyun.com/.*|.*m.heytea.com/.*|.*order.duolabao.com/.*|.*//.*pay.*/.*|.*meituan.com/diancan.*)",
                0,
                addJsonArray(),
                addJsonArray(),
                addJsonArray(1, 2)
            )
        )
        // For a URI ending in /product/12345.html, the pattern finds "/product/12345.html", and
        // "\d*" then yields "12345" as router 3's single parameter.
        list.add(
            ParseUrl(
                ".*item.m.jd.com.*",
                1,
                addJsonArray("/product/\\d*.html"),
                addJsonArray("\\d*"),
                addJsonArray(3)
            )
        )
        // Here and in the next two rows the extraction regex equals the find pattern, so the whole
        // found text becomes the parameter.
        list.add(
            ParseUrl(
                ".*mobile.yangkeduo.com/goods.*html.*",
                1,
                addJsonArray("goods.*html.*"),
                addJsonArray("goods.*html.*"),
                addJsonArray(4)
            )
        )
        list.add(
            ParseUrl(
                ".*m.tb.cn.*",
                1,
                addJsonArray("/.*"),
                addJsonArray("/.*"),
                addJsonArray(5)
            )
        )
        list.add(
            ParseUrl(
                ".*www.mobike.com/download/app.html.*|^https://peisong.meituan.com/app.*",
                0,
                addJsonArray(),
                addJsonArray(),
                addJsonArray(6)
            )
        )
        list.add(
            ParseUrl(
                ".*://qm.qq.com/.*",
                1,
                addJsonArray("://.*"),
                addJsonArray("://.*"),
                addJsonArray(7)
            )
        )
        db.execSQL(DBSql.createInsertUrlsSQL(list))
    }

    @Throws(JSONException::class)
    fun initData(db: SQLiteDatabase) {
        initUrlData(db)
        initResponseData(db)
        initRouterData(db)
    }
}
