package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralritec.activity.ScanSmartBoxActivity;
import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.activity.SmartHouseProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockerJobsTest {

	static final String BOX1 = "x#A1B2C3;1;box1reg";

	static MainActivity home(boolean login) {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		if (login) {
			Ui.login(c, "13800000000", "123456");
			c.get().findViewById(R.id.main_tab_home).performClick();
			Ui.settle(100);
		}
		return c.get();
	}

	static void scan(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		assertTrue(CameraManager.get().offerFrame(b));
		Ui.settle(50);
	}

	@Test
	public void explore() throws Exception {
		MainActivity main = home(true);
		GridView grid = (GridView) main.findViewById(R.id.home_title_grid);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		SmartHouseActivity house = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(house).contains("附近"));
		System.out.println(Ui.texts(house));
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		ScanSmartBoxActivity scanner = Ui.next(main);
		System.out.println(Ui.texts(scanner));
		scan(BOX1);
		Ui.waitFor(() -> scanner.isFinishing());
		SmartHouseProductActivity p = Ui.next(scanner);
		Ui.waitFor(() -> Ui.texts(p).contains("冷藏柜"));
		System.out.println(Ui.texts(p));
		Ui.returnTo(main, scanner);
		System.out.println("after scan dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		p.findViewById(R.id.iknow).performClick();
		View open = p.findViewById(R.id.openCell1);
		open.performClick();
		Ui.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.ralritec.view.SpotUserAgreementDialog);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(((TextView) d.findViewById(R.id.tip_dialog_content)).getText());
		d.findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> "柜门已开请尽快选购!".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		p.findViewById(R.id.ly_bottom).performClick();
		com.ralritec.activity.ScannerProductActivity sp = Ui.next(p);
		System.out.println(Ui.texts(sp));
		scan("x#1;\\u65f6\\u4ee4\\u852c\\u83dc\\u5305;12.5;0;12.5;" + new java.text.SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(new java.util.Date()) + ";3;1;P0001");
		System.out.println(Ui.texts(sp));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		sp.findViewById(R.id.product_list);
		sp.function_input(null);
		android.app.Dialog in = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) in.findViewById(R.id.code_input)).setText("P0002");
		in.findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> Ui.texts(sp).toString().contains("精品牛腱子"));
		System.out.println(Ui.texts(sp));
		sp.function_submit(null);
		com.ralritec.activity.SpotProductOrderActivity order = Ui.next(sp);
		System.out.println(Ui.texts(order));
		order.findViewById(R.id.confirm).performClick();
		android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(((TextView) pay.findViewById(R.id.tip_dialog_content)).getText());
		pay.findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != pay);
		android.app.Dialog ok = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(((TextView) ok.findViewById(R.id.tip_dialog_content)).getText());
		ok.findViewById(R.id.tip_sure).performClick();
		Activity orders = Ui.next(order);
		Ui.waitFor(() -> Ui.texts(orders).size() > 5);
		Ui.settle(500);
		System.out.println(Ui.texts(orders));
	}
}
