/*
 * Turns a recognition JSON string into one object that holds the parse of each category. The
 * top-level result member is required. Each known member under it is handed as JSON text to its
 * bean's parseObject or parseArray, and the return value, which may be null, is stored.
 * Single-item categories become bean fields, multi-item categories become lists, and result_page
 * becomes a string. After parsing, getWords returns the deduplicated non-empty word texts only
 * when words are the sole content, and isEmpty reports true when no single bean is set and every
 * list is null or empty.
 */
package com.coloros.ocrscanner.repository.network.object.protocol.baidu;

import android.text.TextUtils;

import com.coloros.ocrscanner.repository.network.base.GsonHelper;
import com.coloros.ocrscanner.utils.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BaiduResult {

    public AnimalBean mAnimal;       // 动物识别结果
    public PlantBean mPlant;        // 植物识别结果
    public BrandLogoBean mBrandLogo;    // 品牌标志识别结果
    public FaceBean mFace;         // 人脸识别结果
    public DishBean mDish;         // 菜品识别结果
    public CarBean mCar;          // 汽车识别结果
    public ArrayList<MovieBean> mMovieList;     // 电影识别结果
    public ArrayList<ProductBean> mProductList;   // 商品识别结果
    public ArrayList<ScanBean> mScanList;      // 条框码识别结果
    public ArrayList<MusicBean> mMusicList;     // 音乐识别结果
    public ArrayList<BookBean> mBookList;      // 图书识别结果
    public ArrayList<PaintingBean> mPaintingList; // 绘画识别结果
    public ArrayList<WineBean> mWineList;    // 红酒识别结果

    /**
     * 文字检测结果
     */
    public ArrayList<WordsBean> mWordsList;
    public String mResultPage;      // 百度识别的Url地址
    private static final String JSON_RESULT_PAGE_BEGIN_PRIMITIVE = "result_page";
    private static final String JSON_RESULT_BEGIN_OBJECT = "result";
    private static final String TAG = "BaiduResult";

    /**
     * 解析BaiduInfo对象
     *
     * @param jsonStr 待解析的jsonStr
     * @return BaiduResult对象
     */
    public static BaiduResult parseInfo(String jsonStr) {
        // The raw text is logged before the empty check, so null and empty inputs are still
        // recorded.
        LogUtils.debug(TAG, "parseInfo jsonStr:" + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        // Only the result member is read from the top level; other top-level members are ignored.
        JsonObject mainObject = GsonHelper.parseJsonObject(jsonStr);
        JsonObject resultObject = mainObject.getAsJsonObject(JSON_RESULT_BEGIN_OBJECT);

        // Without a result object no BaiduResult is built and null is returned, so callers get
        // null both for empty input and for this case.
        if (resultObject != null) {
            BaiduResult baiduResult = new BaiduResult();

            // result_page is optional; when it is absent, mResultPage stays null.
            JsonPrimitive result_page = resultObject.getAsJsonPrimitive(JSON_RESULT_PAGE_BEGIN_PRIMITIVE);
            if (result_page != null) {
                baiduResult.mResultPage = result_page.getAsString();
            }

            // Animal
            JsonElement animalElement = resultObject.getAsJsonObject(AnimalBean.JSON_ANIMAL_BEGIN_OBJECT);
            if (animalElement != null) {
                baiduResult.mAnimal = AnimalBean.parseObject(animalElement.toString());
            }

            // Plant
            JsonElement plant = resultObject.getAsJsonObject("plant");
            if (plant != null) {
                baiduResult.mPlant = PlantBean.parseObject(plant.toString());
            }

            // Face
            JsonElement faceElement = resultObject.getAsJsonObject("face");
            if (faceElement != null) {
                baiduResult.mFace = FaceBean.parseObject(faceElement.toString());
            }

            // Dish
            JsonElement dish = resultObject.getAsJsonObject("dishes");
            if (dish != null) {
                baiduResult.mDish = DishBean.parseObject(dish.toString());
            }

            // Car
            JsonElement carElement = resultObject.getAsJsonObject("car");
            if (carElement != null) {
                baiduResult.mCar = CarBean.parseObject(carElement.toString());
            }

            // BrandLogo
            JsonElement brandLogoElement = resultObject.getAsJsonObject("brandLogo");
            if (brandLogoElement != null) {
                baiduResult.mBrandLogo = BrandLogoBean.parseObject(brandLogoElement.toString());
            }

            // Movie
            JsonElement movieElement = resultObject.getAsJsonArray("moive");
            if (movieElement != null) {
                baiduResult.mMovieList = MovieBean.parseArray(movieElement.toString());
            }

            // Product
            JsonElement productElement = resultObject.getAsJsonArray("product");
            if (productElement != null) {
                baiduResult.mProductList = ProductBean.parseArray(productElement.toString());
            }

            // Scan
            JsonElement scanElement = resultObject.getAsJsonArray("scan");
            if (scanElement != null) {
                baiduResult.mScanList = ScanBean.parseArray(scanElement.toString());
            }

            // Music
            JsonElement musicElement = resultObject.getAsJsonArray("music");
            if (musicElement != null) {
                baiduResult.mMusicList = MusicBean.parseArray(musicElement.toString());
            }

            // Book
            JsonElement bookElement = resultObject.getAsJsonArray(BookBean.JSON_BOOK_BEGIN_ARRAY);
            if (bookElement != null) {
                baiduResult.mBookList = BookBean.parseArray(bookElement.toString());
            }

            // Painting
            JsonElement paintingElement = resultObject.getAsJsonArray("painting");
            if (paintingElement != null) {
                baiduResult.mPaintingList = PaintingBean.parseArray(paintingElement.toString());
            }

            // Wine
            JsonElement wineElement = resultObject.getAsJsonArray("wine");
            if (wineElement != null) {
                baiduResult.mWineList = WineBean.parseArray(wineElement.toString());
            }

            // Words
            JsonElement wordsElement = resultObject.getAsJsonArray("words");
            if (wordsElement != null) {
                baiduResult.mWordsList = WordsBean.parseArray(wordsElement.toString());
            }

            // Returned even when every category was absent; isEmpty tells that case apart.
            return baiduResult;
        }

        return null;
    }

    /**
     * 获取文字列表
     *
     * @return 仅有文字结果时返回文字集合，否则返回null
     */
    public Set<String> getWords() {
        // This flag is also true when the words list is null or empty, so the set is built only
        // when every other category is null and at least one word entry exists. A non-null but
        // empty list, such as an mMovieList with zero items, still counts as a result here and
        // makes the method return null.
        boolean hasQueryResult =
                mAnimal != null
                        || mPlant != null
                        || mFace != null
                        || mDish != null
                        || mCar != null
                        || mBrandLogo != null
                        || mMovieList != null
                        || mProductList != null
                        || mScanList != null
                        || mMusicList != null
                        || mBookList != null
                        || mPaintingList != null
                        || mWineList != null
                        || mWordsList == null
                        || mWordsList.isEmpty();

        if (!hasQueryResult) {
            Set<String> wordSet = new HashSet<>();
            // Null or empty word texts are skipped and duplicates collapse in the HashSet; for
            // entries "a", "", "a" the result is {"a"}.
            for (WordsBean wordsBean : mWordsList) {
                if (!TextUtils.isEmpty(wordsBean.word)) {
                    wordSet.add(wordsBean.word);
                }
            }
            return wordSet;
        } else {
            return null;
        }
    }

    /**
     * 百度识别是否为空
     *
     * @return 所有结果都为空，则TRUE，否则FALSE
     */

    public boolean isEmpty() {
        //只有一个有值就不为空
        return !(mAnimal != null
                || mPlant != null
                || mFace != null
                || mDish != null
                || mCar != null
                || mBrandLogo != null
                || (mMovieList != null && !mMovieList.isEmpty())
                || (mProductList != null && !mProductList.isEmpty())
                || (mScanList != null && !mScanList.isEmpty())
                || (mMusicList != null && !mMusicList.isEmpty())
                || (mBookList != null && !mBookList.isEmpty())
                || (mPaintingList != null && !mPaintingList.isEmpty())
                || (mWineList != null && !mWineList.isEmpty())
                || (mWordsList != null && !mWordsList.isEmpty()));
    }
}
