/*
 * Drives the driver's end-of-trip screens under Robolectric against the backend: confirming the
 * bill with an extra fee and remark, rating the passenger with stars and labels, and paging,
 * opening and deleting rows of My Orders. Three of the four tests start from a logged-in driver
 * and an arrived trip. Each next activity is opened from the intent the previous one started, and
 * waits on screen text cover the network replies.
 */
package com.elrivo.taxi.driver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elrivo.taxi.driver.act.CommentAct;
import com.elrivo.taxi.driver.adapter.MyOrderAdapter;
import com.elrivo.taxi.driver.act.ConfirmOrderAct;
import com.elrivo.taxi.driver.act.MyOrderjAct;
import com.elrivo.taxi.driver.act.OrderDetailAct;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.act.PriceDetialAct;
import com.elrivo.taxi.driver.act.RouteDetailAct;
import com.elrivo.taxi.driver.widget.CommentView;
import com.elrivo.taxi.driver.widget.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.elrivo.taxi.driver.JobSupport.backend;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.shown;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static com.elrivo.taxi.driver.TripSteps.arrived;
import static com.elrivo.taxi.driver.JobSupport.text;
import static com.elrivo.taxi.driver.TripSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    /**
     * setup takes the activity through create, start and resume with the given intent.
     */
    private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Confirms the bill with the extra fee and remark; returns the order details it opens, loaded. */
    private static OrderDetailAct confirm(ConfirmOrderAct bill, int extra, String remark) {
        // Each ivIncrease click raises the extra fee by one, so extra 1 on an untouched fee gives
        // the 1元 the breakdown shows later.
        for (int i = 0; i < extra; i++) {
            click(bill, R.id.ivIncrease);
        }
        type(bill, R.id.etRemark, remark);
        click(bill, R.id.btnConfirm);
        OrderDetailAct detail = open(OrderDetailAct.class, nextStarted(bill));
        // The name field keeps this text until the reply with the details arrives.
        waitFor("the order's details", () -> !"乘客昵称".equals(text(detail, R.id.tvUserName)));
        return detail;
    }

    private static CommentView stars(android.app.Activity act) {
        // The stars are the first child of llComment. getChildAt returns null until that view is
        // added, which the wait on stars(rated) relies on.
        return (CommentView) ((ViewGroup) act.findViewById(R.id.llComment)).getChildAt(0);
    }

    /** A touch on the stars at x, then the frame that draws it. */
    private static void touch(CommentView stars, float x) {
        // Only an ACTION_DOWN at height 5 is sent; that event alone sets the star count the tests
        // read.
        stars.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        frame(stars);
    }

    private static void frame(CommentView stars) {
        // One pixel is added to each side so that a view not yet measured, at 0x0, still gets a
        // valid bitmap.
        stars.draw(new Canvas(Bitmap.createBitmap(stars.getMeasuredWidth() + 1, stars.getMeasuredHeight() + 1, Bitmap.Config.ARGB_8888)));
    }

    /** The rating screen the order details open, with the labels of 5 stars loaded. */
    private static CommentAct comment(OrderDetailAct detail) {
        click(detail, R.id.btnComment);
        CommentAct act = open(CommentAct.class, nextStarted(detail));
        // Three labels belong to the default rating of 5 stars; a 4-star touch later leaves 2.
        waitFor("the labels", () -> ((TagFlowLayout) act.findViewById(R.id.tag_flow_layout)).getChildCount() == 3);
        frame(stars(act));
        return act;
    }

    @Test
    public void billIsConfirmedWithExtraFeeAndRemark() {
        JobSupport.loggedInDriver();
        ConfirmOrderAct bill = arrived();
        String id = bill.getIntent().getStringExtra("mapkey");
        assertEquals("8元", text(bill, R.id.tvStartFee));
        assertTrue(text(bill, R.id.tvDistance).matches("里程\\([0-9.]+公里\\)"));
        assertTrue(text(bill, R.id.tvTime).matches("时长费\\([0-9]+分钟\\)"));
        // The total is kept so the test can check later that the typed extra fee is added to it.
        BigDecimal total = new BigDecimal(text(bill, R.id.tvTotalPrice));
        click(bill, R.id.ivDecrease);
        assertEquals("0", text(bill, R.id.etExtraFee));
        // Going from 0 to 3 and back to 2 shows that each click moves the fee by one.
        click(bill, R.id.ivIncrease);
        click(bill, R.id.ivIncrease);
        click(bill, R.id.ivIncrease);
        click(bill, R.id.ivDecrease);
        assertEquals("2", text(bill, R.id.etExtraFee));
        // Typing replaces the fee, and confirm then adds no clicks, so 5 is the fee sent.
        type(bill, R.id.etExtraFee, "5");
        OrderDetailAct detail = confirm(bill, 0, "高速费");
        assertTrue(bill.isFinishing());
        assertEquals(id, ((Map) detail.getIntent().getSerializableExtra("mapkey")).get("id"));
        assertEquals("待支付", text(detail, R.id.tvPayStatus));
        // compareTo ignores scale, so 13 and 13.00 count as equal.
        assertEquals(0, total.add(new BigDecimal(5)).compareTo(new BigDecimal(text(detail, R.id.tvPrice))));
        assertEquals(5, backend().orderStatus(id));

        // Reopening the bill for the same order and confirming again must fail with the server's
        // refusal, and the screen must stay open.
        ConfirmOrderAct again = open(ConfirmOrderAct.class, bill.getIntent());
        waitFor("the fees", () -> text(again, R.id.tvStartFee).endsWith("元"));
        click(again, R.id.btnConfirm);
        waitFor("the refusal", () -> "订单状态不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void passengerIsRatedFromTheOrderDetails() {
        JobSupport.loggedInDriver();
        ConfirmOrderAct bill = arrived();
        String id = bill.getIntent().getStringExtra("mapkey");
        OrderDetailAct detail = confirm(bill, 1, "高速费");
        click(detail, R.id.tvPriceDetail);
        PriceDetialAct price = open(PriceDetialAct.class, nextStarted(detail));
        // The total shows 0 until the breakdown reply arrives.
        waitFor("the fare breakdown", () -> !"0".equals(text(price, R.id.tvTotalPrice)));
        assertEquals(text(detail, R.id.tvPrice), text(price, R.id.tvTotalPrice));
        assertEquals("1元", text(price, R.id.tv_extra_fee));
        assertEquals("高速费", text(price, R.id.tv_other_fee_remark));
        assertTrue(text(price, R.id.tvDistance).matches("里程\\([0-9.]+公里\\)"));

        CommentAct act = comment(detail);
        assertTrue(detail.isFinishing());
        TagFlowLayout tags = (TagFlowLayout) act.findViewById(R.id.tag_flow_layout);
        CommentView stars = stars(act);
        // With 5 equal stars, 70% of the width falls in the fourth star, so the count is 4 and the
        // labels drop from 3 to 2.
        touch(stars, stars.getMeasuredWidth() * 0.7f);
        assertEquals(4, stars.getStartNum());
        assertEquals(2, tags.getChildCount());
        // Selects the second label; TagFlowLayout toggles the view's selected state and records
        // position 1.
        tags.getChildAt(1).performClick();
        type(act, R.id.etComment, "乘客很准时");
        click(act, R.id.checkBox);
        click(act, R.id.btnCommit);
        waitFor("the rating", act::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // Payment goes through the backend directly. Reopening the details afterwards must show
        // the saved 4 stars and the rated state.
        backend().payOrder(id);
        assertEquals(7, backend().orderStatus(id));
        OrderDetailAct rated = open(OrderDetailAct.class, detail.getIntent());
        waitFor("the stars", () -> stars(rated) != null);
        assertEquals(4, stars(rated).getStartNum());
        assertEquals("已评价", text(rated, R.id.tvPayStatus));
    }

    @Test
    public void ratingKeepsItsTextShortAndItsStarsExact() {
        // Opens the rating screen directly with order and user ids of 1, so no trip is needed.
        HashMap<String, String> ids = new HashMap<>();
        ids.put("order_id", "1");
        ids.put("user_id", "1");
        CommentAct act = open(CommentAct.class, new Intent().putExtra("mapkey", ids));
        TagFlowLayout tags = (TagFlowLayout) act.findViewById(R.id.tag_flow_layout);
        waitFor("the labels", () -> tags.getChildCount() == 3);
        CommentView stars = stars(act);
        frame(stars);
        // The arithmetic is integer: width 500 gives x 300, exactly the start of the fourth star,
        // which must count as 4. Then x 100, at the start of the second star, gives 2.
        touch(stars, stars.getMeasuredWidth() * 3 / 5);
        assertEquals(4, stars.getStartNum());
        assertEquals(2, tags.getChildCount());
        touch(stars, stars.getMeasuredWidth() / 5);
        assertEquals(2, stars.getStartNum());

        // 201 copies of one character, one over the 200 limit the toast names.
        type(act, R.id.etComment, new String(new char[201]).replace('\0', '好'));
        click(act, R.id.btnCommit);
        assertEquals("个性评价不能超过200个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    /**
     * Sixty idles of 16 ms step the main looper through about one second of animation frames, long
     * enough for the smooth scroll to reach and bind the last row.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void myOrdersArePagedShownAndDeleted() {
        JobSupport.loggedInDriver();
        ConfirmOrderAct bill = arrived();
        String ratedId = bill.getIntent().getStringExtra("mapkey");
        // An order is confirmed with no extra fee, then rated with the default 5 stars and the
        // first label.
        CommentAct rate = comment(confirm(bill, 0, ""));
        ((TagFlowLayout) rate.findViewById(R.id.tag_flow_layout)).getChildAt(0).performClick();
        type(rate, R.id.etComment, "乘客很友好");
        click(rate, R.id.btnCommit);
        waitFor("the rating", rate::isFinishing);
        backend().payOrder(ratedId);
        // Five more orders are grabbed. The first four are cancelled and the fifth stays in
        // progress, which later blocks deleting all of them.
        for (int i = 0; i < 5; i++) {
            String id = TripSteps.order(0);
            TripSteps.grab(id, 0);
            if (i < 4) {
                backend().cancelOrder(id);
            }
        }

        PersonCenterAct center = Robolectric.buildActivity(PersonCenterAct.class).setup().get();
        click(center, R.id.rlMyOrder);
        MyOrderjAct mine = open(MyOrderjAct.class, nextStarted(center));
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.rvOrder);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 6);
        scrollToEnd(list);
        // Waits until the second page request is done and its footer hidden; the count staying at
        // 6 shows that no rows were added.
        waitFor("the second page", () -> !((MyOrderAdapter) list.getAdapter()).isShowFooter() && list.findViewHolderForAdapterPosition(5) != null);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("已评价", text(list.findViewHolderForAdapterPosition(5).itemView, R.id.tvOrderStatus));

        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        RouteDetailAct route = open(RouteDetailAct.class, nextStarted(mine));
        waitFor("the rating", () -> stars(route) != null);
        // No star was touched before committing, so the stored rating is the default 5, with one
        // label.
        assertEquals(5, stars(route).getStartNum());
        assertEquals(1, ((ViewGroup) route.findViewById(R.id.llCommentContent)).getChildCount());
        assertTrue(text(route, R.id.personal_evaluate).contains("乘客很友好"));
        click(route, R.id.tvPriceDetail);
        assertEquals(ratedId, nextStarted(route).getStringExtra("mapkey"));

        // In edit mode the right button changes its text and the bottom delete bar appears.
        click(mine, R.id.tvRight);
        assertEquals("完成", text(mine, R.id.tvRight));
        assertTrue(shown(mine, R.id.llBottom));
        click(mine, R.id.btnDelete);
        assertEquals("请选择要删除的订单", ShadowToast.getTextOfLatestToast());
        // Select all includes the in-progress order, so the server refuses the delete.
        click(mine, R.id.llSelAll);
        click(mine, R.id.btnDelete);
        waitFor("the refusal", () -> "进行中的订单不能删除".equals(ShadowToast.getTextOfLatestToast()));
        list.scrollToPosition(0);
        waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 holds the newest order, the one in progress; clicking its selector after select
        // all deselects it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSel).performClick();
        click(mine, R.id.btnDelete);
        // Deleting the other five reloads the list down to the one order left and leaves edit
        // mode.
        waitFor("the reload", () -> list.getAdapter().getItemCount() == 1 && !shown(mine, R.id.llBottom));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", text(mine, R.id.tvRight));
    }
}
