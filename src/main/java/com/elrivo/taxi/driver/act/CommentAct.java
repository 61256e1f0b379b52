/*
 * Lets the driver rate a passenger after a trip. initData reads the user and order ids from the
 * intent map, adds a five-star CommentView and requests the label sets; the parsed CommentEntity
 * holds a separate label list for each star count. Once labels are loaded, each star change calls
 * onChange, which rebuilds the commnets list for that count and resets the TagFlowLayout adapter.
 * On submit, doCommit sends the star count, optional text, the selected label texts and a private
 * flag, and a successful reply closes the screen.
 */
package com.elrivo.taxi.driver.act;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.entity.CommentEntity;
import com.elrivo.taxi.driver.root.ReParam;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.ScreenUtils;
import com.elrivo.taxi.driver.utils.ToastUtil;
import com.elrivo.taxi.driver.utils.UserUtil;
import com.elrivo.taxi.driver.widget.CommentView;
import com.elrivo.taxi.driver.widget.flowlayout.FlowLayout;
import com.elrivo.taxi.driver.widget.flowlayout.TagAdapter;
import com.elrivo.taxi.driver.widget.flowlayout.TagFlowLayout;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_comment)
public class CommentAct extends RootActivity implements CommentView.onChangeListener {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.llComment)
    private LinearLayout mLlComment;
    @ViewInject(R.id.etComment)
    private EditText mEtComment;
    private CommentView mCommentView;
    @ViewInject(R.id.checkBox)
    private CheckBox mCheckBox;
    @ViewInject(R.id.tag_flow_layout)
    TagFlowLayout tag_flow_layout;
    private String mUserId;
    private String mOrderId;
    /**
     * 绑定tagFlowLayout数据源
     */
    ArrayList<String> commnets = new ArrayList<>();
    private static final String IS_SEL_KEY = "isSel";
    private static final String TV_KEY = "tv";
    private CommentEntity mCommentEntity;

    @Override
    public void initData() {
        mTvTitle.setText("评价乘客");
        // The intent extra "mapkey" must be a serializable map holding user_id and order_id.
        Map<String, String> map = (Map) getIntent().getSerializableExtra("mapkey");
        mUserId = getData(map, "user_id");
        mOrderId = getData(map, "order_id");

        // The height of 46 is given in dp and converted to pixels before the star view is built.
        mCommentView = new CommentView(this, DensityUtil.dip2px(46));
        mCommentView.setStarNum(5);
        mCommentView.setmTouchEnable(true);
        mLlComment.addView(mCommentView);
        mCommentView.setOnChangeListener(this);

        doGetLabels();
    }

    /**
     * These are request type tags matched in onComplete's switch.
     */
    private final int doGetLabels = 100;
    private final int doCommit = 101;

    @Override
    public void onComplete(String result, int type) {
        switch (type) {
            case doGetLabels:
                if (!this.isSuccess(result)) {
                    ToastUtil.show(this, getStatecodeStr(result));
                } else {
                    handleLabels(result);
                }
                break;
            case doCommit:
                // The status message is shown for both outcomes; only success closes the screen,
                // so a failed submit leaves the form as filled.
                ToastUtil.show(this, getStatecodeStr(result));
                if (!this.isSuccess(result)) {
                } else {
                    finish();
                }
                break;
        }

    }


    private void handleLabels(String result) {
        mCommentEntity = new Gson().fromJson(result, CommentEntity.class);
        // The first label list shown is the five-star one, matching the initial five stars.
        handleLabelsWithStarNum(mCommentEntity, 5);
    }

    /**
     * 根据点亮星星的数量来重新设置Label
     */
    private void handleLabelsWithStarNum(CommentEntity response, int startNum) {
        CommentEntity.DataBean dataBean =
                response.getData();
        // Clearing and refilling the same list keeps the adapter's data and the doCommit lookup in
        // step. For example, dropping to 3 stars replaces the list with the three-star label
        // names.
        commnets.clear();
        switch (startNum) {
            case 1:
                for (CommentEntity.DataBean._$1Bean label : dataBean.get_$1()) {
                    commnets.add(label.getName());
                }
                break;
            case 2:
                for (CommentEntity.DataBean._$2Bean label : dataBean.get_$2()) {
                    commnets.add(label.getName());
                }
                break;
            case 3:
                for (CommentEntity.DataBean._$3Bean label : dataBean.get_$3()) {
                    commnets.add(label.getName());
                }
                break;
            case 4:
                for (CommentEntity.DataBean._$4Bean label : dataBean.get_$4()) {
                    commnets.add(label.getName());
                }
                break;
            case 5:
                for (CommentEntity.DataBean._$5Bean label : dataBean.get_$5()) {
                    commnets.add(label.getName());
                }
                break;
            // Any star count outside 1 to 5, including 0, falls back to the five-star labels.
            default:
                for (CommentEntity.DataBean._$5Bean label : dataBean.get_$5()) {
                    commnets.add(label.getName());
                }
                break;
        }
        loadComment();
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.show(this, msg);

    }


    private void loadComment() {
        // A fresh adapter over commnets is set on each rebuild. Every tag is a TextView styled in
        // code, with dp margins and padding converted to pixels.
        tag_flow_layout.setAdapter(new TagAdapter<String>(commnets) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(CommentAct.this);
                tv.setTextSize(14);
                tv.setTextColor(getResources().getColor(R.color.tag));
                tv.setBackground(getResources().getDrawable(R.drawable.main_bg_selector));

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                {
                    lp.rightMargin = ScreenUtils.dip2px(CommentAct.this, 6);
                    lp.topMargin = ScreenUtils.dip2px(CommentAct.this, 3);
                    lp.bottomMargin = ScreenUtils.dip2px(CommentAct.this, 3);
                }
                tv.setLayoutParams(lp);
                tv.setPadding(ScreenUtils.dip2px(CommentAct.this, 20), ScreenUtils.dip2px(CommentAct.this, 7), ScreenUtils.dip2px(CommentAct.this, 20), ScreenUtils.dip2px(CommentAct.this, 7));
                tv.setText(s);
                return tv;
            }
        });
    }

    private void doGetLabels() {
        String url = "https://service.example/driver/system/labels";
        ReParam rp = new ReParam();
        rp.put("label_type", 1);
        doRequest(url, rp, doGetLabels, "数据加载中..", true);

    }

    private void doCommit() {
        int num = mCommentView.getStartNum();
        String content = mEtComment.getText().toString();
        // Content over 200 characters is rejected with a toast before anything is sent. Empty
        // content is left out of the request rather than sent as an empty string.
        if (content == null) {
            content = "";
        } else if (content.length() > 200) {
            Toast.makeText(this, "个性评价不能超过200个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        ReParam rp = new ReParam();
        rp.put("driver_id", UserUtil.getId(this));
        rp.put("user_id", mUserId);
        rp.put("order_id", mOrderId);
        rp.put("star", num);
        if(!TextUtils.isEmpty(content)){
            rp.put("content", content);
        }

        ArrayList<String> commitList = new ArrayList<>();
        // Selected positions are turned back into label texts, so the server gets names, not
        // indexes. For example, positions {0,2} over ["a","b","c"] send "a" and "c".
        Set<Integer> selectedList = tag_flow_layout.getSelectedList();
        Iterator<Integer> integerIterator = selectedList.iterator();
        while (integerIterator.hasNext()) {
            commitList.add(commnets.get(integerIterator.next()));
        }
        String[] array = commitList.toArray(new String[commitList.size()]);
        // The labels go under the array-style key labels[]; with no selection the array is empty.
        rp.put("labels[]", array);

        if (mCheckBox.isChecked()) {
            rp.put("is_private", 1);
        } else {
            rp.put("is_private", 0);
        }

        Logger.i(Arrays.toString(array));

        doRequest("https://service.example/driver/user/myorder/assessment", rp, doCommit, "提交中..", true);

    }


    @Event({R.id.rlLeft, R.id.llComment, R.id.btnCommit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLeft:
                finish();
                break;
            // Taps on the star container are caught here and ignored; star changes arrive through
            // onChange instead.
            case R.id.llComment:
                break;
            case R.id.btnCommit:
                doCommit();
                break;
        }
    }


    @Override
    public void onChange(int lastStartNum) {
        // Star taps made before the labels have loaded are ignored, and the later handleLabels
        // call shows the five-star set regardless of the stars already chosen.
        if(mCommentEntity!=null) {
            handleLabelsWithStarNum(mCommentEntity, lastStartNum);
        }
    }
}
