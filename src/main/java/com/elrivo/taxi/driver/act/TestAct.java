/*
 * Test screen that requests labels of type 1 on initData and stores the raw reply in mResult. A
 * later click parses that stored reply as CommentEntity and logs one of its fields, so the click
 * only logs something after a reply has arrived.
 */
package com.elrivo.taxi.driver.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.CommentEntity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

public class TestAct extends RootActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_layout);
    }

    public void onClick(View v) {
        Logger.e(mResult);
        CommentEntity commentEntity = new Gson().fromJson(mResult, CommentEntity.class);
        // Before any reply mResult is null, so Gson yields null and nothing is logged.
        if (commentEntity != null && commentEntity.getData() != null) {
            Logger.e(commentEntity.getData().get_$1().toString());
        }


    }

    private String mResult;
    /**
     * Request tag with value 1, with the same name as the method that sends it.
     */
    int doGetLabels = 1;

    @Override
    public void initData() {
        doGetLabels();

    }

    private void doGetLabels() {
        ReParam rp = new ReParam();
        rp.put("label_type", 1);
        doRequest("https://api.example/driver/system/labels", rp, doGetLabels, "数据加载中..", true);
    }

    @Override
    public void onComplete(String result, int type) {
        mResult = result;
    }

    @Override
    public void onFailure(String msg) {

    }
}
