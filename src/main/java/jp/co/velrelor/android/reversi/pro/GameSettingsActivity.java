/*
 * Lets the user pick each game setting (black player, white player, alternating first move, board
 * size, board color, rule), writing every choice straight to GameSettingsStore as soon as it is
 * made. refreshLabels is the one place that reads the settings back into the buttons and the board
 * color preview. It runs on every resume and after every change, so the screen always shows stored
 * values rather than any local copy. Two help buttons show info dialogs. Start counts down the
 * review prompt in AppSettingsStore and then opens GameActivity, and Back closes the screen.
 */
package jp.co.velrelor.android.reversi.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * Game Settings画面Activity
 */
public class GameSettingsActivity extends FragmentActivity {
	
	/**
	 * The layout must be set before setupButtons runs, because findViewById only finds views once
	 * the layout is inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトの読み込み
        setContentView(R.layout.game_settings);

        // ボリュームコントロールタイプセット
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // ボタン設定
        setupButtons();
	}

	/**
	 * Re-reading every label here means the buttons match the store whenever the screen comes back
	 * to the foreground, for example after returning from the game.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// ボタン名の更新
		refreshLabels();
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
		// Buttonの取得
		Button btnPlayerBlack = (Button) findViewById(R.id.btnChangePlayerBlack);
		Button btnPlayerWhite = (Button) findViewById(R.id.btnChangePlayerWhite);
		Button btnAltFirstMove = (Button) findViewById(R.id.btnChangeFirstMoveAlternate);
		Button btnBoardSize = (Button) findViewById(R.id.btnChangeBoardSize);
		Button btnBoardColor = (Button) findViewById(R.id.btnChangeBoardColor);
		Button btnRule = (Button) findViewById(R.id.btnChangeRule);
		Button btnStart = (Button) findViewById(R.id.btnStart);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		Button btnPlayerHelp = (Button) findViewById(R.id.btnPlayerHelp);
		Button btnRuleHelp = (Button) findViewById(R.id.btnRuleHelp);
		
		// イベントリスナーの設定
        btnPlayerBlack.setOnClickListener(new OnClickListener() {
            // The labels and values arrays are parallel: the tapped row index picks the stored
            // value. Both resources must keep the same length and order, or a choice saves the
            // wrong value or indexes past the end.
            public void onClick(View view) {
            	final String[] labels = getResources()
            			.getStringArray(R.array.player_list_entries);
            	// The arrays are final so the anonymous item listener can capture them.
            	final CharSequence[] values = getResources()
            			.getStringArray(R.array.player_list_entryvalues);
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setTitle(R.string.gmsettings_player_black_dlg_title);
            	// An item tap in an AlertDialog list also dismisses the dialog, so the handler
            	// only has to save and refresh.
            	builder.setItems(labels, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
            			String selected = values[item].toString();
            			// The choice is saved with no confirmation step, then refreshLabels reads
            			// it back from the store to update the button text.
            			GameSettingsStore.setBlackPlayer(GameSettingsActivity.this, selected);
            			refreshLabels();
            		}
            	});
            	// Cancel closes the dialog without touching the store, so the previous setting
            	// stays.
            	builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});
            	builder.show();
            }
        });

        // Same flow as the black player button, but it writes the white player setting and uses
        // its own dialog title.
        btnPlayerWhite.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	final String[] labels = getResources()
            			.getStringArray(R.array.player_list_entries);
            	final CharSequence[] values = getResources()
            			.getStringArray(R.array.player_list_entryvalues);
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setTitle(R.string.gmsettings_player_white_dlg_title);
            	builder.setItems(labels, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
            			String selected = values[item].toString();
            			GameSettingsStore.setWhitePlayer(GameSettingsActivity.this, selected);
            			refreshLabels();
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

        btnAltFirstMove.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// This is a toggle rather than a dialog: it reads the stored flag and writes its
            	// negation. For example, stored false becomes true, and refreshLabels then
            	// switches the button to the checked drawable.
            	boolean isAlt = GameSettingsStore.isFirstMoveAlternate(GameSettingsActivity.this);
            	isAlt = !isAlt;
        		GameSettingsStore.setFirstMoveAlternate(GameSettingsActivity.this, isAlt);
        		refreshLabels();
            }
        });

        btnBoardSize.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	final String[] labels = getResources()
            			.getStringArray(R.array.board_size_list_entries);
            	final CharSequence[] values = getResources()
            			.getStringArray(R.array.board_size_list_entryvalues);
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setTitle(R.string.gmsettings_board_size_dlg_title);
            	builder.setItems(labels, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
            			String selected = values[item].toString();
            			// Board size values are stored as ints, so every board size entry value
            			// must be a numeric string. A non-numeric value would throw
            			// NumberFormatException inside this handler.
            			GameSettingsStore.setBoardSize(GameSettingsActivity.this, Integer.parseInt(selected));
            			refreshLabels();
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

        btnBoardColor.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	final String[] labels = getResources()
            			.getStringArray(R.array.board_color_list_entries);
            	final CharSequence[] values = getResources()
            			.getStringArray(R.array.board_color_list_entryvalues);
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setTitle(R.string.gmsettings_board_color_dlg_title);
            	builder.setItems(labels, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
            			String selected = values[item].toString();
            			// The color is stored as the raw entry value string, which refreshLabels
            			// later uses as the key into GameView.COLOR_SCHEMES.
            			GameSettingsStore.setBoardColor(GameSettingsActivity.this, selected);
            			refreshLabels();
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

        btnRule.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	final String[] labels = getResources()
            			.getStringArray(R.array.rule_list_entries);
            	final CharSequence[] values = getResources()
            			.getStringArray(R.array.rule_list_entryvalues);
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setTitle(R.string.gmsettings_rule_dlg_title);
            	builder.setItems(labels, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
            			String selected = values[item].toString();
            			// The rule is parsed to an int the same way as board size, so rule entry
            			// values must also be numeric strings.
            			GameSettingsStore.setRule(GameSettingsActivity.this, Integer.parseInt(selected));
            			refreshLabels();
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

        btnPlayerHelp.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setIcon(android.R.drawable.ic_dialog_info);
            	builder.setTitle(R.string.gmsettings_player_help_title);
            	// The four parts are joined with no separator, so any spacing or line breaks must
            	// be inside the string resources themselves.
            	String msg =
            		getString(R.string.gmsettings_player_help_msg1) +
            		getString(R.string.gmsettings_player_help_msg2) +
            		getString(R.string.gmsettings_player_help_msg3) +
            		getString(R.string.gmsettings_player_help_msg4);
            	builder.setMessage(msg);
            	builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
    				}
    			});
            	builder.show();
            }
        });

        btnRuleHelp.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(GameSettingsActivity.this);
            	builder.setIcon(android.R.drawable.ic_dialog_info);
            	builder.setTitle(R.string.gmsettings_rule_help_title);
            	// Eight parts are joined with no separator added, so the rule help text's layout
            	// comes entirely from the resources.
            	String msg =
            		getString(R.string.gmsettings_rule_help_msg1) +
            		getString(R.string.gmsettings_rule_help_msg2) +
            		getString(R.string.gmsettings_rule_help_msg3) +
            		getString(R.string.gmsettings_rule_help_msg4) +
            		getString(R.string.gmsettings_rule_help_msg5) +
            		getString(R.string.gmsettings_rule_help_msg6) +
            		getString(R.string.gmsettings_rule_help_msg7) +
            		getString(R.string.gmsettings_rule_help_msg8);
            	builder.setMessage(msg);
            	builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
    				}
    			});
            	builder.show();
            }
        });

        btnStart.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// アプリ評価用カウントダウン
            	AppSettingsStore.decrementReviewCountdown(GameSettingsActivity.this);
            	
            	// Game画面の表示
            	Intent intent = new Intent(GameSettingsActivity.this, GameActivity.class);
            	// This screen is not finished here, so backing out of the game can return to it,
            	// where onResume refreshes the labels.
            	GameSettingsActivity.this.startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	GameSettingsActivity.this.finish();
            }
        });
	}

	/**
	 * ボタン表示の更新
	 */
	private void refreshLabels() {
		String value;
		
		// The stored black player value is turned into display text by getPlayerLabel. The white
		// player block below does the same.
		value = GameSettingsStore.getPlayerLabel(
				GameSettingsActivity.this, 
				GameSettingsStore.getBlackPlayer(GameSettingsActivity.this));
		((Button) findViewById(R.id.btnChangePlayerBlack)).setText(value);

		value = GameSettingsStore.getPlayerLabel(
				GameSettingsActivity.this, 
				GameSettingsStore.getWhitePlayer(GameSettingsActivity.this));
		((Button) findViewById(R.id.btnChangePlayerWhite)).setText(value);

		// The alternate-first-move state is shown by swapping the button background between
		// checked and unchecked drawables, not by changing its text.
		boolean isAlt = GameSettingsStore.isFirstMoveAlternate(GameSettingsActivity.this);
		Button btnAltFirstMove = (Button) findViewById(R.id.btnChangeFirstMoveAlternate);
		if (isAlt) {
			btnAltFirstMove.setBackgroundResource(R.drawable.btn_check_on);
		} else {
			btnAltFirstMove.setBackgroundResource(R.drawable.btn_check_off);
		}

		value = GameSettingsStore.getBoardSizeLabel(
				GameSettingsActivity.this, 
				GameSettingsStore.getBoardSize(GameSettingsActivity.this));
		((Button) findViewById(R.id.btnChangeBoardSize)).setText(value);

		// value holds the stored color key, which is used both for the button label and for
		// choosing the preview colors below.
		value = GameSettingsStore.getBoardColor(GameSettingsActivity.this);
		String colorLabel = GameSettingsStore.getBoardColorLabel(
				GameSettingsActivity.this, value);
		((Button) findViewById(R.id.btnChangeBoardColor)).setText(colorLabel);

		// An unknown color key falls back to the "green" scheme. Each scheme's entry 0 colors the
		// outer preview box and entry 1 the inner box, so every scheme needs at least two colors.
		int[] colors = GameView.COLOR_SCHEMES.get(value);
		if (colors == null) {
			colors = GameView.COLOR_SCHEMES.get("green");
		}
		findViewById(R.id.boxOuter).setBackgroundColor(colors[0]);
		findViewById(R.id.boxInner).setBackgroundColor(colors[1]);

		// The rule is stored as an int and mapped to its display label, matching how the rule
		// dialog saved it.
		value = GameSettingsStore.getRuleLabel(
				GameSettingsActivity.this, 
				GameSettingsStore.getRule(GameSettingsActivity.this));
		((Button) findViewById(R.id.btnChangeRule)).setText(value);
	}
}
