/*
 * Public constants for translation: three engine modes (online 1, offline 2, and auto 3, which
 * equals the online and offline bits together), a no-network status, keys for source language,
 * target language and input text, Chinese display names for eight languages, and the package and
 * intent action names for the translation and download services.
 */
package com.coloros.translate.engine.info;

/**
 * @Tags: 对外定义的常量
 **/
public class TranslateConstants {

  /**
   * 翻译引擎模式位在线
   */
  public static final int TRANSLATE_MODE_ONLINE = 1;

  /**
   * 翻译引擎模式位离线
   */
  public static final int TRANSLATE_MODE_OFFLINE = 2;

  /**
   * 自动模式
   */
  public static final int TRANSLATE_MODE_AUTO = 3;

  /**
   * 无网络
   */
  public static final int STATUS_NO_NETWORK = -1000;

  /**
   * 从键值对
   */
  public static final String LANGUAGE_FROM = "from";

  /**
   * 目标键值对
   */
  public static final String LANGUAGE_TO = "to";

  /**
   * Key for the text to translate, used together with the from and to language keys.
   */
  public static final String INPUT_TEXT = "input_text";

  public static final String LANGUAGE_CHINESE = "中文";
  public static final String LANGUAGE_ENGLISH = "英文";
  public static final String LANGUAGE_JAPANESE = "日文";
  public static final String LANGUAGE_SPANISH = "西班牙文";
  public static final String LANGUAGE_HINDI = "印地文";
  public static final String LANGUAGE_FRENCH = "法文";
  public static final String LANGUAGE_KOREAN = "韩文";
  public static final String LANGUAGE_VIETNAM = "越南文";

  public static final String DOWNLOAD_PACKAGE_NAME = "com.android.providers.downloads";
  public static final String SERVICE_PACKAGE_NAME = "com.coloros.translate.engine";

  public static final String ACTION_TRANSLATE_SERVICE =
      "coloros.intent.action.TRANSLATE_SERVICE";

  public static final String ACTION_TRANSLATE_DOWNLOAD =
      "coloros.intent.action.TRANSLATE_DOWNLOADS";
}
