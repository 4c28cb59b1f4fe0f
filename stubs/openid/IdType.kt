// Stand-in for the system open-ID SDK's id kinds (outside code).
package openid

enum class IdType { DUID, OUID, GUID, AUID }
