/*
 * Shows the player's win, loss and draw counts against computer levels 1–10 for one board size,
 * plus a totals row and a rating, and lets the user switch which board size is shown or clear that
 * size's records. boardSize starts from the stored game setting, but changing it here only updates
 * the field and never writes back to GameSettingsStore. refreshScores reads everything from
 * ScoreStore for the current boardSize and runs on resume, after a size change and after a clear.
 * Clearing takes two confirmations.
 */
package jp.co.velrelor.android.reversi.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

/**
 * Score画面Activity
 */
public class ScoreActivity extends FragmentActivity {
	
	/** 表示行定義([level, 勝, 負, 分, 勝率])*/
	private static final int levelRows[][] = {
		{1, R.id.score_level1_win, R.id.score_level1_lose, R.id.score_level1_draw, R.id.score_level1_wpct},
		{2, R.id.score_level2_win, R.id.score_level2_lose, R.id.score_level2_draw, R.id.score_level2_wpct},
		{3, R.id.score_level3_win, R.id.score_level3_lose, R.id.score_level3_draw, R.id.score_level3_wpct},
		{4, R.id.score_level4_win, R.id.score_level4_lose, R.id.score_level4_draw, R.id.score_level4_wpct},
		{5, R.id.score_level5_win, R.id.score_level5_lose, R.id.score_level5_draw, R.id.score_level5_wpct},
		{6, R.id.score_level6_win, R.id.score_level6_lose, R.id.score_level6_draw, R.id.score_level6_wpct},
		{7, R.id.score_level7_win, R.id.score_level7_lose, R.id.score_level7_draw, R.id.score_level7_wpct},
		{8, R.id.score_level8_win, R.id.score_level8_lose, R.id.score_level8_draw, R.id.score_level8_wpct},
		{9, R.id.score_level9_win, R.id.score_level9_lose, R.id.score_level9_draw, R.id.score_level9_wpct},
		{10, R.id.score_level10_win, R.id.score_level10_lose, R.id.score_level10_draw, R.id.score_level10_wpct},
		{99, R.id.score_total_win, R.id.score_total_lose, R.id.score_total_draw, R.id.score_total_wpct}, // 計行
	};
	
	// 盤サイズ
	private int boardSize;
	
	/**
	 * setupButtons also sets boardSize from the stored setting, which must happen before onResume
	 * calls refreshScores. onCreate always runs first, so the order holds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウトの読み込み
        setContentView(R.layout.score);
        
        // ボリュームコントロールタイプセット
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // ボタン設定
        setupButtons();
	}
	
	/**
	 * Scores are re-read on every resume, so records added by games played meanwhile appear.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// 成績更新
		refreshScores();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * ボタンのイベントリスナー登録
	 */
	private void setupButtons() {
		// 盤サイズ取得
		boardSize = GameSettingsStore.getBoardSize(this);
		
		// Buttonの取得
		Button btnSelectBoardSize = (Button) findViewById(R.id.btnSelectBoardSize);
		Button btnClearScore = (Button) findViewById(R.id.btnClearScore);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		Button btnScoreHelp = (Button) findViewById(R.id.btnScoreHelp);
		
		// イベントリスナーの設定
		btnSelectBoardSize.setOnClickListener(new OnClickListener() {
	        public void onClick(View view) {
	        	final String[] labels = getResources().getStringArray(R.array.board_size_list_entries);
	        	final CharSequence[] values = getResources().getStringArray(R.array.board_size_list_entryvalues);
	        	AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
	        	builder.setTitle(R.string.score_board_size_dlg_title);
	        	builder.setItems(labels, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int item) {
	        			String selected = values[item].toString();
	        			// Only this screen's field changes. If the activity is recreated, onCreate
	        			// resets boardSize from the stored setting.
	        			boardSize = Integer.parseInt(selected);
	        			refreshScores();
	        		}
	        	});
	        	builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});
	        	builder.show();
	        }
	    });
		
		btnClearScore.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showClearDialog();
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				ScoreActivity.this.finish();
			}
		});
		
		btnScoreHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScoreActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
            	builder.setTitle(R.string.score_help_title);
            	String msg =
            		getString(R.string.score_help_msg1) +
            		getString(R.string.score_help_msg2) +
            		getString(R.string.score_help_msg3) +
            		getString(R.string.score_help_msg4);
            	builder.setMessage(msg);
            	builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
    				}
    			});
            	builder.show();
			}
		});
	}

	/**
	 * ダイアログ表示：クリア
	 */
	private void showClearDialog() {
		// The first dialog's message comes from String.format with the board size label, so the
		// resource string must carry a matching placeholder. OK here only opens a second
		// confirmation; nothing is cleared yet.
		AlertDialog.Builder builder;
		
		// ダイアログ生成
		builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.score_clear_dlg_title);
		String msg = String.format(
				getString(R.string.score_clear_dlg_msg), 
				GameSettingsStore.getBoardSizeLabel(ScoreActivity.this, boardSize));
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// 確認ダイアログ生成
				AlertDialog.Builder builder2 = new AlertDialog.Builder(ScoreActivity.this);
				builder2.setIcon(android.R.drawable.ic_dialog_alert);
				builder2.setTitle(R.string.score_clear_dlg_title2);
				builder2.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog2, int id2) {
						// 成績情報クリア実行
						ScoreStore.clearBoardStats(ScoreActivity.this, boardSize);
						refreshScores();
						dialog2.dismiss();
					}
				});
				builder2.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog2, int id2) {
						dialog2.cancel();
					}
				});
				builder2.show();
				// The first dialog is dismissed after the second is shown, so only the second
				// stays on screen.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Score情報更新
	 */
	private void refreshScores() {
		// 盤サイズラベル更新
		String boardSizeLabel = GameSettingsStore.getBoardSizeLabel(this, boardSize);
		((Button) findViewById(R.id.btnSelectBoardSize)).setText(boardSizeLabel);
		
		// 対戦レート更新
		int rate = ScoreStore.getBoardRate(this, boardSize);
		((TextView) findViewById(R.id.txtRate)).setText(String.valueOf(rate));
		
		// 各行の表示
		int winTotal = 0;
		// Running totals for the totals row are built up while the level rows are processed.
		int loseTotal = 0;
		int drawTotal = 0;
		int win;
		int lose;
		int draw;
		// Each row is [level, win view id, lose view id, draw view id, rate view id]. The totals
		// row is marked by level 99 and detected by "> 10". It must stay last, because it shows
		// whatever has been summed so far. For example, levels at 3/1/0 and 2/2/1 give totals of
		// 5/3/1.
		for (int[] row : levelRows) {
			if (row[0] > 10) {
				// 計行は合計値を表示
				win = winTotal;
				// The totals row reads no record of its own; it shows the sums of the level rows
				// above it.
				lose = loseTotal;
				draw = drawTotal;
			} else {
				// 勝/負/分取得
				int[] record = ScoreStore.getCpuRecord(this, boardSize, row[0]);
				
				// ローカル変数と合計変数に設定
				win = record[0];
				// getCpuRecord's result is read as win, lose and draw at indexes 0, 1 and 2.
				lose = record[1];
				draw = record[2];
				winTotal += win;
				loseTotal += lose;
				drawTotal += draw;
			}
			
			// The totals row's rate is computed from the summed counts, not by averaging the
			// per-level rates.
			Integer ratio = ScoreStore.calcWinRate(win, lose, draw);
			// A null rate makes the whole row, counts included, show the no-value string instead
			// of numbers.
			if (null == ratio) {
				// 勝率が取得できなかった場合は全項目を値なし表示
                String msg = getString(R.string.score_no_value);
				((TextView) findViewById(row[1])).setText(msg); // 勝
				((TextView) findViewById(row[2])).setText(msg); // 負
				((TextView) findViewById(row[3])).setText(msg); // 分
                ((TextView) findViewById(row[4])).setText(msg); // 勝率
			} else {
				// 勝率が取得できた場合は各項目表示
				((TextView) findViewById(row[1])).setText(String.valueOf(win)); // 勝
				((TextView) findViewById(row[2])).setText(String.valueOf(lose)); // 負
				((TextView) findViewById(row[3])).setText(String.valueOf(draw)); // 分
                ((TextView) findViewById(row[4])).setText(ratio + "%"); 	// 勝率
			}
		}
	}
}
