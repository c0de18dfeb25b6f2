/*
 * Reuses the UCNetRequest host and changes only the parameter encoding, to JSON.
 */
package com.galnovio.sdk.network.uc;

/**
 * 用户中心 JSON 请求：JSON 参数，JSON 应答 {code, data, msg}
 */
public class UCJsonNetRequest extends UCNetRequest {

    public UCJsonNetRequest() {
        paramType(ParamType.JSON);
    }
}
