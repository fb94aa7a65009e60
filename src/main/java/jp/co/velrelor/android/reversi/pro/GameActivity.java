/*
 * Runs the reversi game screen. It owns the live Board and the black and white Player objects,
 * mirrors them onto the GameView, and drives play through advanceTurn, which hands each turn to
 * human touch input, a background computer search, a pass, or the end-of-game result. Each timed
 * step (loading delay, move animation, search, pass, undo, hint, result fade) is an AsyncTask
 * whose background work holds engineLock, so these steps run one after another while their UI
 * callbacks apply the visible changes. The volatile stopped flag is shared by all of them:
 * suspendGame sets it, only the loading task started by startNewGame or continueSavedGame clears
 * it, and callbacks that see it set, or that see this.board replaced, drop their work.
 */
package jp.co.velrelor.android.reversi.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.velrelor.android.reversi.ai.AlphaBetaPlayer;
import jp.co.velrelor.android.reversi.ai.Board;
import jp.co.velrelor.android.reversi.ai.HumanPlayer;
import jp.co.velrelor.android.reversi.ai.Player;
import jp.co.velrelor.android.reversi.ai.SearchListener;

/**
 * 対局画面のActivityです。
 */
//MARK:GameActivity
@SuppressLint("NewApi")
public class GameActivity extends FragmentActivity {

    //静的変数
	private static final int EVENT_TIME_LOADING = 500;
	/**
	 * These codes are stored in dialogMode, where 0 means no dialog is shown; the OK listener and
	 * showConfirmDialog switch on them.
	 */
	private static final int DIALOG_NEW_GAME = 1;
	private static final int DIALOG_QUIT = 2;
	private static final int DIALOG_UNDO = 3;
	private static final int DIALOG_HINT = 4;

    //キャンセルのロック
	private final Object engineLock = new Object();

    //保持要素
	private Board board;
	/**
	 * Setting identifiers that GameHelper.createPlayers turns into players; they are kept so
	 * onSaveInstanceState can store them and onRestoreInstanceState can rebuild the players from
	 * them.
	 */
	private String blackPlayerId;
	private String whitePlayerId;
	/**
	 * The player for turn 1 (black) and for turn -1 (white); advanceTurn, showValidMoves and
	 * undoMove pick between them by Board.getTurn().
	 */
	private Player blackPlayer;
	private Player whitePlayer;

    //状態
	/**
	 * 後続に初期化処理がある状態をマークする。
	 */
	private boolean startPending = false;
	/**
	 * インスタンスが復元済の状態をマークする。
	 */
	private boolean restored = false;
	/**
	 * 思考中、ストップ済のときプレイヤー共通でキャンセルする
	 */
	private volatile boolean stopped = false;
	/**
	 * The task that starts play after the loading delay. Pausing or abandoning the game cancels it;
	 * the resume or the next game starts a new one.
	 */
	private AsyncTask<Void, Void, Void> loadingTask;
	/**
	 * ユーザー入力(タッチ)を待っている状態であることを管理
	 */
	private volatile boolean awaitingInput = false;
	/**
	 * ダイアログ表示中であることを管理
	 * 0:不活性 1;新規ゲーム要求 2:終了要求 3:元に戻す要求 4:ヒント要求
	 */
	private volatile int dialogMode = 0;
	/**
	 * 終局時結果出力するかどうかのスイッチ
	 */
	private boolean scoreSaving = false;

    //効果音
	private SoundPool soundPool = null;
	/**
	 * Sample IDs returned by SoundPool.load in loadSounds; releaseSounds sets them back to 0
	 * together with the pool.
	 */
	private int stoneSoundId = 0;
	private int cornerSoundId = 0;
	private int passSoundId = 0;
	private int flipSoundId = 0;
	private int undoSoundId = 0;
	private int endBellSoundId = 0;
	private int clapSoundId = 0;
	private int groanSoundId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //対局画面を読み込む
		setContentView(R.layout.game);
        //対局開始を指示する
		this.startPending = true;
		// restored starts false so onRestoreInstanceState, which Android calls between onCreate
		// and onResume, alone decides whether the first onResume continues a saved game or starts
		// a new one.
		this.restored = false;
        //ボリュームのコントロールを音楽ストリームに設定する
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //画面に登録する
		setupListeners();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getBoolean returns false for a missing key, so without a complete save nothing is
		// read and restored stays false.
		this.restored = false;
		if (savedInstanceState.getBoolean("restorable")) {
			Context applicationContext = this.getApplicationContext();
            //対局を復元する
			Board board = new Board(savedInstanceState.getInt("board.size"), savedInstanceState.getInt("board.rule"));
			// arraycopy copies as many entries as the new board's arrays hold, so the saved cell
			// and history arrays must be at least that long or it throws.
			System.arraycopy(savedInstanceState.getIntArray("board.cell"), 0, board.cells, 0, board.cells.length);
			board.turn = savedInstanceState.getInt("board.turn");
			board.blackCount = savedInstanceState.getInt("board.blackCount");
			board.whiteCount = savedInstanceState.getInt("board.whiteCount");
			System.arraycopy(savedInstanceState.getIntArray("board.undoStack"), 0, board.history, 0, board.history.length);
			board.historySize = savedInstanceState.getInt("board.undoSp");
			this.board = board;

            //プレイヤーを復元する
			this.blackPlayerId = savedInstanceState.getString("playerBlackId");
			this.whitePlayerId = savedInstanceState.getString("playerWhiteId");
			// Player objects are not saved themselves; fresh ones are built from the saved IDs and
			// the board size.
			Player[] players = GameHelper.createPlayers(applicationContext, this.blackPlayerId, this.whitePlayerId, board.getSize());
			this.blackPlayer = players[0];
			this.whitePlayer = players[1];

            //記録状態を復元する
			this.scoreSaving = savedInstanceState.getBoolean("scoreSaving");
			// Set only after every field was read, so onResume continues this game through
			// continueSavedGame instead of starting a new one.
			this.restored = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        //ダイアログ非表示化
		hideDialog();
        //効果音をロードする
		loadSounds();
		// startPending is true only after onCreate: a restored game then continues, otherwise a
		// new game starts with init true, which skips the first-move swap. Any later resume
		// follows a suspend in onPause and continues the current board, restarting its loading
		// delay and clearing stopped.
		if (this.startPending) {
			this.startPending = false;
			if (this.restored) {
				continueSavedGame();
			} else {
				startNewGame(true);
			}
		} else {
			continueSavedGame();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideDialog();
		// A finishing activity abandons the game and, when first moves alternate, swaps the stored
		// players here, because the next launch starts with init true and does not swap. Otherwise
		// the game is only suspended for onResume to continue. Sounds are released either way and
		// reloaded on resume.
		if (this.isFinishing()) {
			cancelGame();
            //入っている場合、先手・後手入れ替え
			if (GameSettingsStore.isFirstMoveAlternate(this)) {
				GameSettingsStore.swapPlayers(this);
			}
		} else {
			suspendGame();
		}
		releaseSounds();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// "restorable" is written false first and true only after every player and board key, so a
		// bundle reads as restorable only when all keys were written. The keys must match those
		// read in onRestoreInstanceState.
		outState.putBoolean("restorable", false);

        //プレイヤーを保存する
		outState.putString("playerBlackId", this.blackPlayerId);
		outState.putString("playerWhiteId", this.whitePlayerId);

        //対局を保存する
		outState.putInt("board.size", this.board.size);
		outState.putInt("board.rule", this.board.variant);
		outState.putIntArray("board.cell", this.board.cells);
		outState.putInt("board.turn", this.board.turn);
		outState.putInt("board.blackCount", this.board.blackCount);
		outState.putInt("board.whiteCount", this.board.whiteCount);
		outState.putIntArray("board.undoStack", this.board.history);
		outState.putInt("board.undoSp", this.board.historySize);

        //記録状態を保存する
		outState.putBoolean("scoreSaving", this.scoreSaving);
		outState.putBoolean("restorable", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        //対局を中断する
		cancelGame();
        //画面グラフィックを破棄
		try {
			// cancelGame runs first so pending task callbacks see stopped and do nothing with the
			// views released here; a failure while releasing is only logged.
			GameHelper.releaseViews(this.findViewById(R.id.gameViewContainer));
		} catch (Exception e) {
			Log.e("onDestroy", "failed to cleanup gameViewContainer", e);
		}
	}

    /**************************************************************************
	 * リスナー登録メソッド
	 **************************************************************************/

	private void setupListeners() {

        //ダイアログの[OK]ボタンのクリックリスナー
		((Button)findViewById(R.id.btnDialogOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every listener ignores input while stopped is set, that is from a suspend or
				// cancel until the next loading delay ends.
				if (!GameActivity.this.stopped) {
					switch (dialogMode) {
					// hideDialog runs before each action so dialogMode is already back to 0 when
					// the action starts.
					case DIALOG_NEW_GAME:
                        //新しいゲームを開始する
						hideDialog();
						// cancelGame stops running tasks and clears restored before
						// startNewGame(false) builds the new board, which also swaps players when
						// first moves alternate.
						cancelGame();
						startNewGame(false);
						break;
					case DIALOG_QUIT:
                        //ゲームを終了する
						hideDialog();
						finish();
						break;
					case DIALOG_UNDO:
                        //手を戻す
						hideDialog();
						undoMove();
						break;
					case DIALOG_HINT:
                        //ヒントを表示する
						hideDialog();
						showHint();
						break;
					default:
						hideDialog();
						break;
					}
				}
			}
		});
        //ダイアログの[Cancel]ボタンのクリックリスナー
		((Button)findViewById(R.id.btnDialogCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!GameActivity.this.stopped) {
					hideDialog();
				}
			}
		});
        //「新しい対局」ボタンのクリックリスナー
		((Button)findViewById(R.id.btnNewGame)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!GameActivity.this.stopped) {
                    //ゲーム中の盤面の場合
					if (GameActivity.this.board != null && GameActivity.this.board.getLastMove() >= 0 && !GameActivity.this.board.isGameOver()) {
						showConfirmDialog(DIALOG_NEW_GAME);
					} else {
                        //既に終局した後の場合
						cancelGame();
						startNewGame(false);
					}
				}
			}
		});
        //「手を戻す」ボタンのクリックリスナー
		((Button)findViewById(R.id.btnUndo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!GameActivity.this.stopped) {
					// While scoreSaving is set, undo and hint ask first, because undoMove and
					// showHint clear scoreSaving and the game's result is then not recorded.
					if (GameActivity.this.scoreSaving) {
						showConfirmDialog(DIALOG_UNDO);
					} else {
						undoMove();
					}
				}
			}
		});
		// Undo and hint start disabled; refreshBoard enables them when a human turn is waiting for
		// input.
		setUndoEnabled(false);
        //「ヒント」ボタンのクリックリスナー
		((Button)findViewById(R.id.btnHint)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!GameActivity.this.stopped) {
					if (GameActivity.this.scoreSaving) {
						showConfirmDialog(DIALOG_HINT);
					} else {
						showHint();
					}
				}
			}
		});
		setHintEnabled(false);
        //「棋譜」ボタンのクリックリスナー
		((Button)findViewById(R.id.btnNotation)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!GameActivity.this.stopped) {
                    //棋譜出力処理
					final Context applicationContext = getApplicationContext();
					try {
						final String notation = String.format(
								applicationContext.getString(R.string.game_notation_msg),
								GameHelper.getAppName(applicationContext),
								GameActivity.this.blackPlayer.getName(),
								GameActivity.this.whitePlayer.getName(),
								GameSettingsStore.getBoardSizeLabel(applicationContext, GameActivity.this.board.getSize()),
								GameSettingsStore.getRuleLabel(applicationContext, GameActivity.this.board.getVariant()),
								GameActivity.this.board.getMoveHistory()
						);
						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, notation);
						startActivity(intent);
					} catch (Exception e) {
						String message = applicationContext.getString(R.string.about_share_error_message);
						final Toast toast = Toast.makeText(GameActivity.this, message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
		// The notation button stays hidden until refreshBoard reports a finished game, and then
		// takes the hint button's place.
		setNotationVisible(false);
        //「ホーム」ボタンのクリックリスナー
		((Button)findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!GameActivity.this.stopped) {
					// Same in-progress test as the new-game button: leaving a game in progress
					// asks first, otherwise the activity finishes directly.
					if (GameActivity.this.board != null && GameActivity.this.board.getLastMove() >= 0 && !GameActivity.this.board.isGameOver()) {
						showConfirmDialog(DIALOG_QUIT);
					} else {
						finish();
					}
				}
			}
		});
        //オセロ盤のタッチリスナー
		getGameView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent event) {
				// The board view consumes every touch event, but acts only when the game is not
				// stopped, no dialog is open and a human turn is waiting.
				if (GameActivity.this.stopped) {
					return true;
				}
				if (GameActivity.this.dialogMode != 0) {
					return true;
				}
				if (!GameActivity.this.awaitingInput) {
					return true;
				}
				final int action = event.getAction() & MotionEvent.ACTION_MASK;
				// A move is taken when the finger lifts or the gesture is cancelled, at the
				// position of that final event.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					final GameView gameView = getGameView();
					int[] pos = gameView.cellAt(event.getX(), event.getY());
					if (pos == null) {
						return true;
					}
					int x = pos[0];
					int y = pos[1];
					// cellAt may return coordinates outside the board, for example on the margin.
					// They are rejected before indexOf is called.
					if (x < 0 || board.size <= x || y < 0 || board.size <= y) {
						return true;
					}
                    //着手可能な場所かどうかをチェックする
					int cell = board.indexOf(x, y);
					if (!board.isValidMove(cell)) {
						return true;
					}
					// awaitingInput is cleared before playMove so touches during the animation are
					// ignored; handleHumanTurn sets it again on the next human turn.
					GameActivity.this.awaitingInput = false;
					playMove(cell);
					gameView.invalidate();
				}
				return true;
			}
		});
	}

    /**************************************************************************
	 * ハードキーのイベント設定
	 **************************************************************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Backキーの処理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open dialog, then asks before leaving a game in progress, and
			// otherwise falls through to the default handling.
			if (this.dialogMode != 0) {
                //ダイアログが出ていればOFFにして終わり
				hideDialog();
			} else if (this.board != null && this.board.getLastMove() >= 0 && !this.board.isGameOver()) {
                //対局中であれば確認ダイアログを出す
				showConfirmDialog(DIALOG_QUIT);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**************************************************************************
	 * 内部メソッド（一時停止・再開系）
	 **************************************************************************/

    /**
	 * 内部呼び出し				ターンの再開処理を行なう。
	 */
	private void resumeTurn() {
		// Passes immediate false, so a game that ends here plays the ending sound and fades its
		// message in.
		advanceTurn(false);
	}

    /**
     * ターンを進める。プレイヤーがHumanの場合は入力を可能にする。
     * CPUのプレイヤーの場合は非同期で考えさせる。終局の場合は終局処理を行う。
     *
     * @param immediate 即時処理フラグ
     */
    private void advanceTurn(boolean immediate) {
		// Cleared first so no touch is accepted until handleHumanTurn confirms a human turn again.
		this.awaitingInput = false;
        //ゲーム停止時は処理しない
		if (this.stopped) {
			return;
		}
        //終局判定
		if (this.board.isGameOver()) {
			finishGame(immediate);
		} else {
			// With the game not over, no legal move for the side to move means that side passes;
			// handlePass switches the turn after showing its message.
			clearMessage();
		    //パスフラグの判定
			if (this.board.countLegalMoves() == 0) {
                //パス
				handlePass();
			} else {
                //着手して次の人のターン
				Player currentPlayer = (this.board.getTurn() == 1 ? this.blackPlayer : this.whitePlayer);
				// Turn 1 selects black and any other value selects white.
				if (currentPlayer.isHuman()) {
					handleHumanTurn((HumanPlayer)currentPlayer);
				} else if (currentPlayer.isComputer()) {
					runComputerTurn((AlphaBetaPlayer)currentPlayer);
				}
			}
		}
	}

    /**
	 * 対局処理を中断します。内部呼び出し
	 */
	private void cancelGame() {
		// Cancelling stops what suspendGame stops, and also clears restored, because the game will
		// not be continued.
		suspendGame();
		this.restored = false;
	}

    /**
	 * 対局処理を一時停止します。
	 */
	private void suspendGame() {
		// stopped is set before anything is cancelled, so tasks already check it. Cancelling
		// loadingTask does not interrupt its sleep but keeps its onPostExecute from running, which
		// matters because that callback is what clears stopped. Computer players are asked to end
		// their search.
		this.stopped = true;
		if (this.loadingTask != null) {
			this.loadingTask.cancel(false);
		}
		if (this.blackPlayer != null && this.blackPlayer.isComputer()) {
			this.blackPlayer.cancel();
		}
		if (this.whitePlayer != null && this.whitePlayer.isComputer()) {
			this.whitePlayer.cancel();
		}
		getGameView().releaseBitmaps();
	}

	/**
	 * 対局を再開処理します。
	 */
    private void continueSavedGame() {
		// Without a board and both players, a new game starts with init true instead.
		if (this.board == null || this.blackPlayer == null || this.whitePlayer == null) {
            //ゲームが存在しなかった場合
			startNewGame(true);
			return;
		}
        // The stored board is redrawn without animation and the hint, valid-move, placing,
        // progress and message overlays left from before the suspend are cleared.
        bindPlayerInfo();
		// Start game from restored Board.
		this.refreshBoard(true);
		clearValidMoves();
		this.clearHint();
		resetAnimation();
		resetProgress();
		clearMessage();
		// After EVENT_TIME_LOADING ms under engineLock, the UI thread clears stopped and calls
		// advanceTurn(true), so a finished game shows its result at once without the ending sound.
		// Holding the lock also makes this wait for any earlier task still holding it.
		this.loadingTask = GameHelper.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (engineLock) {
					GameActivity.this.sleepFor(EVENT_TIME_LOADING);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				GameActivity.this.stopped = false;
				GameActivity.this.advanceTurn(true);
				GameActivity.this.getGameView().invalidate();
			}
		}, new Void[0]);
    }

	/**
	 * 新しい対局を開始する。
	 */
	private void startNewGame(boolean init) {

		// init is true only from onResume and from continueSavedGame's fallback; otherwise the
		// stored first-move alternation swaps black and white before they are read below.
		final Context applicationContext = getApplicationContext();

        //先手、後手交代設定を読み込み
		if (!init) {
			if (GameSettingsStore.isFirstMoveAlternate(this)) {
				GameSettingsStore.swapPlayers(applicationContext);
			}
		}
        //新しい対局を生成する
		this.board = new Board(
                GameSettingsStore.getBoardSize(applicationContext),
                GameSettingsStore.getRule(applicationContext));
        //プレイヤーを生成する
		this.blackPlayerId = GameSettingsStore.getBlackPlayer(applicationContext);
		this.whitePlayerId = GameSettingsStore.getWhitePlayer(applicationContext);
		Player[] players = GameHelper.createPlayers(applicationContext, this.blackPlayerId, this.whitePlayerId, this.board.getSize());
		this.blackPlayer = players[0];
		this.whitePlayer = players[1];

        //記録状態を初期化する
		if (this.board.variant != 0) {
			// A result is recorded only for rule variant 0 with exactly one human player; human
			// against human, computer against computer and any other variant play unrecorded.
			this.scoreSaving = false;
		} else if (this.blackPlayer.isHuman() && this.whitePlayer.isHuman()) {
			this.scoreSaving = false;
		} else if (!this.blackPlayer.isHuman() && !this.whitePlayer.isHuman()) {
			this.scoreSaving = false;
		} else {
			this.scoreSaving = true;
		}
        //画面生成
		bindPlayerInfo();
        //対局Viewに盤面を設定する(アニメーションなし)
		refreshBoard(true);
		clearValidMoves();
		clearHint();
		resetAnimation();
		resetProgress();
		clearMessage();
		// Same delay as continueSavedGame, but play begins through resumeTurn, that is
		// advanceTurn(false).
		this.loadingTask = GameHelper.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (engineLock) {
					GameActivity.this.sleepFor(EVENT_TIME_LOADING);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				GameActivity.this.stopped = false;
				GameActivity.this.resumeTurn();
				GameActivity.this.getGameView().invalidate();
			}
		}, new Void[0]);

	}

	/**
	 * 人間の処理を扱う。
	 */
	private void handleHumanTurn(final HumanPlayer player) {
		if (this.stopped) {
			return;
		}
		// Set before refreshBoard, which reads awaitingInput to enable the hint and undo buttons.
		this.awaitingInput = true;

		// Show current board.
		refreshBoard(false);
		showValidMoves();
		// The last move gets the full highlight value 100, the end value of the placing animation
		// in playMove.
		setCellState(this.board.getLastMove(), 100);
		resetProgress();
	}

	/**
	 * コンピュータの処理を扱う。
	 */
	private void runComputerTurn(final AlphaBetaPlayer player) {
		if (this.stopped) {
			return;
		}

        //画面に今の盤面を設定する(アニメーションなし)
		this.refreshBoard(false);

        //着手可能な場所をハイライトする
		showValidMoves();

        //最後に打った場所をハイライトする
		setCellState(this.board.getLastMove(), 100);

        //思考中進捗をリセットする
		showProgress(0);

		// The board reference is captured so callbacks can tell whether a new game replaced
		// this.board during the search; then progress and the chosen move are discarded.
		final Board board = this.board;
		GameHelper.execute(new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				if (GameActivity.this.stopped) {
					cancel(false);
					return null;
				}
				Integer cell;
				// The search runs on a copy under engineLock, so it starts only after earlier
				// animations release the lock and never changes the live board. Once stopped is
				// set, the listener cancels both this task and the search instead of reporting
				// progress.
				synchronized (engineLock) {
					player.setListener(new SearchListener() {
						@Override
						public void onMove(int index, int score, int bestIndex, int bestScore, int progress) {
							if (GameActivity.this.stopped) {
								cancel(false);
								player.cancel();
							} else {
								publishProgress(progress);
							}
						}
					});
					GameActivity.this.sleepFor(200);
					cell = player.chooseMove(new Board(board));
				}
				return cell;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
				int progress = values[0];
				GameActivity.this.showProgress(progress);
				GameActivity.this.getGameView().invalidate();
			}
			@Override
			protected void onPostExecute(Integer cell) {
				if (GameActivity.this.stopped || board != GameActivity.this.board || cell == null) {
					return;
				}
				// A null cell is ignored above; otherwise the listener is dropped and progress
				// shown at 100 before playMove applies the chosen cell.
				player.setListener(null);

				GameActivity.this.showProgress(100);
				GameActivity.this.getGameView().invalidate();

				playMove(cell);
			}
		}, new Void[0]);
	}

	/**
	 * 石をひっくり返すアニメーションを行う。
	 */
	private void playMove(final int index) {
		if (this.stopped) {
			return;
		}

		// The board is redrawn as it stands before the move; the move itself is applied on the
		// worker thread.
		this.refreshBoard(false);
        //着手可能な場所をハイライトする
		showValidMoves();
        //最後に打った場所をハイライトする
		setCellState(this.board.getLastMove(), 100);

		// 現在の盤面と手番を保持する
		final Board board = this.board;
		// currentColor is the mover's color, read before switchTurn runs on the worker;
		// onProgressUpdate paints it on the placed cell.
		final int currentColor = board.getTurn();

		GameHelper.execute(new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (GameActivity.this.stopped) {
					cancel(false);
					return null;
				}
				synchronized (engineLock) {
					// placeStone and switchTurn run on the worker thread under the lock. The UI
					// callbacks read the same board object afterwards.
					board.placeStone(index);//着手させる

					// 手番を交代させる
					board.switchTurn();
                    //アニメーション部分の描画
					for (int state = 0; state <= 10; state++) {

						// The loop publishes states 0, 1, 3, 5, 7, 9 and 10. With 120 ms extra
						// after state 0 and 20 ms after each published state, the placement takes
						// 260 ms, followed by the 200 ms pause below.
						if (state == 2 || state == 4 || state == 6 || state == 8) {
							continue;
						}
						if (GameActivity.this.stopped) {
							cancel(false);
							return null;
						}
						publishProgress(state);
						// State 0 plays the corner sound when the index is one of the four corner
						// cells and the stone sound otherwise, each with a 30 ms vibration.
						if (state == 0) {
							// SEは最初にだけ鳴らす。
							if (index == board.topLeft || index == board.topRight || index == board.bottomLeft || index == board.bottomRight) {
								playSound(cornerSoundId);
								vibrate(30);
							} else {
								playSound(stoneSoundId);
								vibrate(30);
							}
							// いったん停止する
							sleepFor(120);
						}
						sleepFor(20);

					}
					// いったん停止する
					sleepFor(200);

                    //ルール12の場合
					if (board.variant == 12) {
                        //4つの特定マスのいずれかに打った場合
						if (index == GameActivity.this.board.topLeft || index == GameActivity.this.board.topRight || index == GameActivity.this.board.bottomLeft || index == GameActivity.this.board.bottomRight) {
							int[] flipCount = board.getFlipCounts();
							int count1 = flipCount[GameActivity.this.board.topLeft];
							int count2 = flipCount[GameActivity.this.board.topRight];
							int count3 = flipCount[GameActivity.this.board.bottomLeft];
							int count4 = flipCount[GameActivity.this.board.bottomRight];
							// The sum of squares is at most 1 only when at most one count is
							// nonzero and that one is 1 or -1; for example counts 1,1,0,0 give 2
							// and run the extra animation, while 1,0,0,0 give 1 and skip it.
							int squareSum = count1 * count1 + count2 * count2 + count3 * count3 + count4 * count4;
							if (squareSum > 1) {
								// Publishes 11, 13, 15, 17, 19 and 20, 40 ms apart, with the sound
								// and vibration pattern once at 11, then pauses 200 ms.
								for (int state = 11; state <= 20; state++) {

									if (state == 12 || state == 14 || state == 16 || state == 18) {
										continue;
									}
									if (GameActivity.this.stopped) {
										cancel(false);
										return null;
									}
									publishProgress(state);
									if (state == 11) {
										// SE、バイブはアニメ中は1回のみ鳴らす。
										playSound(flipSoundId);
										// The pattern lists alternating off and on times in ms; -1
										// means it does not repeat.
										vibratePattern(new long[]{ 0, 10, 50, 10, 50, 80 });
									}
									sleepFor(40);
								}
								// いったん停止する
								sleepFor(200);
							}
						}
					}
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
                //アニメーションの状態
				int state = values[0];
				GameView gameView = GameActivity.this.getGameView();
				// States up to 10 paint the mover's stone into the view's cell array, set the
				// placing highlight to state*10 (10 up to 100) and give every cell from
				// getLastFlipped the same phase; state 0 clears the placing overlay instead.
				if (state <= 10) {
                    //着手可能な場所のハイライトを消す
					GameActivity.this.clearValidMoves();
                    //ヒントのハイライトを消す
					GameActivity.this.clearHint();
					gameView.getCells()[index] = currentColor;
                    //アニメーション初期状態なら背景をクリアする
					if (state == 0) {
						resetAnimation();
					} else {
						setCellState(index, state * 10);
					}
					animateCells(board.getLastFlipped(), state);
				} else if (state >= 11) {
					// States 11 to 20 become phases 1 to 10 on each occupied corner other than the
					// cell just played.
					final int flipState = state - 10;
					if (index != GameActivity.this.board.topLeft && board.cells[GameActivity.this.board.topLeft] != 0) {
						animateCell(GameActivity.this.board.topLeft, flipState);
					}
					if (index != GameActivity.this.board.topRight && board.cells[GameActivity.this.board.topRight] != 0) {
						animateCell(GameActivity.this.board.topRight, flipState);
					}
					if (index != GameActivity.this.board.bottomLeft && board.cells[GameActivity.this.board.bottomLeft] != 0) {
						animateCell(GameActivity.this.board.bottomLeft, flipState);
					}
					if (index != GameActivity.this.board.bottomRight && board.cells[GameActivity.this.board.bottomRight] != 0) {
						animateCell(GameActivity.this.board.bottomRight, flipState);
					}
				}
				gameView.invalidate();
			}
			@Override
			protected void onPostExecute(Void result) {
				// The next turn begins only when this board is still the current one.
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
				GameActivity.this.resumeTurn();
				GameActivity.this.getGameView().invalidate();
			}
		}, new Void[0]);
	}

	/**
	 * パスを扱う
	 */
	private void handlePass() {
		if (this.stopped) {
			return;
		}

		// Update the board.
		refreshBoard(false);
        //着手可能な場所をハイライトする
		showValidMoves();
        //最後に打った場所をハイライトする
		setCellState(this.board.getLastMove(), 100);
        //思考中%をリセットする
		resetProgress();

		// 現在の盤面を保持する
		final Board board = this.board;

		GameHelper.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (GameActivity.this.stopped) {
					cancel(false);
					return null;
				}
				// Under the lock it waits 100 ms, posts one progress call that shows the pass
				// message, plays the pass sound and vibrates, then holds 1400 ms so the message
				// stays visible.
				synchronized (engineLock) {
					GameActivity.this.sleepFor(100);
					publishProgress();
					GameActivity.this.playSound(passSoundId);
					GameActivity.this.vibrate(30);
					// いったん停止する
					GameActivity.this.sleepFor(1400);
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Void... values) {
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
                //パスした旨を表示する
				String message = getString(R.string.game_msg_pass);
				String message2 = getString(R.string.game_msg_pass_reason);
				GameActivity.this.showMessage(message, message2, null, null, 200);
				GameActivity.this.getGameView().invalidate();
			}
			@Override
			protected void onPostExecute(Void result) {
				// When this board is still current, the message is cleared, the turn is switched
				// on the UI thread and advanceTurn runs for the other side.
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
                //メッセージをクリアする
				GameActivity.this.clearMessage();
                //手番を入れ替える
				GameActivity.this.board.switchTurn();
                //ターンの再開処理を行なう
				GameActivity.this.resumeTurn();
                //画面描画を更新する
				GameActivity.this.getGameView().invalidate();
			}
		}, new Void[0]);
	}

	/**
	 * 待ったを行う。
	 */
	private void undoMove() {
		if (this.stopped) {
			return;
		}
		// Input is closed and scoreSaving cleared at once, so this game's result is no longer
		// recorded.
		this.awaitingInput = false;
		this.scoreSaving = false;

		// Update the board.
		refreshBoard(false);
        //着手可能な場所をハイライトする
		this.showValidMoves();
        //最後に打った場所をハイライトする
		this.setCellState(this.board.getLastMove(), 100);
        //ヒントのハイライトを非表示にする
		this.clearHint();
        //思考中%をリセットする
		resetProgress();

		// 現在の盤面を保持する
		final Board board = this.board;

		GameHelper.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (GameActivity.this.stopped) {
					cancel(false);
					return null;
				}
				// Each iteration posts one undo, applied by board.undo() on the UI thread to the
				// same board object, and sleeps 600 ms before reading the turn from it. It stops
				// at a human's turn or when no move is left. Example: human black against a
				// computer, black to move after the reply: the first undo leaves white (computer)
				// to move, so it continues; the second leaves black and stops.
				synchronized (engineLock) {
					while (board.getLastMove() >= 0) {
						if (GameActivity.this.stopped) {
							cancel(false);
							return null;
						}
						publishProgress();
						GameActivity.this.sleepFor(600);
                        //現在の手番の色を取得する
						int currentColor = board.getTurn();
                        //現在ターンのプレイヤーが人間かどうかを判定する
						boolean gotHuman = ((currentColor == 1 && GameActivity.this.blackPlayer.isHuman()) || (currentColor == -1 && GameActivity.this.whitePlayer.isHuman()));
						if (gotHuman) {
                            //待ったが終わる
							break;
						}
					}
				}
				return null;
			}
			@Override
			protected void onProgressUpdate(Void... values) {
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
                //"待った"のＳＥを鳴らす
				GameActivity.this.playSound(undoSoundId);
				GameActivity.this.vibrate(30);
                //ターンを１つ戻す
				GameActivity.this.board.undo();
                //画面を更新する(アニメーションなし)
				GameActivity.this.refreshBoard(false);
            	//着手可能な場所をハイライトする
				GameActivity.this.showValidMoves();
                //最後に打った場所をハイライトする
				GameActivity.this.setCellState(GameActivity.this.board.getLastMove(), 100);
                //画面描画を更新する
				GameActivity.this.getGameView().invalidate();
			}
			@Override
			protected void onPostExecute(Void result) {
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
                //ターンの再開処理を行なう
				GameActivity.this.resumeTurn();
                //画面描画を更新する
				GameActivity.this.getGameView().invalidate();
			}
		}, new Void[0]);
	}

	/**
	 * ヒントを表示する。
	 */
	private void showHint() {
		if (this.stopped) {
			return;
		}
		this.awaitingInput = false;
		// Asking for a hint clears scoreSaving too. A separate search player is made for each hint
		// and searches a copy of the board, with the same locking, progress and cancel handling as
		// a computer turn.
		this.scoreSaving = false;

        //ヒントを求めるプレイヤーを生成する（内部パラメータは10と設定する)
		final AlphaBetaPlayer player = AlphaBetaPlayer.forLevel("hintPlayer", 10);

        //画面に今の盤面を設定する(アニメーションなし)
		this.refreshBoard(false);

        //着手可能な場所をハイライトする
		showValidMoves();

        //最後に打った場所をハイライトする
		setCellState(this.board.getLastMove(), 100);

        //今の思考結果(%)をクリア
		showProgress(0);

		final Board board = this.board;
		GameHelper.execute(new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				if (GameActivity.this.stopped) {
					cancel(false);
					return null;
				}
				Integer cell;
				synchronized (engineLock) {
					player.setListener(new SearchListener() {
						@Override
						public void onMove(int index, int score, int bestIndex, int bestScore, int progress) {
							if (GameActivity.this.stopped) {
								cancel(false);
								player.cancel();
							} else {
								publishProgress(progress);
							}
						}
					});
					// しばらく処理を停止する
					GameActivity.this.sleepFor(200);
					//ヒント用のプレイヤーから手を抽出する
					cell = player.chooseMove(new Board(board));
				}
				return cell;
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				if (GameActivity.this.stopped || board != GameActivity.this.board) {
					return;
				}
				int progress = values[0];
				GameActivity.this.showProgress(progress);
				GameActivity.this.getGameView().invalidate();
			}
			@Override
			protected void onPostExecute(Integer cell) {
				if (GameActivity.this.stopped || board != GameActivity.this.board || cell == null) {
					return;
				}
				// The suggestion is marked for the side to move and resumeTurn hands input back to
				// the human; playMove clears the hint mark when the next move animates.
				player.setListener(null);

                //進捗を100%にする
				GameActivity.this.showProgress(100);
                //最善手を表示する
				GameActivity.this.setHintCell(GameActivity.this.board.getTurn(), cell);
                //ターンの再開処理を行なう
				GameActivity.this.resumeTurn();
                //画面描画を更新する
				GameActivity.this.getGameView().invalidate();
			}
		}, new Void[0]);
	}

	/**
	 * ゲームの終了を扱う。
	 *
	 * @param immediate   ダイアログ表示を即時か遅らせるかどうか
	 */
	private void finishGame(boolean immediate) {

		// 記録状態がtrueの場合、結果を記録する
		int prevRate = 0;
        // prevRate is read before showRatingResult records the result, so the message can show the
        // new rate and its change; for example 1500 before and 1512 after show 1512 and 12.
        int recorded = 0;
		if (this.scoreSaving) {
			prevRate = ScoreStore.getBoardRate(this, this.board.getSize());
			showRatingResult();
            // recorded keeps whether a result was recorded, because showRatingResult sets
            // scoreSaving back to false.
            recorded++;
		}
		int winningPlayer = this.board.getResult();
		String title;
		String subtitle = null;

        //勝者の種別 0:その他 1:人間の勝ち 2:CPUの勝ち
        int playerWon = 0;

        // playerWon chooses the sound: 1 when a human wins, including in a two-human game, 2 when
        // a computer beats a human, and 0 for draws and computer-only games.
        if (winningPlayer == 1) {
			if (this.blackPlayer.isHuman()) {
				if (this.whitePlayer.isHuman()) {
					title = getString(R.string.game_msg_black_wins);
				} else {
					title = getString(R.string.game_msg_you_win);
				}
                playerWon++;
			} else {
				if (this.whitePlayer.isHuman()) {
					title = getString(R.string.game_msg_cpu_wins);
                    playerWon += 2;
				} else {
					title = getString(R.string.game_msg_black_wins);
				}
			}
		} else if (winningPlayer == -1) {
			if (this.whitePlayer.isHuman()) {
				if (this.blackPlayer.isHuman()) {
					title = getString(R.string.game_msg_white_wins);
				} else {
					title = getString(R.string.game_msg_you_win);
				}
                playerWon++;
			} else {
				if (this.blackPlayer.isHuman()) {
					title = getString(R.string.game_msg_cpu_wins);
                    playerWon += 2;
				} else {
					title = getString(R.string.game_msg_white_wins);
				}
			}
		} else {
			title = getString(R.string.game_msg_draw);
		}
		String rateMessage = null;
		String scoreMessage = null;
		// Recorded games show the updated totals from getBoardTotals and a win rate, which is 0
		// when calcWinRate returns null; unrecorded games only name the rule when the variant is
		// not 0.
		if (recorded != 0) {
			subtitle = getString(R.string.game_msg_score_updated);
			int newRate = ScoreStore.getBoardRate(this, this.board.getSize());
			rateMessage = String.format(
                    getString(R.string.game_msg_rating),
                    newRate, newRate - prevRate);
			int[] scores = ScoreStore.getBoardTotals(this, this.board.getSize());
			Integer winRate = ScoreStore.calcWinRate(scores[0], scores[1], scores[2]);
			if (winRate == null) {
				winRate = 0;
			}
			scoreMessage = String.format(getString(R.string.game_msg_score), scores[0], scores[1], scores[2], winRate);
		} else {
			if (this.board.variant != 0) {
				subtitle = String.format(getString(R.string.game_msg_rule), GameSettingsStore.getRuleLabel(this, this.board.getVariant()));
			}
		}

        //画面を更新する(アニメーションなし)
		refreshBoard(false);

        //着手可能な場所のハイライトを消す
		clearValidMoves();
        //最後に打った場所をハイライトする
		setCellState(this.board.getLastMove(), 100);

        //思考中%をリセットする
		resetProgress();

		// immediate shows the final message at once; otherwise a task plays the sound chosen above
		// and fades the message in.
		if (immediate) {
			if (this.stopped) {
				return;
			}
			showMessage(title, subtitle, rateMessage, scoreMessage, 200);
			getGameView().invalidate();
		} else {
			final int playerWonf = playerWon;
			final String titlef = title;
			final String subtitlef = subtitle;
			final String rateMessagef = rateMessage;
			final String scoreMessagef = scoreMessage;

			GameHelper.execute(new AsyncTask<Void, Integer, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					if (GameActivity.this.stopped) {
						cancel(false);
						return null;
					}
					synchronized (engineLock) {
						// SEを鳴らす
						if (playerWonf == 1) {
							playSound(clapSoundId);
                        } else if (playerWonf == 2) {
							playSound(groanSoundId);
						} else {
							playSound(endBellSoundId);
						}
                        // メッセージ表示のアニメーション
						for (int status = 0; status < 100; status += 10) {
							if (GameActivity.this.stopped) {
								cancel(false);
								return null;
							}
							publishProgress(status);
							GameActivity.this.sleepFor(25);
						}
						// The loop published statuses 0 to 90 in steps of 10, 25 ms apart;
						// onProgressUpdate doubles them, so the alpha passed rises 0, 20 … 180 and
						// ends at 200 with this final 100, the same value as the immediate case.
						publishProgress(100);
						// いったん停止する
						GameActivity.this.sleepFor(200);
					}
					return null;
				}
				@Override
				protected void onProgressUpdate(Integer... values) {
					if (GameActivity.this.stopped) {
						return;
					}
					int status = values[0];
					GameActivity.this.showMessage(titlef, subtitlef, rateMessagef, scoreMessagef, status * 2);
					GameActivity.this.getGameView().invalidate();
				}
				@Override
				protected void onPostExecute(Void result) {
					if (GameActivity.this.stopped) {
						return;
					}
					GameActivity.this.showMessage(titlef, subtitlef, rateMessagef, scoreMessagef, 200);
					GameActivity.this.getGameView().invalidate();
				}
			}, new Void[0]);
		}
	}

	/**
	 * 記録状態を書き込む
	 */
	private void showRatingResult() {
		// The displayed rate is refreshed only when recordGameResult returns true, and only on the
		// human's side of a human-computer game. scoreSaving is cleared in every case, so a second
		// finishGame call for this game records nothing.
		if (ScoreStore.recordGameResult(this, this.board, this.blackPlayer, this.whitePlayer)) {
			GameView gameView = getGameView();
			if (this.blackPlayer.isHuman() && this.whitePlayer.isComputer()) {
				int newRate = ScoreStore.getBoardRate(this, this.board.size);
				gameView.setScores(newRate, null);
			} else if (this.blackPlayer.isComputer() && this.whitePlayer.isHuman()) {
				int newRate = ScoreStore.getBoardRate(this, this.board.size);
				gameView.setScores(null, newRate);
			} else {
				gameView.setScores(null, null);
			}
		}
		this.scoreSaving = false;
	}

    /**************************************************************************
	 * Internal helper methods
	 **************************************************************************/

	/**
	 * GameViewにプレイヤー情報を設定する。
	 */
	private void bindPlayerInfo() {
		final Context applicationContext = getApplicationContext();
        //GameViewを取得する
		GameView gameView = getGameView();
        //盤面の色を取得する
		String boardColor = GameSettingsStore.getBoardColor(applicationContext);
        //盤面サイズ、盤面の色、プレイヤー名を設定する
		gameView.setup(this.board.size, boardColor, this.blackPlayer.getName(), this.whitePlayer.getName());
		// The rating for this board size appears next to the human only in a
		// human-against-computer game; any other pairing shows none.
		if (this.blackPlayer.isHuman() && this.whitePlayer.isComputer()) {
			int newRate = ScoreStore.getBoardRate(applicationContext, this.board.size);
			gameView.setScores(newRate, null);
		} else if (this.blackPlayer.isComputer() && this.whitePlayer.isHuman()) {
			int newRate = ScoreStore.getBoardRate(applicationContext, this.board.size);
			gameView.setScores(null, newRate);
		} else {
			gameView.setScores(null, null);
		}
	}

	/**
	 * モデルからGameViewに現在のゲームの状態を反映させる。
	 */
	private void refreshBoard(boolean restart) {
		GameView gameView = getGameView();
        //ゲーム状態を取得する
		boolean gameOver = this.board.isGameOver();
        //既に終了したゲームの場合End
		if (gameOver) {
			// A finished game clears the turn marker; otherwise the marker shows the side to move.
			gameView.resetTurn();
		} else {
        //ゲームを継続する設定にする
			int playerColor = this.board.getTurn();
			gameView.setTurn(playerColor);
		}
        //黒・白の数の変動を反映させる
		int blackCount = this.board.getBlackCount();
		int whiteCount = this.board.getWhiteCount();
		// Cells are copied into the view's own array, whose length decides how many are copied,
		// and flip phases are cleared so the stones are drawn at rest.
		gameView.setCounts(blackCount, whiteCount);

        //石の配置一覧を更新する
        System.arraycopy(this.board.cells, 0, gameView.getCells(), 0, gameView.getCells().length);

        //反転アニメーションの状態をリセットする
        clearFlipPhases();

        //UNDOボタンの有効・無効を設定する
		if (gameOver && (this.blackPlayer.isHuman() || this.whitePlayer.isHuman())) {
			// After the game ends, undo stays enabled whenever at least one human plays.
			setUndoEnabled(true);
		} else {
			// Otherwise a waiting human and a move to undo are needed. Against a computer, a copy
			// undone once must still have a move, so with only the computer's opening move on the
			// board undo stays disabled.
			boolean status = (this.awaitingInput && this.board.getLastMove() >= 0);
			if (this.blackPlayer.isHuman() && this.whitePlayer.isHuman()) {
				setUndoEnabled(status);
			} else {
				Board nb = new Board(this.board);
				nb.undo();
				status = (status && (nb.getLastMove() >= 0));
				setUndoEnabled(status);
			}
		}

        //ヒントボタンの有効・無効を設定する
		setHintEnabled(this.awaitingInput);

        //棋譜ボタンを表示
		setNotationVisible(gameOver);
        // Only restart redraws here; other callers invalidate the view themselves.
        if (restart){
            //配置した石をアニメーションなしで表示させる
            gameView.invalidate();
        }
	}

	/**
	 * アニメーションの変化をCellに適用させる。
	 */
	private void animateCells(int[] cells, int animationStatus) {
		// Every index in the array gets the same phase.
		for (int index : cells) {
			getGameView().setFlipPhase(index, animationStatus);
		}
	}

	/**
	 * アニメーションの変化をCellに適用させる。
	 */
	private void animateCell(int cell, int animationStatus) {
        getGameView().setFlipPhase(cell, animationStatus);
	}

	/**
	 * 反転アニメーションの状態をリセットする
	 */
	private void clearFlipPhases() {
		getGameView().clearFlipPhases();
	}

	/**
	 * 最後に打った場所をハイライトする
	 */
	private void setCellState(int cell, int animationState) {
		getGameView().setPlacing(cell, animationState);
	}

	/**
	 * 背景のアニメーションをリセットする。
	 */
	private void resetAnimation() {
		getGameView().clearPlacing();
	}

	/**
	 * CPUの最善手をハイライトする
	 */
	private void setHintCell(int color, int cell) {
		getGameView().setHint(color, cell);
	}

	/**
	 * ヒントハイライト欄を初期化
	 */
	private void clearHint() {
        getGameView().clearHint();
	}

	/**
	 * 着手可能な場所の表示をリセットする。
	 */
	private void clearValidMoves() {
		getGameView().clearValidMoves();
	}

	/**
	 * 着手可能な場所を表示する。
	 */
	private void showValidMoves() {
        //手番の色からプレイヤーを決める
		int color = this.board.getTurn();
        Player player;
		// Turn 1 is black, -1 white, and any other value clears the markers; separate app settings
		// decide whether legal moves are marked on human and on computer turns.
		if (color == 1) {
			player = this.blackPlayer;
		} else if (color == -1) {
			player = this.whitePlayer;
		} else {
			player = null;
		}
		if (player == null) {
			clearValidMoves();
		} else {
			Context applicationContext = getApplicationContext();
			boolean show = false;
            //着手可能な場所を表示する設定かどうか
			if (player.isHuman()) {
				show = AppSettingsStore.isShowHumanMoves(applicationContext);
			} else if (player.isComputer()) {
				show = AppSettingsStore.isShowCpuMoves(applicationContext);
			}
            //○を出さない場合→着手可能リストを消す
            if (!show) {
				clearValidMoves();
			} else {
            //着手可能な場所を表示する
				getGameView().setValidMoves(this.board.getLegalMoves());
			}
		}
	}

	/**
	 * 思考中%を表示
	 */
	private void showProgress(int progress) {
		getGameView().setProgress(progress);
	}

	/**
	 * 思考中%をリセット
	 */
	private void resetProgress() {
		getGameView().resetProgress();
	}

	/**
	 * メッセージをテキスト表示する。
	 */
	private void showMessage(String message, String message2, String message3, String message4, int alpha) {
		getGameView().setMessage(message, message2, message3, message4, alpha);
	}

	private void clearMessage() {
		getGameView().clearMessage();
	}

	/**
	 * UNDO（待った）ボタンの有効化、無効化処理
	 */
	private void setUndoEnabled(boolean enabled) {
		Button button = ((Button)findViewById(R.id.btnUndo));
		// Enabling also restores black text; disabling sets a fixed dimmed text color.
		if (enabled) {
			button.setEnabled(true);
			button.setTextColor(Color.BLACK);
		} else {
			button.setEnabled(false);
			button.setTextColor(0x99777777);
		}
	}

	/**
	 * HINT（ヒント）ボタンの有効化、無効化処理
	 */
	private void setHintEnabled(boolean enabled) {
		Button button = ((Button)findViewById(R.id.btnHint));
		if (enabled) {
			button.setEnabled(true);
			button.setTextColor(Color.BLACK);
		} else {
			button.setEnabled(false);
			button.setTextColor(0x99777777);
		}
	}

	/**
	 * 棋譜ボタン表示設定。HINTボタンとNOTATIONボタンはどちらか一方のみ表示する
	 */
	private void setNotationVisible(boolean visible) {
		Button btnNotation = ((Button)findViewById(R.id.btnNotation));
		Button btnHint = ((Button)findViewById(R.id.btnHint));
		// The hint and notation buttons share one slot: exactly one of them is visible.
		if (visible) {
			btnHint.setVisibility(Button.GONE);
			btnNotation.setVisibility(Button.VISIBLE);
		} else {
			btnHint.setVisibility(Button.VISIBLE);
			btnNotation.setVisibility(Button.GONE);
		}
	}

	/**
	 * 効果音をロードする。
	 */
	private void loadSounds() {
		// An earlier pool is released before a new one replaces it. Versions before LOLLIPOP use
		// the stream-type constructor, later ones a builder with game sonification attributes;
		// both allow 10 simultaneous streams.
		if (this.soundPool != null) {
			this.soundPool.release();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			soundPool = new SoundPool.Builder()
					.setAudioAttributes(audioAttributes)
					.setMaxStreams(10).build();
		}
		// Each load returns a sample ID at once; playSound passes these IDs to play.
		this.stoneSoundId = this.soundPool.load(this, R.raw.putstone, 1);
		this.cornerSoundId = this.soundPool.load(this, R.raw.putstone_corner, 1);
		this.passSoundId = this.soundPool.load(this, R.raw.pass, 1);
		this.flipSoundId = this.soundPool.load(this, R.raw.revolution, 1);
		this.undoSoundId = this.soundPool.load(this, R.raw.undo, 1);
		this.endBellSoundId = this.soundPool.load(this, R.raw.game_end_bell, 1);
		this.clapSoundId = this.soundPool.load(this, R.raw.game_end_clap, 1);
		this.groanSoundId = this.soundPool.load(this, R.raw.game_end_aaah, 1);
	}

	/**
	 * 効果音を解放する。
	 */
	private void releaseSounds() {
        // After release the IDs return to 0, and playSound does nothing until loadSounds runs
        // again on resume.
        if (this.soundPool != null) {
			this.soundPool.release();
			this.soundPool = null;
		}
        this.stoneSoundId = 0;
        this.cornerSoundId = 0;
        this.passSoundId = 0;
        this.flipSoundId = 0;
        this.undoSoundId = 0;
        this.endBellSoundId = 0;
    	this.clapSoundId = 0;
        this.groanSoundId = 0;
	}

	/** 効果音を鳴らす */
	private void playSound(int soundId) {
		// Plays at 0.3 volume on both channels, priority 0, no loop and normal rate, and only
		// while sound is enabled. It is called from worker threads inside the animation tasks; any
		// exception is only logged.
		if (this.soundPool != null) {
			try {
				if (!GameHelper.isSoundEnabled(getApplicationContext())) {
					return;
				}
				this.soundPool.play(soundId, 0.3f, 0.3f, 0, 0, 1.0f);
			} catch (Exception e) {
				Log.e("sound", "failed to play sound", e);
			}
		}
	}

	/** バイブをON状態にする。
	 * 指定された時間だけ鳴らす。*/
	private void vibrate(long milliseconds) {
		try {
			if (!GameHelper.isVibrationEnabled(getApplicationContext())) {
				return;
			}
			final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // Android O and later use a one-shot VibrationEffect at default amplitude, older
            // versions the millisecond overload; any exception is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				VibrationEffect vibe = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
				vibrator.vibrate(vibe);
			} else {
				vibrator.vibrate(milliseconds);
			}
		} catch (Exception e) {
			Log.e("vibrate", "failed to vibrate", e);
		}
	}

	private void vibratePattern(long[] pattern) {
		try {
			if (!GameHelper.isVibrationEnabled(getApplicationContext())) {
				return;
			}
			final Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// -1 as the repeat index plays the waveform once.
				VibrationEffect vibe = VibrationEffect.createWaveform(pattern, -1);
				vibrator.vibrate(vibe);
			} else {
				vibrator.vibrate(pattern, -1);
			}
		} catch (Exception e) {
			Log.e("vibrate", "failed to vibrate", e);
		}
	}

	/** GameView部品参照 */
	private GameView getGameView() {
		// The view is looked up on every call rather than kept in a field.
		return (GameView)findViewById(R.id.gameView);
	}

	/** スレッドを一時停止させる。*/
	private void sleepFor(long ms) {
		try {
			// Runs on the worker threads of the tasks; an interrupt is logged and cuts the wait
			// short.
			Thread.sleep(ms);
		} catch (Exception e) {
			Log.e("sleep", "failed to sleep", e);
		}
	}

	/** ダイアログ表示 0:なし 1:新規ゲーム要求 2:終了要求 3:手を戻す要求 4:ヒント要求 */
	private void showConfirmDialog(int mode) {
		// dialogMode is set first; the touch listener and the Back key read it to ignore the board
		// and to close the dialog. The other controls stay unclickable until hideDialog. New game
		// and quit share the abandon-game message.
		dialogMode = mode;
		findViewById(R.id.dialogContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.gameView).setClickable(false);
		findViewById(R.id.btnNewGame).setClickable(false);
		findViewById(R.id.btnUndo).setClickable(false);
		findViewById(R.id.btnHint).setClickable(false);
		findViewById(R.id.btnNotation).setClickable(false);
		findViewById(R.id.btnBack).setClickable(false);
		switch (dialogMode) {
		case DIALOG_NEW_GAME:
			((TextView)findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_abandon_game);
			break;
		case DIALOG_QUIT:
			((TextView)findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_abandon_game);
			break;
		case DIALOG_UNDO:
			((TextView)findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_undo);
			break;
		case DIALOG_HINT:
			((TextView)findViewById(R.id.txtDialogMsg)).setText(R.string.game_dialog_confirm_hint);
			break;
		default:
			((TextView)findViewById(R.id.txtDialogMsg)).setText("");
			break;
		}
	}

	/** ダイアログ非表示 */
	private void hideDialog() {
		// Reverses showConfirmDialog. It also runs on every resume and pause, so a dialog never
		// stays open across a pause.
		findViewById(R.id.dialogContainer).setVisibility(View.INVISIBLE);
		findViewById(R.id.gameView).setClickable(true);
		findViewById(R.id.btnNewGame).setClickable(true);
		findViewById(R.id.btnUndo).setClickable(true);
		findViewById(R.id.btnHint).setClickable(true);
		findViewById(R.id.btnNotation).setClickable(true);
		findViewById(R.id.btnBack).setClickable(true);
		dialogMode = 0;
	}

}
