package com.zalratec.app.download;

import com.zh.base.util.DeviceUtils;

import cn.finalteam.okhttpfinal.t;

public class CommonParamsFactory {
    /**
     * Each call builds a new parameter set holding only the device "fhn" value.
     */
    public static t createCommonParams() {
        t commonParams = new t();
        commonParams.a("fhn", DeviceUtils.getFhn());

        return commonParams;
    }
}
