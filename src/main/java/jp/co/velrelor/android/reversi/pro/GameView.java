/*
 * Draws a reversi game screen: a framed board with a grid, two player panels showing names,
 * scores, stone counts and a progress bar, move markers, stones with a ten-phase flip animation, a
 * faded hint stone, a growing placement ring and an overlay message of up to four lines. onMeasure
 * computes every rectangle and sets sized, and setup sizes the cell arrays and sets ready.
 * Drawing, hit testing and bitmap creation run only when both flags are set. The caller then
 * writes state through the setters and the live array from getCells, and each onDraw renders that
 * state. The stone and board bitmaps are built on the first draw after setup and are freed by
 * releaseBitmaps, which setup also calls.
 */
package jp.co.velrelor.android.reversi.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.velrelor.android.reversi.ai.Board;

public class GameView extends View {
	/**
	 * Each entry is {frameColor, innerColor} as read by createBoardBitmap; a scheme name that has
	 * no entry falls back to "green".
	 */
	public static final Map<String, int[]> COLOR_SCHEMES = new HashMap<String, int[]>();
	static {
		COLOR_SCHEMES.put("green", new int[]{0xFF005500, 0xFF116611});
		COLOR_SCHEMES.put("blue", new int[]{0xFF1133CC, 0xFF1155DD});
		COLOR_SCHEMES.put("red", new int[]{0xFF991133, 0xFFCC4444});
		COLOR_SCHEMES.put("yellow", new int[]{0xFFB9B900, 0xFFD0D000});
		COLOR_SCHEMES.put("brown", new int[]{0xFF604737, 0xFF805F4A});
		COLOR_SCHEMES.put("silver", new int[]{0xFF888888, 0xFFAAAAAA});
		COLOR_SCHEMES.put("gray", new int[]{0xFF444444, 0xFF555555});
	}
	/**
	 * With inScaled false a resource decodes at its stored pixel size instead of being
	 * density-scaled, so loadScaledBitmap scales it only once, to the exact target. ARGB_8888
	 * keeps the alpha channel that the stones and shadows need.
	 */
	private static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();
	static {
		DECODE_OPTIONS.inScaled = false;
		DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
	/**
	 * sized is set by onMeasure and ready by setup, and releaseBitmaps clears ready; every drawing
	 * path checks both flags.
	 */
	private boolean sized = false;
	private int viewWidth;
	private int viewHeight;
	private boolean ready = false;
	/**
	 * boardRect is the square board including its frame; gridRect is the playable area, inset from
	 * it by one twentieth of the board width on each side.
	 */
	private final Rect boardRect = new Rect();
	private final Rect gridRect = new Rect();
	private final RectF leftPanel = new RectF();
	private final RectF rightPanel = new RectF();
	private final RectF leftBar = new RectF();
	private final RectF rightBar = new RectF();
	private final RectF messageRect = new RectF();
	private int boardSize = 0;
	private String colorScheme = null;
	private String leftName = null;
	private String rightName = null;
	/**
	 * A null score hides the points text for that side.
	 */
	private Integer leftScore = null;
	private Integer rightScore = null;
	/**
	 * 1 highlights the left panel, -1 the right, and any other value highlights neither.
	 */
	private int turn = 0;
	/**
	 * -1 hides the bar, 0 shows an empty bar, and values up to 100 fill that percentage of it.
	 */
	private int progress = 0;
	/**
	 * -1 hides both counts; onDraw shows them only when both are zero or more.
	 */
	private int leftCount = 0;
	private int rightCount = 0;
	/**
	 * In cells, 1 draws a black stone and -1 a white one. A flipPhases entry of 0 means the stone
	 * is still, while 1 to 10 select a frame of the flip animation.
	 */
	private int[] cells = null;
	private int[] flipPhases = null;
	/**
	 * -1 means no ring. The ring radius is placeProgress * cellSize / 800, so a placeProgress of
	 * 400 gives a ring of half a cell.
	 */
	private int placingCell = -1;
	private int placeProgress = 0;
	/**
	 * -1 hides the hint; hintColor 1 draws a faded black stone there and -1 a faded white one.
	 */
	private int hintCell = -1;
	private int hintColor;
	private int[] validMoves = null;
	private String message1 = null;
	private String message2 = null;
	private String message3 = null;
	private String message4 = null;
	/**
	 * Alpha from 0 to 255, applied to the message box fill, its border and its text.
	 */
	private int messageAlpha = 0;
	private Bitmap boardBitmap = null;
	private Bitmap smallBlackStone = null;
	private Bitmap smallWhiteStone = null;
	private Bitmap blackStone = null;
	private Bitmap whiteStone = null;
	private Bitmap turningStone = null;
	private Bitmap turningBlack40 = null;
	private Bitmap turningBlack80 = null;
	private Bitmap turningWhite40 = null;
	private Bitmap turningWhite80 = null;
	private Bitmap shadowTurning = null;
	private Bitmap shadowTurning40 = null;
	private Bitmap shadowTurning80 = null;
	private Bitmap validMoveBitmap = null;
	/**
	 * paint is reused and changed throughout onDraw, so each section sets every property it relies
	 * on; bitmapPaint is used only for plain bitmap draws.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint();
	private final RectF barFill = new RectF();
	@SuppressLint("NewApi")
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Below API 18 the view is handed to GameHelper.applyLegacyRendering before anything is
		// drawn.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			GameHelper.applyLegacyRendering(this);
		}
		setFocusable(true);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (viewWidth > 0 && viewHeight > 0) {
			// Keeps a 50dp strip at the bottom out of the layout. For example, with a 1080x1920
			// spec and scaledDensity 3, 150px is removed, leaving 1770.
			viewHeight -= dpToPx(50);
			// margin is the height left over after a square the width of the view. In landscape it
			// is negative.
			final int margin = viewHeight - viewWidth;
			int panelHeight = viewWidth / 5;
			// The panel takes a fifth of the width unless less space is left over. Continuing the
			// example: margin 690 is more than 216, so the panel height stays 216. In a 1920x1080
			// landscape spec, margin is -990, so the panel height drops to -990 here and is then
			// clamped up to the minimum.
			if (margin <= panelHeight) {
				panelHeight = margin;
			}
			final int minPanelHeight = dpToPx(45);
			// The floor is 45dp, which is 135px at scaledDensity 3. It also lifts the negative
			// landscape value to that minimum.
			if (panelHeight < minPanelHeight) {
				panelHeight = minPanelHeight;
			}
			final int boardHeight = viewHeight - panelHeight;//パネルとかを除いた盤面用の高さ
			// The board is a square whose side is the smaller of the width and the remaining
			// height. Portrait example: boardHeight 1554 is more than 1080, so boardRect is
			// (0,216,1080,1296). Landscape example: boardHeight 795, so boardRect is
			// (0,135,795,930).
			if (viewWidth < boardHeight) {
				//横幅に合わせる
				boardRect.set(0, panelHeight, viewWidth, viewWidth + panelHeight);
			} else {
				//高さに合わせる
				boardRect.set(0, panelHeight, boardHeight, panelHeight + boardHeight);
			}
			{
				//枠分の余白をとる
				final int gridMargin = boardRect.width() / 20;
				// gridMargin becomes borderWidth in createBoardBitmap. In the portrait example it
				// is 54, so gridRect is (54,270,1026,1242) and each cell is 121.5px.
				gridRect.set(boardRect.left + gridMargin, boardRect.top + gridMargin, boardRect.right - gridMargin, boardRect.bottom - gridMargin);
			}
			// The two panels split the top strip in half with small fixed gaps. Each bar lies
			// between 70% and 80% of its panel's height; the left bar starts at 32% of the panel
			// width and the right bar at 8%.
			leftPanel.set(10, 6, viewWidth * 0.5f - 4, panelHeight - 4);
			rightPanel.set(viewWidth * 0.5f + 4, 6, viewWidth - 6, panelHeight - 4);
			leftBar.set(leftPanel.left + leftPanel.width() * 0.32f, leftPanel.top + leftPanel.height() * 0.7f,
					leftPanel.left + leftPanel.width() * 0.82f, leftPanel.top + leftPanel.height() * 0.8f);
			rightBar.set(rightPanel.left + rightPanel.width() * 0.08f, rightPanel.top + rightPanel.height() * 0.7f,
					rightPanel.left + rightPanel.width() * 0.58f, rightPanel.top + rightPanel.height() * 0.8f);
			// The message box is inset 12% of the board width on each side and 22% of its height
			// at top and bottom.
			messageRect.set(boardRect.left + boardRect.width() * 0.12f, boardRect.top + boardRect.height() * 0.22f,
					boardRect.right - boardRect.width() * 0.12f, boardRect.bottom - boardRect.height() * 0.22f);
			//高さの調整
			if (viewHeight > boardRect.bottom) {
				// The measured height is cut down to the board's bottom edge. This drops the
				// reserved 50dp and any spare space below the board; in the portrait example, 1770
				// becomes 1296.
				viewHeight = boardRect.bottom;
			}
			setMeasuredDimension(viewWidth, viewHeight);
			sized = true;
		} else {
			// A zero width or height leaves the measured size from super and blocks all drawing
			// until a later measure gives real values.
			sized = false;
		}
	}
	/**
	 * Must be called before anything is drawn. It throws away the cached bitmaps and sizes the
	 * cell arrays for the board. Board.cellArraySize may be bigger than boardSize squared, which
	 * is why drawing loops use firstInteriorIndex and lastIndex.
	 */
	public void setup(int boardSize, String colorScheme, String leftName, String rightName) {
		// Releasing the cached bitmaps first forces onDraw to rebuild them for the new board size
		// and color scheme.
		releaseBitmaps();
		this.boardSize = boardSize;
		this.colorScheme = colorScheme;
		this.leftName = leftName;
		this.rightName = rightName;
		// The arrays are reallocated here, so an array obtained earlier from getCells is no longer
		// the one that gets drawn.
		cells = new int[Board.cellArraySize(boardSize)];
		flipPhases = new int[cells.length];
		setScores(null, null);
		resetTurn();
		resetProgress();
		resetCounts();
		clearCells();
		clearFlipPhases();
		clearPlacing();
		clearValidMoves();
		clearMessage();
		clearHint();
		// ready is set only after the arrays exist, because onDraw indexes cells and flipPhases
		// without null checks.
		ready = true;
	}
	public void setTurn(int turn) {
		this.turn = turn;
	}
	public void resetTurn() {
		this.turn = 0;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public void resetProgress() {
		this.progress = -1;
	}
	public void setScores(Integer leftScore, Integer rightScore) {
		this.leftScore = leftScore;
		this.rightScore = rightScore;
	}
	public void setCounts(int leftCount, int rightCount) {
		this.leftCount = leftCount;
		this.rightCount = rightCount;
	}
	public void resetCounts() {
		leftCount = -1;
		rightCount = -1;
	}
	/**
	 * Returns the live array, not a copy; the caller writes stone values into it and they appear
	 * on the next draw. It is null before the first setup.
	 */
	public int[] getCells() {
		return cells;
	}
	/**
	 * Requires setup to have allocated cells first.
	 */
	public void clearCells() {
		Arrays.fill(cells, 0);
	}
	/**
	 * Ignored before setup. The cell must be a valid index into the cell array.
	 */
	public void setFlipPhase(int cell, int phase) {
		if (flipPhases != null) {
			flipPhases[cell] = phase;
		}
	}
	public void clearFlipPhases() {
		if (flipPhases != null) {
			Arrays.fill(flipPhases, 0);
		}
	}
	public void setPlacing(int cell, int progress) {
		placingCell = cell;
		placeProgress = progress;
	}
	public void clearPlacing() {
		placingCell = -1;
		placeProgress = 0;
	}
	/**
	 * The color argument is checked against 1 and -1 in onDraw; any other value draws nothing.
	 */
	public void setHint(int color, int cell) {
		hintColor = color;
		hintCell = cell;
	}
	public void clearHint() {
		hintCell = -1;
	}
	/**
	 * The array reference is kept as given. Each entry is a cell index that gets a marker bitmap
	 * at its column and row.
	 */
	public void setValidMoves(int[] validMoves) {
		this.validMoves = validMoves;
	}
	public void clearValidMoves() {
		validMoves = null;
	}
	/**
	 * Lines that are present must come in order: message2 is read only when non-null, message3
	 * only when message2 is present, and message4 only when message3 is present. messageAlpha is
	 * not reset by clearMessage.
	 */
	public void setMessage(String message1, String message2, String message3, String message4, int alpha) {
		this.message1 = message1;
		this.message2 = message2;
		this.message3 = message3;
		this.message4 = message4;
		messageAlpha = alpha;
	}
	public void clearMessage() {
		message1 = null;
		message2 = null;
		message3 = null;
		message4 = null;
	}
	/**
	 * Each cached bitmap that is not already recycled is recycled, and every field is set to null
	 * so the boardBitmap null check in onDraw rebuilds them all. Clearing ready stops drawing
	 * until setup runs again.
	 */
	public void releaseBitmaps() {
		if (boardBitmap != null && boardBitmap.isRecycled() == false) {
			boardBitmap.recycle();
		}
		boardBitmap = null;
		if (smallBlackStone != null && smallBlackStone.isRecycled() == false) {
			smallBlackStone.recycle();
		}
		smallBlackStone = null;
		if (smallWhiteStone != null && smallWhiteStone.isRecycled() == false) {
			smallWhiteStone.recycle();
		}
		smallWhiteStone = null;
		if (blackStone != null && blackStone.isRecycled() == false) {
			blackStone.recycle();
		}
		blackStone = null;
		if (whiteStone != null && whiteStone.isRecycled() == false) {
			whiteStone.recycle();
		}
		whiteStone = null;
		if (turningStone != null && turningStone.isRecycled() == false) {
			turningStone.recycle();
		}
		turningStone = null;
		if (turningBlack40 != null && turningBlack40.isRecycled() == false) {
			turningBlack40.recycle();
		}
		turningBlack40 = null;
		if (turningBlack80 != null && turningBlack80.isRecycled() == false) {
			turningBlack80.recycle();
		}
		turningBlack80 = null;
		if (turningWhite40 != null && turningWhite40.isRecycled() == false) {
			turningWhite40.recycle();
		}
		turningWhite40 = null;
		if (turningWhite80 != null && turningWhite80.isRecycled() == false) {
			turningWhite80.recycle();
		}
		turningWhite80 = null;
		if (shadowTurning != null && shadowTurning.isRecycled() == false) {
			shadowTurning.recycle();
		}
		shadowTurning = null;
		if (shadowTurning40 != null && shadowTurning40.isRecycled() == false) {
			shadowTurning40.recycle();
		}
		shadowTurning40 = null;
		if (shadowTurning80 != null && shadowTurning80.isRecycled() == false) {
			shadowTurning80.recycle();
		}
		shadowTurning80 = null;
		if (validMoveBitmap != null && validMoveBitmap.isRecycled() == false) {
			validMoveBitmap.recycle();
		}
		validMoveBitmap = null;
		ready = false;
	}
	
	public int dpToPx(float dp) {
		// Uses scaledDensity, so the user's font scale enlarges these sizes too; adding 0.5 before
		// truncation rounds to the nearest pixel, e.g. 1.5dp at 2.0 gives 3.5, which becomes 3.
		return (int)(getResources().getDisplayMetrics().scaledDensity * dp + 0.5f);
	}
	/**
	 * Returns {column, row} measured from gridRect's top-left corner, or null until both sized and
	 * ready.
	 */
	public int[] cellAt(float x, float y) {
		if (sized == false || ready == false) {
			return null;
		}
		x -= gridRect.left;
		y -= gridRect.top;
		final float cellSize = (float)gridRect.width() / boardSize;
		// The result is not clamped: touches on the frame or panels give negative values or values
		// of boardSize or more. Math.floor makes -0.5 become -1, not 0. Example: gridRect.left 54
		// and cellSize 121.5 give x = 300 → 246 / 121.5 = 2.02 → column 2.
		final int ix = (int)Math.floor(x / cellSize);
		final int iy = (int)Math.floor(y / cellSize);
		return new int[]{ix, iy};
	}
	public Bitmap createBoardBitmap() {
		if (sized == false || ready == false) {
			return null;
		}
		// The board image covers all of boardRect. Its grid is drawn offset by borderWidth, which
		// equals the inset of gridRect, so the lines align with gridRect once the image is placed
		// at boardRect's corner.
		Bitmap bmp = Bitmap.createBitmap(boardRect.width(), boardRect.height(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		final float cellSize = (float)gridRect.width() / boardSize;
		final float borderWidth = gridRect.top - boardRect.top;
		int[] color = COLOR_SCHEMES.get(colorScheme);
		if (color == null) {
			color = COLOR_SCHEMES.get("green");
		}
		final int frameColor = color[0];
		final int innerColor = color[1];
		// w and h are the indices of the last pixel column and row.
		final float w = bmp.getWidth() - 1;
		final float h = bmp.getHeight() - 1;
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		// Three stacked rounded rectangles, each shifted by a pixel, form a dark edge, a light
		// edge and then the outer frame fill.
		RectF rect = new RectF(1, 1, w, h);
		paint.setColor(0xCC000000);
		canvas.drawRoundRect(rect, 8, 8, paint);
		rect.set(1, 1, w - 1, h - 1);
		paint.setColor(0xCCCCCCCC);
		canvas.drawRoundRect(rect, 8, 8, paint);
		rect.set(1 + 1, 1 + 1, w - 1, h - 1);
		paint.setColor(frameColor);
		canvas.drawRoundRect(rect, 8, 8, paint);
		//枠部分
		rect.set(1 + 1 + borderWidth * 0.5f, 1 + 1 + borderWidth * 0.5f,
				w - 1 - borderWidth * 0.5f, h - 1 - borderWidth * 0.5f);
		paint.setColor(0xCCCCCCCC);
		canvas.drawRoundRect(rect, 3, 3, paint);
		rect.set(1 + 1 + borderWidth * 0.5f, 1 + 1 + borderWidth * 0.5f,
				w - 1 - 1 - borderWidth * 0.5f, h - 1 - 1 - borderWidth * 0.5f);
		paint.setColor(0xCC000000);
		canvas.drawRoundRect(rect, 3, 3, paint);
		rect.set(1 + 1 + 1 + borderWidth * 0.5f, 1 + 1 + 1 + borderWidth * 0.5f,
				w - 1 - 1 - borderWidth * 0.5f, h - 1 - 1 - borderWidth * 0.5f);
		paint.setColor(innerColor);
		canvas.drawRoundRect(rect, 3, 3, paint);
		// The label is right-aligned near the bottom-right corner, inside the outer half of the
		// bottom frame strip, at 70% of that strip's height.
		paint.setTextSize(borderWidth * 0.5f * 0.7f);
		paint.setColor(0x7FFFFFFF);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		paint.setTextScaleX(1.4f);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		canvas.drawText(GameHelper.getBoardLabel(getContext()).toUpperCase(), w - 1 - 1 - borderWidth * 0.5f - 5, borderWidth * 0.5f * 0.91f + (h - 1 - 1 - borderWidth * 0.5f), paint);
		//線のハイライト
		int lineWidth = dpToPx(1.5f);
		final Paint boardPaint = new Paint();
		boardPaint.setAntiAlias(false);
		boardPaint.setStrokeWidth(lineWidth);
		boardPaint.setColor(0x33CCCCCC);
		// The pale lines are drawn first, shifted by one line width, so the dark grid drawn next
		// sits on top of them and leaves them showing as a highlight edge. The loop runs to
		// boardSize inclusive to draw both outer edges.
		for (int i = 0;i <= boardSize;i++) {
			canvas.drawLine(borderWidth + i * cellSize + lineWidth, borderWidth, borderWidth + i * cellSize + lineWidth, borderWidth + boardSize * cellSize, boardPaint);
			canvas.drawLine(borderWidth, borderWidth + i * cellSize + lineWidth, borderWidth + boardSize * cellSize, borderWidth + i * cellSize + lineWidth, boardPaint);
		}
		//盤面
		boardPaint.setColor(0xFF222222);
		boardPaint.setStrokeWidth(lineWidth);
		for (int i = 0;i <= boardSize;i++) {
			canvas.drawLine(borderWidth + i * cellSize, borderWidth, borderWidth + i * cellSize, borderWidth + boardSize * cellSize, boardPaint);
			canvas.drawLine(borderWidth, borderWidth + i * cellSize, borderWidth + boardSize * cellSize, borderWidth + i * cellSize, boardPaint);
		}
		//分割点
		final int farLine = boardSize - 2;
		final float r = cellSize * 0.08f;
		boardPaint.setAntiAlias(true);
		canvas.drawCircle(borderWidth + 2 * cellSize, borderWidth + 2 * cellSize, r, boardPaint);
		canvas.drawCircle(borderWidth + 2 * cellSize, borderWidth + farLine * cellSize, r, boardPaint);
		canvas.drawCircle(borderWidth + farLine * cellSize, borderWidth + 2 * cellSize, r, boardPaint);
		canvas.drawCircle(borderWidth + farLine * cellSize, borderWidth + farLine * cellSize, r, boardPaint);
		return bmp;
	}
	/**
	 * Returns null until both sized and ready.
	 */
	private Bitmap loadScaledBitmap(int id, int width, int height) {
		if (sized == false || ready == false) {
			return null;
		}
		Bitmap src = BitmapFactory.decodeResource(getResources(), id, DECODE_OPTIONS);
		Bitmap bmp;
		// When the size already matches, a mutable copy is made, because the decoded source is
		// recycled right after. Otherwise the source is scaled with filtering.
		if (src.getWidth() == width && src.getHeight() == height) {
			bmp = src.copy(src.getConfig(), true);
		} else {
			bmp = Bitmap.createScaledBitmap(src, width, height, true);
		}
		src.recycle();
		return bmp;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (sized == false || ready == false) {
			return;
		}
		final Paint paint = this.paint;
		final float cellSize = (float)gridRect.width() / boardSize;
		final float originX = gridRect.left;
		final float originY = gridRect.top;
		// All bitmaps are rebuilt together whenever boardBitmap is null, which is the case after
		// setup or releaseBitmaps. The cell size is truncated, e.g. 121.5 becomes 121, so a stone
		// may be up to a pixel smaller than its cell.
		if (boardBitmap == null) {
			final int scaledCellSize = (int)cellSize;
			//盤面など
			boardBitmap = createBoardBitmap();
			//石
			int scale = (int)(leftPanel.width() * 0.3f);
			if (scale > leftPanel.height() * 1.2f) {
				scale = (int)(leftPanel.height() * 1.2f);
			}
			smallBlackStone = loadScaledBitmap(R.drawable.stone_black, scale, scale);
			smallWhiteStone = loadScaledBitmap(R.drawable.stone_white, scale, scale);
			blackStone = loadScaledBitmap(R.drawable.stone_black, scaledCellSize, scaledCellSize);
			whiteStone = loadScaledBitmap(R.drawable.stone_white, scaledCellSize, scaledCellSize);
			turningStone = loadScaledBitmap(R.drawable.stone_turning, scaledCellSize, scaledCellSize);
			turningBlack40 = loadScaledBitmap(R.drawable.stone_turning_black40, scaledCellSize, scaledCellSize);
			turningBlack80 = loadScaledBitmap(R.drawable.stone_turning_black80, scaledCellSize, scaledCellSize);
			turningWhite40 = loadScaledBitmap(R.drawable.stone_turning_white40, scaledCellSize, scaledCellSize);
			turningWhite80 = loadScaledBitmap(R.drawable.stone_turning_white80, scaledCellSize, scaledCellSize);
			shadowTurning = loadScaledBitmap(R.drawable.shadow_turning, scaledCellSize, scaledCellSize);
			shadowTurning40 = loadScaledBitmap(R.drawable.shadow_turning40, scaledCellSize, scaledCellSize);
			shadowTurning80 = loadScaledBitmap(R.drawable.shadow_turning80, scaledCellSize, scaledCellSize);
			validMoveBitmap = loadScaledBitmap(R.drawable.valid_move, scaledCellSize, scaledCellSize);
		}
		//盤面
		canvas.drawBitmap(boardBitmap, boardRect.left, boardRect.top, bitmapPaint);
		//パネル
		paint.setAntiAlias(true);
		paint.setColor(0xCC333333);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(leftPanel, 4, 4, paint);
		canvas.drawRoundRect(rightPanel, 4, 4, paint);
		paint.setColor(0xFFAAAAAA);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRoundRect(leftPanel, 4, 4, paint);
		canvas.drawRoundRect(rightPanel, 4, 4, paint);
		// The side to move gets a thicker highlight border. Its progress bar is drawn only when
		// progress is 0 or more.
		if (turn == 1) {
			paint.setColor(0xFFAABB00);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			canvas.drawRoundRect(leftPanel, 4, 4, paint);
			if (progress >= 0) {
				paint.setColor(0xFF222222);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawRect(leftBar, paint);
				if (progress > 0) {
					// Fill example: progress 25 on a 263px-wide bar fills its first 65.75px. The
					// lighter band then redraws the top 40% of that fill.
					barFill.set(leftBar.left, leftBar.top, leftBar.left + leftBar.width() * progress / 100f, leftBar.bottom);
					paint.setColor(0xFFAAAA00);
					canvas.drawRect(barFill, paint);
					barFill.bottom = leftBar.top + leftBar.height() * 0.4f;
					paint.setColor(0xFFBBBB00);
					canvas.drawRect(barFill, paint);
				}
			}
		} else if (turn == -1) {
			paint.setColor(0xFFAABB00);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			canvas.drawRoundRect(rightPanel, 4, 4, paint);
			if (progress >= 0) {
				paint.setColor(0xFF222222);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawRect(rightBar, paint);
				if (progress > 0) {
					barFill.set(rightBar.left, rightBar.top, rightBar.left + rightBar.width() * progress / 100f, rightBar.bottom);
					paint.setColor(0xFFAAAA00);
					canvas.drawRect(barFill, paint);
					barFill.bottom = rightBar.top + rightBar.height() * 0.4f;
					paint.setColor(0xFFBBBB00);
					canvas.drawRect(barFill, paint);
				}
			}
		}
		//各プレイヤのスコア
		if (leftName != null && rightName != null) {
			paint.setTextSize(leftPanel.width() * 0.1f);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xFFEEEEEE);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(0.5f);
			canvas.drawText(leftName, leftPanel.left + leftPanel.width() * 0.3f, leftPanel.top + leftPanel.height() * 0.45f, paint);
			canvas.drawText(rightName, rightPanel.left + rightPanel.width() * 0.06f, rightPanel.top + rightPanel.height() * 0.45f, paint);
			if (leftScore != null) {
				paint.setTextSize(leftPanel.width() * 0.075f);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(leftScore + " pts.", leftPanel.left + rightPanel.width() * 0.64f, leftPanel.top + rightPanel.height() * 0.45f, paint);
			}
			if (rightScore != null) {
				paint.setTextSize(rightPanel.width() * 0.075f);
				canvas.drawText(rightScore + " pts.", rightPanel.left + rightPanel.width() * 0.4f, rightPanel.top + rightPanel.height() * 0.45f, paint);
			}
		}
		//石の数
		if (leftCount >= 0 && rightCount >= 0) {
			// The counter stones are drawn at the view's top corners, over the panels. Each count
			// is centered on its stone at 65% of its height, light text on black and dark text on
			// white.
			canvas.drawBitmap(smallBlackStone, 0, 0, bitmapPaint);
			canvas.drawBitmap(smallWhiteStone, viewWidth - smallWhiteStone.getWidth(), 0, bitmapPaint);
			paint.setTextSize(smallBlackStone.getWidth() * 0.45f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStrokeWidth(0.5f);
			paint.setColor(0xFFEEEEEE);
			canvas.drawText(String.format("%d", leftCount), smallBlackStone.getWidth() * 0.5f, smallBlackStone.getHeight() * 0.65f, paint);
			paint.setColor(0xFF000000);
			canvas.drawText(String.format("%d", rightCount), viewWidth - smallWhiteStone.getWidth() * 0.5f, smallWhiteStone.getHeight() * 0.65f, paint);
		}
		//置ける箇所
		if (validMoves != null) {
			for (int i : validMoves) {
				canvas.drawBitmap(validMoveBitmap, originX + Board.columnOf(boardSize, i) * cellSize, originY + Board.rowOf(boardSize, i) * cellSize, bitmapPaint);
			}
		}
		final int begin = Board.firstInteriorIndex(boardSize);
		final int end = Board.lastIndex(boardSize);
		//反転中でない石
		for (int i = begin;i <= end;i++) {
			int cell = cells[i];
			if (flipPhases[i] == 0) {
				if (cell == 1) {
					canvas.drawBitmap(blackStone, originX + Board.columnOf(boardSize, i) * cellSize, originY + Board.rowOf(boardSize, i) * cellSize, bitmapPaint);
				} else if (cell == -1) {
					canvas.drawBitmap(whiteStone, originX + Board.columnOf(boardSize, i) * cellSize, originY + Board.rowOf(boardSize, i) * cellSize, bitmapPaint);
				}
			}
		}
		//置く部分の○
		if (placingCell >= 0) {
			paint.setAntiAlias(true);
			paint.setColor(0xFFAABB00);
			// The ring is centered in the cell, and its radius grows with placeProgress.
			canvas.drawCircle((Board.columnOf(boardSize, placingCell) + 0.5f) * cellSize + originX, (Board.rowOf(boardSize, placingCell) + 0.5f) * cellSize + originY, placeProgress * cellSize / 800.0f, paint);
		}
		//ヒント
		if (hintCell >= 0) {
			paint.setAntiAlias(true);
			// The hint is drawn through paint at alpha 100 so it looks faded. Alpha is restored to
			// 255 afterward because paint is shared with the later sections.
			paint.setAlpha(100);
			if (hintColor == 1) {
				canvas.drawBitmap(blackStone, originX + Board.columnOf(boardSize, hintCell) * cellSize, originY + Board.rowOf(boardSize, hintCell) * cellSize, paint);
			} else if (hintColor == -1) {
				canvas.drawBitmap(whiteStone, originX + Board.columnOf(boardSize, hintCell) * cellSize, originY + Board.rowOf(boardSize, hintCell) * cellSize, paint);
			}
			paint.setAlpha(255);
		}
		//影
		for (int i = begin;i <= end;i++) {
			int cell = cells[i];
			if (cell == 1 || cell == -1) {
				int phase = flipPhases[i];
				if (phase < 1 || phase > 10) {
					continue;
				}
				float offsetY = 0;
				Bitmap bmp = null;
				if (phase == 1) {
					offsetY = cellSize * 0.3f;
					bmp = shadowTurning80;
				} else if (phase == 3) {
					offsetY = cellSize * 0.65f;
					bmp = shadowTurning40;
				} else if (phase == 5) {
					offsetY = cellSize * 0.8f;
					bmp = shadowTurning;
				} else if (phase == 7) {
					offsetY = cellSize * 0.65f;
					bmp = shadowTurning40;
				} else if (phase == 9) {
					offsetY = cellSize * 0.3f;
					bmp = shadowTurning80;
				} else if (phase == 10) {
					bmp = null;
					offsetY = 0;
				}
				if (bmp != null) {
					canvas.drawBitmap(bmp, originX + Board.columnOf(boardSize, i) * cellSize, offsetY + (originY + Board.rowOf(boardSize, i) * cellSize), bitmapPaint);
				}
			}
		}
		//表
		for (int i = begin;i <= end;i++) {
			int cell = cells[i];
			if (cell == 1 || cell == -1) {
				int phase = flipPhases[i];
				if (phase < 1 || phase > 10) {
					continue;
				}
				float offsetY = 0;
				Bitmap bmp = null;
				if (phase == 1) {
					offsetY = -cellSize * 0.3f;
					bmp = (cell == 1) ? turningBlack80 : turningWhite80;
				} else if (phase == 3) {
					offsetY = -cellSize * 0.65f;
					bmp = (cell == 1) ? turningBlack40 : turningWhite40;
				} else if (phase == 5) {
					offsetY = -cellSize * 0.8f;
					bmp = turningStone;
				} else if (phase == 7) {
					offsetY = -cellSize * 0.65f;
					bmp = (cell == 1) ? turningWhite40 : turningBlack40;
				} else if (phase == 9) {
					offsetY = -cellSize * 0.3f;
					bmp = (cell == 1) ? turningWhite80 : turningBlack80;
				} else if (phase == 10) {
					offsetY = 0;
					bmp = (cell == 1) ? whiteStone : blackStone;
				}
				// Negative offsets lift the stone upward; at phase 10 the offset returns to 0.
				canvas.drawBitmap(bmp, originX + Board.columnOf(boardSize, i) * cellSize, offsetY + (originY + Board.rowOf(boardSize, i) * cellSize), bitmapPaint);
			}
		}
		//メッセージ
		if (message1 != null) {
			paint.setAntiAlias(true);
			paint.setColor(0xFF444444);
			// Alpha is set after each setColor call because setColor replaces the alpha too.
			paint.setAlpha(messageAlpha);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawRoundRect(messageRect, 8, 8, paint);
			paint.setColor(0xFFAABB00);
			paint.setAlpha(messageAlpha);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRoundRect(messageRect, 8, 8, paint);
			paint.setColor(0xFFFFFFFF);
			paint.setAlpha(messageAlpha);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(messageRect.height() * 0.3f);
			// breakText returns how many characters fit in 80% of the box width. Each time the
			// line does not fit, the size shrinks by 10%, starting from 30% of the box height.
			while (paint.breakText(message1, true, messageRect.width() * 0.8f, null) < message1.length()) {
				paint.setTextSize(paint.getTextSize() * 0.9f);
			}
			final float top = messageRect.top;
			final float centerX = messageRect.centerX();
			final float centerY = messageRect.centerY();
			// With one line, the text's baseline sits half a text size below the box center, which
			// roughly centers it vertically.
			if (message2 == null) {
				canvas.drawText(message1, centerX, centerY + paint.getTextSize() * 0.5f, paint);
			} else if (message3 != null) {
				if (message4 == null) {
					// The title's baseline is set halfway between the box top and the center line
					// plus one text size. The two lines below it share one size, starting at 10%
					// of the box height and shrinking until both fit.
					canvas.drawText(message1, centerX, (top + centerY + paint.getTextSize()) * 0.5f, paint);
					paint.setTextSize(messageRect.height() * 0.1f);
					while (paint.breakText(message2, true, messageRect.width() * 0.8f, null) < message2.length() || paint.breakText(message3, true, messageRect.width() * 0.8f, null) < message3.length()) {
						paint.setTextSize(paint.getTextSize() * 0.9f);
					}
					canvas.drawText(message2, centerX, centerY + paint.getTextSize() * 1.5f, paint);
					canvas.drawText(message3, centerX, centerY + paint.getTextSize() * 3.5f, paint);
				} else {
					// Four lines: same title position, and the three smaller lines are spaced 1.5
					// text sizes apart below the center.
					canvas.drawText(message1, centerX, (top + centerY + paint.getTextSize()) * 0.5f, paint);
					paint.setTextSize(messageRect.height() * 0.1f);
					while (paint.breakText(message2, true, messageRect.width() * 0.8f, null) < message2.length() || paint.breakText(message3, true, messageRect.width() * 0.8f, null) < message3.length() || paint.breakText(message4, true, messageRect.width() * 0.8f, null) < message4.length()) {
						paint.setTextSize(paint.getTextSize() * 0.9f);
					}
					canvas.drawText(message2, centerX, centerY + paint.getTextSize() * 1.0f, paint);
					canvas.drawText(message3, centerX, centerY + paint.getTextSize() * 2.5f, paint);
					canvas.drawText(message4, centerX, centerY + paint.getTextSize() * 4.0f, paint);
				}
			} else {
				// Two lines: the title's baseline sits on the box center, and the second line,
				// shrunk to fit, sits 2.5 text sizes below it.
				canvas.drawText(message1, centerX, centerY, paint);
				paint.setTextSize(messageRect.height() * 0.1f);
				while (paint.breakText(message2, true, messageRect.width() * 0.8f, null) < message2.length()) {
					paint.setTextSize(paint.getTextSize() * 0.9f);
				}
				canvas.drawText(message2, centerX, centerY + paint.getTextSize() * 2.5f, paint);
			}
		}
	}
}
