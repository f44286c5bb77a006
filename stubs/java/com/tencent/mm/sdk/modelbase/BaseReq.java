/*
 * Stand-in for the Tencent WeChat SDK (not available here): a request to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
