/*
 * Shows a swipeable set of help images whose URLs come from a server request made when the screen
 * starts. initData hides the skip button and sends the request. On success, onComplete copies the
 * returned "data" array into mImageUrls, then initViews builds one ImageView and one gray dot per
 * URL before the adapter and page listener are attached. The adapter and the dot row both read the
 * shared mImageUrls and mImageViewList, so the views must exist before the adapter is set. A
 * one-time layout callback measures the dot spacing, and the page listener uses it to slide the
 * red dot under the current page.
 */
package com.elrivo.taxi.driver.act;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrivo.taxi.driver.R;
import com.elrivo.taxi.driver.root.RootActivity;
import com.elrivo.taxi.driver.utils.BitmapUtil;
import com.elrivo.taxi.driver.utils.ResultUitl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//专用车司机帮助
@ContentView(R.layout.activity_guide)
public class ProfessionalHelpAct extends RootActivity{

    @ViewInject(R.id.vp_guide)
    private ViewPager vpGuide;

    @ViewInject(R.id.ll_point_group)
    private LinearLayout llPointGroup;
    @ViewInject(R.id.view_red_point)
    private View viewRedPoint;
    @ViewInject(R.id.btn_tiaoguo)
    private Button btn_tiaoguo;

    /**
     * Filled only in onComplete, with entries appended rather than replaced; its size sets both
     * the page count and the number of dots.
     */
    private List<String> mImageUrls = new ArrayList<>();

    // 图片view列表
    private ArrayList<ImageView> mImageViewList;
    // 两点间的距离
    private int mPointWidth;


    @Override
    public void initData() {
        btn_tiaoguo.setVisibility(View.GONE);
        // The response arrives in onComplete. onFailure does nothing, so a failed load leaves the
        // pager empty.
        doRequest("https://api.example/driver/user/account/driver_helper");
    }

    @Override
    public void onComplete(String result,int type) {
        if (ResultUitl.isSuccess(result)) {
            try {
                // Each element is turned into a string and taken as an image URL. A missing "data"
                // key throws JSONException, which is caught below and leaves the pager without an
                // adapter.
                final JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                int count = jsonArray.length();
                for(int i=0; i<count; i++){
                    mImageUrls.add(jsonArray.get(i).toString());
                }

                // ini添加图片view
                initViews();

                // 设置适配器
                vpGuide.setAdapter(new MyPageAdapter());

                // 监听页面滑动事件,得到每个页面的滑动百分比
                vpGuide.setOnPageChangeListener(new GuidePageListener());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(String msg) {
    }

    /**
     * 初始化view
     */
    private void initViews() {

        // 添加图片到ArrayList
        mImageViewList = new ArrayList<ImageView>();
        for (int i = 0; i < mImageUrls.size(); i++) {
            ImageView image = new ImageView(this);
            BitmapUtil.getIn().setB(image, mImageUrls.get(i), R.mipmap.guide_1);
            mImageViewList.add(image);
        }
        // llPointGroup初始化小圆点
        for (int j = 0; j < mImageUrls.size(); j++) {
            // 初始化小圆点
            View point = new View(this);
            point.setBackgroundResource(R.drawable.shape_point_gray);

            // Each dot is 10dp square. dip2px converts this to pixels for the screen density, so a
            // density-2 screen gives 20 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(10), DensityUtil.dip2px(10));
            // 设置圆点之间的间距
            if (j > 0) {
                // Only dots after the first get a left margin. With three dots on a density-2
                // screen, the left edges fall at 0, 40 and 80 px, and the measured spacing is 40.
                params.leftMargin = DensityUtil.dip2px(10);
            }
            point.setLayoutParams(params);
            llPointGroup.addView(point);
        }

        // 获取视图树,对layout结束事件进行监听
        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // 当layout执行结束后再回调此方法
                @Override
                public void onGlobalLayout() {
                    System.out.println("layout 结束");
                    // Removed at once so the spacing is measured only on the first layout pass,
                    // not on every later one.
                    llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);// 移除监听

                    // 少于两个圆点时没有间距可算
                    if (llPointGroup.getChildCount() < 2) {
                        return;
                    }
                    // 计算两点之间的距离 (第 1个小圆点距离左边的距离)-(第0个小圆点距离左边的距离)
                    mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
                    System.out.println("圆点距离:" + mPointWidth);

                }
            });

    }


    // ViewPage的滑动监听
    class GuidePageListener implements ViewPager.OnPageChangeListener{

        // 滑动时调用此方法,position当前滑动页面的位置,positionOffset 移动页面所占百分比,positionOffsetPixels移动的像素
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 两点间移动的距离 = 圆点滑动的百分比*圆点间的距离
            int len = (int) (positionOffset * mPointWidth) + position * mPointWidth;

            // The cast requires the red dot's parent to be a RelativeLayout. The margin len adds
            // the whole pages passed to the fraction of the current swipe: with spacing 40,
            // position 1 and offset 0.5 give 40 + 20 = 60 px.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint .getLayoutParams();// 获取当前红点的布局参数
            params.leftMargin = len;// 设置左边距
            // Setting the params again makes the view lay out again with the new margin.
            viewRedPoint.setLayoutParams(params);// 重新给小红点设置布局参数
        }


        @Override
        public void onPageSelected(int positon) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }



    // ViewPager的适配器
    class MyPageAdapter extends PagerAdapter{

        // 返回要滑动view的个数
        @Override
        public int getCount() {
            // Matches the size of mImageViewList, which initViews builds from the same list.
            return mImageUrls.size();
        }

        // 判断instantiateItem函数所返回来的Key与一个页面视图是否是原来那个
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 初始化数据
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 每个item
            container.addView(mImageViewList.get(position));
            // The view itself is the key, and isViewFromObject compares keys by identity.
            return mImageViewList.get(position);
        }

        // 移除数据
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager. The ImageView stays in mImageViewList and is
            // added back when its page is created again.
            container.removeView((View) object);
        }
    }

}
