package com.valsato.cotf.canteen;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsato.cotf.canteen.bean.Bean;
import com.valsato.cotf.canteen.bean.CardBean;
import com.valsato.cotf.canteen.bean.EventCardFirstBean;
import com.valsato.cotf.canteen.bean.ShopAccount;
import com.valsato.cotf.canteen.bean.TeacherBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardFirstFragmentTest {

    private View root;

    @Test
    public void rendersTheSwipeResultAndItsDialogs() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Bundle arguments = new Bundle();
        arguments.putSerializable("Bean_Key", bean(Bean.Account_Status.Success, Base64.getEncoder().encodeToString(png.toByteArray()), 2));
        CardFirstFragment fragment = CardFirstFragment.getInstance();
        fragment.setArguments(arguments);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();

        assertEquals("user-7", text(R.id.text_name));
        assertEquals("teacher-7", text(R.id.text_department));
        assertEquals(fragment.getString(R.string.card_remaining_times, 5), text(R.id.text_remaining_times));
        assertEquals(2, rows());
        assertEquals(fragment.getString(R.string.card_success), text(R.id.text_toast));
        assertEquals(3, photoWidth(((ImageView) root.findViewById(R.id.image_photo)).getDrawable()));

        EventBus.getDefault().post(new EventCardFirstBean(bean(Bean.Account_Status.Error_Times, "", 3)));
        assertEquals(photoWidth(controller.get().getDrawable(R.drawable.default_photo)), photoWidth(((ImageView) root.findViewById(R.id.image_photo)).getDrawable()));
        assertEquals(3, rows());
        assertEquals(View.VISIBLE, root.findViewById(R.id.relative_no_root).getVisibility());
        assertEquals(fragment.getString(R.string.card_remaining_none), text(R.id.text_no_title));
        root.findViewById(R.id.text_dialog_no_confirm).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.relative_no_root).getVisibility());

        for (int button : new int[]{R.id.text_dialog_simple_cancel, R.id.text_dialog_simple_confirm}) {
            EventBus.getDefault().post(new EventCardFirstBean(bean(Bean.Account_Status.Date_Same, "", 1)));
            assertEquals(3, rows());
            assertEquals(View.VISIBLE, root.findViewById(R.id.relative_simple_root).getVisibility());
            assertEquals(fragment.getString(R.string.card_same_day), text(R.id.text_simple_title));
            assertEquals("card-7", root.findViewById(R.id.text_simple_title).getTag());
            root.findViewById(button).performClick();
            assertEquals(View.GONE, root.findViewById(R.id.relative_simple_root).getVisibility());
        }

        // A view built again for the same fragment lists the swipes as well.
        controller.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        controller.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        root = fragment.getView();
        assertEquals(2, rows());
        EventBus.getDefault().post(new EventCardFirstBean(bean(Bean.Account_Status.Success, "", 4)));
        assertEquals(4, rows());
        controller.pause().stop().destroy();
    }

    private static Bean bean(Bean.Account_Status status, String photo, int accounts) {
        TeacherBean teacher = new TeacherBean();
        teacher.id = "teacher-7";
        teacher.user_id = "user-7";
        teacher.times_balance = 5;
        teacher.photo = photo;
        CardBean card = new CardBean();
        card.cardNO = "card-7";
        List<ShopAccount> list = new ArrayList<>();
        for (int i = 0; i < accounts; i++) {
            list.add(new ShopAccount("a" + i, "user-7", "card-7", 1, "2024-03-05 12:0" + i + ":00", "", 0L));
        }
        Bean bean = new Bean();
        bean.setStatus(status);
        bean.setTeacherBean(teacher);
        bean.setCardBean(card);
        bean.setAccountList(list);
        return bean;
    }

    private static int photoWidth(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    private int rows() {
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
