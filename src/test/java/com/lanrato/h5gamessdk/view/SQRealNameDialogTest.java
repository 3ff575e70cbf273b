/*
 * Checks that SQRealNameDialog refuses a submit while the name or the ID number is empty, toasting
 * which field is missing and staying open. It also checks that cancelling reports 0 to the
 * listener. The fields are filled one at a time, which shows the name is checked first.
 */
package com.lanrato.h5gamessdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lanrato.h5gamessdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SQRealNameDialogTest {

    @Test
    public void anEmptyFieldIsRefusedAndTheDialogStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the value; -1 marks that the listener has not
        // run.
        int[] dismissed = {-1};
        SQRealNameDialog dialog = new SQRealNameDialog(activity, 104, entryActionType -> dismissed[0] = entryActionType);
        dialog.show();

        dialog.findViewById(R.id.sq_real_name_submit).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.sq_real_name_name)).setText("张三");
        dialog.findViewById(R.id.sq_real_name_submit).performClick();
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.cancel();
        // The listener runs only once the main looper is idled, so the value is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dismissed[0]);
    }
}
