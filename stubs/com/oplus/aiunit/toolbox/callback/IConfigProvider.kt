// Stand-in for the AI toolbox SDK's configuration: the region, retries, and each request kind's
// timeout (ms) and parallel task count that the app chooses.
package com.oplus.aiunit.toolbox.callback

interface IConfigProvider {
    fun getRegion(): String?
    fun getRetryTimes(): Int
    fun getTranslateConfigTimeout(): Long
    fun getObtainWritingStyleTimeout(): Long
    fun getLanguageDetectTimeout(): Long
    fun getOfflinePkgTimeout(): Long
    fun getOfflineSignTimeout(): Long
    fun getCopywritingTimeout(): Long
    fun getTextTranslateTimeout(): Long
    fun getImageTranslateTimeout(): Long
    fun getTextToSpeechTimeout(): Long
    fun getOOSSummaryTimeout(): Long
    fun getChatAssistantTimeout(): Long
    fun getChatStyleTimeout(): Long
    fun getSummaryTimeout(): Long
    fun getOOSChatTimeout(): Long
    fun getArticleFilterTimeout(): Long
    fun getCopywritingMaxTaskCount(): Int
    fun getTextTranslateMaxTaskCount(): Int
    fun getImageTranslateMaxTaskCount(): Int
    fun getSpeechMaxTaskCount(): Int
    fun getOOSSummaryMaxTaskCount(): Int
    fun getChatAssistantMaxTaskCount(): Int
    fun getSummaryMaxTaskCount(): Int
    fun getOOSChatMaxTaskCount(): Int
    fun getArticleFilterMaxTaskCount(): Int
}
