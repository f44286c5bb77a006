/*
 * Stand-in for the Tencent WeChat SDK (not available here): an answer of the WeChat app. There is
 * no WeChat app here, so none is ever made.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
