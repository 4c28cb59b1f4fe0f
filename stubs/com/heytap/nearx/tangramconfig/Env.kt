// Stand-in for the cloud-config SDK's server environments (outside code).
package com.heytap.nearx.tangramconfig

enum class Env { RELEASE, TEST, DEV }
