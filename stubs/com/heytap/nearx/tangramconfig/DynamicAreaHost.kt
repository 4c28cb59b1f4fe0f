// Stand-in for the cloud-config SDK's region host chooser (outside code; no server is reached).
package com.heytap.nearx.tangramconfig

class DynamicAreaHost
