/*
 * Points NetRequest at the user-center host, which subclasses such as UCJsonNetRequest inherit.
 */
package com.galnovio.sdk.network.uc;

import com.galnovio.sdk.network.NetRequest;

/**
 * 用户中心请求：表单参数，XML 应答（根节点 response）
 */
public class UCNetRequest extends NetRequest {

    public UCNetRequest() {
        host("https://api.usercenter.example/sdk/");
    }
}
