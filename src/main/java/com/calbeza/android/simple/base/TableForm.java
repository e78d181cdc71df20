/*
 * Shows a paged, horizontally scrollable table of server records, lets the user pick rows and
 * sortable headers, and builds the request bodies that fetch each page. handleResponse parses a
 * reply into pageModel.cellValues, where row 0 is the header and pageModel.startPos is the
 * zero-based data row shown as selected. computeColumnWidths and initState then size the columns
 * and the scroll and view areas that drawTable relies on. Paging state lives in
 * pageModel.pageStep, the 1-based first record of the page, and pageModel.columnIndex, the total
 * record count. Keys, focus changes and touches feed onKey and onTap, which move the selection or
 * page and call the onRowChanged, onSortChanged and onBack hooks, which are empty here.
 */
package com.calbeza.android.simple.base;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calbeza.android.simple.app.AppUtil;
import com.calbeza.android.simple.app.MainConfig;
import com.calbeza.android.simple.app.MyScrollView;
import com.calbeza.android.simple.app.ResponsePacket;
import com.calbeza.android.simple.tool.BitmapWrapper;
import com.calbeza.android.simple.tool.ByteWriter;
import com.calbeza.android.simple.tool.CanvasPainter;
import com.calbeza.android.simple.tool.LogUtil;

import java.lang.reflect.Array;

/**
 * A form base whose hooks (onRowChanged, onSortChanged, onBack, onSpecialMessage, onPrepare2) are
 * empty, so every row, sort or back action only takes effect through an override.
 */
public class TableForm extends FormBase {
	public TableForm(Activity activity, View view, int type, Bounds bounds) {
		super(activity, view, bounds, type, false);
		// pageSize was already set by its field initializer from getVisibleRows() * 3; this raises
		// it to at least 15 records per request.
		if (pageSize < 15)
			pageSize = 15;
		// The form type is kept in pageModel.colorIndex, which later selects the settings name,
		// the status-code parsing path and the modify-icon column rules.
		pageModel.colorIndex = type;
		filters = null;
		showHighlight = true;
		// The header tile is 100 px wide and one row high; drawTable repeats it across the header
		// band.
		if (headerBackground == null)
			headerBackground = new BitmapWrapper(MainConfig.activity,
					AppUtil.getDrawableId(getContext(), "tzt_tableheadbg"), 100,
					getRowHeight());
		// The modify icon is only loaded when maxRows is 2700, which is the only case where
		// drawTable and computeColumnWidths use it.
		if ((MainConfig.deviceInfo.maxRows == 2700) && (modifyIcon == null))
			modifyIcon = new BitmapWrapper(MainConfig.activity,
					AppUtil.getDrawableId(getContext(), "tzt_modifyimage"));
	}

	@Override
	public void initState() {
		if (pageModel.cellValues == null) {
			super.initState();
			return;
		}
		// Total pixel height of all rows, header included (for example 16 rows at 30 px gives
		// 480).
		int maxleftwidth = pageModel.cellValues.length * getRowHeight();
		if (columnWidths != null) {
			// Total table width is content.left plus every column width; 10 px of slack is added
			// below.
			int maxWidth = content.left + columnWidths[0];
			for (int i = 1; i < columnWidths.length; ++i)
				maxWidth += columnWidths[i];
			int maxHeight;
			// The scroll area is at least as tall as the content area, so a short table still
			// fills it.
			if (maxleftwidth < content.height()) {
				maxHeight = content.height();
			} else {
				maxHeight = maxleftwidth;
			}
			int fieldWidth = maxWidth + 10;
			// Scrollable area starts after the first column and below the header row, which
			// matches the columns that drawTable clips and scrolls.
			scrollBounds = new Bounds(content.left + columnWidths[0], content.top
					+ getRowHeight(), fieldWidth, content.top + getRowHeight()
					+ maxHeight);
			// viewBounds is the clip rectangle for the scrolling columns; drawTable draws no body
			// cells while it is null, so this must run once widths exist.
			viewBounds = new Bounds(content.left + columnWidths[0], content.top
					+ getRowHeight(), content.right, content.bottom);
			sendRepaint();
			refreshView();
		}
	}

	@Override
	public boolean consumeKey(int key) {
		// Every key is reported as consumed, so none falls through to other handlers.
		return true;

	}

	@Override
	public boolean handleKey(int key) {
		// While no table is loaded, every key except 4 is blocked; see isKeyBlocked.
		if (!isKeyBlocked(key)) {
			onActionKey(key, 3);
		}
		return true;
	}

	public boolean handleResponse(ResponsePacket packet) {
		// A negative result code means the server returned an error, whose text is in packet.body.
		int recordCount = packet.parseResultCode();
		if (recordCount < 0) {
			if ((packet.body != null) && (!packet.body.equals("")))
				showMessage(1941, "", packet.body, 1);
			else
				showMessage(1941, "", packet.body, 1);
			return true;
		}

		// columnIndex holds the total record count reported by the server, which onKey and doWork
		// use to page.
		pageModel.columnIndex = recordCount;
		// pageStep is the 1-based first record of this page; 0 means nothing has been loaded yet
		// and is treated as 1.
		int len = (pageModel.pageStep == 0) ? (pageModel.pageStep + 1)
				: pageModel.pageStep;
		// Rows on this page: a full page unless the page reaches the end. With pageSize 15 and 40
		// records, pageStep 1 gives 15 rows and pageStep 31 gives 40 - 31 + 1 = 10 rows.
		pageModel.rowIndex = ((len + pageSize - 1 < recordCount) ? pageSize
				: (recordCount - len + 1));
		int lastRowCount = pageModel.rowIndex;
		// On the first load the parser must also read the header line, so one more row is asked
		// for.
		if (pageModel.pageStep == 0)
			++lastRowCount;
		String text = packet.readString(true);
		if (text != null) {

			// The first page, or any status-code form, carries its own header line, which is saved
			// in headerText for later pages.
			if ((pageModel.pageStep <= 0) || (AppUtil.isStatusCode(pageModel.colorIndex))) {
				headerText = packet.firstLine(text);
				if (AppUtil.isStatusCode(pageModel.colorIndex))
					lastRowCount = ResponsePacket.countChar(text, 10);
				else
					pageModel.pageStep = 1;
				pageModel.cellValues = packet.parseTable(text,
						lastRowCount);
			} else {
				// Later pages arrive without a header, so the saved headerText is prepended and
				// one more row is counted for it.
				++lastRowCount;
				pageModel.cellValues = packet.parseTable(headerText
						+ text, lastRowCount);
			}
			// A two-row, one-column table is treated as an error reply made of a header cell and a
			// message cell, which are joined and passed to onError.
			if ((pageModel.cellValues != null)
					&& (pageModel.cellValues.length == 2)
					&& (pageModel.cellValues[0].length == 1)) {
				onError(pageModel.cellValues[0][0] + "," + pageModel.cellValues[1][0], 3,
						packet);
				
			} else {
				// Keeps the selection on an existing data row; data row n lives at cellValues[n +
				// 1], so the last one is length - 2.
				if (pageModel.startPos > pageModel.cellValues.length - 2) {
					pageModel.startPos = (pageModel.cellValues.length - 2);
				}
				if (!packet.ready)
					loadNextRowInfo();
			}

			// Extra filtering path: rows whose value in the chosen column fails
			// AppUtil.canShowFund are removed and the page is rebuilt from the rows kept.
			if ((MainConfig.deviceInfo.maxRows == 1600)&& (AppUtil.isStatusCode(pageModel.colorIndex))
					&& ((primaryColumn >= 0) 
							|| ((secondaryColumn >= 0) && (packet.command == 154)))) {
				
				// Command 154 filters by secondaryColumn; every other command filters by
				// primaryColumn.
				int index = (packet.command == 154) ? secondaryColumn
						: primaryColumn;
				int k, i = 1;
				// k starts at 1 to count the header, so after the loop k - 1 is the number of rows
				// kept; rejected rows are set to null.
				for (k = 1; i < lastRowCount; ++i) {
					if (AppUtil.canShowFund(pageModel.cellValues[i][index],
							packet.command != 154)) {
						k++;
					} else
						pageModel.cellValues[i] = null;
				}

				// No row passed the filter. If more data is still pending the user is told no
				// records came back; otherwise the paging counters are reset.
				if (k <= 1) {
					if (!packet.ready) {
						showMessage(1936, "提示信息", "无记录返回!", 1);
						pageModel.cellValues = null;
					} else {
						pageModel.columnIndex = 0;
						pageModel.rowIndex = 0;
						pageModel.pageStep = 0;
						pageModel.cellValues = null;
					}
					return false;

				} else {
					
					// A start beyond the kept rows, or an unset start, restarts paging at the
					// first kept row.
					if ((pageModel.pageStep > k) || (pageModel.pageStep == 0)) {
						pageModel.pageStep = 1;
					}
					// j is the new table size including the header. With k = 21 (20 rows kept),
					// pageStep 1 and pageSize 15, 20 < 15 fails, so j = 16.
					int j = (k - pageModel.pageStep < pageSize) ? (k - pageModel.pageStep + 1)
							: (pageSize + 1);
					String[][] cellValues = pageModel.cellValues;
					pageModel.cellValues = ((String[][]) Array.newInstance(
							String.class, new int[] { j,
									pageModel.cellValues[0].length }));
					pageModel.cellValues[0] = cellValues[0];
					int m = 1;
					int n = 1;
					// The first pageStep - 1 kept rows are skipped, and kept rows are then copied
					// until the new table is full; null rows are passed over.
					for (int src = 1; src < cellValues.length; ++src) {
						if (cellValues[src] != null) {
							if (m < pageModel.pageStep)
								m++;
							else {
								if (pageModel.cellValues.length <= n)
									break;
								pageModel.cellValues[n] = cellValues[src];

								n++;
							}
						}
					}
					// Rows on this page and the total are now taken from the filtered rows only.
					pageModel.rowIndex = (j - 1);
					pageModel.columnIndex = (k - 1);
				}
			}

		}

		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		painter.setCanvas(canvas);
		setupPaintOn();
		drawContent(false);
		// A drawing failure is logged rather than thrown out of onDraw.
		try {
			drawTable(painter);
		} catch (Exception e) {
			onVisible(true);
			LogUtil.logError("", LogUtil.stackTraceToString(e));
		}
	}

	@Override
	public void onFocus(boolean flag) {
		// Focus changes are ignored while a request is busy; gaining focus pages back (1100) and
		// losing it pages forward (1101).
		if (busy) {
			return;
		}
		if (flag) {
			handleKey(1100);
		} else {
			handleKey(1101);
		}
	}

	public void onTap(int x, int y) {

		// Row hit-testing walks the rows, adding one row height per row to i, to find the row
		// under y.
		if ((pageModel == null) || (pageModel.cellValues == null))
			return;
		int i = 0;
		for (int j = 0; j < pageModel.cellValues.length; ++j) {
			if (j == 0) {
				// The header is drawn pinned at the vertical scroll offset, so its hit band is
				// scrollY to scrollY plus one row.
				int scrollY = ((MyScrollView) parentView).getScrollY();
				if ((y < scrollY) || (y > scrollY + getRowHeight())) {
					i += getRowHeight();
					continue;
				}

				// Header taps only sort when filters exist and there are more than two columns.
				if ((filters == null) || (columnWidths == null)
						|| (columnWidths.length <= 2))
					return;

				// Column positions are in table coordinates, so the horizontal scroll is added to
				// the tap x.
				x += getScrollX();
				int k = 0;
				for (int m = 0; m < columnWidths.length; ++m) {
					if ((x >= k) && (x <= k + columnWidths[m])) {

						for (int n = 0; n < filters.length; ++n) {
							// filters[n][1] holds the column number as text; only a column named
							// there is sortable.
							if (!filters[n][1].equals(m + ""))
								continue;
							// Tapping the current sort column flips flags between 0 and 1.
							// Switching from another sort column sets flags to 1, and the first
							// sort toggles it.
							if (selectedFilter == n) {
								pageModel.flags = ((pageModel.flags + 1) % 2);
							} else {
								pageModel.flags = ((selectedFilter >= 0) ? 1
										: ((pageModel.flags + 1) % 2));

								selectedFilter = n;
							}
							// filters[n][2] is parsed to the sort index handed to onSortChanged.
							onSortChanged(AppUtil
									.parseIntOr(filters[n][2]));
							return;
						}
						return;
					}
					k += columnWidths[m];
				}
				return;

			}

			if ((y < i) || (y > i + getRowHeight())) {
				i += getRowHeight();
				continue;
			}

			// On maxRows 1600 a tap on the already selected row activates it, unless the gesture
			// was a drag (loaded) or landed in the header band.
			if ((pageModel.startPos == j - 1)
					&& (MainConfig.deviceInfo.maxRows == 1600)) {
				deltaY = (deltaX = 0);

				if (isKeyBlocked(0)) {
					return;
				}

				int scrollY = ((MyScrollView) parentView).getScrollY();
				if ((y >= scrollY) && (y <= scrollY + getRowHeight())) {
					return;
				}

				if (!loaded)
					onRowChanged(23);
				else
					loaded = false;
				return;
			}

			if (pageModel.startPos == j - 1) {
				return;
			}

			// A tap on another row only moves the selection and refreshes its title and subtitle;
			// it does not activate the row.
			pageModel.startPos = (j - 1);

			loadNextRowInfo();
			onFinish();
			refreshView();
			return;
		}
	}

	public boolean isKeyBlocked(int key) {
		// Equivalent to: no table is loaded and the key is not 4, so with no data only key 4 gets
		// through.
		return (pageModel.cellValues == null)
				&& ((key == 0) || ((key != 0) && (key != 4)));
	}

	/**
	 * Set by onKey: true after a previous-page request, false after a next-page one.
	 */
	public boolean isPrevPage;
	public int sortType = -1;
	public int primaryColumn = -1;
	public int pendingRow = -1;
	public int secondaryColumn = -1;
	public int selectedIndex = -1;
	/**
	 * Column whose leading minus sign picks the down color for a row; 0 disables this colouring.
	 */
	public int highlightColumn;
	public int[] cellColors;
	public int defaultHeight = 20;
	public int selectedFilter = -1;
	public String headerText = "";
	public boolean loading = false;
	public boolean firstLoad = true;
	public boolean selectable = false;
	/**
	 * When true the selected row gets a highlight rectangle and loses its separator lines.
	 */
	public boolean showHighlight;
	public int lastPosition = 0;
	/**
	 * Column that receives the modify icon for form type 2614; markLeft and markRight are its
	 * pixel span, filled in by computeColumnWidths.
	 */
	public int markColumn = 0;
	public int markLeft = 0;
	public int markRight = 0;
	public boolean showModifyIcon = false;
	public BitmapWrapper headerBackground;
	public BitmapWrapper ascIcon;
	public BitmapWrapper descIcon;
	public BitmapWrapper modifyIcon = null;
	/**
	 * Pairs of sort column and sort order stepped through by gotoNextPage and gotoPrevPage,
	 * indexed by pageModel.fixedColumns.
	 */
	public int[][] pageOffsets;
	/**
	 * Rows of header text, column number as text and sort index, used by drawTable and onTap.
	 */
	public String[][] filters;
	public int[] columnWidths;
	/**
	 * Runs after the superclass constructor and before the constructor body, which then raises it
	 * to at least 15.
	 */
	public int pageSize = getVisibleRows() * 3;
	public BitmapWrapper markIcon;

	public synchronized void drawTable(CanvasPainter painter) {
		if ((pageModel == null) || (pageModel.cellValues == null)
				|| (pageModel.cellValues[0] == null)) {
			return;
		}
		if (columnWidths == null) {
			// Widths are computed lazily on the first draw that has data.
			computeColumnWidths(pageModel.cellValues);
		}

		if (columnWidths == null) {
			return;
		}
		for (int i = 0; i > columnWidths.length; ++i) {
			if (columnWidths[i] <= 0)
				return;
		}

		String[][] cellValues = pageModel.cellValues;
		int[] columnWidths = this.columnWidths;
		// pageModel.columnWidths holds per-cell colors, indexed row * columnCount + column.
		int[] colors = pageModel.columnWidths;

		if (pageModel.startPos < 0)
			pageModel.startPos = 0;
		else if (pageModel.startPos >= cellValues.length) {
			pageModel.startPos = cellValues.length;
		}

		int scrollY = ((MyScrollView) parentView).getScrollY();
		int scrollX = getScrollX();
		// Tiles the header background across the visible width. With a 100 px tile, getMaxScroll()
		// 480 and scrollX 0, (480 + 0) / 100 + 1 = 5 tiles are drawn from x = scrollX.
		if (headerBackground != null) {
			int k = scrollX >= 0 ? scrollX : 0;
			int count = (getMaxScroll() + k) / headerBackground
					.getWidth() + 1;
			int bgX = scrollX;
			for (int tile = 0; tile < count; ++tile) {
				painter.drawBitmap(headerBackground, bgX, scrollY, 0);
				bgX += headerBackground.getWidth();
			}
		} else {
			painter.setPaintColor(0);

			painter.fillRectSized(content.left + scrollX, scrollY,
					getMaxScroll(), getRowHeight());
		}

		int rowY = 0;
		Canvas canvas = painter.getCanvas();
		boolean clipped = false;
		for (int j = 0; (j < cellValues.length) && (j < cellValues.length); ++j) {
			painter.paint.setFakeBoldText(false);
			if (j == 0) {
				// The header baseline follows scrollY so the header stays at the top while the
				// body scrolls.
				rowY = getCenterX() + scrollY;
			} else if (j == 1) {
				// Body rows restart one row below the header, shifted up by the vertical scroll.
				rowY = getRowHeight() + getCenterX() - readScrollY();
				if (viewBounds != null) {
					// Saved once here and restored after the loop, so body rows that scroll up are
					// clipped below the header instead of drawing over it.
					canvas.save();
					clipped = true;

					// Sort type 20199 draws body text bold and 2 points larger than the quote font
					// size.
					if (sortType == 20199) {
						painter.paint.setFakeBoldText(true);

						painter.swapTextSize(appState.getHqFontSize() + 2);
					}

					canvas.clipRect(content.left + scrollX,
							getRowHeight() + scrollY, viewBounds.right
									+ scrollX, viewBounds.bottom + scrollY);
				}
			}

			if (viewBounds != null) {
				if ((pageModel.startPos == j - 1) && (showHighlight)) {
					int top = rowY - getCenterX();
					// getCenterX() is the text baseline offset inside a row, so rowY minus it is
					// the row's top edge.
					drawRect(painter, content.left + scrollX, top,
							getMaxScroll(), getRowHeight());
				}
				int leftAlign = content.left + 3;

				// Adding scrollX keeps the first column in place horizontally while the other
				// columns scroll.
				leftAlign += scrollX;

				// Index of this row's first cell in the per-cell color array.
				int m = cellValues[0].length * j;
				if (j == 0)
					painter.setPaintColor(-986896);
				else if (colors != null) {
					try {
						painter.setPaintColor(colors[m]);
					} catch (Exception e) {
						painter.setPaintColor(-986896);
					}
				} else if ((j > 0)
						&& (highlightColumn > 0)
						&& (MainConfig.deviceInfo.maxRows == 1600)) {
					// A value starting with '-' in highlightColumn picks the down color; anything
					// else, including an empty string, picks the up color.
					painter
							.setPaintColor((cellValues[j][highlightColumn]
									.length() > 0)
									&& (cellValues[j][highlightColumn]
											.charAt(0) == '-') ? AppUtil.colorDown
									: AppUtil.colorUp);

				} else {
					painter.setPaintColor(-986896);
				}

				if (cellValues[j][0] != null) {
					painter.drawTextAligned(cellValues[j][0], leftAlign,
							rowY, Paint.Align.LEFT);
				}
				Canvas rowCanvas = painter.getCanvas();

				rowCanvas.save();

				// The other columns are clipped to viewBounds, which starts after the first
				// column, so they scroll under it.
				rowCanvas.clipRect(viewBounds.left + scrollX, scrollY,
						viewBounds.right + scrollX, viewBounds.bottom + scrollY);

				int rightAlign = content.left + 3;
				// Columns 1 and on are right-aligned: rightAlign moves to each column's right edge
				// before its text is drawn.
				rightAlign += columnWidths[0];

				for (int col = 1; col < cellValues[0].length; ++col) {

					int cellIndex = cellValues[0].length * j + col;
					rightAlign += columnWidths[col];
					if (j == 0) {
						painter.setPaintColor(-986896);
						int n;
						try {
							// Header names found in filters are drawn in color -256 to mark them
							// sortable; a null filters array throws inside the try and the cell
							// falls back to the plain draw below.
							for (n = 0; n < filters.length; ++n) {
								if (cellValues[j][col].equals(filters[n][0])) {
									painter.setPaintColor(-256);
									break;
								}
							}
							if ((selectedFilter >= 0)
									&& (selectedFilter < filters.length)
									&& (filters[selectedFilter][0]
											.equals(cellValues[j][col]))
									&& (markIcon != null)) {
								// The sorted header cell draws the mark icon against the column's
								// right edge, centres the text and the asc or desc arrow in the
								// icon's width, and then skips the plain draw.
								n = rightAlign - markIcon.getWidth() + 1;
								painter.drawBitmap(markIcon, n,
										rowY - getCenterX()
												+ (headerBackground.getHeight() - markIcon
														.getHeight()) / 2, 0);
								setupPaintOn();
								int iconWidth = ascIcon.getWidth();
								int textWidth = (int) measureText(cellValues[j][col]);
								int textX = n
										+ (markIcon.getWidth() - iconWidth - textWidth)
										/ 2;
								painter.drawTextAligned(cellValues[j][col],
										textX, rowY, Paint.Align.LEFT);
								painter.drawBitmap(
										(pageModel.flags == 1) ? ascIcon
												: descIcon, textX
												+ textWidth + 2, rowY
												- getCenterX()
												+ (headerBackground.getHeight() - ascIcon
														.getHeight()) / 2, 0);
								// 排序列的表头已带图标绘制完毕
								continue;
							}
						} catch (Exception e) {
						}

					} else {

						// Body cells use the per-cell color when present; otherwise the
						// highlightColumn sign rule applies, to every column on maxRows 1600 and
						// only to that column elsewhere.
						if (colors != null) {
							try {
								painter.setPaintColor(colors[cellIndex]);
							} catch (Exception e) {
								painter.setPaintColor(-986896);
							}
						} else if ((j > 0)
								&& (highlightColumn > 0)
								&& ((highlightColumn == col) || (MainConfig.deviceInfo.maxRows == 1600))) {
							painter
									.setPaintColor((cellValues[j][highlightColumn]
											.length() > 0)
											&& (cellValues[j][highlightColumn]
													.charAt(0) == '-') ? AppUtil.colorDown
											: AppUtil.colorUp);

						} else {
							painter.setPaintColor(-986896);
						}

					}

					if (MainConfig.deviceInfo.maxRows == 2700) {
						switch (pageModel.colorIndex) {
						default:
							break;
						case 2613:
							// Form type 2613 puts the modify icon in the last column and 2614 puts
							// it in markColumn, both only when showModifyIcon is set.
							if ((j > 0) && (col == cellValues[0].length - 1)
									&& (showModifyIcon)) {

								painter.drawBitmapAligned(modifyIcon,
										rightAlign - modifyIcon.getWidth()
												+ 2, rowY
												- getCenterX() + 2,
										Paint.Align.RIGHT);
								painter.setPaintColor(0);
							}

							break;
						case 2614:
							if ((j > 0) && (col == markColumn) && (showModifyIcon)) {

								painter.drawBitmapAligned(modifyIcon,
										rightAlign - modifyIcon.getWidth()
												+ 2, rowY
												- getCenterX() + 2,
										Paint.Align.RIGHT);
								painter.setPaintColor(0);
							}

							break;
						}

						painter.drawTextAligned(cellValues[j][col],
								rightAlign, rowY, Paint.Align.RIGHT);

						painter.setPaintColor(-986896);
					} else {
						painter.drawTextAligned(cellValues[j][col],
								rightAlign, rowY, Paint.Align.RIGHT);
					}
				}
				rowCanvas.restore();
			}
			// Separator lines sit half the gap between row height and base size below the
			// baseline.
			int baseY = (getRowHeight() - getBaseSize()) / 2 + rowY;
			// Lines next to the highlighted row are skipped, so the highlight rectangle is not
			// crossed.
			if ((j > 0)
					&& (((pageModel.startPos != j - 1) && (pageModel.startPos != j)) || (!showHighlight))) {
				// Under sort type 20199 the line below the first body row is drawn 2 px thick in
				// the neutral color.
				if ((j == 1) && (sortType == 20199)) {
					painter.setPaintColor(-13948117);
					setupPaintOff();
					this.painter.swapStrokeWidth(2.0F);
					this.painter.setPaintColor(AppUtil.colorNeutral);
					painter.drawLine(scrollX, baseY, content.right + scrollX,
							baseY);
					setupPaintOn();
				} else {
					drawLine(painter, baseY, scrollX, content.right
							+ scrollX);
				}

			}

			rowY += getRowHeight();

		}

		if (clipped)
			canvas.restore();
	}

	public void onPrepare2() {
	}

	public boolean loadNextRowInfo() {
		boolean flag = true;

		// Returns false when there are no data rows or the selection is past the last one.
		if ((pageModel == null) || (pageModel.cellValues == null)
				|| (pageModel.cellValues.length <= 1)
				|| (pageModel.startPos >= pageModel.cellValues.length - 1)) {
			return false;
		}
		try {
			// The selected row's last cell becomes the title.
			title = pageModel.cellValues[pageModel.startPos + 1][pageModel.cellValues[0].length - 1];
			// The subtitle is the first cell after its first '.', for example "A.B" gives "B";
			// without a dot indexOf gives -1, so the whole text is kept.
			int startPos = pageModel.cellValues[pageModel.startPos + 1][0]
					.indexOf(".") + 1;
			subtitle = pageModel.cellValues[pageModel.startPos + 1][0]
					.substring(startPos, pageModel.cellValues[pageModel.startPos + 1][0]
							.length());
		} catch (Exception e) {
		}

		try {
			// The account type comes from columnTitles at the selected row, narrowed to a byte,
			// with -1 when it is absent or unparsable.
			accountType = (byte) ((pageModel.columnTitles != null) ? AppUtil.parseIntOr(pageModel.columnTitles[pageModel.startPos])
					: -1);
		} catch (Exception e) {
			accountType = -1;
		}
		return flag;
	}

	@Override
	public void onVisible(boolean flag) {
	}

	public void reloadData() {
		// Widths are recomputed before initState, since initState only sets bounds once
		// columnWidths is non-null.
		computeColumnWidths(pageModel.cellValues);
		initState();
	}

	public int measureColumnWidth(String[][] cellValues, int column) {
		int width = 0;

		// Measures every row of the column, header included; with no usable table only the 20 px
		// padding is returned.
		if ((cellValues != null) && (cellValues.length > 0)
				&& (cellValues[0] != null) && (cellValues[0].length > 0)
				&& (cellValues[0][0] != null)) {
			String[] header = new String[cellValues.length];
			for (int i = 0; i < cellValues.length; ++i) {
				header[i] = cellValues[i][column];
			}

			width = measureMaxWidth(header, true);
		}

		width += 20;

		return width;
	}

	public int measureMaxWidth(String[] texts, boolean flag) {
		int res = 0;
		for (int i = 0; i < texts.length; ++i) {
			// Text is measured at the quote font size, so widths match what drawTable draws.
			int len = (int) painter.measureTextAtSize(texts[i],
					appState.getHqFontSize());
			if (res < len)
				res = len;
		}
		return res;
	}

	public void computeColumnWidths(String[][] cellValues) {
		int messageColumn = 0;
		int maxWidth = 0;
		// With keepLayout, widths are kept while they match the column count and isStatusCode
		// says no.
		if ((cellValues == null)
				|| ((MainConfig.deviceInfo.supportsFeatureP)
						&& (columnWidths != null)
						&& (columnWidths.length > 0)
						&& ((pageModel.cellValues == null)
								|| (pageModel.cellValues.length <= 0)
								|| ((columnWidths.length == pageModel.cellValues[0].length) && (!AppUtil.isStatusCode(pageModel.colorIndex))))))
		// 控制是不要求刷新
		{
			return;
		}

		// One width per header cell; the mark icon's width acts as the minimum for any column.
		columnWidths = new int[cellValues[0].length];

		if (markIcon != null)
			messageColumn = markIcon.getWidth();
		setupPaintOn();
		for (int i = 0; i < columnWidths.length; ++i) {
			columnWidths[i] = measureColumnWidth(cellValues, i);
			if ((messageColumn > 0) && (columnWidths[i] < messageColumn))
				columnWidths[i] = messageColumn;
		}

		int leftWidthPlus = 0;
		int width = 0;
		for (int i = 0; i < columnWidths.length; ++i) {
			width += columnWidths[i];
			if (i < 3)
				leftWidthPlus += columnWidths[i];
		}

		// Spare width is shared out evenly. With getMaxScroll() 480, a total of 400 and 4 columns,
		// each column gains 80 / 4 - 2 = 18 px, for 472 in total.
		if (width < getMaxScroll()) {
			int filed = (getMaxScroll() - width) / columnWidths.length - 2;
			for (int i = 0; i < columnWidths.length; ++i)
				columnWidths[i] = (columnWidths[i] + filed);
		}

		// Only maxRows 2700 tracks the modify icon's column span; onTouchEvent accepts activating
		// taps only inside it for types 2613 and 2614.
		if (MainConfig.deviceInfo.maxRows != 2700) {
			return;
		}
		switch (pageModel.colorIndex) {
		default:
			break;
		case 2613:
			markLeft = 0;
			for (int i = 0; i < columnWidths.length - 1; ++i) {
				markLeft += columnWidths[i];
			}
			markRight = markLeft + columnWidths[(columnWidths.length - 1)];
			// The icon is scaled to the column span and row height, less 4 px each.
			if (modifyIcon != null)
				modifyIcon.scaleBitmap(markRight - markLeft - 4,
						getRowHeight() - 4);

			break;
		case 2614:
			markLeft = 0;
			for (int i = 0; i < markColumn; ++i) {
				markLeft += columnWidths[i];
			}
			markRight = markLeft + columnWidths[markColumn];
			if (modifyIcon != null)
				modifyIcon.scaleBitmap(markRight - markLeft - 4,
						getRowHeight() - 4);

			break;
		}

	}

	/**
	 * 获取滚动表格界面数据请求包
	 */
	public byte[] buildActionRequest(ResponsePacket packet, int action) {
		// The body is the packet's own fields, then the 1-based start record and page size as
		// decimal text, then fixed account fields and an action line; an exception is logged and
		// the bytes written so far are still returned.
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);

			ByteWriter.writeString(writer,
					pageModel.pageStep + "");

			ByteWriter.writeString(writer, pageSize + "");

			ByteWriter.writeString(writer, "sbaccount");

			ByteWriter.writeString(writer, "");

			ByteWriter
					.writeString(writer, "\r\naction_in=" + action + "\r\n");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	public void onSpecialMessage(FormItem item) {
	}

	@Override
	public void handleAction(FormItem item) {
		// Codes 1100 and 1101 go straight to onKey, bypassing the blocked-key check and the row
		// refresh that handleKey applies.
		switch (item.code) {
		case 1100:
			onKey(item.code);
			break;
		case 1101:
			onKey(item.code);
			break;
		case 2104:
		case 2105:
		case 2115:
		case 2139:
		case 2142:
		case 2502:
		case 2503:
		case 2516:
		case 2519:
		case 4042:
			onSpecialMessage(item);
			break;
		default:
			super.handleAction(item);
			break;
		}
	}

	public void onActionKey(int direction, int action) {
		// Row info is refreshed before the key is handled, and the view is redrawn only when no
		// request is busy.
		loadNextRowInfo();
		onKey(direction);
		if (!busy)
			refreshView();
	}

	public void onKey(int keyCode) {
		switch (keyCode) {
		default:
			break;

		case 1100:
			// Paging only works when extraFlags is 0, 1 or 3.
			if ((this.pageModel.extraFlags != 0) && (this.pageModel.extraFlags != 1)
					&& (this.pageModel.extraFlags != 3)) {
				break;
			}
			if (this.pageModel.columnIndex <= this.pageSize) {
				postMessage("第一页", 0);
				break;
			}

			// Going back from a later page jumps to the previous page, with the selection on its
			// last row, and clamps the start to 1 once it would fall below pageSize.
			int npages = this.pageSize;

			if (this.pageModel.pageStep > 1) {
				this.pageModel.startPos = (npages - 1);
				this.pageModel.pageStep -= npages;

				if (this.pageModel.pageStep < npages) {
					this.pageModel.pageStep = 1;
				}
			} else {
				// From the first page it wraps to the last page. With 40 records and pageSize 15,
				// 40 % 15 = 10, so startPos is 9 and pageStep is 40 - 10 + 1 = 31; with 45 records
				// the remainder is 0, giving startPos 14 and pageStep 31.
				this.pageModel.startPos = (this.pageModel.columnIndex % npages > 0 ? this.pageModel.columnIndex % npages - 1
						: npages - 1);
				this.pageModel.pageStep = (this.pageModel.columnIndex - (this.pageModel.columnIndex
						% npages == 0 ? npages : this.pageModel.columnIndex
						% npages) + 1);
			}

			this.isPrevPage = true;
			// onVisible is empty in this class, so the new page is only fetched by an override.
			onVisible(false);

			break;

		case 1101:
			if ((this.pageModel.extraFlags != 0) && (this.pageModel.extraFlags != 1)
					&& (this.pageModel.extraFlags != 3)) {
				break;
			}
			if (this.pageModel.columnIndex <= this.pageSize) {
				postMessage("最后一页", 0);
				break;
			}

			int nPage = this.pageSize;

			this.pageModel.startPos = 0;
			this.pageModel.pageStep += nPage;
			// Wraps to the first page once the start passes the last record: with 40 records, 31 +
			// 15 = 46 and 45 >= 40, so pageStep becomes 1.
			if (this.pageModel.pageStep - 1 >= this.pageModel.columnIndex) {
				this.pageModel.pageStep = 1;
			}

			this.isPrevPage = false;
			onVisible(false);

			break;

		case 19:
			if (this.pageModel.startPos > 0) {
				this.pageModel.startPos -= 1;
				refreshView();
				onRowChanged(23);
			} else {
				postMessage("第一条", 0);
			}

			break;

		case 20:
			// Down (20) stops at the last row of the current page, rowIndex - 1.
			if (this.pageModel.startPos < this.pageModel.rowIndex - 1) {
				this.pageModel.startPos += 1;
				refreshView();
				onRowChanged(23);
			} else {
				postMessage("最后一条", 0);
			}
			break;

		case 21:
			gotoPrevPage();
			break;
		case 22:
			gotoNextPage();
			break;
		case 23:
			onRowChanged(keyCode);
			break;

		case 4:
			onBack(keyCode);
			break;

		}

	}

	public void onRowChanged(int keyCode) {
	}

	public void onSortChanged(int sortIndex) {
	}

	public void onBack(int keyCode) {
	}

	public byte[] buildSortRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			// Every command except 445 sends the trade account's user id before the paging fields.
			if (packet.command != 445) {
				ByteWriter.writeString(writer,
						MainConfig.tradeAccountA.userId);
			}
			ByteWriter.writeString(writer,
					(pageModel.pageStep + ""));
			ByteWriter.writeString(writer, (pageSize + ""));
			// text and url carry the begin and end dates that loadDateParams fills in.
			ByteWriter.writeString(writer, pageModel.text);
			ByteWriter.writeString(writer, pageModel.url);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	@Override
	public void onAfterLoad() {
		String settingName = "";

		switch (pageModel.colorIndex) {
		default:
			settingName = "coml2";
			break;
		case 1001:
		case 1022:
		case 1023:
		case 1516:
			if (MainConfig.deviceInfo.maxRows == 1600)
				settingName = "coml2";
			else
				settingName = "selfstockbar";
			break;
		}

		tableData = AppUtil.parseGrid(MainConfig.getSystemSetting().getValue(settingName));
		refreshData(tableData);
	}

	/**
	 * 获取滚动时标准基金界面数据请求包
	 */
	public byte[] buildFundRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			// Only command 571 sends the paging fields; every command gets the trailing field
			// block with empty values.
			switch (packet.command) {
			case 571:
				ByteWriter.writeString(writer,
						(pageModel.pageStep + ""));
				ByteWriter.writeString(writer,
						(pageSize + ""));
				break;
			}

			ByteWriter.writeString(writer,
					"\r\nFUNDCODE=\r\n" + "JJDJGSDM=\r\n");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	public byte[] buildPageRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer,
					pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}



	public byte[] buildDetailRequest(ResponsePacket packet) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer,
					pageModel.pageStep + "");
			ByteWriter.writeString(writer, pageSize + "");
			ByteWriter.writeString(writer, pageModel.text);
			ByteWriter.writeString(writer, pageModel.url);
		} catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	/**
	 * 获取分页包
	 */
	public byte[] buildTextRequest(ResponsePacket packet, String text) {
		ByteWriter writer = ByteWriter.createBuffer();
		try {
			packet.writeFields(writer);
			ByteWriter.writeString(writer,
					(pageModel.pageStep + ""));
			ByteWriter.writeString(writer, (pageSize + ""));
			// The caller's text is written after the paging fields.
			ByteWriter.writeString(writer, text);
		}  catch (Exception e) {
			LogUtil.logError("error", LogUtil.stackTraceToString(e));
		}
		return writer.toByteArray();
	}

	public void gotoNextPage() {
		if (pageOffsets == null) {
			return;
		}

		// pageModel.fixedColumns indexes pageOffsets and stops at either end without wrapping; the
		// view is redrawn even when it did not move.
		if (pageModel.fixedColumns < pageOffsets.length - 1) {
			++pageModel.fixedColumns;
			pageModel.sortColumn = pageOffsets[pageModel.fixedColumns][0];
			pageModel.sortOrder = pageOffsets[pageModel.fixedColumns][1];
		}

		refreshView();
	}

	public void gotoPrevPage() {
		if (pageOffsets == null) {
			return;
		}

		if (pageModel.fixedColumns > 0) {
			--pageModel.fixedColumns;
			pageModel.sortColumn = pageOffsets[pageModel.fixedColumns][0];
			pageModel.sortOrder = pageOffsets[pageModel.fixedColumns][1];
		}

		refreshView();
	}

	public void loadDateParams() {
		// Dates are only loaded when none are set, and are written back so the parameters hold the
		// values in use.
		if ((pageModel.text == null) || (pageModel.text.length() <= 0)) {
			pageModel.text = AppUtil.getParamValue("PARAM_DATE_BEGIN", false);
			pageModel.url = AppUtil.getParamValue("PARAM_DATE_END", false);
			AppUtil.setParam("PARAM_DATE_BEGIN", pageModel.text);
			AppUtil.setParam("PARAM_DATE_END", pageModel.url);
		}
	}

	@Override
	public void doWork() {
		busy = false;

		if (!busy) {
			onPrepare2();

			// When headerText is empty it is rebuilt from row 0 as cells joined by "|" and ended
			// with "\r\n"; handleResponse prepends it to later pages.
			if (pageModel.cellValues != null) {
				if (headerText.equals(""))
				{
					for (int i = 0; i < pageModel.cellValues[0].length; ++i)
						headerText += (pageModel.cellValues[0][i] + "|");
					headerText += "\r\n";
				}

				reloadData();

				// Pending per-cell colors are applied once and then cleared.
				setColors(cellColors);
				cellColors = null;
			}
			if (appState.canSend(pageModel.colorIndex, pendingRequest))
				onFinish();

		}
		enabled = false;
		if ((pendingRequest != null)
				&& (!pendingRequest.ready)
				&& (!MainConfig.getInstance().quietMode)
				&& (pendingRequest.command != 20400)
				&& (pendingRequest.command != 20401)
				&& (pageModel.columnIndex > 0)
				&& (pageModel.cellValues[0].length > 1)
				&& ((((!MainConfig.deviceInfo.supportsFeatureP) && (!firstLoad)) || (MainConfig.deviceInfo.supportsFeatureP))))
		{
			// Both values are rounded up. With pageStep 16, pageSize 15 and 40 records, (16 + 1) /
			// 15 = 1 plus 1 for the remainder gives page 2, and 40 / 15 = 2 plus 1 gives 3 pages.
			int n = (pageModel.pageStep + 1) / pageSize
					+ ((((pageModel.pageStep + 1) % pageSize) > 0) ? 1
							: 0);
			int m = pageModel.columnIndex / pageSize
					+ ((pageModel.columnIndex % pageSize) > 0 ? 1
							: 0);
			postMessage((new StringBuilder("").append("当前:").append(n)
					.append("/").append(m).append("页,总共:")).append(
					pageModel.columnIndex).toString(), 0);
		}

		if (firstLoad) {
			firstLoad = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!super.onTouchEvent(event)) {
			return false;
		}
		// extraFlags 1 or 2 consumes touches without selecting or scrolling.
		if ((pageModel.extraFlags == 1) || (pageModel.extraFlags == 2)) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(-1, -1);
			// A drag sets loaded, so the ACTION_UP that ends it does not activate a row.
			if ((isVerticalDrag()) || (isHorizontalDrag()))
				loaded = true;

			break;

		case MotionEvent.ACTION_DOWN:
			// On maxRows 1600 taps are handled on ACTION_UP; elsewhere ACTION_DOWN selects the row
			// and ACTION_UP activates it.
			if (MainConfig.deviceInfo.maxRows == 1600) {
				return true;
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (!isKeyBlocked(0))
				onTap(x, y);
			break;

		case MotionEvent.ACTION_UP:
			if (MainConfig.deviceInfo.maxRows == 1600) {

				if (!isKeyBlocked(0)) {
					int i = (int) event.getX();
					int k = (int) event.getY();
					onTap(i, k);
				}

				return true;
			}

			updateScroll();
			deltaY = (deltaX = 0);
			if (isKeyBlocked(0)) {
				return true;
			}
			int n = (int) event.getY();
			int m = ((MyScrollView) parentView).getScrollY();
			// Releases inside the pinned header band never activate a row.
			if ((n >= m) && (n <= m + getRowHeight())) {
				return true;
			}
			if (!loaded) {
				if (MainConfig.deviceInfo.maxRows == 2700) {
					n = (int) event.getX() + getScrollX();
					switch (pageModel.colorIndex) {
					case 2613:
					case 2614:
						// For types 2613 and 2614, only a release strictly between markLeft and
						// markRight (the modify icon's column) activates the row.
						if ((n <= markLeft) || (n >= markRight)) {
							break;
						}
						onRowChanged(23);
						break;
					default:
						onRowChanged(23);
						break;
					}

					return true;
				} else {
					onRowChanged(23);
				}
			} else {
				loaded = false;
			}
			break;
		}

		return true;
	}
}
