/*
 * Checks the logged-in driver's profile screens: the person centre with its duty toggle and
 * entries, an avatar picked from the gallery or camera and then cropped, edits to name, sex, plate
 * and identity, the account screen and the level ranking. Before each test a fresh driver logs in
 * and a MainActivity is built, and each screen is then reached by a click and by building the
 * captured intent. Camera, gallery and crop steps start no real app: the intent for result is
 * taken off the shadow and answered with receiveResult. Shown values are compared with the
 * defaults a new driver gets, which are derived from its phone.
 */
package com.elrivo.taxi.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivo.taxi.driver.act.AuthStatusAct;
import com.elrivo.taxi.driver.act.AuthenticateAct;
import com.elrivo.taxi.driver.act.DriverAccountActivity;
import com.elrivo.taxi.driver.act.MessageAct;
import com.elrivo.taxi.driver.act.ModifyInfoActivity;
import com.elrivo.taxi.driver.act.ModifyPwdActivity;
import com.elrivo.taxi.driver.act.MyLevelAct;
import com.elrivo.taxi.driver.act.MyOrderjAct;
import com.elrivo.taxi.driver.act.MyWalletAct;
import com.elrivo.taxi.driver.act.PersionInfoActivity;
import com.elrivo.taxi.driver.act.PersonCenterAct;
import com.elrivo.taxi.driver.act.RecommentAct;
import com.elrivo.taxi.driver.act.SettingAct;
import com.elrivo.taxi.driver.utils.SBUtil;
import com.elrivo.taxi.driver.utils.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static com.elrivo.taxi.driver.JobSupport.text;
import static com.elrivo.taxi.driver.JobSupport.click;
import static com.elrivo.taxi.driver.JobSupport.loggedInDriver;
import static com.elrivo.taxi.driver.JobSupport.nextStarted;
import static com.elrivo.taxi.driver.JobSupport.type;
import static com.elrivo.taxi.driver.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The Robolectric application whose shadow grants and denies permissions and holds the latest
     * popup window. UserUtil also reads the stored user from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by logIn; the default name and plate are built from its last digits.
     */
    private String phone;
    private MainActivity main;

    @Before
    public void logIn() {
        // Granted before login so the picture entries go straight to their intents. The avatar
        // test later denies them to make the screen request them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone = loggedInDriver();
        // loggedInDriver only checks that MainActivity was asked for, so a real one is built here
        // for the clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the next explicit intent started by from, checks that it names cls, and builds that
     * screen from it so its extras arrive.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        while (intent.getComponent() == null) { // a camera, gallery or crop request of an earlier screen
            intent = nextStarted(from);
        }
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * A new driver has no orders, so 0单 in tvOrderNum shows that the profile reply has filled the
     * screen.
     */
    private PersonCenterAct personCentre() {
        click(main, R.id.tv_person_center);
        PersonCenterAct pc = open(main, PersonCenterAct.class);
        waitFor("the profile", () -> text(pc, R.id.tvOrderNum).equals("0单"));
        return pc;
    }

    /** A picture file of the given size, as a gallery or camera would leave it. */
    private static File picture(int size) throws IOException {
        File f = File.createTempFile("pic", ".png");
        // A black size-by-size PNG written with the desktop ImageIO, since the picture must exist
        // as a real file for the screen to read.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void personCentreShowsTheDriverTogglesDutyOpensItsEntriesAndClosesOnLogout() {
        PersonCenterAct pc = personCentre();
        // The default name is 司机 plus the last four digits of the phone: 13900123456 gives 司机3456.
        assertEquals("司机" + phone.substring(7), text(pc, R.id.tvName));
        assertEquals("5.0", text(pc, R.id.tvStartNum));
        assertEquals(1, ((ViewGroup) pc.findViewById(R.id.llComment)).getChildCount());
        assertEquals("出车", text(pc, R.id.tvDoWork));
        // tvDoWork reads 出车 while off duty and 收车 while on duty. The stored is_work becomes 1 or 2
        // only after each reply, so both are waited for.
        click(pc, R.id.tvDoWork);
        waitFor("on duty", () -> text(pc, R.id.tvDoWork).equals("收车"));
        assertEquals("1", UserUtil.getUser(app).getIs_work());
        click(pc, R.id.tvDoWork);
        waitFor("off duty", () -> text(pc, R.id.tvDoWork).equals("出车"));
        assertEquals("2", UserUtil.getUser(app).getIs_work());

        // entries[i] must open screens[i], so the two arrays stay in the same order. nextStarted
        // follows each click, so one screen's intent is never read as the next one's.
        int[] entries = {R.id.rlPersonInfo, R.id.rlMyOrder, R.id.rlWallet, R.id.rlLevel, R.id.rlMessage, R.id.rlRecommend, R.id.rlSetting};
        Class<?>[] screens = {PersionInfoActivity.class, MyOrderjAct.class, MyWalletAct.class, MyLevelAct.class, MessageAct.class,
                RecommentAct.class, SettingAct.class};
        for (int i = 0; i < entries.length; i++) {
            click(pc, entries[i]);
            assertEquals(screens[i].getName(), nextStarted(pc).getComponent().getClassName());
        }
        // The logout broadcast sent through SBUtil must finish the person centre.
        SBUtil.send(pc, null, SBUtil.logout);
        waitFor("the person centre to close", pc::isFinishing);
    }

    @Test
    public void newAvatarFromGalleryOrCameraIsCroppedAndUploaded() throws IOException {
        PersonCenterAct pc = personCentre();
        click(pc, R.id.rlPersonInfo);
        PersionInfoActivity info = open(pc, PersionInfoActivity.class);
        waitFor("the information", () -> text(info, R.id.id_tv_phone).equals(phone));
        assertEquals("男", text(info, R.id.id_tv_sex));
        // The default plate is 京A plus the last five digits: 13900123456 gives 京A23456.
        assertEquals("京A" + phone.substring(6), text(info, R.id.id_tv_car_num));
        assertEquals("未认证", text(info, R.id.id_tv_authentication));
        ShadowActivity shadow = shadowOf(info);

        click(info, R.id.id_rl_head_img);
        // The head click shows a popup window, and its tvPicture item takes the gallery route.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvPicture).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with a 400-pixel file. The screen must then ask for a crop of that
        // same Uri with request code 121.
        Uri picked = Uri.fromFile(picture(400));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(121, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // The crop answers with a 300×300 bitmap under "data". The upload counts as done once the
        // stored avatar path holds /upload/d.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        waitFor("the upload", () -> UserUtil.getUser(app).getAvatar() != null && UserUtil.getUser(app).getAvatar().contains("/upload/d"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        click(info, R.id.id_rl_head_img);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvPhoto).performClick();
        ShadowActivity.IntentForResult shot = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names its output Uri. Returning OK with no data must still lead to a
        // crop of that same Uri.
        Uri target = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(target, shadow.getNextStartedActivityForResult().intent.getData());

        // With the three permissions denied, the head click must request all three.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.id_rl_head_img);
        assertEquals(3, shadow.getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void sexAndNameAreSavedEmptyNameRefusedAndIdentityOpensByItsState() {
        PersonCenterAct pc = personCentre();
        click(pc, R.id.rlPersonInfo);
        // The controller is kept so that pause and resume can later make this screen show what
        // other screens saved.
        ActivityController<PersionInfoActivity> screen = Robolectric.buildActivity(PersionInfoActivity.class, nextStarted(pc)).setup();
        PersionInfoActivity info = screen.get();
        waitFor("the information", () -> text(info, R.id.id_tv_phone).equals(phone));

        click(info, R.id.id_rl_sex);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvWomen).performClick();
        waitFor("the new sex", () -> text(info, R.id.id_tv_sex).equals("女"));
        // Choosing 女 is stored as sex "0".
        assertEquals("0", UserUtil.getUser(app).getSex());

        click(info, R.id.id_rl_name);
        // Opened with no mapkey, ModifyInfoActivity edits the nickname, prefilled with the default
        // name. An empty value is refused on the click.
        ModifyInfoActivity name = open(info, ModifyInfoActivity.class);
        assertEquals("司机" + phone.substring(7), text(name, R.id.id_et_modify));
        type(name, R.id.id_et_modify, "");
        click(name, R.id.rlRight);
        assertEquals("请输入修改内容", ShadowToast.getTextOfLatestToast());
        type(name, R.id.id_et_modify, "王师傅");
        click(name, R.id.rlRight);
        waitFor("the name to be saved", name::isFinishing);
        assertEquals("王师傅", UserUtil.getUser(app).getNickname());
        // With mapkey 1 the same screen edits the plate, so saving must leave the nickname 王师傅 as
        // it was.
        ModifyInfoActivity plate = Robolectric.buildActivity(ModifyInfoActivity.class, new Intent(app, ModifyInfoActivity.class).putExtra("mapkey", 1)).setup().get();
        type(plate, R.id.id_et_modify, "粤B99999");
        click(plate, R.id.rlRight);
        waitFor("the plate to be saved", plate::isFinishing);
        assertEquals("王师傅", UserUtil.getUser(app).getNickname());
        // The saved name and plate show only after the screen pauses and resumes.
        screen.pause().resume();
        waitFor("the new name", () -> text(info, R.id.id_tv_name).equals("王师傅"));
        waitFor("the new plate", () -> text(info, R.id.id_tv_car_num).equals("粤B99999"));

        click(info, R.id.id_rl_modify_pwd);
        assertEquals(ModifyPwdActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        click(info, R.id.id_rl_authentication);
        // While the state is 未认证, the identity entry opens AuthenticateAct. Once the name and ID
        // number are sent, it reads 认证中 and the same entry opens AuthStatusAct.
        AuthenticateAct auth = open(info, AuthenticateAct.class);
        type(auth, R.id.etRealName, "王五");
        type(auth, R.id.etIdNum, "110101199001011234");
        click(auth, R.id.btnCommit);
        waitFor("the identity to be sent", auth::isFinishing);
        screen.pause().resume();
        waitFor("the check in review", () -> text(info, R.id.id_tv_authentication).equals("认证中"));
        click(info, R.id.id_rl_authentication);
        assertEquals(AuthStatusAct.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void accountSavesNicknameSexAndAgeRefusesAnEmptyNicknameAndUploadsAnAvatar() throws IOException {
        click(main, R.id.tv_account);
        DriverAccountActivity acc = open(main, DriverAccountActivity.class);
        assertEquals("司机" + phone.substring(7), text(acc, R.id.et_nickname));
        assertEquals("男", text(acc, R.id.tv_sex));

        // A 100-pixel picture is refused with the lower_picture toast on the spot, while a
        // 400-pixel one is uploaded, so the size limit lies between the two.
        pickAvatar(acc, picture(100));
        assertEquals(acc.getString(R.string.lower_picture), ShadowToast.getTextOfLatestToast());
        pickAvatar(acc, picture(400));
        waitFor("the avatar upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // Sex row 1 gives 女 and age row 3 gives 80后, and both show at once without a reply.
        choose(acc, R.id.ll_sex, 1);
        assertEquals("女", text(acc, R.id.tv_sex));
        choose(acc, R.id.ll_age, 3);
        assertEquals("80后", text(acc, R.id.tv_age));
        // An empty nickname is refused and the screen stays open. After the save, a fresh account
        // screen must read all three values back.
        type(acc, R.id.et_nickname, "");
        click(acc, R.id.tvRight);
        waitFor("the refusal", () -> "请输入昵称".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(acc.isFinishing());
        type(acc, R.id.et_nickname, "老王");
        click(acc, R.id.tvRight);
        waitFor("the account to be saved", acc::isFinishing);

        click(main, R.id.tv_account);
        DriverAccountActivity again = open(main, DriverAccountActivity.class);
        assertEquals("老王", text(again, R.id.et_nickname));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("80后", text(again, R.id.tv_age));
    }

    /**
     * Opens the avatar dialog, clicks the view found by its text 从相册选择, and answers the gallery
     * pick with the file's Uri. The caller checks the toast.
     */
    private void pickAvatar(Activity acc, File picture) {
        click(acc, R.id.ll_edit_avater);
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "从相册选择", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(acc).getNextStartedActivityForResult();
        shadowOf(acc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Picks a row of the sex or age wheel that the entry opens, and confirms it. */
    private void choose(Activity act, int entry, int row) {
        click(act, entry);
        // The row is checked directly on the wheel's ListView instead of by scrolling, and
        // date_confirm then applies it.
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((ListView) pop.findViewById(R.id.wheel)).setItemChecked(row, true);
        pop.findViewById(R.id.date_confirm).performClick();
    }

    @Test
    public void myLevelShowsRankStarsOrdersAndTheRankingAndRefreshes() {
        PersonCenterAct pc = personCentre();
        click(pc, R.id.rlLevel);
        MyLevelAct level = open(pc, MyLevelAct.class);
        waitFor("the ranking", () -> !text(level, R.id.tvLevel).isEmpty());
        int rank = Integer.parseInt(text(level, R.id.tvLevel)); // the newest driver, with no orders, ranks last
        assertEquals("5", text(level, R.id.tvMyStar));
        assertEquals("0", text(level, R.id.tvTotalOrderNum));
        RecyclerView list = (RecyclerView) level.findViewById(R.id.recyclerview);
        // At most ten rows are listed: rank 14 gives 10 and rank 3 gives 3.
        assertEquals(Math.min(10, rank), list.getAdapter().getItemCount());
        // A newer driver is added, so after onRefresh this driver ranks one lower and the list
        // becomes min(10, rank + 1): rank 3 grows to 4 rows, while rank 14 stays at 10.
        JobSupport.backend().addDriver(JobSupport.newPhone(), "123456");
        level.onRefresh();
        waitFor("the longer ranking", () -> list.getAdapter().getItemCount() == Math.min(10, rank + 1));
    }
}
