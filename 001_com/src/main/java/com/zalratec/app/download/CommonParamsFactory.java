/*
 * Builds a new RequestParams on each call, carrying one form field, fhn, taken from
 * DeviceUtils.getFhn().
 */
package com.zalratec.app.download;

import com.zh.base.util.DeviceUtils;

import cn.finalteam.okhttpfinal.RequestParams;

public class CommonParamsFactory {
    public static RequestParams createCommonParams() {
        RequestParams commonParams = new RequestParams();
        commonParams.addFormDataPart("fhn", DeviceUtils.getFhn());

        return commonParams;
    }
}
