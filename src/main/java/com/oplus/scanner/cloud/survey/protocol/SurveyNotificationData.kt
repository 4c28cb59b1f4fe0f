package com.oplus.scanner.cloud.survey.protocol

/**
 * What the survey notification shows: its title and text, and the survey page that a tap opens.
 */
data class SurveyNotificationData(
    val serviceId: String?,
    val title: String?,
    val content: String?,
    val linkUrl: String?
)
