/*
 * Integer error codes kept as public constants: -1 for an unspecified error, 1 for HTTP failures,
 * 100 to 112 for input, key and identifier problems, 201 to 203 for decryption, signature and IP
 * checks, 301 to 303 for server lookups, and 401 to 412 for account and query limits.
 */
package com.coloros.translate.engine.info;

public class ErrorCode {

  public static final int UN_SPECIFIC_ERROR = -1;

  /**
   * 访问http出现异常
   */
  public static final int HTTP_REQUEST_ERROR = 1;

  /**
   * 输入参数错误
   */
  public static final int INPUT_PARAM_ILLEGAL = 100;

  /**
   * 缺少必填参数
   */
  public static final int INPUT_PARAM_ILLEGAL_MUST = 101;

  /**
   * 不支持的语言
   */
  public static final int INPUT_PARAM_ILLEGAL_NOT_SUPPORT_LANG = 102;

  /**
   * 文本过长
   */
  public static final int INPUT_PARAM_ILLEGAL_TEXT_TOO_LONG = 103;

  /**
   * 不支持的版本
   */
  public static final int INPUT_PARAM_ILLEGAL_VER_NOT_SUPPORTED = 104;

  /**
   * 不支持的签名类型
   */
  public static final int INPUT_PARAM_ILLEGAL_SIGN_NOT_SUPPORTED = 105;

  /**
   * 返回值缺省
   */
  public static final int INPUT_PARAM_ILLEGAL_RESPONSE = 106;

  public static final int INPUT_PARAM_ILLEGAL_ENCRYPT = 107;

  /**
   * 密钥无效
   */
  public static final int INPUT_PARAM_ILLEGAL_KEY_INVALID = 108;

  /**
   * 解密失败
   */
  public static final int INPUT_DECRYPTION_ERROR = 201;

  /**
   * 109 falls in the 100 to 112 input range, yet it is declared after 201, so declaration order
   * does not follow numeric order.
   */
  public static final int INVALID_BATCH_LOG = 109;

  /**
   * 无效实例密钥
   */
  public static final int INVALID_INSTANCE_KEY = 110;

  /**
   * 无效开发者ID
   */
  public static final int INVALID_DEVELOPER_ID = 111;

  /**
   * 签名解密失败
   */
  public static final int INPUT_DECRYPTION_ERROR_SIGN = 202;

  /**
   * 无效IP
   */
  public static final int INVALID_IP = 203;

  /**
   * 无效产品ID
   */
  public static final int INVALID_PRODUCT_ID = 112;

  public static final int ACCOUNT_OVERDUE_BILL = 401;

  /**
   * 411 and 412 separate a limit on the number of queries from a limit on query length.
   */
  public static final int TRANS_MAX_QUERY_COUNT_ERROR = 411;
  public static final int TRANS_MAX_QUERY_LENGTH_ERROR = 412;
  public static final int SERER_LOOKUP_DICT_ERROR = 301;
  public static final int SERER_LOOKUP_MINORITY_ERROR = 302;
  public static final int SERER_LOOKUP_ERROR = 303;
}
