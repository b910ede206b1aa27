/*
 * Shows a purchase prompt for the BuyListBean passed in the "item" extra. The prompt shows the
 * item's info and price as text, and draws its url as a 240 by 240 QR code. Confirm sends a
 * "refresh" broadcast and closes the screen, while cancel only closes it. The QR image is built
 * once, in onCreate, after the views are bound.
 */
package com.dalravel.tv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.BuyListBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeDialog extends StatisticsActivity{
	private ImageView qrcodeIV;
	private final int QR_WIDTH=240;
	private final int QR_HEIGHT=240;
	private BuyListBean mItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_qrcode);
		// The intent must carry this extra, because the lines below read its fields with no null
		// check.
		mItem=(BuyListBean) getIntent().getSerializableExtra("item");
		qrcodeIV=(ImageView) findViewById(R.id.qrcode);
		((TextView)findViewById(R.id.info)).setText(mItem.info+","+"价值"+mItem.price+"元");
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendBroadcast(new Intent("refresh"));
				finish();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		setQRCode();
	}
	
	private void setQRCode(){
		try{
			QRCodeWriter writer=new QRCodeWriter();
			String text=mItem.url;
			// With no url the method returns early, and the image view keeps whatever the layout
			// gives it.
			if(text==null||"".equals(text)||text.length()<1)return;
			BitMatrix matrix=writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			System.out.println("w:"+matrix.getWidth()+"h:"+matrix.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The drawn code comes from this encode, which sets UTF-8 so that non-ASCII text in
            // the url is encoded as UTF-8 bytes.
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Pixels are stored row by row, so cell (x, y) sits at y*240+x; for example, x=3, y=2
            // is index 483. Set cells become opaque black and clear cells opaque white.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                   if (bitMatrix.get(x, y)) {
                       pixels[y * QR_WIDTH + x] = 0xff000000;
                   } else {
                       pixels[y * QR_WIDTH + x] = 0xffffffff;
                   }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrcodeIV.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
