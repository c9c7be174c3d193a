/*
 * A same-colour bubble-popping board drawn as a custom Android view. A touch selects the bubble
 * under the finger, a recursive flood fill marks its same-colour group, and popMarked scores and
 * hides that group. A chain of delayed runnables posted on one Handler then animates falling,
 * shifts columns right into empty columns and, in themeType 2, drops new columns in from above.
 * The busy flag blocks new touches until the last runnable of a chain clears it. Each finished
 * turn pushes a deep copy of the board onto undoStack and each scoring pop pushes its points onto
 * scoreHistory; undo pops both.
 */
package com.zenbeza.bubblepoke;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class BubbleView extends View {
	
	private SoundPool soundPool;
	// themeType: 0 = 클래식, 1 = 탭 횟수 제한, 2 = 열 추가
	MainActivity activity;
	
	/**
	 * Side of one square cell in pixels, set by initSizes from width / columns and forced even.
	 */
	int bubbleSize;
	int columns = 10;
	int rows = 10;
	public int width;
	public int height;
	
	/**
	 * Colour index of the tapped bubble; markConnected compares against it, so selectAt must set
	 * it first.
	 */
	int selectedColor;
	
	Paint paint = new Paint();
	ArrayList<Bubble> bubbles = new ArrayList<Bubble>();
	Random random = new Random();

	Bitmap blueBitmap;
	Bitmap brownBitmap;
	Bitmap greenBitmap;
	Bitmap pinkBitmap;
	Bitmap orangeBitmap;
	
	/**
	 * Range for random.nextInt; indices 0 to 4 map to the five bitmaps in the ternary chains, and
	 * any index of 4 or more gets orange.
	 */
	int colorCount = 5;
	/**
	 * Size of the group found by markConnected; reset() zeroes it for each touch.
	 */
	int matchCount = 0;
	Bubble selectedBubble = null;
	/**
	 * Running offset in ms for the next postDelayed; each schedule method adds delayStep per frame
	 * so frames queue back to back.
	 */
	int delay = 0;
	int delayStep = 2;
	/**
	 * Moves the probe point of isSpaceFree one pixel inside the cell below (fallStep - 1 = 1).
	 */
	int hitInset;
	boolean busy = false;
	public int score = 0;
	
	/**
	 * Pixels moved per fall frame.
	 */
	int fallStep;
	/**
	 * Frames left in a fall or settle chain; the run that brings it to zero ends that chain.
	 */
	int fallFrames;
	/**
	 * Tap mode only: number of bubbles popped in each column, used to refill that many from above.
	 */
	int[] columnCounts = new int[columns];
	int lastColumn;
	int startRow;
	
	/**
	 * Taps left in themeType 1; 50 is also the cap that undo refunds up to.
	 */
	public int tapsLeft = 50;
	public TextView modeView;
	public TextView recordView;
	public int bestScore = 0;
	SharedPreferences prefs;
	
	/**
	 * Shift runs still queued; the run that brings it to zero ends the shift phase.
	 */
	int pendingShifts;
	public TextView scoreView;

	int soundPop2;
	int soundPop3;
	int soundPop4;
	int soundPop5;
	
	// 상단 여백
	int topOffset = 0;
	// 새 버블이 화면 위에서 생성될 때 두는 여유 행 수
	int rowGap = 2;
	
	/**
	 * Set only when there is more than two cells of space above the grid for the bonus text.
	 */
	boolean showBonus = false;
	String bonusText = "";
	Rect textBounds = new Rect();
	boolean bonusVisible = false;
	/**
	 * In themeType 2, the number of empty columns counted when falling ends; addColumns creates
	 * that many new columns.
	 */
	public int newColumns = 0;
	
	/**
	 * Deep copies of the board, starting with the initial fill and adding one per finished turn;
	 * the top entry matches the current board.
	 */
	ArrayList<ArrayList<Bubble>> undoStack = new ArrayList<>();
	/**
	 * Points added by each scoring pop, in order.
	 */
	ArrayList<Integer> scoreHistory = new ArrayList<>();
	
	/**
	 * The cast requires the host activity to be a MainActivity. The bitmaps must be decoded before
	 * initSizes, which replaces them with scaled copies.
	 */
	public BubbleView(Context context, Activity activity, int width, int height) {
		super(context);
		
		this.activity = (MainActivity) activity;
		this.width = width;
		this.height = height;
		
		blueBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blue);
		brownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brown);
		greenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.green);
		pinkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pink);
		orangeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.orange);
		
		// The pool allows one stream at a time, so a new pop sound takes over from the previous
		// one.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPop2 = soundPool.load(activity, R.raw.bubble3, 1);
		soundPop3 = soundPool.load(activity, R.raw.bubble3, 1);
		soundPop4 = soundPool.load(activity, R.raw.bubble3, 1);
		soundPop5 = soundPool.load(activity, R.raw.bubble5, 1);
		
		initSizes();
		setupTouchListener();
	}
	
	public void scheduleColumnShifts() {
		// Posts one shift run per column except column 0, spaced delayStep ms apart. Each run
		// does one shift toward the rightmost empty column.
		pendingShifts = columns - 1;
		for (int col = columns - 1; col > 0; col--) {
			handler.postDelayed(shiftRunnable, delay);
			delay += delayStep;
		}
	}
	
	/**
	 * Flood fill over the four grid neighbours. state 0 means unvisited, 1 means checked but a
	 * different colour, 2 means in the group. The state > 0 guard stops revisits, which keeps the
	 * recursion finite. Example: tapping a blue bubble with no blue neighbours leaves matchCount
	 * at 1, so popMarked pops nothing.
	 */
	public void markConnected(Bubble bubble) {
	    if (bubble == null) return;
	    if (bubble.popped || bubble.state > 0) return;

	    // 다른 색이면 확인만 한 것으로 표시
	    if (bubble.color != selectedColor) {
	        bubble.state = 1;
	        return;
	    }

	    // 같은 색이면 정상 팝 대상
	    bubble.state = 2;
	    matchCount++;

	    // 좌/우/상/하 연결 체크
	    Bubble left = getLeftNeighbor(bubble);
	    Bubble right = getRightNeighbor(bubble);
	    Bubble top = getTopNeighbor(bubble);
	    Bubble bottom = getBottomNeighbor(bubble);

	    markConnected(left);
	    markConnected(right);
	    markConnected(top);
	    markConnected(bottom);
	}
	
	/**
	 * Built with the looper of the thread that constructs the view. It runs the animation
	 * runnables and receives score values from the counter thread. Any exception while updating
	 * the label, for example from a null scoreView, is dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int score = msg.getData().getInt("");
				scoreView.setText(getResources().getString(R.string.score) + ": " + score);
			} catch(Exception e) {
			}
		}
	};
	
	// 점수가 하나씩 올라가는 표시
	final Runnable scoreRunnable = new Runnable() {
		@Override
		public void run() {
			// Counts from the score before the last pop up to the new total. Example: score 40
			// after a +21 pop shows 19 through 40, which is 22 messages. It runs on its own
			// thread, sleeping 2 ms per step, and hands each value to the handler so the TextView
			// is updated on its own thread.
			int startValue = score - scoreHistory.get(scoreHistory.size() - 1);
			int endValue = score;
			for(int shownScore = startValue; shownScore <= endValue; shownScore++) {
				try {
					Thread.sleep(2L);
				} catch (InterruptedException e) {
				}
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("", shownScore);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}
	};
	
	public void undo() {
		// Refunds one tap in tap mode, never above 50.
		if(activity.themeType == 1) {
			if(tapsLeft < 50) {
				tapsLeft++;
				modeView.setText("" + tapsLeft);
			}
		}
		int scoreHistorySize = scoreHistory.size();
		if(scoreHistorySize > 0) {
			score -= scoreHistory.get(scoreHistorySize - 1);
			scoreHistory.remove(scoreHistorySize - 1);
			scoreView.setText(getResources().getString(R.string.score) + ": " + score);
		}
		int bubblesHistorySize = undoStack.size();
		int undoIndex = bubblesHistorySize - 1;
		// The top snapshot is the current board, so the board is restored from the one below it
		// and then the top is dropped. The undoIndex > 0 test keeps the initial fill. Example:
		// with 3 snapshots it copies entry 1 and removes entry 2. The copies keep the stored
		// snapshot unchanged by later moves.
		if(undoIndex > 0) {
			ArrayList<Bubble> prevBubbles = undoStack.get(undoIndex - 1);
			bubbles.clear();
			for(int i = 0; i < prevBubbles.size(); i++) {
				Bubble cloneBubble = new Bubble(prevBubbles.get(i));
				bubbles.add(cloneBubble);
			}
			invalidate();

			undoStack.remove(undoIndex);
		}
	}

	public void addColumns() {
		for(int col = 0; col < newColumns; col++) {
			for(int row = 0; row < rows; row++) {
				int colorIndex = random.nextInt(colorCount);
				Bitmap bubbleBitmap = colorIndex == 0 ? blueBitmap : 
					colorIndex == 1 ? brownBitmap : 
						colorIndex == 2 ? greenBitmap : 
							colorIndex == 3 ? pinkBitmap : 
								orangeBitmap;
				// Stacks each new column upward from two rows above the grid: y = topOffset - (row
				// + rowGap) × bubbleSize. Row 0 starts at topOffset - 2 × bubbleSize, and the
				// settle frames drop them into place.
				Bubble bubble = new Bubble(col, col * bubbleSize, -1 * row * bubbleSize + topOffset - rowGap * bubbleSize, colorIndex, bubbleBitmap);
				bubbles.add(bubble);
			}
		}
	}

	final Runnable dropRunnable = new Runnable() {
		@Override
		public void run() {
			dropFloating();
			invalidate();
			fallFrames--;

			// After the last fall frame, tap mode ends the turn here and snapshots the board.
			// Modes 0 and 2 go on to the column shifts instead.
			if(fallFrames <= 0) {
				if(activity.themeType == 1) {
					bonusVisible = false;
					busy = false;
					
					// In tap mode the turn ends after falling and there is no column shift.
					ArrayList<Bubble> cloneBubbles = new ArrayList<Bubble>();
					for(int i = 0; i < bubbles.size(); i++) {
						Bubble cloneBubble = new Bubble(bubbles.get(i));
						cloneBubbles.add(cloneBubble);
					}
					undoStack.add(cloneBubbles);
				}
				// Delay restarts at zero so the column shift frames follow right after this last
				// fall frame.
				delay = 0;
				if(activity.themeType == 0 || activity.themeType == 2) {
					newColumns = countEmptyColumns();
					scheduleColumnShifts();
				}
			}
		}
	};

	final Runnable shiftRunnable = new Runnable() {
		@Override
		public void run() {
			pendingShifts--;

			// Each run shifts everything left of the rightmost empty column one cell right.
			int col = findEmptyColumn();
			if (col > -1) {
				shiftColumns(col);
				invalidate();
			}

			if (pendingShifts == 0) {
				// && binds tighter than ||, so this means classic, or column mode with no columns
				// to add. Column mode with new columns ends its turn in settleRunnable instead.
				if(activity.themeType == 0 || activity.themeType == 2 && newColumns == 0) {
					bonusVisible = false;
					busy = false;

					ArrayList<Bubble> cloneBubbles = new ArrayList<Bubble>();
					for(int i = 0; i < bubbles.size(); i++) {
						Bubble cloneBubble = new Bubble(bubbles.get(i));
						cloneBubbles.add(cloneBubble);
					}
					undoStack.add(cloneBubbles);

					checkGameOver();
					invalidate();
				}
				if(activity.themeType == 2 && newColumns > 0) {
					addColumns();
					scheduleSettle();
				}
			}
		}
	};
	
	/**
	 * Returns the first unpopped bubble whose cell strictly contains the point. A touch exactly on
	 * a cell edge selects nothing.
	 */
	public boolean selectAt(float touchX, float touchY) {
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble bubble = bubbles.get(i);
			if (bubble.popped) continue;

			if (bubble.x < touchX && bubble.x + bubbleSize > touchX) {
				if (bubble.y < touchY && bubble.y + bubbleSize > touchY) {
					selectedBubble = bubble;
					selectedColor = bubble.color;
					return true;
				}
			}
		}

		return false;
	}
	
	public int scoreFor(int count) {
	    // Grows faster than linearly: 2 bubbles give 10 points, 3 give 21, 5 give 55.
	    return count * (count * 2 + 1);
	}
	
	public void initSizes() {
	    bubbleSize = width / columns;
	    // An even size keeps every gap between grid positions a multiple of fallStep (2). Falling
	    // bubbles then stop exactly flush, which the exact x/y equality in the neighbour lookups
	    // needs. Example: width 1090 gives 109, then 108.
	    if (bubbleSize % 2 == 1) {
	    	bubbleSize = bubbleSize - 1;
	    }

	    
	    // Pushes the grid to the bottom of the view. Example: height 1920 with size 108 gives 840,
	    // which is more than 216, so showBonus is set.
	    topOffset = height - rows * bubbleSize;
		if(topOffset > bubbleSize * 2) {
			showBonus = true;
		}
	    
	    fallStep = 2;
	    hitInset = fallStep - 1;

	    // Larger cells get shorter frame gaps; a size of 108 gives 1 ms per frame.
	    if (bubbleSize < 40) delayStep = 4;
	    else if (bubbleSize < 60) delayStep = 3;
	    else if (bubbleSize < 100) delayStep = 2;
	    else delayStep = 1;

	    blueBitmap = Bitmap.createScaledBitmap(blueBitmap, bubbleSize, bubbleSize, true);
	    brownBitmap = Bitmap.createScaledBitmap(brownBitmap, bubbleSize, bubbleSize, true);
	    greenBitmap = Bitmap.createScaledBitmap(greenBitmap, bubbleSize, bubbleSize, true);
	    pinkBitmap = Bitmap.createScaledBitmap(pinkBitmap, bubbleSize, bubbleSize, true);
	    orangeBitmap = Bitmap.createScaledBitmap(orangeBitmap, bubbleSize, bubbleSize, true);

	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setColor(Color.DKGRAY);
	    paint.setTextSize(bubbleSize);
	    paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
	    paint.setTypeface(activity.gameTypeface);
	}
	
	// 버블 바로 아래가 비어 있으면 true
	public boolean isSpaceFree(Bubble bubble) {
		// Probes one pixel in from the left edge and one pixel below the bottom edge. At the
		// floor, for example y = height - bubbleSize, probeY is height + 1, so the bubble stops.
		float probeX = bubble.x + hitInset;
		float probeY = bubble.y + bubbleSize + hitInset;

		if (probeY > height) return false;

		for (int i = bubbles.size() - 1; i >= 0; i--) {
			Bubble other = bubbles.get(i);
			if (other.popped) continue;

			if (probeX > other.x && probeX < other.x + bubbleSize) {
				if (probeY > other.y && probeY < other.y + bubbleSize) {
					return false;
				}
			}
		}

		return true;
	}
	
	public boolean isColumnEmpty(int col) {
		// Tests x position rather than the column field.
		int x = col * bubbleSize;
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble bubble = bubbles.get(i);
			if(!bubble.popped && bubble.x == x) {
				return false;
			}
		}
		return true;
	}
	
	public int getHighestScoreClassic() {
		// All modes share the "SCORE" preferences file, with one key per mode and 0 when nothing
		// is saved.
		prefs = activity.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		return prefs.getInt("HIGHEST_SCORE_CLASSIC", 0);
	}
	
	public int getHighestScoreColumnAdd() {
		prefs = activity.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		return prefs.getInt("HIGHEST_SCORE_COLUMN_ADD", 0);
	}
	
	public int getHighestScoreTapCount() {
		prefs = activity.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		return prefs.getInt("HIGHEST_SCORE_TAP_COUNT", 0);
	}
	
	public void checkGameOver() {
		// Modes 0 and 2 end when no unpopped bubble has a same-colour neighbour. The neighbour
		// lookups skip popped bubbles. A record is saved only if it beats the bestScore loaded in
		// updateLabels.
		if(activity.themeType == 0 || activity.themeType == 2) {
			boolean hasAnyHit = false;
			for (int i = 0; i < bubbles.size(); i++) {
			    Bubble bubble = bubbles.get(i);
			    if (bubble.popped) continue;

			    Bubble left = getLeftNeighbor(bubble);
			    Bubble right = getRightNeighbor(bubble);
			    Bubble top = getTopNeighbor(bubble);
			    Bubble bottom = getBottomNeighbor(bubble);

			    if (left != null && left.color == bubble.color) {
			        hasAnyHit = true;
			        continue;
			    }
			    if (right != null && right.color == bubble.color) {
			    	hasAnyHit = true;
			    	continue;
			    }
			    if (top != null && top.color == bubble.color) {
			        hasAnyHit = true;
			        continue;
			    }
			    if (bottom != null && bottom.color == bubble.color) {
			        hasAnyHit = true;
			        continue;
			    }
			}
			if (hasAnyHit) {
			    return; // 아직 여러 개 블록이 맞닿아 있으므로 게임 중
			} else {
				if(bestScore < score) {
					if(activity.themeType == 0) {
						setHighestScoreClassic(score);
					} else {
						setHighestScoreColumnAdd(score);
					}
				}
			}
		} else {
			// Tap mode ends only when taps reach 0, whatever moves remain.
			if(tapsLeft == 0) {
				if(bestScore < score) {
					setHighestScoreTapCount(score);
				}
			} else {
				return;
			}
		}
		
		// Reached only on game over; each branch that continues play has returned already.
		activity.showEndGame();
	}
	
	public void reset() {
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble bubble = bubbles.get(i);
			// Clears the marks from the previous touch; markConnected skips any bubble with state
			// above 0.
			bubble.state = 0;
		}

		matchCount = 0;
		delay = 0;
		lastColumn = -1;
		startRow = columns - 1;
		selectedBubble = null;
		columnCounts = new int[columns];
	}
	
	public void updateLabels() {
		// Resets score and taps, then shows the label and record for the current mode.
		score = 0;
		tapsLeft = 50;
		
		if(modeView != null) {
			if(activity.themeType == 0) {
				modeView.setText(getResources().getString(R.string.classic));
			} else if(activity.themeType == 1) {
				modeView.setText(tapsLeft + "");
			} else if(activity.themeType == 2) {
				modeView.setText(getResources().getString(R.string.column));
			}
		}

		if(scoreView != null) {
			scoreView.setText(getResources().getString(R.string.score) + ": " + score);
		}

		if(recordView != null) {
			if(activity.themeType == 0) {
				bestScore = getHighestScoreClassic();
			} else if(activity.themeType == 1) {
				bestScore = getHighestScoreTapCount();
			} else {
				bestScore = getHighestScoreColumnAdd();
			}

			recordView.setText(activity.getResources().getString(R.string.record) + ": " + bestScore);
		}
	}
	
	public void fillBoard() {
		// Does nothing if the board is not empty, so restart clears it first.
		if(bubbles.size() > 0) {
			return;
		}
	    for (int row = 0; row < rows; row++) {
	        for (int col = 0; col < columns; col++) {
	        	int colorIndex = random.nextInt(colorCount);
	        	Bitmap bubbleBitmap = colorIndex == 0 ? blueBitmap : 
	        							colorIndex == 1 ? brownBitmap : 
	        								colorIndex == 2 ? greenBitmap : 
	        									colorIndex == 3 ? pinkBitmap : 
	        										orangeBitmap;
	            Bubble bubble = new Bubble(col, col * bubbleSize, bubbleSize * row + topOffset, colorIndex, bubbleBitmap);
	            bubbles.add(bubble);
	        }
	    }
	    ArrayList<Bubble> cloneBubbles = new ArrayList<Bubble>();
		for(int i = 0; i < bubbles.size(); i++) {
			Bubble cloneBubble = new Bubble(bubbles.get(i));
			cloneBubbles.add(cloneBubble);
		}
		// This first snapshot sits at the bottom of undoStack, and undo never removes it.
		undoStack.add(cloneBubbles);
	}
	
	public void restart() {
		bubbles.clear();
		undoStack.clear();
		scoreHistory.clear();
		
	    fillBoard();
	    invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble bubble = bubbles.get(i);

			if(!bubble.popped) {
				canvas.drawBitmap(bubble.bitmap, bubble.x, bubble.y, paint);
			}
		}
		
		if (showBonus && bonusVisible) {
		    paint.getTextBounds(bonusText, 0, bonusText.length(), textBounds);
		    int textWidth = textBounds.width();
		    int textHeight = textBounds.height();

		    // Centres the text horizontally; the baseline at (bubbleSize + textHeight) / 2 puts it
		    // in the top cell-high band.
		    int centerX = (width - textWidth) / 2;
		    int centerY = (bubbleSize + textHeight) / 2;

		    canvas.drawText(bonusText, centerX, centerY, paint);
		}
	}
	
	/**
	 * The four lookups scan the whole list and match an unpopped bubble exactly one cell away
	 * using exact float equality.
	 */
	public Bubble getTopNeighbor(Bubble bubble) {
		float bubbleX = bubble.x;
		float bubbleY = bubble.y;
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble neighbor = bubbles.get(i);
			if(!neighbor.popped && neighbor.x == bubbleX && neighbor.y == bubbleY - bubbleSize) {
				return neighbor;
			}
		}
		return null;
	}

	public Bubble getBottomNeighbor(Bubble bubble) {
		float bubbleX = bubble.x;
		float bubbleY = bubble.y;
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble neighbor = bubbles.get(i);
			if(!neighbor.popped && neighbor.x == bubbleX && neighbor.y == bubbleY + bubbleSize) {
				return neighbor;
			}
		}
		return null;
	}
	
	public Bubble getLeftNeighbor(Bubble bubble) {
		float bubbleX = bubble.x;
		float bubbleY = bubble.y;
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble neighbor = bubbles.get(i);
			if(!neighbor.popped && neighbor.x == bubbleX - bubbleSize && neighbor.y == bubbleY) {
				return neighbor;
			}
		}
		return null;
	}
	
	public Bubble getRightNeighbor(Bubble bubble) {
		float bubbleX = bubble.x;
		float bubbleY = bubble.y;
		for (int i = 0; i < bubbles.size(); i++) {
			Bubble neighbor = bubbles.get(i);
			if(!neighbor.popped && neighbor.x == bubbleX + bubbleSize && neighbor.y == bubbleY) {
				return neighbor;
			}
		}
		return null;
	}
	
	public void setupTouchListener() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				// A touch during an animation is refused. A miss clears busy at once, and a group
				// under 2 is cleared by scheduleFall. Otherwise busy stays set until the chain
				// ends.
				if(action == MotionEvent.ACTION_DOWN) {
					if(busy) {
						return false;
					}
					
					busy = true;
				    reset();

					if (selectAt(motionEvent.getX(), motionEvent.getY())) {
					    markConnected(selectedBubble);
					    popMarked();
					    scheduleFall();
					} else {
					    busy = false;
					}
				}
				
				return true;
			}
		});
	}
	
	public void setHighestScoreClassic(int score) {
		prefs = activity.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("HIGHEST_SCORE_CLASSIC", score);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public void setHighestScoreColumnAdd(int score) {
		prefs = activity.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("HIGHEST_SCORE_COLUMN_ADD", score);
		editor.commit();
	}
	
	public void setHighestScoreTapCount(int score) {
		prefs = activity.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("HIGHEST_SCORE_TAP_COUNT", score);
		editor.commit();
	}

	public void dropFloating() {
		// Scanning from the end visits later-added bubbles first; for the fillBoard grid that
		// means bottom rows first. A bubble that moves this frame then already frees the one above
		// it in the same frame.
		for (int i = bubbles.size() - 1; i >= 0; i--) {
			Bubble bubble = bubbles.get(i);
			if (bubble.popped) continue;

			if (isSpaceFree(bubble)) {
				moveDown(bubble, fallStep);
			}
		}
	}

	// 빈 열의 왼쪽 열들을 한 칸씩 오른쪽으로 이동
	public void shiftColumns(int emptyCol) {
		// Goes from the column next to the gap down to 0. moveRight raises a bubble's column, so
		// going the other way would move the same bubble again on the next pass.
		for (int col = emptyCol - 1; col >= 0; col--) {
			for (int i = bubbles.size() - 1; i >= 0; i--) {
				Bubble bubble = bubbles.get(i);
				if (bubble.column == col && !bubble.popped) {
					moveRight(bubble, bubbleSize);
				}
			}
		}
	}

	public void popMarked() {
		// Only groups of two or more score, play a sound, count as a tap in tap mode and pop.
		if (matchCount > 1) {
			if(matchCount == 2) {
				soundPool.play(soundPop2,  1.0f, 1.0f, 0, 0, 1f);
			} else if(matchCount == 3){
				soundPool.play(soundPop3,  1.0f, 1.0f, 0, 0, 1f);
			} else if(matchCount == 4){
				soundPool.play(soundPop4,  1.0f, 1.0f, 0, 0, 1f);
			} else {
				soundPool.play(soundPop5,  1.0f, 1.0f, 0, 0, 1f);
			}
			
			int added = scoreFor(matchCount);
		    score += added;

			bonusText = "+" + added;
			bonusVisible = true;

			scoreHistory.add(added);
			new Thread(scoreRunnable).start();
			
			if(activity.themeType == 1) {
				tapsLeft--;
				modeView.setText(tapsLeft + "");
				// Runs before the group is marked popped, and may open the end screen on the last
				// tap.
				checkGameOver();
			}

			for (int i = 0, n = bubbles.size(); i < n; i++) {
				Bubble bubble = bubbles.get(i);
				if(!bubble.popped && bubble.state == 2) {
					bubble.popped = true;
					if(activity.themeType == 1) { 
						columnCounts[bubble.column]++;
					}
				}
			}
		}
		
		// 탭 모드에서는 터진 수만큼 각 열 위에 새 버블 생성
		if(activity.themeType == 1) {
			for(int col = 0; col < columnCounts.length; col++) {
				for(int j = 0; j < columnCounts[col]; j++) {
					int colorIndex = random.nextInt(colorCount);
					Bitmap bubbleBitmap = colorIndex == 0 ? blueBitmap : 
											colorIndex == 1 ? brownBitmap : 
												colorIndex == 2 ? greenBitmap : 
													colorIndex == 3 ? pinkBitmap : 
														orangeBitmap;
					// Refills stack above the grid from rowGap rows up: y = topOffset - (count - j
					// + rowGap) × bubbleSize. Example: with count 3, j = 0 starts at topOffset - 5
					// × size and j = 2 at topOffset - 3 × size. After a miss, columnCounts is all
					// zero from reset, so nothing is added.
					Bubble bubble = new Bubble(col, col * bubbleSize, (columnCounts[col] - j) * -1 * bubbleSize + topOffset - rowGap * bubbleSize, colorIndex, bubbleBitmap);
					bubbles.add(bubble);
				}
			}
		}
	}

	public void scheduleFall() {
		if (matchCount < 2) {
			busy = false;
			return;
		}

		// Example: (10 + 2) × 108 / 2 = 648 frames, each posted delayStep ms after the previous
		// one.
		int total = (rows + rowGap) * bubbleSize / fallStep;
		fallFrames = total;
		for (int i = total; i > 0; i--) {
			handler.postDelayed(dropRunnable, delay);
			delay += delayStep;
		}
	}
	
	public void scheduleSettle() {
	    // Same frame count as scheduleFall, but it posts settleRunnable so column mode finishes
	    // its turn here.
	    int totalFrames = (rows + rowGap) * bubbleSize / fallStep;
	    fallFrames = totalFrames;

	    for (int i = totalFrames; i > 0; i--) {
	        handler.postDelayed(settleRunnable, delay);
	        delay += delayStep;
	    }
	}
	
	final Runnable settleRunnable = new Runnable() {
	    @Override
	    public void run() {
	        dropFloating();
	        invalidate();

	        fallFrames--;

	        if (fallFrames <= 0) {

	            bonusVisible = false;
	            busy = false;

	            // settle 이후에는 더 이상 추가 없음
	            newColumns = 0;

	            // undo 기록 저장
	            ArrayList<Bubble> cloneBubbles = new ArrayList<Bubble>();
	            for (int i = 0; i < bubbles.size(); i++) {
	                Bubble cloneBubble = new Bubble(bubbles.get(i));
	                cloneBubbles.add(cloneBubble);
	            }
	            undoStack.add(cloneBubbles);

	            //채워진 형태에서 Game Over 체크
	            checkGameOver();
	            invalidate(); // 마지막 그림 정리
	        }
	    }
	};
	
	public void cancelCallbacks() {
		// Removes every queued frame of the drop, shift and settle chains so none runs after this.
		handler.removeCallbacks(dropRunnable);
		handler.removeCallbacks(shiftRunnable);
		handler.removeCallbacks(settleRunnable);
		handler.removeCallbacks(scoreRunnable);
		// The cancelled chain would have cleared busy; the board takes taps again.
		busy = false;
	}

	// Frees the sound pool and its sounds; the activity calls this when it is destroyed.
	public void releaseSounds() {
		soundPool.release();
	}

	public void moveDown(Bubble bubble, int amount) {
		bubble.y += amount;
	}

	public void moveRight(Bubble bubble, int px) {
		// Keeps column in step with x; isColumnEmpty reads x while shiftColumns reads column.
		bubble.x += px;
		bubble.column += 1;
	}
	
	public int countEmptyColumns() {
		int count = 0;
		// Counts column 0 too, unlike findEmptyColumn.
		for (int i = columns - 1; i >= 0; i--) {
			if (isColumnEmpty(i)) count++;
		}
		return count;
	}
	
	public int findEmptyColumn() {
		// Rightmost empty column, skipping 0 because nothing lies left of it to shift; -1 if there
		// is none.
		for (int i = columns - 1; i > 0; i--) {
			if (isColumnEmpty(i)) return i;
		}
		return -1;
	}

}
