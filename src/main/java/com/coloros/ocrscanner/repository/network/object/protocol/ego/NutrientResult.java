/*
 * Parses a nutrition lookup response and keeps the single food entry with the highest confidence.
 * Under resData, the response carries a string that itself holds JSON, so that string is parsed a
 * second time. GsonHelper maps its topFoodNutrientBeanList array onto a list of NutrientResult
 * objects, whose String fields take the matching JSON keys, and parseObject then scans that list
 * for the best entry. All nutrient values stay strings; only confidence is read as a number.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.ego;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * O面营养物数据结果类
 */
public class NutrientResult {
    /**
     * Key of the outer field whose value is read as a string primitive and parsed as a second JSON
     * document, not as a nested object.
     */
    public static final String JSON_RESULT_BEGIN_OBJECT = "resData";
    public static final String JSON_FOOD_BEGIN_ARRAY = "topFoodNutrientBeanList";

    public String foodName;            // 食物名称
    public String ediblePart;          // 可食部（食物数值相对100克的倍率）
    public String heat;                // 热量，单位：千卡（kcal)
    public String heatKJ;              // 热量，单位：千焦（kj)
    public String protein;             // 蛋白质
    public String fat;                 // 脂肪
    public String carbohydrate;        // 碳水化合物
    public String cholesterol;         // 胆固醇
    public String sodium;              // 钠
    public String moisture;            // 水分（水、灰分）
    public String potassium;           // 钾
    public String calcium;             // 钙
    public String iron;                // 铁
    public String manganese;           // 锰
    public String zinc;                // 锌
    public String selenium;            // 硒
    public String copper;              // 铜
    public String phosphorus;          // 磷
    public String iodine;              // 碘
    public String vitaminA;            // 维生素A(ug)
    public String vitaminE;            // 维生素E(mg)
    public String carotene;            // 胡萝卜素
    public String vitaminD;            // 维生素D
    public String vitaminK;            // 维生素K
    public String vitaminB1;           // 维生素B1(硫胺素)(mg)
    public String vitaminB2;           // 维生素B2(核黄素)(mg)
    public String vitaminB3;           // 维生素B3(尼克酸)(mg)
    public String vitaminB5;           // 维生素B5(泛酸)
    public String vitaminB6;           // 维生素B6(mg)
    public String vitaminB9;           // 维生素B9(叶酸)(ug)
    public String vitaminB12;          // 维生素B12
    public String vitaminC;            // 维生素C (mg)
    public String chromium;            // 铬
    public String fluorine;            // 氟
    public String aspartic;            // 天冬氨酸(mg)
    public String threonine;           // 苏氨酸(mg)
    public String serine;              // 丝氨酸(mg)
    public String glutamic;            // 谷氨酸(mg)
    public String proline;             // 脯氨酸(mg)
    public String glycine;             // 甘氨酸（mg)
    public String alanine;             // 丙氨酸(mg)
    public String valine;              // 缬氨酸(mg)
    public String methionine;          // 蛋氨酸(mg)
    public String isoleucine;          // 异亮氨酸(mg)
    public String leucine;             // 亮氨酸(mg)
    public String tryptophan;          // 色氨酸(mg)
    public String phenylalanine;       // 苯丙氨酸(mg)
    public String lysine;              // 赖氨酸(mg)
    public String histidine;           // 组氨酸(mg)
    public String arginine;            // 精氨酸(mg)
    public String totalFattyAcid;      // 总脂肪酸
    public String monounsaturatedFattyAcid; // 单不饱和脂肪酸
    public String saturatedFattyAcid;  // 饱和脂肪酸
    public String polyunsaturatedFattyAcid; // 多不饱和脂肪酸
    public String mfaPercent;          // 单不饱和脂肪酸占总脂肪酸百分比(%)
    public String pfaPercent;          // 多不饱和脂肪酸占总脂肪酸百分比(%)
    public String sfaPercent;          // 饱和脂肪酸占总脂肪酸百分比(%)
    public String soyIsoflavone;       // 大豆异黄酮(mg)
    /**
     * Ranked as a float in parseObject; an entry whose value is null or not a number is never
     * chosen.
     */
    public String confidence;          // 可信度
    public String gi;                  // GI指数
    public String solkfloc;            // 碳水化合物供能百分比

    private static final String TAG = "NutrientResult";

    /**
     * 把json串解析成营养数据JavaBean，返回可信度最高的一项
     */
    public static NutrientResult parseObject(String jsonStr) {
        LogUtils.debug(TAG, "parseObject jsonStr:" + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        // Stays null, and is returned as null, when the outer JSON, resData, the food array or the
        // parsed list is absent, or when no entry qualifies.
        NutrientResult highestConfidenceNutriRet = null;
        JsonObject jsonObject = GsonHelper.toJsonObject(jsonStr);
        if (jsonObject != null) {
            JsonPrimitive resDataElement = jsonObject.getAsJsonPrimitive(JSON_RESULT_BEGIN_OBJECT);
            if (resDataElement != null) {
                JsonObject resDataObject = GsonHelper.toJsonObject(resDataElement.getAsString());
                JsonElement foodArrayElement = resDataObject.getAsJsonArray(JSON_FOOD_BEGIN_ARRAY);
                if (foodArrayElement != null) {
                    Type nutriListType = new TypeToken<List<NutrientResult>>() {
                    }.getType();
                    // The array element is turned back into text so that GsonHelper can map it
                    // with the list TypeToken.
                    ArrayList<NutrientResult> nutriResults = (ArrayList) GsonHelper.fromJson(foodArrayElement.toString(), nutriListType);

                    if (nutriResults != null) {
                        // Starts at zero, so an entry is picked only when its confidence is above
                        // zero; a list whose confidences are all zero or negative yields null.
                        float highestConfidence = 0f;
                        for (NutrientResult nutriResult : nutriResults) {
                            // Entries without a food name or a confidence are skipped before any
                            // parsing.
                            if (nutriResult == null || TextUtils.isEmpty(nutriResult.foodName)
                                    || nutriResult.confidence == null) {
                                continue;
                            }

                            try {
                                float tempConfidence = Float.parseFloat(nutriResult.confidence);
                                if (highestConfidenceNutriRet != null) {
                                    // Re-parses the current best entry's confidence on each pass;
                                    // that same string already parsed once, so this call does not
                                    // throw.
                                    highestConfidence = Float.parseFloat(highestConfidenceNutriRet.confidence);
                                }
                                // The strict comparison keeps the earlier entry on a tie. Example:
                                // for confidences 0.4, 0.9 and 0.7, 0.4 is picked first, 0.9 then
                                // beats it, and 0.7 does not, so the 0.9 entry is returned.
                                if (tempConfidence > highestConfidence) {
                                    highestConfidenceNutriRet = nutriResult;
                                }
                            } catch (NumberFormatException e) {
                                // A non-numeric confidence only logs and skips that entry; the
                                // scan goes on with the rest.
                                LogUtils.debug(TAG, "parseObject e:" + e);
                            }
                        }
                    }
                }
            }
        }
        return highestConfidenceNutriRet;
    }
}
