/*
 * Draws one quote entry itself in onDraw as two text lines. The first line holds the name and
 * volume; the second holds price, change and amount, coloured by the sign of change. setData fills
 * the values and triggers a redraw, and setWidth grows the requested width until both lines fit.
 * Building a cell also sets the owning table's rowHeight and attaches a CellClickListener.
 */
package com.calbeza.android.simple.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.tool.CanvasPainter;

// 行情列表单元格，两行显示名称及各项数值，点击后打开对应界面
class PriceCell extends TextView {
	final QuoteTableView owner;													// 所属表格视图
	public CanvasPainter painter = new CanvasPainter(); // 画布工具
	int currentColor, textColor = 0x333333;								// 字体颜色
	int padding, upColor, downColor;											// 边框和颜色
	String name, price, decimals, volume, change, amount;	// 显示的数值
	
	public PriceCell(QuoteTableView owner, Context context) {
		super(context);
		this.owner = owner;

		// 初始化默认值
		if(1501 == MainConfig.deviceInfo.maxRows) {
			upColor = AppUtil.colorUp;
			downColor = AppUtil.colorDown;
		}else {	// 默认使用红绿配色
			upColor = 0xcd0d0d;
			downColor = 0x009933;
		}
				
		name = "";
		price = "";
		// The default stays unless setData receives a decimals string that parses to a positive
		// number.
		decimals = "16";
		volume = "";
		change = "";
		amount = "";
		
		// 尺寸和颜色
		currentColor = textColor;
		padding = owner.padding;
		// Height is the main-font line plus the quote-font line plus three paddings, one above,
		// between and below: 20 + 16 + 3*4 = 48. Each new cell rewrites the owner's rowHeight.
		owner.rowHeight = CanvasPainter.charHeight(owner.app.getMainFontSize()) + CanvasPainter.charHeight(owner.app.getHqFontSize()) + (padding * 3);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, owner.rowHeight));
		// A cell is never narrower than half the owning view.
		setMinimumWidth(owner.getViewWidth() / 2);
		setOnClickListener(new CellClickListener(this));		
	}
	
	public void setData(String name, String volume, String price, String decimals, String change, String amount) {
		// Text after the first '.' is kept when the dot is not at index 0: "AB.XYZ" becomes "XYZ",
		// while ".XYZ" is kept whole.
		this.name = name.trim();
		if(this.name.indexOf('.') > 0) {
			this.name = this.name.substring(this.name.indexOf('.') + 1);
		}
		this.price = price;
		if(AppUtil.parseIntOr(decimals) > 0) {
			this.decimals = decimals;
		}
		this.volume = volume;
		this.change = change;
		this.amount = amount;
		// A positive change uses upColor, a negative one downColor and zero textColor; "-1.2"
		// gives downColor. Unparseable text falls back to textColor, and a null or empty change
		// keeps the previous colour.
		if(this.change != null && this.change.length() > 0) {
			try {
				double rate = Double.parseDouble(change);
				currentColor = rate > 0 ? upColor : rate < 0 ? downColor : textColor;
			}catch(Exception e) {
				currentColor = textColor;
			}
		}
				
		// 在控件中心点显示数值
		setGravity(Gravity.CENTER);
		// Schedules onDraw with the new values; postInvalidate may be called from off the UI
		// thread.
		postInvalidate();
	}
	
	// 分两行绘制各项数值
	@Override
	protected void onDraw(Canvas canvas) {
		int y, x = padding;
		painter.setCanvas(canvas);
		
		// 第一行：左侧名称，右侧数值
		painter.swapTextSize(owner.app.getMainFontSize());
		painter.paint.setFakeBoldText(true);
		painter.setPaintColor(textColor);
		// The first baseline sits one character height plus padding from the top.
		y = CanvasPainter.defaultCharHeight() + padding;
		painter.drawTextAligned(name, x, y, Align.LEFT);
		// Right-aligned text ends two paddings in from the right edge.
		x = getWidth() - (padding * 2);
		painter.setPaintColor(currentColor);
		painter.drawTextAligned(volume, x, y, Align.RIGHT);
		painter.paint.setFakeBoldText(false);

		// 第二行：左、中、右三个数值
		x = owner.padding;
		y += CanvasPainter.defaultCharHeight() + padding;
		painter.swapTextSize(owner.app.getHqFontSize());
		painter.setPaintColor(textColor);
		painter.drawTextAligned(price, x, y, Align.LEFT);
		// change is centred just left of the middle, between the left price and the right amount.
		x = (getWidth() / 2) - owner.padding;
		painter.setPaintColor(currentColor);
		painter.drawTextAligned(change, x, y, Align.CENTER);
		x = getWidth() - (owner.padding * 2);
		painter.setPaintColor(currentColor);
		painter.drawTextAligned(amount, x, y, Align.RIGHT);		
	}
		
	// 根据两行文字宽度设置总宽度
	@Override
	public void setWidth(int newWidth) {
		int w0, w1, w2, changeWidth;
		
		// 计算名称宽度
		painter.paint.setFakeBoldText(true);
		// Measures the first line with three spaces of gap between name and volume, plus the side
		// paddings.
		w0 = CanvasPainter.measureWidth(name + volume + "   ", owner.app.getMainFontSize()) + (padding * 2);
		painter.paint.setFakeBoldText(false);

		// 计算数值宽度
		changeWidth = CanvasPainter.measureWidth(change, owner.app.getHqFontSize());
		// Half of change plus price with its gap fits in the left half, and the same with amount
		// fits in the right half; each is doubled below so the centred change does not overlap
		// either.
		w1 = (changeWidth / 2) + CanvasPainter.measureWidth(price + "    ", owner.app.getHqFontSize()) + padding;
		w2 = (changeWidth / 2) + CanvasPainter.measureWidth(amount + "    ", owner.app.getHqFontSize()) + padding;
		// Takes the largest of the request, w0, 2*w1 and 2*w2, then adds three paddings: request
		// 100, w0 120, w1 70, w2 50 gives 140, then 152 with padding 4.
		newWidth = newWidth < w0 ? w0 : newWidth;
		newWidth = newWidth < w1 * 2 ? w1 * 2 : newWidth;
		newWidth = newWidth < w2 * 2 ? w2 * 2 : newWidth;
		newWidth += padding * 3;
		super.setWidth(newWidth);
	}
}
