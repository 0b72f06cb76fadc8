/*
 * Walks the doctor's package purchase. The screen opens with a Lesson in its intent and waits for
 * the package, extra and delivery lists from the stub server. The test then ticks the meter extra,
 * chooses the posted delivery option, fills the address form and taps pay. The pay screen's intent
 * carries an OrderInfo whose type, price and config fields are checked against these choices and
 * against the doctor passed in.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Lesson;
import app.model.OrderInfo;

/** Buying a doctor's blood-sugar management package: package, extras, delivery, then the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class BloodManageActivityTest extends BloodSugarServer {

    @Test
    public void chosenPackageGoesToThePayScreenAsAnExpertPackageOrder() {
        Lesson doctor = new Lesson();
        doctor.lessonId = 111;
        doctor.teacher = "Dr. Zhao";
        allowLaunch();
        BloodManageActivity activity = Robolectric.buildActivity(BloodManageActivity.class,
                new Intent().putExtra("intent_doctor_model", doctor)).setup().get();
        RecyclerView pkgs = activity.findViewById(R.id.rvPkg);
        RecyclerView extras = activity.findViewById(R.id.rvPkgDetail);
        RecyclerView receives = activity.findViewById(R.id.rvReceive);
        // All three lists are filled from server replies, so the test waits until each holds its
        // two seeded items before it reads the total.
        waitUntil(() -> pkgs.getAdapter().getItemCount() == 2 && extras.getAdapter().getItemCount() == 2
                && receives.getAdapter().getItemCount() == 2);
        TextView total = activity.findViewById(R.id.tvTotalMoney);
        // With no extra ticked, the total is the package price alone.
        assertEquals("￥99", total.getText().toString());

        // Add the meter (99) and have it posted.
        extras.findViewHolderForAdapterPosition(0).itemView.<CheckBox>findViewById(R.id.cbPkgDetail).performClick();
        // Ticking the meter extra adds its 99: 99 + 99 = 198.
        assertEquals("￥198", total.getText().toString());
        // Choosing the second delivery option shows the address form, whose fields then go into
        // the order.
        receives.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAddress).getVisibility());
        activity.<EditText>findViewById(R.id.etName).setText("Anna Li");
        activity.<EditText>findViewById(R.id.etContact).setText("13800000001");
        activity.<EditText>findViewById(R.id.etMailAddress).setText("1 Garden Road");

        // Pay opens another screen, so the launch throttle is lifted again first.
        allowLaunch();
        activity.findViewById(R.id.tvPay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        OrderInfo order = pay.getParcelableExtra("intent_pay_model");
        // Type 2 is the type asserted for an expert package order, with the price that includes
        // the ticked meter.
        assertEquals(2, order.type);
        assertEquals(198f, order.price, 0f);
        assertTrue(order.config.buyMeter);
        // doctorId is the lessonId of the Lesson given in the intent, 111.
        assertEquals(111, order.config.doctorId);
        assertEquals(1, order.config.pkgId);
        assertEquals(1, order.config.receiveType);
        assertEquals("1 Garden Road", order.config.receiveAddress);
    }
}
