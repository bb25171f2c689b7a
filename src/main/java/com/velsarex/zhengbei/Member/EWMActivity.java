/*
 * Shows the nickname extra and draws a QR code of the mobile that LoginActivity stored under
 * user_name. doBusiness encodes that string with ZXing into a square bit matrix sized from 240 dp,
 * copies it into an ARGB pixel array row by row, and sets the resulting bitmap on the image view.
 * The view lookups in initView must come before doBusiness.
 */
package com.velsarex.zhengbei.Member;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velsarex.zhengbei.R;
import com.velsarex.zhengbei.common.DensityUtil;
import com.velsarex.zhengbei.common.SPUtils;
import com.velsarex.zhengbei.common.baseActivity;

/**
 * The member's QR card: the nickname passed in and a QR code carrying the member's mobile, which a
 * new member enters as the referee (推荐人) when registering.
 */
public class EWMActivity extends baseActivity {
    String nickname;
    TextView tv_nickname;
    ImageView iv_ewm;

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initParms(Bundle parms) {
        // An empty string when the extra is absent, so the label is simply blank.
        nickname = parms.getString("nickname", "");
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_ewm;
    }

    @Override
    public void initView(View view) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.getBackground().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        iv_ewm = (ImageView) view.findViewById(R.id.iv_ewm);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void doBusiness(Context mContext) {
        tv_nickname.setText(nickname);
        // The same pixel count serves as width and height for the matrix, the array and the
        // bitmap, which the indexing below depends on.
        int size = DensityUtil.dip2px(this, 240);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(SPUtils.get(this, "user_name", "").toString(), BarcodeFormat.QR_CODE, size, size);
            // One int per pixel, size * size entries, filled completely by the two loops.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major layout: point (x, y) lands at y * size + x, so with size 480 the
                    // point (3, 2) is entry 963; set modules become black and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // createBitmap builds a bitmap of the given width and height from the filled pixel
            // array.
            iv_ewm.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            // Nothing to encode without a stored login.
            System.out.println("ewm:" + e);
        }
    }
}
