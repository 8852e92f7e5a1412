package cn.dallevan.log.collect;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;
import cn.dallevan.stat.data.LogUploadData;

/**
 * Request for "log.collect.*": the data is the caller's LogUploadData ("dataStructure").
 */
public class LogCollectParams extends BaseParams {
    private LogUploadData data;

    @Override
    public void init(SDKParams params) {
        data = SDKParams.get(params, "dataStructure", null);
    }

    @Override
    protected Object getData() {
        return data;
    }
}
