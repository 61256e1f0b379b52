/*
 * Collects a driver's registration form, checks it field by field, and posts it to the
 * registration endpoint, then opens Regist2Act with the returned content when the server accepts
 * it. Clicks on the injected views start three requests: the SMS code, the company list and the
 * registration. Each request carries its own request code, so onComplete can route the single
 * result callback. The chosen sex, car type and company live in fields that doRegist reads, and
 * isCheckInfo must run first to copy the text inputs into fields as well. One ReParam is shared by
 * all requests and cleared before each is filled.
 */
package com.elrivo.taxi.driver.act;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.dialog.BottomDialog;
import com.elrivo.taxi.driver.dialog.CarTypeDialog;
import com.elrivo.taxi.driver.dialog.LoadingDialog;
import com.elrivo.taxi.driver.entity.CompanyListEntity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.CountTimerUtil;
import com.elrivo.taxi.driver.utils.IntentUtil;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.VerifyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_register)
public class RegistAct extends RootActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvCarType)
    private TextView mTvCarType;

    @ViewInject(R.id.tvCarCompany)
    private TextView mTvCarCompany;

    @ViewInject(R.id.etUserName)
    private EditText mEtUserName;
@ViewInject(R.id.etName)
private EditText mEtName;
@ViewInject(R.id.etCarNum)
private EditText mEtCarNum;
@ViewInject(R.id.etCarInfo)
private EditText mEtCarInfo;


    @ViewInject(R.id.etPwd)
    private EditText mEtPwd;


    @ViewInject(R.id.etCode)
    private EditText mEtCode;
    /**
     * Copied from the inputs by isCheckInfo; doRegist sends whatever these hold, so they are only
     * current after a passing check.
     */
    private String mCode;
    private String mPwd;
    private String mName;
    private String mCarNum;
    private String mCarInfo;

    @ViewInject(R.id.btnGetCode)
    private Button btnGetVerCode;


    private CarTypeDialog mCarTypeDialog;

    /**
     * Updated on every keystroke by the username watcher rather than in isCheckInfo.
     */
    private String mUserName;
    @ViewInject(R.id.rgSex)
    private RadioGroup mRgSex;

    /**
     * Work mode sent to the server: 1 fast, 2 taxi, 3 special, 4 tour, as set by the car type
     * callbacks; 0 means nothing was picked and stops isCheckInfo.
     */
    private int mCarType = 0;
    /**
     * Company id chosen in the bottom dialog; it stays -1 until a choice is made, and isCheckInfo
     * does not look at it, so -1 is sent as car_company_id in that case.
     */
    private int mCarCompany = -1;


    @ViewInject(R.id.checkbox)
    private CheckBox mCheckBox;



    private Map mRegisterInfoMap = new HashMap();

    /**
     * Request codes passed to doRequest and handed back to onComplete to tell the three responses
     * apart.
     */
    private final int doGetCode = 100;
    private final int doRegist = 101;
    private final int doCarCompanyList = 102;


    /**
     * Shared by all three requests; each sender clears it first so keys from an earlier request
     * are not sent again.
     */
    private ReParam mRp = new ReParam();
    private LoadingDialog mDialog;
    /**
     * Set to 1 when the car type view is clicked; the dialog callbacks ignore a choice unless it
     * is 1.
     */
    private int fromType;
    /**
     * 1 for the rbMr option and 0 for any other checked id; it starts at 1 before any radio change
     * fires.
     */
    private int mSex = 1;

    @Override
    public void initData() {

        mTvTitle.setText(getResources().getString(R.string.register_1));


        mRgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
             if(R.id.rbMr==checkedId){
                 mSex= 1;
             }else {
                 mSex= 0;
             }
            }
        });






        mCarTypeDialog = new CarTypeDialog(this);
        mDialog=new LoadingDialog(this,"正在获取...");
        // Each callback maps the dialog choice to its work mode code and label; for example,
        // choosing taxi sets mCarType to 2.
        mCarTypeDialog.setOnSelCarListener(new CarTypeDialog.onCarSelListener() {
            @Override
            public void selFastCar() {
                if (fromType == 1) {
                    mCarType = 1;
                    mTvCarType.setText(getString(R.string.fast_car));

                }
            }

            @Override
            public void selTourCar() {
                if (fromType == 1) {
                    mCarType = 4;
                    mTvCarType.setText(getString(R.string.tour_car));
                }
            }

            @Override
            public void selTax() {
                if (fromType==1) {
                    mCarType = 2;
                    mTvCarType.setText(getString(R.string.tax));}

            }

            @Override
            public void selSpercailCar() {
                if (fromType==1) {
                    mCarType = 3;
                    mTvCarType.setText(getString(R.string.special_car));
                }
            }
        });

        mEtUserName.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                   // The get-code button is enabled and turned yellow
                                                   // only while the text passes VerifyUtil.isPhone, so
                                                   // a code can only be requested for a number in that
                                                   // form.
                                                   mUserName = s.toString();
                                                   if (VerifyUtil.isPhone(mUserName)) {
                                                       btnGetVerCode.setEnabled(true);
                                                       btnGetVerCode.setBackgroundResource(R.drawable.click_circle_btn_yellow);
                                                   } else {
                                                       btnGetVerCode.setEnabled(false);
                                                       btnGetVerCode.setBackgroundResource(R.drawable.solid_circle_gray);

                                                   }

                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {

                                               }
                                           }

        );
    }


    /**
     * Routes each response by the request code it was sent with; on an error status the server's
     * state message is shown as a toast.
     */
    @Override
    public void onComplete(String result, int type) {

        switch (type) {
            case doGetCode:
                if (isSuccess(result)) {
                    ToastUtil.show(this, "短信验证码已经发送成功，请注意查收!");
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }

                break;
            case doRegist:
                if (isSuccess(result)) {
                    // Hands the response content to the next registration step and closes this
                    // screen, so going back does not return to the submitted form.
                    IntentUtil.jump(this, Regist2Act.class, getContent(result));
                    finish();
                } else {
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
            case doCarCompanyList:
                if (isSuccess(result)) {
                    handleCompanyList(result);
                } else {
                    // The loading dialog was opened by clickCarCompany, so it is closed here on an
                    // error; on success handleCompanyList closes it.
                    mDialog.dismiss();
                    ToastUtil.show(this, getStatecodeStr(result));
                }
                break;
        }
    }


    /**
     * Also closes the loading dialog opened by clickCarCompany, because a failed request never
     * reaches onComplete.
     */
    @Override
    public void onFailure(String msg) {
        mDialog.dismiss();
        ToastUtil.show(this, msg);
    }


    private void doCountDown() {

        // CountTimerUtil is given the get-code button, and the request is sent right after without
        // waiting on it.
        new CountTimerUtil(btnGetVerCode);
        mRp.clear();
        mRp.put("username", mUserName);
        mRp.put("sms_type", 3);

        doRequest("https://api.example/common/login/get_sms_code", mRp, doGetCode);


    }

    /**
     * Checks the fields in screen order and stops at the first problem, showing one toast for it;
     * it returns true only after every check passes, and on the way it copies code, password,
     * name, plate and car info into the fields doRegist sends.
     */
    private boolean isCheckInfo() {
        boolean isOk = false;
        if (TextUtils.isEmpty(mUserName)) {
            ToastUtil.show(this, getResources().getString(R.string.input_phone));
        } else {
            mCode = mEtCode.getText().toString();
            if (TextUtils.isEmpty(mCode)) {
                ToastUtil.show(this, getResources().getString(R.string.input_check_code));
            } else {
                mPwd = mEtPwd.getText().toString();
                if (TextUtils.isEmpty(mPwd)) {
                    ToastUtil.show(this, getResources().getString(R.string.input_pwd));
                }else if(mPwd.length()<6){
                    ToastUtil.show(this, "请输入至少6位数的密码");
                } else {
                    mName = mEtName.getText().toString();
                    if (TextUtils.isEmpty(mName)) {
                        ToastUtil.show(this, getResources().getString(R.string.input_name));
                    }else {
                        mCarNum = mEtCarNum.getText().toString();
                        if (TextUtils.isEmpty(mCarNum)) {
                            ToastUtil.show(this, getResources().getString(R.string.input_car_num));
                        } else {
                            // The plate must have exactly 7 characters: more than 2, and 5 left
                            // after the first two. For "AB12345" the substring from index 2 is
                            // "12345", length 5, so it passes; "AB1234" leaves 4 and fails.
                            if(mCarNum.length()<=2){
                                Toast.makeText(this,getResources().getString(R.string.input_car_num),Toast.LENGTH_SHORT).show();
                            }else {
                                String plateSerial = mCarNum.substring(2, mCarNum.length());
                                if(plateSerial.length()!=5){
                                    Toast.makeText(this,getResources().getString(R.string.input_car_num),Toast.LENGTH_SHORT).show();
                                }else {
                                    mCarInfo = mEtCarInfo.getText().toString();
                                    if(TextUtils.isEmpty(mCarInfo)){
                                        ToastUtil.show(this, getResources().getString(R.string.input_car_info));
                                    }else {
                                        // A zero car type means the car type dialog never produced
                                        // a choice.
                                        if (mCarType == 0) {
                                            ToastUtil.show(this, getResources().getString(R.string.select_regist_type));
                                        } else {

                                            if (!mCheckBox.isChecked()) {
                                                ToastUtil.show(this, "请同意用户协议");
                                            } else {
                                                isOk = true;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        return isOk;
    }


    /**
     * Sends the values stored by a passing isCheckInfo together with the sex, company id and work
     * mode fields.
     */
    private void doRegist() {

        mRp.clear();
        mRp.put("username", mUserName);
        mRp.put("password", mPwd);
        mRp.put("phone_code", mCode);
        mRp.put("realname", mName);
        mRp.put("sex", mSex);
        mRp.put("car_company_id", mCarCompany);
        mRp.put("number", mCarNum);
        mRp.put("car_model", mCarInfo);

        mRp.put("work_mode", mCarType);

        doRequest("https://api.example/common/register/driver_register", mRp, doRegist);


    }


    @Event({R.id.btnNext, R.id.rlLeft, R.id.tvCarType, R.id.btnGetCode, R.id.tvProtocal,R.id.tvCarCompany})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetCode:
                doCountDown();
                break;
            case R.id.tvCarType:
                // fromType is set right after the dialog is shown but before any tap on it can
                // call back, so the callbacks see 1.
                mCarTypeDialog.show();
                mCarTypeDialog.setmFromType(1);
                fromType = 1;
                break;
            case R.id.tvCarCompany:
                clickCarCompany();
                break;

            case R.id.tvProtocal:
                IntentUtil.jump(this, WebViewActivity.class,1);
                break;
            // The registration request goes out only when isCheckInfo passes, since that call also
            // fills the fields doRegist sends.
            case R.id.btnNext:
                if (isCheckInfo()) {
                    doRegist();
                }
                break;
            case R.id.rlLeft:
                finish();
                break;
        }
    }

    /**
     * Shows the loading dialog before asking for the company list; onComplete, onFailure or
     * handleCompanyList closes it on each result path.
     */
    private void clickCarCompany() {
        mDialog.show();
        mRp.clear();
        doRequest("https://api.example/common/register/get_company_list", mRp, doCarCompanyList);

    }

    /**
     * Parses the list with Gson and shows the names in a BottomDialog; on a tap it stores that
     * entry's id and name. The loading dialog is closed once the bottom dialog is shown.
     */
    private void handleCompanyList(String result) {

        final CompanyListEntity companyListEntity = new Gson().fromJson(result, CompanyListEntity.class);
        if (companyListEntity == null) {
            Toast.makeText(this, "获取汽车公司解析失败", Toast.LENGTH_SHORT).show();
            mDialog.dismiss();
            return;
        }
        final List<CompanyListEntity.DataBean> list = companyListEntity.getData();

        // Adds an extra entry with id "0" and the fixed own-company label to the returned data.
        CompanyListEntity.DataBean dataBean=new CompanyListEntity.DataBean();
        dataBean.setId("0");
        dataBean.setName("自己所属");
        companyListEntity.getData().add(dataBean);

        // Names are built from list in order, so the tapped position is also the index of that
        // entry in list.
        List<String> companyNames = new ArrayList<>();
        for (CompanyListEntity.DataBean databean : list) {
            companyNames.add(databean.getName());
        }

        final BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.setTabs(companyNames);
        bottomDialog.setOnTabSeletListener(new BottomDialog.OnTabSelectListener() {
            @Override
            public void onTabSelect(View v, int position) {
                CompanyListEntity.DataBean dataBean = list.get(position);
                // The id is parsed as an int; an id that is not numeric would throw
                // NumberFormatException.
                mCarCompany= Integer.parseInt(dataBean.getId());
                mTvCarCompany.setText(dataBean.getName());
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show(getSupportFragmentManager(), bottomDialog.getClass().getName());
        mDialog.dismiss();
    }


}
