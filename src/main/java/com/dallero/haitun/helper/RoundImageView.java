/*
 * Draws its bitmap as a circle inside two rings whose width and colours come from XML attributes
 * read in the constructor. onDraw paints the outer ring colour at full radius, then the inner ring
 * colour one border thickness smaller, then the image through a scaled BitmapShader two
 * thicknesses in. Non-bitmap drawables and unmeasured views fall back to plain ImageView drawing.
 */
package com.dallero.haitun.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallero.haitun.R;

/**
 * 圆形头像：图片裁成圆形，外面可画内外两圈边框（border_thickness、border_inside_color、border_outside_color）
 */
public class RoundImageView extends ImageView {
	private int borderThickness = 0;
	private int insideColor = Color.TRANSPARENT;
	private int outsideColor = Color.TRANSPARENT;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// The paint is reused between draws, so the shader left from the last image circle must be
		// cleared before the rings are painted.
		paint.setShader(null);
		paint.setColor(outsideColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(insideColor);
		canvas.drawCircle(cx, cy, radius - borderThickness, paint);
		float inner = radius - 2 * borderThickness;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// The shorter bitmap side is scaled to the circle's diameter and the image is centred.
		// Example: view 100x80, border 4, bitmap 200x100: radius 40, image radius 32, scale 64/100
		// = 0.64, translation (50-64, 40-32) = (-14, 8).
		float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
		m.setScale(scale, scale);
		m.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, paint);
	}
}
