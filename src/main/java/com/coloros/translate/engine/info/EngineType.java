/*
 * Public string identifiers for translation engines and for short and long real-time speech
 * recognition modes, each with a default and a recorder variant; the class holds only constants.
 */
package com.coloros.translate.engine.info;

/**
 * @Tags: 对外定义的常量
 **/
public class EngineType {

  public static final String ENGINE_DEFAULT = "default";

  public static final String ENGINE_ALI = "ali";
  public static final String ENGINE_YOUDAO = "youdao";

  public static final String ENGINE_MIX = "mix";

  public static final String ENGINE_SHORT_RTASR_DEFAULT = "short_rtasr_default";
  public static final String ENGINE_LONG_RTASR_DEFAULT = "long_rtasr_default";

  public static final String ENGINE_SHORT_RTASR_RECORDER = "short_rtasr_recorder";
  public static final String ENGINE_LONG_RTASR_RECORDER = "long_rtasr_recorder";
}
