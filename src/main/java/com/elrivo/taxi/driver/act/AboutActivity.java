/*
 * Shows an about screen. initData sets the title and the app version, then sends one request for
 * company contact details. A successful result is copied by onComplete into the phone, email,
 * website and address views. A failed request only shows a network-check toast and leaves those
 * views as the layout defines them, and the back area closes the screen.
 */
package com.elrivo.taxi.driver.act;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.UnitUtil;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends RootActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.id_tv_version)
    private TextView mTvVersion;

    @ViewInject(R.id.id_tv_phone)
    private TextView mTvPhone;
    @ViewInject(R.id.id_tv_email)
    private TextView mTvEmail;
    @ViewInject(R.id.id_tv_website)
    private TextView mTvWebSite;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;

    @Override
    public void initData() {
        mTvTitle.setText("关于我们");
        // The version text is prefixed with "V", so a version of 2.1 displays as V2.1.
        mTvVersion.setText("V" + UnitUtil.getVersion(this));
        // No request type is given here, so onComplete ignores its type argument and treats every
        // result as this company lookup.
        doRequest("https://service.example/driver/user/account/company");
    }

    @Override
    public void onComplete(String result, int type) {
        // An unsuccessful result returns without showing any message, unlike onFailure.
        if (!this.isSuccess(result)) {
            return;
        } else {
            Map<String, String> contentMap = this.getContent(result);
            String tel = this.getData(contentMap, "tel");
            String email = this.getData(contentMap, "email");
            String website = this.getData(contentMap, "website");
            String address = this.getData(contentMap, "address");
            mTvPhone.setText(tel);
            mTvEmail.setText(email);
            mTvWebSite.setText(website);
            mTvAddress.setText(address);
        }
    }

    @Override
    public void onFailure(String msg) {
        Toast.makeText(this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.rlLeft)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
        }
    }

}
