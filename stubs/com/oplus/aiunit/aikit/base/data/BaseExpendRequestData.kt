// Stand-in for the AI kit SDK's expanded request: a request that travels with extra local data;
// only the request itself is sent to the AI service.
package com.oplus.aiunit.aikit.base.data

open class BaseExpendRequestData<T>(val request: T?)
