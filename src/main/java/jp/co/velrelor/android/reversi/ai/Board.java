/*
 * Holds a reversi position in a one-dimensional array with wall cells around the playing area, so
 * walking a line of stones in any of the eight directions is just adding a fixed offset until a
 * value other than the opponent's appears. placeStone flips stones and appends a record to
 * history; undo pops that record to restore the prior cells, turn and counts; and getLastMove,
 * getLastFlipped, getFlipCounts and getMoveHistory read the same records. placeStone leaves turn
 * unchanged, so switchTurn is a separate step, while undo puts back the turn of the player who
 * moved. The variant number selects extra black corner stones at the start (1 to 4), corner
 * flipping on corner moves (12) or a reversed winner (11).
 */
package jp.co.velrelor.android.reversi.ai;

import java.util.Arrays;

/*-----------------------------------------------------------------
 * 盤面
 -----------------------------------------------------------------*/
public class Board {
    // 盤面サイズ
    public final int size;

    // ゲームバリエーション
    public final int variant;

    // 移動方向
    public final int west;
    public final int east;
    public final int north;
    public final int south;
    public final int northWest;
    public final int northEast;
    public final int southWest;
    public final int southEast;

    // 四隅の座標
    public final int topLeft;
    public final int topRight;
    public final int bottomLeft;
    public final int bottomRight;

    // 四隅の斜め内側の座標
    public final int xTopLeft;
    public final int xTopRight;
    public final int xBottomLeft;
    public final int xBottomRight;

    // 合法手算出用バッファ
    private final int[] legalMovesBuffer;

    // 盤面(黒:1, 白:-1, 空:0, 壁:9)
    public final int[] cells;

    // 手番
    public int turn = 1;

    // 黒石数
    public int blackCount = 0;

    // 白石数
    public int whiteCount = 0;

    // 手順情報
    public final int[] history;

    // 手順情報サイズ
    public int historySize = 0;

    /*-----------------------------------------------------------------
     * コンストラクタ
     -----------------------------------------------------------------*/
    public Board(final int size, final int variant) {
        // Sizes outside 4 to 10 are rejected with an unchecked RuntimeException before any array
        // is built.
        if (size > 10 || size < 4) {
            throw new RuntimeException("invalid board size:" + size);
        }

        this.size = size;
        this.variant = variant;
        this.west = -1;
        this.east = 1;
        // Rows use a stride of size + 1: each row has size playing cells plus one wall cell, and
        // that single wall cell sits between the last cell of one row and the first of the next,
        // so it borders both east and west. North and south therefore move a whole stride; for
        // size 8, north is -9, south 9, northWest -10, northEast -8, southWest 8 and southEast 10.
        this.north = -(size + 1);
        this.south = (size + 1);
        this.northWest = (this.west + this.north);
        this.northEast = (this.east + this.north);
        this.southWest = (this.west + this.south);
        this.southEast = (this.east + this.south);

        // Corner indexes follow from indexOf; for size 8, topLeft = 10 (indexOf(0, 0) = 1 * 9 +
        // 1), topRight = 17, bottomLeft = 81 - 8 = 73 and bottomRight = 80. Every playing cell
        // lies between topLeft and bottomRight inclusive, which is the range the scans walk.
        this.topLeft = size + 2;
        this.topRight = size * 2 + 1;
        this.bottomLeft = (size + 1) * (size + 1) - size;
        this.bottomRight = (size + 1) * (size + 1) - 1;

        // Each of these squares is one diagonal step inward from its corner; for size 8, xTopLeft
        // = 10 + 10 = 20, which is indexOf(1, 1).
        this.xTopLeft = this.topLeft + this.southEast;
        this.xTopRight = this.topRight + this.southWest;
        this.xBottomLeft = this.bottomLeft + this.northEast;
        this.xBottomRight = this.bottomRight + this.northWest;

        // Scratch space for getLegalMoves; only empty playing cells can be listed and there are at
        // most size * size of them, so this length is never exceeded.
        this.legalMovesBuffer = new int[size * size];

        // The array holds size + 2 rows of stride size + 1 (top wall row, playing rows, bottom
        // wall row) plus one extra cell, so a southEast step from bottomRight still lands inside
        // it; for size 8 that is 9 * 10 + 1 = 91 cells, and 80 + 10 = 90 is the last index.
        this.cells = new int[(size + 1) * (size + 2) + 1];
        // Per move, history stores the flipped indexes followed by position, mover and flip count,
        // so a move that flips k stones takes k + 3 entries; for size 8 the array has ((8 - 2) * 3
        // + 3) * 64 = 1344 entries.
        this.history = new int[((size - 2) * 3 + 3) * size * size];
        // reset sets cells, counts, turn and historySize, so a new board starts from the variant's
        // opening position.
        this.reset();
    }

    /*-----------------------------------------------------------------
     * コンストラクタ
     -----------------------------------------------------------------*/
    public Board(final Board board) {
        this.size = board.size;
        this.variant = board.variant;
        this.northWest = board.northWest;
        this.north = board.north;
        this.northEast = board.northEast;
        this.west = board.west;
        this.east = board.east;
        this.southWest = board.southWest;
        this.south = board.south;
        this.southEast = board.southEast;

        this.topLeft = board.topLeft;
        this.topRight = board.topRight;
        this.bottomLeft = board.bottomLeft;
        this.bottomRight = board.bottomRight;

        this.xTopLeft = board.xTopLeft;
        this.xTopRight = board.xTopRight;
        this.xBottomLeft = board.xBottomLeft;
        this.xBottomRight = board.xBottomRight;

        this.legalMovesBuffer = new int[board.legalMovesBuffer.length];
        System.arraycopy(board.legalMovesBuffer, 0, this.legalMovesBuffer, 0,
                this.legalMovesBuffer.length);
        // Each array is copied element by element, so moves and undos on the copy leave the source
        // board untouched.
        this.cells = new int[board.cells.length];
        System.arraycopy(board.cells, 0, this.cells, 0, this.cells.length);
        this.turn = board.turn;
        this.blackCount = board.blackCount;
        this.whiteCount = board.whiteCount;
        // The copy keeps the full history, so it can be undone back past the point where it was
        // made.
        this.history = new int[board.history.length];
        System.arraycopy(board.history, 0, this.history, 0, this.history.length);
        this.historySize = board.historySize;
    }

    /*-----------------------------------------------------------------
     * 初期化
     -----------------------------------------------------------------*/
    public void reset() {
        // Filling everything with 9 first makes each cell outside the playing area a wall; the
        // loop below then clears only the size * size playing cells, leaving the wall column
        // between rows and the top and bottom wall rows at 9.
        Arrays.fill(cells, 9);

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                cells[indexOf(x, y)] = 0;
            }
        }

        // The four start stones sit around the centre: for size 8, index is indexOf(3, 3) = 4 * 9
        // + 4 = 40, so 40 and 50 become white and 41 and 49 black. For odd sizes size / 2
        // truncates, so size 5 starts at indexOf(1, 1).
        final int index = indexOf(size / 2 - 1, size / 2 - 1);
        this.cells[index] = -1;
        this.cells[index + east] = 1;
        this.cells[index + south] = 1;
        this.cells[index + southEast] = -1;

        this.turn = 1;
        this.blackCount = 2;
        this.whiteCount = 2;
        // Only historySize is reset; old entries beyond it are overwritten by later moves.
        this.historySize = 0;

        // バリエーションに応じて隅に黒石を置き、白番から始める
        switch (variant) {
            case 1:
                cells[topLeft] = 1;
                blackCount++;
                this.turn = -1;
                break;
            case 2:
                cells[topLeft] = 1;
                cells[bottomRight] = 1;
                blackCount += 2;
                this.turn = -1;
                break;
            case 3:
                cells[topLeft] = 1;
                cells[bottomRight] = 1;
                cells[topRight] = 1;
                blackCount += 3;
                this.turn = -1;
                break;
            case 4:
                cells[topLeft] = 1;
                cells[bottomRight] = 1;
                cells[topRight] = 1;
                cells[bottomLeft] = 1;
                blackCount += 4;
                this.turn = -1;
                break;
            // Any other variant, including 11 and 12, keeps the plain four-stone start with black
            // to move.
            default:
                break;
        }
    }

    /*-----------------------------------------------------------------
     * 盤サイズを取得する
     -----------------------------------------------------------------*/
    public int getSize() {
        return size;
    }

    /*-----------------------------------------------------------------
     * ゲームバリエーションを取得する
     -----------------------------------------------------------------*/
    public int getVariant() {
        return variant;
    }

    /*-----------------------------------------------------------------
     * 相対座標から位置を計算する
     -----------------------------------------------------------------*/
    public int indexOf(final int x, final int y) {
        // Adding one to x and y skips the top wall row and the wall cell at the start of each row;
        // for size 8, indexOf(7, 7) = 8 * 9 + 8 = 80.
        return (y + 1) * (size + 1) + (x + 1);
    }

    /*-----------------------------------------------------------------
     * 位置から列座標を計算する
     -----------------------------------------------------------------*/
    public int getColumn(final int index) {
        // Inverse of indexOf for the column: for size 8, index 49 gives 49 % 9 - 1 = 3, and a wall
        // cell at a row start, such as index 9, gives -1.
        return index % (size + 1) - 1;
    }

    /*-----------------------------------------------------------------
     * 位置から行座標を計算する
     -----------------------------------------------------------------*/
    public int getRow(final int index) {
        // For size 8, index 49 gives 49 / 9 - 1 = 4, matching indexOf(3, 4) = 5 * 9 + 4 = 49.
        return index / (size + 1) - 1;
    }

    /*-----------------------------------------------------------------
     * 盤面の状態を取得する
     -----------------------------------------------------------------*/
    public int[] getCells() {
        // Returns the live array, not a copy, so writes through it change this board without
        // updating blackCount, whiteCount or history.
        return this.cells;
    }

    /*-----------------------------------------------------------------
     * 手番を取得する
     -----------------------------------------------------------------*/
    public int getTurn() {
        return turn;
    }

    /*-----------------------------------------------------------------
     * 手番を交替する
     -----------------------------------------------------------------*/
    public void switchTurn() {
        // Turn values are 1 for black and -1 for white, so negating passes the move to the other
        // side; placeStone and undo do not call this.
        turn = -turn;
    }

    /*-----------------------------------------------------------------
     * 着手可否を判定する
     -----------------------------------------------------------------*/
    public boolean isValidMove(final int position) {
        // Indexes outside the playing range are rejected before any array access; wall cells
        // inside the range hold 9 and fail the empty test next.
        if (position < topLeft || position > bottomRight) {
            return false;
        }
        if (this.cells[position] != 0) {
            return false;
        }
        // On the top row the three northern neighbours are wall cells, so those checks could not
        // succeed and are skipped; the southern checks are skipped on the bottom row for the same
        // reason.
        if (position > topRight) {
            if (checkDirection(position, northWest)) {
                return true;
            }
            if (checkDirection(position, north)) {
                return true;
            }
            if (checkDirection(position, northEast)) {
                return true;
            }
        }
        if (checkDirection(position, west)) {
            return true;
        }
        if (checkDirection(position, east)) {
            return true;
        }
        if (position < bottomLeft) {
            if (checkDirection(position, southWest)) {
                return true;
            }
            if (checkDirection(position, south)) {
                return true;
            }
            if (checkDirection(position, southEast)) {
                return true;
            }
        }
        // Any single direction that would flip a stone returns true at once, so usually fewer than
        // eight scans run.
        return false;
    }

    /*-----------------------------------------------------------------
     * 指定方向に挟む石があるか確認する
     -----------------------------------------------------------------*/
    private boolean checkDirection(final int position, final int offset) {
        // The scan needs one opponent stone right next to position, then any further run of
        // opponent stones, ending on a stone of the side to move; an empty or wall cell ends the
        // run with false. It reads the turn field, so the answer is always for the side to move.
        final int otherTurn = -turn;
        int current = position + offset;
        if (this.cells[current] != otherTurn) {
            return false;
        }
        current += offset;
        while (this.cells[current] == otherTurn) {
            current += offset;
        }
        return (this.cells[current] == turn);
    }

    /*-----------------------------------------------------------------
     * 着手する
     -----------------------------------------------------------------*/
    public int placeStone(final int position) {
        // An occupied cell, which includes any wall cell, returns 0 with nothing changed.
        int flippedCount = 0;
        if (this.cells[position] != 0) {
            return flippedCount;
        }

        final int myTurn = this.turn;
        final int otherTurn = -myTurn;
        int current;
        int offset;
        // Each direction first walks over opponent stones; if the run ends on an own stone, it
        // walks back toward position, flipping each opponent stone and appending its index to
        // history. The walk back stops at position itself, which is still empty. The eight rays
        // from one square share no cells, so flips in one direction cannot change what a later
        // direction sees.
        if (position > topRight) {
            current = position + (offset = northWest);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    current -= offset;
                    while (this.cells[current] == otherTurn) {
                        flippedCount++;
                        this.cells[current] = myTurn;
                        this.history[this.historySize++] = current;
                        current -= offset;
                    }
                }
            }
            current = position + (offset = north);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    current -= offset;
                    while (this.cells[current] == otherTurn) {
                        flippedCount++;
                        this.cells[current] = myTurn;
                        this.history[this.historySize++] = current;
                        current -= offset;
                    }
                }
            }
            current = position + (offset = northEast);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    current -= offset;
                    while (this.cells[current] == otherTurn) {
                        flippedCount++;
                        this.cells[current] = myTurn;
                        this.history[this.historySize++] = current;
                        current -= offset;
                    }
                }
            }
        }

        // West and east are checked on every row, since the wall cell between rows stops both
        // scans.
        current = position + (offset = west);
        if (this.cells[current] == otherTurn) {
            do {
                current += offset;
            } while (this.cells[current] == otherTurn);
            if (this.cells[current] == myTurn) {
                current -= offset;
                while (this.cells[current] == otherTurn) {
                    flippedCount++;
                    this.cells[current] = myTurn;
                    this.history[this.historySize++] = current;
                    current -= offset;
                }
            }
        }
        current = position + (offset = east);
        if (this.cells[current] == otherTurn) {
            do {
                current += offset;
            } while (this.cells[current] == otherTurn);
            if (this.cells[current] == myTurn) {
                current -= offset;
                while (this.cells[current] == otherTurn) {
                    flippedCount++;
                    this.cells[current] = myTurn;
                    this.history[this.historySize++] = current;
                    current -= offset;
                }
            }
        }

        // The three southern scans are skipped on the bottom row, whose southern neighbours are
        // all wall cells.
        if (position < bottomLeft) {
            current = position + (offset = southWest);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    current -= offset;
                    while (this.cells[current] == otherTurn) {
                        flippedCount++;
                        this.cells[current] = myTurn;
                        this.history[this.historySize++] = current;
                        current -= offset;
                    }
                }
            }
            current = position + (offset = south);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    current -= offset;
                    while (this.cells[current] == otherTurn) {
                        flippedCount++;
                        this.cells[current] = myTurn;
                        this.history[this.historySize++] = current;
                        current -= offset;
                    }
                }
            }
            current = position + (offset = southEast);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    current -= offset;
                    while (this.cells[current] == otherTurn) {
                        flippedCount++;
                        this.cells[current] = myTurn;
                        this.history[this.historySize++] = current;
                        current -= offset;
                    }
                }
            }
        }

        // The stone is placed and the record closed only if something flipped, so a move that
        // flips nothing leaves cells, counts and history as they were and returns 0. The three
        // trailing entries are position, mover and flip count, which undo pops in reverse.
        if (flippedCount > 0) {
            this.cells[position] = myTurn;
            this.history[this.historySize++] = position;
            this.history[this.historySize++] = myTurn;
            this.history[this.historySize++] = flippedCount;
            // The mover gains the placed stone plus the flipped ones and the other side loses the
            // flipped ones; for example black 10 and white 8, with black flipping 3, gives black
            // 14 and white 5.
            if (myTurn == 1) {
                this.blackCount += flippedCount + 1;
                this.whiteCount -= flippedCount;
            } else {
                this.blackCount -= flippedCount;
                this.whiteCount += flippedCount + 1;
            }

            // 隅に着手すると他の三隅の石が反転する
            if (this.variant == 12) {

                // Each other corner is negated, so an empty corner stays 0, and after the flip the
                // sum of the three corners equals stones turned black minus stones turned white.
                // Example: corners end up 1, 1 and -1, summing to 1, so black gains 1 and white
                // loses 1 (two turned black, one turned white). These corner flips are not written
                // to history; undo repeats them from the position alone.
                if (position == topLeft) {
                    this.cells[topRight] *= -1;
                    this.cells[bottomLeft] *= -1;
                    this.cells[bottomRight] *= -1;
                    current = this.cells[topRight] + this.cells[bottomLeft]
                            + this.cells[bottomRight];
                    this.blackCount += current;
                    this.whiteCount -= current;
                } else if (position == topRight) {
                    this.cells[topLeft] *= -1;
                    this.cells[bottomLeft] *= -1;
                    this.cells[bottomRight] *= -1;
                    current = this.cells[topLeft] + this.cells[bottomLeft] + this.cells[bottomRight];
                    this.blackCount += current;
                    this.whiteCount -= current;
                } else if (position == bottomLeft) {
                    this.cells[topLeft] *= -1;
                    this.cells[topRight] *= -1;
                    this.cells[bottomRight] *= -1;
                    current = this.cells[topLeft] + this.cells[topRight] + this.cells[bottomRight];
                    this.blackCount += current;
                    this.whiteCount -= current;
                } else if (position == bottomRight) {
                    this.cells[topLeft] *= -1;
                    this.cells[topRight] *= -1;
                    this.cells[bottomLeft] *= -1;
                    current = this.cells[topLeft] + this.cells[topRight] + this.cells[bottomLeft];
                    this.blackCount += current;
                    this.whiteCount -= current;
                }

            }

        }

        // The returned count excludes the placed stone and any variant 12 corner flips.
        return flippedCount;
    }

    /*-----------------------------------------------------------------
     * 1手戻す
     -----------------------------------------------------------------*/
    public int undo() {
        // Pops the newest record in the reverse of its write order: flip count, then mover, then
        // position. With an empty history it returns 0 and changes nothing.
        int flippedCount = 0;
        if (this.historySize != 0) {
            flippedCount = this.history[--this.historySize];
            // turn is set back to the player who made the move, so after undo the same side is to
            // move as before that move.
            this.turn = this.history[--this.historySize];
            int position = this.history[--this.historySize];

            // Corner flips of variant 12 are undone first by negating the same three corners
            // again, and the sum of their restored values is again black's net change. Only the
            // popped position tells whether they happened, since history holds nothing else for
            // them.
            if (this.variant == 12) {

                if (position == topLeft) {
                    this.cells[topRight] *= -1;
                    this.cells[bottomLeft] *= -1;
                    this.cells[bottomRight] *= -1;
                    int change = this.cells[topRight] + this.cells[bottomLeft]
                            + this.cells[bottomRight];
                    this.blackCount += change;
                    this.whiteCount -= change;
                } else if (position == topRight) {
                    this.cells[topLeft] *= -1;
                    this.cells[bottomLeft] *= -1;
                    this.cells[bottomRight] *= -1;
                    int change = this.cells[topLeft] + this.cells[bottomLeft] + this.cells[bottomRight];
                    this.blackCount += change;
                    this.whiteCount -= change;
                } else if (position == bottomLeft) {
                    this.cells[topLeft] *= -1;
                    this.cells[topRight] *= -1;
                    this.cells[bottomRight] *= -1;
                    int change = this.cells[topLeft] + this.cells[topRight] + this.cells[bottomRight];
                    this.blackCount += change;
                    this.whiteCount -= change;
                } else if (position == bottomRight) {
                    this.cells[topLeft] *= -1;
                    this.cells[topRight] *= -1;
                    this.cells[bottomLeft] *= -1;
                    int change = this.cells[topLeft] + this.cells[topRight] + this.cells[bottomLeft];
                    this.blackCount += change;
                    this.whiteCount -= change;
                }

            }

            this.cells[position] = 0;
            // Flipped indexes are popped in reverse order and each gets the opponent of the mover,
            // the colour it had before the move.
            for (int n = 0; n < flippedCount; ++n) {
                this.cells[this.history[--this.historySize]] = -this.turn;
            }
            // This reverses placeStone's count update: the mover loses the placed stone plus the
            // flipped ones, and the other side regains the flipped ones.
            if (this.turn == 1) {
                this.blackCount -= flippedCount + 1;
                this.whiteCount += flippedCount;
            } else {
                this.blackCount += flippedCount;
                this.whiteCount -= flippedCount + 1;
            }
        }
        return flippedCount;
    }

    /*-----------------------------------------------------------------
     * 最終着手を取得する
     -----------------------------------------------------------------*/
    public int getLastMove() {
        // With each record ending in position, mover and count, the newest position sits three
        // entries below historySize; -1 means no move is recorded.
        if (this.historySize == 0) {
            return -1;
        }
        return this.history[this.historySize - 3];
    }

    /*-----------------------------------------------------------------
     * 最終着手で裏返した石の情報を取得する
     -----------------------------------------------------------------*/
    public int[] getLastFlipped() {
        int[] indexes;
        if (this.historySize == 0) {
            indexes = new int[0];
        } else {
            // The last entry is the flip count, and the flipped indexes end four entries below
            // historySize, so they are read downward and come out in the reverse of the order
            // placeStone recorded them. Example: history ending 30, 31, 40, 1, 2 gives [31, 30].
            indexes = new int[this.history[this.historySize - 1]];
            for (int n = 0, ix = indexes.length; n < ix; ++n) {
                indexes[n] = this.history[this.historySize - 4 - n];
            }
        }
        return indexes;
    }

    /*-----------------------------------------------------------------
     * 最終着手で反転した回数を位置ごとに取得する
     -----------------------------------------------------------------*/
    public int[] getFlipCounts() {
        // The result is indexed like cells, one count per cell, so any position can be looked up
        // directly; cells the last move did not touch stay 0.
        final int[] counts = new int[this.cells.length];
        for (int index : getLastFlipped()) {
            counts[index]++;
        }
        // バリエーション12では隅への着手で他の三隅の石も反転する
        final int position = getLastMove();
        // For a variant 12 corner move, each other corner is counted only if nonempty, since
        // negating an empty corner changes nothing.
        if (this.variant == 12 && (position == topLeft || position == topRight
                || position == bottomLeft || position == bottomRight)) {
            for (int corner : new int[]{topLeft, topRight, bottomLeft, bottomRight}) {
                if (corner != position && this.cells[corner] != 0) {
                    counts[corner]++;
                }
            }
        }
        return counts;
    }

    /*-----------------------------------------------------------------
     * 空き地数を取得する
     -----------------------------------------------------------------*/
    public int getEmptyCount() {
        // Derived from the counts rather than by scanning cells, so it relies on blackCount and
        // whiteCount matching the board, which placeStone and undo keep up.
        return size * size - this.blackCount - this.whiteCount;
    }

    /*-----------------------------------------------------------------
     * 黒石数を取得する
     -----------------------------------------------------------------*/
    public int getBlackCount() {
        return this.blackCount;
    }

    /*-----------------------------------------------------------------
     * 白石数を取得する
     -----------------------------------------------------------------*/
    public int getWhiteCount() {
        return this.whiteCount;
    }

    /*-----------------------------------------------------------------
     * 合法手を取得する
     -----------------------------------------------------------------*/
    public int[] getLegalMoves() {
        // Fills the board's scratch buffer and then copies the first count entries into a new
        // array, so the returned array is not changed by later calls.
        final int[] moves = this.legalMovesBuffer;
        int count = 0;
        final int myTurn = this.turn;
        final int otherTurn = -myTurn;
        int current;
        int offset;

        // The scan also meets the wall cells between rows, but they hold 9 and are skipped by the
        // empty test.
        for (int position = this.topLeft; position <= this.bottomRight; position++) {
            if (this.cells[position] != 0) {
                continue;
            }

            if (position > topRight) {
                current = position + (offset = northWest);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        // continue moves to the next position as soon as one direction works, so
                        // each legal square is listed once, in increasing index order.
                        moves[count++] = position;
                        continue;
                    }
                }
                current = position + (offset = north);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        moves[count++] = position;
                        continue;
                    }
                }
                current = position + (offset = northEast);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        moves[count++] = position;
                        continue;
                    }
                }
            }

            current = position + (offset = west);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    moves[count++] = position;
                    continue;
                }
            }
            current = position + (offset = east);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    moves[count++] = position;
                    continue;
                }
            }

            if (position < bottomLeft) {
                current = position + (offset = southWest);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        moves[count++] = position;
                        continue;
                    }
                }
                current = position + (offset = south);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        moves[count++] = position;
                        continue;
                    }
                }
                current = position + (offset = southEast);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        moves[count++] = position;
                        continue;
                    }
                }
            }
        }

        final int[] result = new int[count];
        System.arraycopy(moves, 0, result, 0, count);
        return result;
    }

    /*-----------------------------------------------------------------
     * 合法手数を計算する
     -----------------------------------------------------------------*/
    public int countLegalMoves() {
        // Same scan as getLegalMoves, counting instead of storing, so no array is allocated.
        int count = 0;
        final int myTurn = this.turn;
        final int otherTurn = -myTurn;
        int current;
        int offset;

        for (int position = this.topLeft; position <= this.bottomRight; position++) {
            if (this.cells[position] != 0) {
                continue;
            }

            if (position > topRight) {
                current = position + (offset = northWest);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        count++;
                        continue;
                    }
                }
                current = position + (offset = north);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        count++;
                        continue;
                    }
                }
                current = position + (offset = northEast);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        count++;
                        continue;
                    }
                }
            }

            current = position + (offset = west);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    count++;
                    continue;
                }
            }
            current = position + (offset = east);
            if (this.cells[current] == otherTurn) {
                do {
                    current += offset;
                } while (this.cells[current] == otherTurn);
                if (this.cells[current] == myTurn) {
                    count++;
                    continue;
                }
            }

            if (position < bottomLeft) {
                current = position + (offset = southWest);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        count++;
                        continue;
                    }
                }
                current = position + (offset = south);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        count++;
                        continue;
                    }
                }
                current = position + (offset = southEast);
                if (this.cells[current] == otherTurn) {
                    do {
                        current += offset;
                    } while (this.cells[current] == otherTurn);
                    if (this.cells[current] == myTurn) {
                        count++;
                        continue;
                    }
                }
            }
        }

        return count;
    }

    /*-----------------------------------------------------------------
     * 現在の局面の勝敗を判定する
     * (黒勝ち:1, 白勝ち:-1, 引き分け:0, 未決着:9)
     -----------------------------------------------------------------*/
    public int getResult() {
        int result;
        if (isGameOver()) {
            // Variant 11 reverses the winner so the side with fewer stones wins; for example black
            // 20 and white 44 at the end gives -1 normally and 1 in variant 11.
            if (this.blackCount > this.whiteCount) {
                if (this.variant == 11) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else if (this.blackCount < this.whiteCount) {
                if (this.variant == 11) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = 0;
            }
        } else {
            // 9 means the game is still going; isGameOver, called first, may switch the turn
            // briefly but restores it.
            result = 9;
        }

        return result;
    }

    /*-----------------------------------------------------------------
     * ゲーム終了判定を行う
     -----------------------------------------------------------------*/
    public boolean isGameOver() {
        boolean gameOver = false;
        // The game ends only when neither side can move. If the side to move has none but the
        // other side does, the game goes on as a pass, and turn is switched back so it is
        // unchanged on every return path.
        if (countLegalMoves() <= 0) {
            switchTurn();
            if (countLegalMoves() > 0) {
                switchTurn();
            } else {
                gameOver = true;
                switchTurn();
            }
        }

        return gameOver;
    }

    /*-----------------------------------------------------------------
     * 棋譜形式で着手位置を表す名前を返す
     -----------------------------------------------------------------*/
    public String toName(final int position) {
        // Columns map to letters from a and rows to digits from 1; for size 8, index 10 is "a1"
        // and index 80 is "h8".
        final StringBuffer buffer = new StringBuffer();
        buffer.append((char) (getColumn(position) + 'a'));
        buffer.append((char) (getRow(position) + '1'));
        return new String(buffer);
    }

    /*-----------------------------------------------------------------
     * 棋譜を取得する
     -----------------------------------------------------------------*/
    public String getMoveHistory() {
        final StringBuffer sb = new StringBuffer();
        // Records are walked from the newest back: the top entry is the flip count, the position
        // sits two entries below it, and subtracting count + 2 more lands on the first entry of
        // that record, which is just above the previous record.
        int pos = this.historySize;
        while (pos > 0) {
            final int count = this.history[--pos];
            // 手番の手前に着手位置が記録されている
            final int index = this.history[pos - 2];
            pos -= (count + 2);
            // Inserting at the front restores play order. Example: history [f1, p1, 1, 1, f2, p2,
            // -1, 1] reads p2 first and then p1, giving name(p1) followed by name(p2) with no
            // separator between moves.
            sb.insert(0, toName(index));
        }
        return sb.toString();
    }

    /*-----------------------------------------------------------------
     * 盤面の文字列表現を返す
     -----------------------------------------------------------------*/
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();

        // 手番と石数を表示する
        buffer.append((this.turn == 1 ? "  *" : "   "));
        buffer.append("黒: " + getBlackCount() + "\r\n");
        buffer.append((this.turn == -1 ? "  *" : "   "));
        buffer.append("白: " + getWhiteCount() + "\r\n");

        buffer.append("  ");
        // Column headers are full-width letters counted up from U+FF41, and row labels below are
        // full-width digits counted up from U+FF11.
        for (short x = 0; x < this.size; ++x) {
            buffer.append((char) (0xff41 + x));
        }

        for (short y = 0; y < this.size; ++y) {
            buffer.append("\r\n");
            buffer.append((char) (0xff11 + y));
            for (short x = 0; x < this.size; ++x) {
                // Only playing cells are visited, so the default case covers empty cells.
                switch (this.cells[indexOf(x, y)]) {
                    case 1:
                        buffer.append('●');
                        break;

                    case -1:
                        buffer.append('○');
                        break;

                    default:
                        buffer.append('・');
                        break;
                }
            }
        }

        buffer.append("\r\n");

        return new String(buffer);
    }

    /**
     * 指定盤面サイズにおける位置を列座標に分解する (static)
     *
     * @param size 盤面サイズ (n^2マスの場合はnを指定)
     * @param position 位置
     * @return 列座標
     */
    public static int columnOf(final int size, final int position) {
        // Same formula as getColumn but for any size without a Board; for size 6, position 20
        // gives 20 % 7 - 1 = 5.
        return position % (size + 1) - 1;
    }

    /**
     * 指定盤面サイズにおける位置を行座標に分解する (static)
     *
     * @param size 盤面サイズ (n^2マスの場合はnを指定)
     * @param position 位置
     * @return 行座標
     */
    public static int rowOf(final int size, final int position) {
        // Same formula as getRow; for size 6, position 20 gives 20 / 7 - 1 = 1, so 20 is
        // indexOf(5, 1).
        return position / (size + 1) - 1;
    }

    /**
     * 指定盤面サイズにおける盤面配列の長さを取得する (static)
     *
     * @param size 盤面サイズ (n^2マスの場合はnを指定)
     * @return 盤面配列の長さ
     */
    public static int cellArraySize(final int size) {
        // Matches the cells length set in the constructor; for size 6 it is 7 * 8 + 1 = 57.
        return (size + 1) * (size + 2) + 1;
    }

    /**
     * 指定盤面サイズにおける内部盤面の最初のインデックスを計算する (static)
     *
     * @param size 盤面サイズ (n^2マスの場合はnを指定)
     * @return 最初のインデックス
     */
    public static int firstInteriorIndex(final int size) {
        // Equals topLeft; for size 6 it is 8, which is indexOf(0, 0) = 7 + 1.
        return size + 2;
    }

    /**
     * 指定盤面サイズにおける内部盤面の最後のインデックスを計算する (static)
     *
     * @param size 盤面サイズ (n^2マスの場合はnを指定)
     * @return 最後のインデックス
     */
    public static int lastIndex(final int size) {
        // Equals bottomRight; for size 6 it is 49 - 1 = 48, which is indexOf(5, 5) = 6 * 7 + 6.
        return (size + 1) * (size + 1) - 1;
    }

}
