/*
 * Parses a text level description into a grid of block fill states, a grid of wall bit flags, and
 * lists of fruit and characters, then answers grid queries and tracks score and win or loss for
 * the running level. The constructor calls loadFromString, which sizes both grids, creates a block
 * sprite for each cell, and then reads the data lines in groups of three: horizontal walls,
 * vertical walls, then items. Characters are given this object and their index in the characters
 * array. update advances each character and then rechecks whether the level can still be won.
 * Score, win and end state are recomputed from the block grid and the cherry counters whenever
 * they are queried.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.Context;
import android.os.Vibrator;

import java.util.LinkedList;
import java.util.List;

import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.core_lib.maths.Line;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.core_lib.maths.Vector2i;
import uk.co.valnotec.kaptilo_lib.characters.BitmapDataCache;
import uk.co.valnotec.kaptilo_lib.characters.Dormo;
import uk.co.valnotec.kaptilo_lib.characters.Embusko;
import uk.co.valnotec.kaptilo_lib.characters.GeneralTilo;
import uk.co.valnotec.kaptilo_lib.characters.Kaptilo;
import uk.co.valnotec.kaptilo_lib.characters.Kolero;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.sprites.Block;
import uk.co.valnotec.kaptilo_lib.sprites.Fruit;

/**
 * Represents a level in the game, carrying all the relevant data
 * in an internal format, making it easy for components to query.
 */
public class LevelData implements IUpdateable {
	private final String LOGTAG = "LevelData";

	/**
	 * Wall bit flags, OR-ed into walls[x][y] by add_wall, so one cell can carry several at once; a
	 * cell stores only its top edge and its left edge, and its right and bottom edges are read
	 * from the neighbouring cell.
	 */
	static final byte WALL_ABOVE = 1;
	static final byte WALL_ON_LEFT = 2;
	static final byte WALL_ABOVE_GO_UP = 4;
	static final byte WALL_ABOVE_GO_DOWN = 8;
	static final byte WALL_LEFT_GO_LEFT = 16;
	static final byte WALL_LEFT_GO_RIGHT = 32;

	static final byte NO_WALL = 0;

	/**
	 * Values held in blocks; blocksFilled counts FILLED_BLOCK and anything at or above
	 * PARTIAL_FILL_BLOCK as filled.
	 */
	public static final int EMPTY_BLOCK = 0;
	public static final int FILLED_BLOCK = 2;
	public static final int PARTIAL_FILL_BLOCK = 100;
	public static final int PERMA_EMPTY_BLOCK = 10;
	public static final int PERMA_UNREACHABLE = -1000;

	public static final int TOTAL_BLOCK_BONUS = 500;
	public static final int BLOCK_SCORE = 5;

	private final Vibrator vibrator;

	private boolean userQuit = false;

	private int score = 0;
	private int cherriesYummed = 0;

	private int width;
	private int height;

	/**
	 * Cells the player must fill to get all blocks: width times height, minus one for each '#'
	 * item inside the grid.
	 */
	private int initialEmptySquares;
	/**
	 * Count of 'c' and 't' items, which hasWon compares with getCherriesYummed.
	 */
	private int cherryCount = 0;

	public static float BLOCK_DEGRADE_SPEED = 5.0f;

	private int[][] blocks;
	private Block[][] blockSprites;

	private byte[][] walls;

	private uk.co.valnotec.kaptilo_lib.characters.Character[] characters;
	private uk.co.valnotec.kaptilo_lib.characters.Character mainMan;

	private BitmapDataCache bitmapDataCache = new BitmapDataCache();

	private Fruit[] fruit;
	private Fruit[] cherries;

	/**
	 * Only when this is set and the level holds a single character does checkWinnability ask the
	 * main character whether it can still reach the exit; otherwise canWin is reset to true on
	 * every update.
	 */
	private boolean shouldCheckWinnability;
	private boolean canWin = true;

	private boolean sfxOn = true;
	private boolean vibrateOn = true;
	private Context context;

	/**
	 * Each grid row takes three text lines after the size line, so data line n is grid row n / 3
	 * and of kind n % 3.
	 */
	private static final int ROWS_IN_LEVEL_DEFINITION = 3;
	private static final int HORIZONTAL_LEVEL_DATA_ROW = 0;
	private static final int VERTICAL_LEVEL_DATA_ROW = 1;
	private static final int ITEM_LEVEL_ROW = 2;

	private Level2 level;

	public LevelData(String levelData, Level2 level, Context context, Vibrator vibrator, boolean vibrateOn, boolean sfxOn) {
		this.context = context;
		this.level = level;
		this.vibrator = vibrator;
		this.vibrateOn = vibrateOn;
		this.sfxOn = sfxOn;
		
		loadFromString(levelData);
	}

	/**
	 * Must run after width and height are parsed and before any wall or block is set.
	 */
	private void initArrays() {

		// make array[i].length == height
		// The wall grid is one larger than the block grid in each direction, so the right and
		// bottom edges have a cell. For example, is_wall_right(width-1, y) reads walls[width][y].
		walls = new byte[width + 1][height + 1];

		// make array[i].length == height
		// Indexed as blocks[x][y], with the first dimension being width.
		blocks = new int[width][height];
	}

	/**
	 * Load a level from a string
	 * contains level data in text form
	 */
	private void loadFromString(String levelString){
		// The first line must be WIDTHxHEIGHT, e.g. "12x8" gives width 12 and height 8; a missing
		// or non-numeric part makes the indexing or parseInt throw.
		String[] lines = levelString.split("\n");

		String[] size = lines[0].split("x");
		width = Integer.parseInt(size[0]);
		height = Integer.parseInt(size[1]);

		int dataOffset = 1;

		int dataHeight = lines.length - dataOffset;

		initialEmptySquares = width * height;

		List<Fruit> tmpFruit = new LinkedList<Fruit>();
		List<Fruit> tmpCherries = new LinkedList<Fruit>();
		List<uk.co.valnotec.kaptilo_lib.characters.Character> tmpCharacters = new LinkedList<uk.co.valnotec.kaptilo_lib.characters.Character>();
		List<Vector2i> permaEmptyBlocks = new LinkedList<Vector2i>();

		initArrays();

		// Runs before any item row is read, so every block is still EMPTY_BLOCK here; later
		// set_block calls push their values into these sprites.
		makeBlocks();

		int rowType = 0;
		for(int y = 0 ; y < dataHeight ; y++){
			String line = lines[y+dataOffset];
			char[] chars = line.toCharArray();
			int tileY = y/ ROWS_IN_LEVEL_DEFINITION;

			// Characters past the grid width are ignored, and a short line leaves its remaining
			// cells with no wall and EMPTY_BLOCK.
			int rowWidth = Math.min(width, line.length());

			int x;
			for(x = 0 ; x < rowWidth ; x++){
				char c = chars[x];
				if(rowType == HORIZONTAL_LEVEL_DATA_ROW){
					makeHorizontalWall(tileY, x, c);
				} else if(rowType == VERTICAL_LEVEL_DATA_ROW){
					makeVerticalWall(tileY, x, c);
				} else if(rowType == ITEM_LEVEL_ROW){
					makeItem(tileY, x, c, tmpFruit, tmpCherries, tmpCharacters, permaEmptyBlocks);
				}
			}

			// A vertical wall row may carry one extra character at index width, the right wall of
			// the last column, held in the extra wall column; with width 5 the sixth character
			// sets walls[5][tileY].
			if(rowType == VERTICAL_LEVEL_DATA_ROW && rowWidth < line.length()) {
				char c = chars[rowWidth];
				makeVerticalWall(tileY, rowWidth, c);
			}

			rowType++;
			rowType %= ROWS_IN_LEVEL_DEFINITION;
		}

		fruit = new Fruit[tmpFruit.size()];
		tmpFruit.toArray(fruit);

		cherries = new Fruit[tmpCherries.size()];
		tmpCherries.toArray(cherries);

		characters = new uk.co.valnotec.kaptilo_lib.characters.Character[tmpCharacters.size()];
		tmpCharacters.toArray(characters);
	}

	private void makeItem(int y, int x, char c, List<Fruit> tmpFruit, List<Fruit> tmpCherries, List<uk.co.valnotec.kaptilo_lib.characters.Character> tmpCharacters, List<Vector2i> permaEmptyBlocks) {
		// Fruit and characters are centred in their cell, e.g. cell (3, 2) gives centre (3.5,
		// 2.5).
		Vector2f pos = new Vector2f(x+0.5f, y+0.5f);
		switch(c){
		case 't':
			// a filled block with a cherry on it
			set_block(x, y, FILLED_BLOCK);
		// Reached directly for 'c' and by fall-through from 't'; every cherry is also added to the
		// general fruit list and counted in cherryCount.
		case 'c':
			Fruit cherry = new Fruit(context.getResources(), bitmapDataCache);
			cherry.setSize(new Vector2f(0.8f));
			cherry.setCentre(pos);
			tmpFruit.add(cherry);
			tmpCherries.add(cherry);

			cherryCount++;
			break;
		case '@':
			// tmpCharacters.size() is the slot this character is about to take, so it equals its
			// index in the final characters array; the last '@' read becomes mainMan.
			GeneralTilo kaptilo = new Kaptilo(context.getResources(), bitmapDataCache, this, tmpCharacters.size(), vibrator, vibrateOn, sfxOn);
			kaptilo.setSize(new Vector2f(0.7f));
			kaptilo.setCentre(pos);
			tmpCharacters.add(kaptilo);
			mainMan = kaptilo;
			break;
		case '=':
			Dormo boringtilo = new Dormo(context.getResources(), bitmapDataCache, this, tmpCharacters.size(), vibrator, vibrateOn, sfxOn);
			boringtilo.setSize(new Vector2f(0.5f));
			boringtilo.setCentre(pos);
			tmpCharacters.add(boringtilo);
			break;
		case '~':
			Embusko twiddletilo = new Embusko(context.getResources(), bitmapDataCache, this, tmpCharacters.size(), vibrator, vibrateOn, sfxOn);
			twiddletilo.setSize(new Vector2f(0.7f));
			twiddletilo.setCentre(pos);
			tmpCharacters.add(twiddletilo);
			// Embusko and Kolero characters start on cells that are already filled.
			set_block(x, y, FILLED_BLOCK);
			break;
		case '+':
			Kolero tiletilo = new Kolero(context.getResources(), bitmapDataCache, this, tmpCharacters.size(), vibrator, vibrateOn, sfxOn);
			tiletilo.setSize(new Vector2f(0.8f));
			tiletilo.setCentre(pos);
			tmpCharacters.add(tiletilo);
			set_block(x, y, FILLED_BLOCK);
			break;
		case '#':
			// Only cells inside the grid are marked, so initialEmptySquares drops once for each
			// such '#'.
			if(x >= 0 && x < width && y >= 0 && y < height) {
				set_block(x, y, PERMA_EMPTY_BLOCK);
				permaEmptyBlocks.add(new Vector2i(x, y));
				initialEmptySquares--;
			}
			break;
		case 'o':
			set_block(x, y, FILLED_BLOCK);
			break;
		default:
			break;
		}

	}

	private void makeVerticalWall(int y, int x, char c) {
		switch(c){
		case '<':
			add_wall(x, y, WALL_LEFT_GO_LEFT);
			break;
		case '>':
			add_wall(x, y, WALL_LEFT_GO_RIGHT);
			break;
		case '|':
		case 'T':
		// '+' and 'T' also give a solid wall in horizontal wall rows, so these characters mean a
		// wall in both kinds of wall row, while in an item row '+' places a Kolero.
		case '+':
			add_wall(x, y, WALL_ON_LEFT);
			break;
		default:
			break;
		}
	}

	private void makeHorizontalWall(int y, int x, char c) {
		switch(c){
		case '-':
		case '+':
		case 'T':
			add_wall(x, y, WALL_ABOVE);
			break;
		case '^':
			add_wall(x, y, WALL_ABOVE_GO_UP);
			break;
		case 'v':
			add_wall(x, y, WALL_ABOVE_GO_DOWN);
			break;
		default:
			break;
		}
	}

	public Fruit[] getFruit() { return fruit; }
	public int get_width() { return width; }
	public int get_height() { return height; }

	/**
	 * Returns -1 for cells off the grid; that value is neither FILLED_BLOCK nor at or above
	 * PARTIAL_FILL_BLOCK, so blocksFilled never counts it.
	 */
	public int get_block(int x, int y) {
		if(x < 0 || x >= width)
		    return -1;
		if(y < 0 || y >= height)
		    return -1;
		return blocks[x][y];
	}

	/**
	 * Writes outside the grid are dropped without error; inside it, the matching sprite, when
	 * there is one, is updated as well so drawing follows the grid.
	 */
	public void set_block(int x, int y, int val) {
		if(x < 0 || x >= width)
		    return;
		if(y < 0 || y >= height)
		    return;

		blocks[x][y] = val;
		if(blockSprites != null && blockSprites[x][y] != null)
			blockSprites[x][y].setFilled(val);
	}

	/**
	 * The bounds include width and height because the wall grid has one extra column and row.
	 */
	private byte get_wall(int x, int y) {
		if(x < 0 || x > width)
		    return NO_WALL;
		if(y < 0 || y > height)
		    return NO_WALL;
		return walls[x][y];
	}

	private void add_wall(int x, int y, byte val) {
		if(x < 0 || x > width)
		    return;
		if(y < 0 || y > height)
		    return;
		walls[x][y] |= val;
	}

	/**
	 * The square [x, y] has a wall above if there is
	 * a wall between [x,y] and [x, y-1]
	 */
	public boolean is_wall_above(int x, int y) {
		// Any of the three horizontal flags counts as a wall, the directional ones included.
		return is_solid_wall_above(x, y) || is_wall_above_go_up(x, y) || is_wall_above_go_down(x, y);
	}

	/**
	 * The square [x, y] has a wall below if there is
	 * a wall between [x,y] and [x, y+1]
	 */
	public boolean is_wall_below(int x, int y) {
		// A cell's bottom edge is the top edge of the cell below; for the last row this reads the
		// extra wall row at y == height.
		return is_wall_above(x, y+1);
	}

	/**
	 * The square [x, y] has a wall on the left if there is
	 * a wall between [x,y] and [x-1, y]
	 */
	public boolean is_wall_left(int x, int y) {
		return is_solid_wall_left(x, y) || is_wall_left_go_left(x, y) || is_wall_left_go_right(x, y);
	}

	/**
	 * The square [x, y] has a wall on the right if there is
	 * a wall between [x,y] and [x+1, y]
	 */
	public boolean is_wall_right(int x, int y) {
		// For the last column this reads the extra wall column at x == width.
		return is_wall_left(x+1, y);
	}

	public boolean is_wall_above_go_down(int x, int y) {
		return (get_wall(x, y) & WALL_ABOVE_GO_DOWN) == WALL_ABOVE_GO_DOWN;
	}

	public boolean is_wall_above_go_up(int x, int y) {
		return (get_wall(x, y) & WALL_ABOVE_GO_UP) == WALL_ABOVE_GO_UP;
	}

	public boolean is_wall_left_go_left(int x, int y) {
		return (get_wall(x, y) & WALL_LEFT_GO_LEFT) == WALL_LEFT_GO_LEFT;
	}

	public boolean is_wall_left_go_right(int x, int y) {
		return (get_wall(x, y) & WALL_LEFT_GO_RIGHT) == WALL_LEFT_GO_RIGHT;
	}

	public boolean is_solid_wall_left(int x, int y) {
		return (get_wall(x, y) & WALL_ON_LEFT) == WALL_ON_LEFT;
	}

	public boolean is_solid_wall_above(int x, int y) {
		return (get_wall(x, y) & WALL_ABOVE) == WALL_ABOVE;
	}

	/**
	 * Overwrites the caller's Line with the cell's top edge in grid units, e.g. (2, 3) gives (2,3)
	 * to (3,3).
	 */
	public void wall_above(int x, int y, Line line) {
		line.x1 = x;
		line.y1 = y;
		line.x2 = x + 1;
		line.y2 = y;
	}

	public void wall_left(int x, int y, Line line) {
		line.x1 = x;
		line.y1 = y;
		line.x2 = x;
		line.y2 = y + 1;
	}

	public void wall_below(int x, int y, Line line) {
		line.x1 = x;
		line.y1 = y+1;
		line.x2 = x + 1;
		line.y2 = y+1;
	}

	/**
	 * Example: (2, 3) gives the edge from (3,3) to (3,4).
	 */
	public void wall_right(int x, int y, Line line) {
		line.x1 = x+1;
		line.y1 = y;
		line.x2 = x + 1;
		line.y2 = y+1;
	}

	/**
	 * Runs after every update, so hasLost reflects this step's positions; with more than one
	 * character, or with the flag off, the level counts as winnable.
	 */
	private void checkWinnability() {
		if(characters.length == 1 && shouldCheckWinnability)
			canWin = mainMan.canReachExit();
		else
			canWin = true;
	}

	public boolean outOfBounds(Vector2i position) {
		return outOfBounds(position.X, position.Y);
	}

	public boolean outOfBounds(int x, int y) {
		return x < 0 || x >= width || y < 0 || y >= height;
	}

	/**
	 * With no cherries in the level both counts are zero, so this holds from the start; after a
	 * quit neither hasWon nor hasLost is true.
	 */
	public boolean hasWon() { return getCherriesYummed() == cherryCount && !userQuit; }
	public boolean hasLost() { return !canWin && !userQuit; }
	public boolean canWin() { return canWin; }

	/**
	 * Recomputed on each call and stored in score, replacing any value given to setScore; e.g. 3
	 * cherries and 40 filled blocks give 30 + 200 = 230, or 730 once all blocks are filled.
	 */
	public int getScore() {
		score = getCherriesYummed() * 10 + blocksFilled() * BLOCK_SCORE;

		if(gotAllBlocks()) {
			score += TOTAL_BLOCK_BONUS;
		}

		return score;
	}

	public boolean hasEnded() {
		// Winning alone does not end the level; it also waits until the main character's
		// getTimeLeftToLose is at or below zero.
		return userQuit || (hasWon() && mainMan.getTimeLeftToLose() <= 0);
	}

	public Level2 getLevel() {
		return level;
	}

	public void userQuit() { userQuit = true; }
	public boolean didUserQuit() { return userQuit; }

	public uk.co.valnotec.kaptilo_lib.characters.Character[] getCharacters() {
		return characters;
	}

	public void update(float timestep) {
		// Every character moves before the winnability check, so the check sees the state after
		// this step.
		for(uk.co.valnotec.kaptilo_lib.characters.Character bob : characters) {
			bob.update(timestep);
		}
		checkWinnability();
	}

	public Block[][] getBlocks() {
		return blockSprites;
	}


	private void makeBlocks(){
		blockSprites = new Block[get_width()][get_height()];

		for(int x = 0 ; x < get_width() ; x++){
			for(int y = 0 ; y < get_height() ; y++){
				if(get_block(x, y) != PERMA_EMPTY_BLOCK) {
					Block blockSprite = new Block(context.getResources(), bitmapDataCache);
					blockSprite.setPosition(new Vector2f(x, y));
					blockSprite.setSize(new Vector2f(1));
					blockSprites[x][y] = blockSprite;
				}
			}
		}
	}

	/**
	 * Scans the whole grid on every call, so getScore and gotAllBlocks each read width times
	 * height cells.
	 */
	public int blocksFilled() {
		int blocksFilled = 0;

		for(int x = 0 ; x < width ; x++){
			for(int y = 0 ; y < height ; y++){
				int block = get_block(x, y);
				if(block == FILLED_BLOCK || block >= PARTIAL_FILL_BLOCK)
					blocksFilled++;
			}
		}
		return blocksFilled;
	}

	public boolean gotAllBlocks() {
		// Cells pre-filled by 'o', 't', '~' or '+' count as well; e.g. a 10x10 grid with five '#'
		// cells needs 95 filled cells.
		return blocksFilled() >= initialEmptySquares;
	}

	public int getLevelSize() {
		return initialEmptySquares;
	}

	public uk.co.valnotec.kaptilo_lib.characters.Character getMainMan() {
		return mainMan;
	}

	public void setMainMan(uk.co.valnotec.kaptilo_lib.characters.Character man) {
		this.mainMan = man;
	}

	public void setCherriesYummed(int value) {
		this.cherriesYummed = value;
	}

	public int getCherriesYummed() {
		return cherriesYummed;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public BitmapDataCache getBitmapDataCache() {
		return bitmapDataCache;
	}

	public void turnSFXOn(boolean sfxShouldPlay) {
		for(uk.co.valnotec.kaptilo_lib.characters.Character character : characters) {
			// Every entry in characters must be a GeneralTilo, or this cast throws
			// ClassCastException.
			GeneralTilo tilo = (GeneralTilo) character;
			tilo.turnSfxOn(sfxShouldPlay);
		}
	}
	public void turnVibrateOn(boolean vibrateOn) {
		for(uk.co.valnotec.kaptilo_lib.characters.Character character : characters) {
			GeneralTilo tilo = (GeneralTilo) character;
			tilo.setVibrate(vibrateOn);
		}
	}

	/**
	 * Takes effect at the next update, when checkWinnability reads it.
	 */
	public void setShouldCheckWinnability(boolean shouldCheck) {
		this.shouldCheckWinnability = shouldCheck;
	}	
	

}
