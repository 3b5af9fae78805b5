/*
 * Base activity for screens that take a picture from the camera or the album. addpic offers the
 * two sources in an alert dialog, and addpic2 offers them in a pop-up at the bottom of the view
 * whose id is main. SelectPicUtil starts the chosen source. onActivityResult passes every result
 * to it, and a non-null bitmap goes to onContactSuccess, which subclasses override.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.ralritec.util.SelectPicUtil;
import com.ralritec.view.PicSelectPopView;
import com.cailongwang.R;

@SuppressLint("SdCardPath")
public class BaseContactActivity2 extends BaseActivity {


    public final static String SHOW_IMAGE_CACHE_NAME = "SHOW_IMAGE_CACHE_NAME";

    public static final int SHOW_IMAGE_REQUEST_CODE = 23;

    public void addpic() {
        String[] ss = new String[]{"拍照","相册"};
        Dialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle("选择")
                .setItems(ss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the list position: 0 is the first item (camera) and 1 the
                        // second (album); there is no other item.
                        switch (which) {
                            case 0:
                                SelectPicUtil.getByCamera(BaseContactActivity2.this);
                                break;
                            case 1:
                                SelectPicUtil.getByAlbum(BaseContactActivity2.this);
                                break;
                        }
                    }
                })
                .create();
        // Touching outside the dialog closes it without starting either source.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void addpic2(String tip)
    {
        final PicSelectPopView popView = new PicSelectPopView(this, new PicSelectPopView.ISelect() {
            @Override
            public void OnSelect2() {
                SelectPicUtil.getByAlbum(BaseContactActivity2.this);
            }

            @Override
            public void OnSelect1() {
                SelectPicUtil.getByCamera(BaseContactActivity2.this);
            }
        });
        // A null tip leaves the pop-up's tip unchanged.
        if(tip!=null)
            popView.setTip(tip);
        // The subclass layout must contain a view with id main, or the anchor is null.
        popView.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to SelectPicUtil; only a non-null bitmap
        // reaches onContactSuccess.
        Bitmap bm = SelectPicUtil.onActivityResult(this, requestCode, resultCode, data);

        if (bm != null)
        {
            onContactSuccess(bm);
        }
    }

    /**
     * Does nothing by default; subclasses override it to use the picked bitmap.
     */
    public void onContactSuccess(Bitmap bm) {

    }
}
