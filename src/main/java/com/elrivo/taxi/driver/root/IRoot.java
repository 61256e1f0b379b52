package com.elrivo.taxi.driver.root;

import java.util.List;
import java.util.Map;

/**
 * 请求接口，便于以后请求底层的更改
 * 目前请求框架使用的是xutils3
 */
public interface IRoot {
    /**
     * 初始化数据
     */
    void initData();

    /**
     * 调用请求
     * @param action 自定义的请求类型
     * @param params 请求参数
     * @param type 请求类型，回传给onComplete
     * @param title 显示progressBar标题
     * @param dialog 是否显示progressBar
     */
    void doRequest(String action,ReParam params,int type,String title,boolean dialog);

    /**
     * 成功回调
     * @param result 返回的数据
     * @param type 请求类型
     */
    void onComplete(String result,int type);

    /**
     * 失败回调
     * @param result 原因
     */
    void onFailure(String result);

    /**
     * Both base classes pass these helpers to ResultUitl. The timeout check in doRequest reads the
     * login field through getContent.
     */
    Map getContent(String result);

    List<Map> getLists(String result);

    /**
     * 判断是否成功
     */
    boolean isSuccess(String result);
}
