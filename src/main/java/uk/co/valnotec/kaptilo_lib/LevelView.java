/*
 * Fits a level's grid to the screen, builds the level's sprites (background, blocks, walls, fruit,
 * characters, a glow and scenery) and hands them to a LevelRenderer, forwards touches and the back
 * key to the game, and runs a logic thread that drives an Updater. init must be called first: it
 * stores the level, installs the renderer and creates the Updater that surfaceCreated passes to
 * the LogicThread. Each size change recomputes cell size and padding, shows the background and
 * schedules makePaints 200 ms later, which builds the sprites only once. Scenery goes into empty
 * screen areas that calculateFreeAreas finds by growing boxes around the grid, using a Random
 * seeded from the level so the layout repeats. After notifyEnd, update counts delta up to 2 before
 * readyToEnd reports true.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

import uk.co.valnotec.core_lib.IInputNommer;
import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.core_lib.Updater;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.characters.Character;
import uk.co.valnotec.kaptilo_lib.characters.IHasSprites;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.sprites.Block;
import uk.co.valnotec.kaptilo_lib.sprites.Body;
import uk.co.valnotec.kaptilo_lib.sprites.CornerWall;
import uk.co.valnotec.kaptilo_lib.sprites.Fruit;
import uk.co.valnotec.kaptilo_lib.sprites.LongWall;
import uk.co.valnotec.kaptilo_lib.sprites.Scenery;
import uk.co.valnotec.kaptilo_lib.sprites.ShortWall;

/**
 *
 * A custom view for the game engine so we can handle touches right here
 *
 */
public class LevelView extends GLSurfaceView implements SurfaceHolder.Callback, IUpdateable {
	
	/**
	 * Tag for the Log.i tracing in calculateFreeAreas.
	 */
	private static final String LOGTAG = "Level view";
	
	// android stuff
	private Context context;
	private SurfaceHolder holder;
	/**
	 * Captured by the setRenderer override; onSizeChanged, putUpBackground and makePaints all call
	 * it, so setRenderer must run before any of them.
	 */
	private LevelRenderer levelRenderer;
	/**
	 * Created in surfaceCreated and set back to null after the join in surfaceDestroyed; pause,
	 * resume and stop do nothing while it is null.
	 */
	private LogicThread thread;
	
	// data
	private LevelData levelData;
	/**
	 * Queried in update for unique control and the main character, so the glow can follow that
	 * character.
	 */
	private IController controller;
	/**
	 * Ticks the level data, this view and the controller; it is created in init and passed to the
	 * LogicThread.
	 */
	private Updater updater;
	private IInputNommer nommer;
    /**
     * glowSprite is only created when the level has a main man, and update uses it whenever the
     * controller reports unique control.
     */
    private SpriteWrapper bgSprite,
						  glowSprite;
	/**
	 * Filled in makePaints with clones of the level's fruit, while the renderer is given the
	 * level's own instances.
	 */
	private Body[] fruit;
	private Character[] characters;
	private IHasSprites[] wallObjects,
						  scenery;
	
	// sizing
	private Vector2f unit_size = new Vector2f(1, 1);
	/**
	 * Pixel size of the whole view, set from the dimensions passed to onSizeChanged.
	 */
	private Vector2f screen_size = new Vector2f(1, 1);
    /**
     * Pixel offset of the grid's top-left corner from the view's corner; the same object is handed
     * to the renderer and to each touch event.
     */
    Vector2f padding = new Vector2f(0,0);
    int width,
		height;

    /**
     * Set only here; nothing in this class reads it.
     */
    boolean first_go = true;
	
	// ending stuff
	private boolean ending = false,
					readyToEnd = false,
					madePaints = false;
	/**
	 * Grows by each update's delta once notifyEnd has been called.
	 */
	private float endtimer;

	/**
	 * These defaults are replaced in makePaints from the screen and cell size before any scenery
	 * is placed.
	 */
	float maxScenerySize = 100,
		  minScenerySize = 50,
		  sceneryOverflow = 10,
		  sceneryOverflowBottom = -5;
	
	/**
	 * Created in init with the level's orderId as seed, and always drawn from in the same order,
	 * so a level gets the same scenery every time it is shown.
	 */
	private Random random;


	/**
	 * Only stores the context; init must follow before the surface is created.
	 */
	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * initialises the level by setting up some stuff and making paints
	 *
	 * @param level
	 * 			the level to use
	 * @param nommer
	 * 			the nommer (input handler) to use
	 * @param controller
	 * 			the controller to use
	 */
	public void init(LevelData level, IInputNommer nommer, IController controller, boolean drawFinger) {
		this.controller = controller;
		this.nommer = nommer;
		levelData = level;
		// Passing false makes GLSurfaceView choose an EGL configuration without a depth buffer.
		setEGLConfigChooser(false);
		// The renderer has to exist before onSizeChanged, which calls setUnitSize and setPadding
		// on it.
		LevelRenderer renderer = new LevelRenderer();
		setRenderer(renderer);
		// Before layout, getWidth and getHeight may be 0, and onSizeChanged then returns at once;
		// in that case the real sizing comes later through surfaceChanged.
		onSizeChanged(getWidth(), getHeight());
		
		setFocusable(true); // make sure we get key events
        setFocusableInTouchMode(true);
		requestFocus();
		
		// Start things
		holder = getHolder();
		// Registers this view for the surface callbacks that start and stop the logic thread.
		holder.addCallback(this);

		// The Updater must exist before surfaceCreated, which unpauses it and passes it to the
		// LogicThread.
		updater = new Updater();
		updater.addUpdateable(levelData);
		updater.addUpdateable(this);
		updater.addUpdateable(controller);

        // Seed 0 is used when the level has no stored record, so all such levels share one scenery
        // layout.
        int seed = 0;
        Level2 dblevel = level.getLevel();
        if(dblevel != null) {
            seed = dblevel.orderId;
        }
		this.random = new Random(seed); // seed it with the level
	}

	/**
	 * Keeps a typed reference to the renderer; passing any renderer that is not a LevelRenderer
	 * throws ClassCastException here.
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		levelRenderer = (LevelRenderer)renderer;
	}

	/**
	 * pauses all the threads and stuff
	 */
	public void pause() {
		// Both checks are needed because the thread exists only between surfaceCreated and
		// surfaceDestroyed.
		if (updater != null && thread != null) {
			updater.pause();
			thread.pause();
		}
	}

	/**
	 * un-pauses all the threads and stuff
	 */
	public void resume() {
		if (updater != null && thread != null) {
			updater.unpause();
			thread.unpause();
		}
	}

	/**
	 * stops the thread
	 */
	public void stop() {
		if (updater != null && thread != null) {
			updater.pause();
			// Only signals the thread to stop and does not wait for it; the join happens in
			// surfaceDestroyed.
			thread.doStop();
		}
	}

	/**
	 * make the background sprite
	 */
	private void putUpBackground() {
		// Built once, so later size changes keep the first background size.
		if(bgSprite == null) {
			Resources res = getResources();
			bgSprite = new SpriteWrapper(res, levelData.getBitmapDataCache(), R.drawable.bg_square, false);
            // Width is stretched by 1920/1200 = 1.6; for a 1080x1920 screen the background becomes
            // 1728 wide and 1920 tall.
            float bmp_width_to_real_width = 1920f / 1200f;
            bgSprite.setSize(new Vector2f(screen_size.X * bmp_width_to_real_width, screen_size.Y));
			levelRenderer.setBackground(bgSprite);
		}
	}

	/**
	 * makes a set of paint objects
	 */
	private void makePaints() {
        // Each size change posts another makePaints, so this flag makes sure the sprites are built
        // and added to the renderer only once.
        if(!madePaints) {

            Resources res = getResources();
            
            // The copies go into this view's arrays; the renderer below is given the level's own
            // objects.
            Fruit[] levelFruit = levelData.getFruit();
            // clone them
            fruit = new Body[levelFruit.length];
            for (int i = 0; i < fruit.length; i++) {
                fruit[i] = levelFruit[i].clone();
            }

            Character[] lc = levelData.getCharacters();
            characters = new Character[lc.length];
            for (int i = 0; i < characters.length; i++) {
                characters[i] = lc[i].clone();
            }

            // Blocks, walls and the glow are shown only when the level has a main man.
            boolean showWalls = false;
            if (levelData.getMainMan() != null) {
                showWalls = true;
            }

            if (showWalls) {
                glowSprite = new SpriteWrapper(res, levelData.getBitmapDataCache(), R.drawable.glow, true);
                // Size 1 is a placeholder; update resizes the glow to the controlled character.
                glowSprite.setSize(new Vector2f(1));
            }

            wallObjects = makeWallObjects();
            
            // calculate scenery size
            maxScenerySize = screen_size.X / 2;
            minScenerySize = screen_size.X / 4;
            sceneryOverflow = unit_size.X / 3;
            if (!showWalls) {
                sceneryOverflow = unit_size.X / 2;
            }
            sceneryOverflowBottom = -unit_size.Y / 6;
            
            // Must come after the sizes above, because box growth, chopping and filtering all read
            // them.
            List<BoundingBoxf> freeAreas = calculateFreeAreas();
            scenery = makeScenery(freeAreas);

            // add all the sprite wrappers
            if (showWalls) {
                for (Block[] b1 : levelData.getBlocks()) {
                    for (Block b2 : b1) {
                        // Blocks that return no sprites at the current cell size are not given to
                        // the renderer.
                        if (b2.getSpritesToDraw(unit_size) != null) {
                            levelRenderer.addSpriteWrapper(b2);
                        }
                    }
                }
            }
            for(Fruit f : levelData.getFruit()) {
                levelRenderer.addSpriteWrapper(f);
            }
            // The glow is added before the characters, and only when there is more than one
            // character.
            if(showWalls && levelData.getCharacters().length > 1) {
                levelRenderer.addSpriteWrapper(glowSprite);
            }
            for(Character c : levelData.getCharacters()) {
                levelRenderer.addSpriteWrapper(c);
            }
            if (showWalls) {
                for (IHasSprites w : wallObjects) {
                    levelRenderer.addSpriteWrapper(w);
                }
            }
            for (IHasSprites s : scenery) {
                levelRenderer.addSpriteWrapper(s);
            }

            // Sprites are all registered before the fade-in starts, and madePaints then lets
            // update and ready act.
            levelRenderer.startFadeIn();
            madePaints = true;
        }
	}
	
	/**
	 * Returns a list of large blank areas to place scenery in
	 *
	 * splits the screen into a grid
	 * checks every square of the grid to see if it overlaps with the level
	 * anything free gets added to the root boxes
	 */
	private List<BoundingBoxf> calculateFreeAreas() {
		List<BoundingBoxf> startingBoxes = new ArrayList<BoundingBoxf>();
		List<BoundingBoxf> boxes = new ArrayList<BoundingBoxf>();
		// Seeds a grid of 40x40 px boxes, 5 columns and 8 rows per screen. The y loop runs past
		// the screen by sceneryOverflow, so on a 1080x1920 screen (steps 216 and 240) y takes 0,
		// 240 and up to 1920, giving 9 rows. Seeds that touch the level are dropped.
		float x_step = screen_size.X / 5;
		float y_step = screen_size.Y / 8;
		float min_x = 40;
		float min_y = 40;
		for(float x = 0; x < screen_size.X + 0; x += x_step) {
			for(float y = 0; y < screen_size.Y + sceneryOverflow; y += y_step) {
				BoundingBoxf box = new BoundingBoxf();
				box.setPosition(new Vector2f(x, y));
				box.setSize(new Vector2f(min_x, min_y));
				if(!boxOverlapsLevel(box)) {
					startingBoxes.add(box);
				}
			}
		}
		// expand each core box in turn until it hits ground then add to list
		float box_step = 10;
		// Each pass tries to grow every remaining box by box_step on each side, undoing a side's
		// growth if it hits the level or passes the screen edge by more than sceneryOverflow. A
		// box that could not grow on any side is finished. Each later side is tested with the
		// earlier sides already grown.
		while(!startingBoxes.isEmpty()) {
			List<BoundingBoxf> boxesDoneExpanding = new LinkedList<BoundingBoxf>();
			for(BoundingBoxf box : startingBoxes) {
				boolean still_expanding = false;
				// Left
                float oldLeft = box.Left,
                        oldRight = box.Right,
                        oldTop = box.Top,
                        oldBottom = box.Bottom;
				box.Left -= box_step;
				if(boxOverlapsLevel(box) || box.Left < -sceneryOverflow) {
					box.Left = oldLeft;
				} else {
					still_expanding = true;
				}
				// Right
				box.Right += box_step;
				if(boxOverlapsLevel(box) || box.Right > screen_size.X + sceneryOverflow) {
					box.Right = oldRight;
				} else {
					still_expanding = true;
				}
				// top
				box.Top -= box_step;
				if(boxOverlapsLevel(box) || box.Top < -sceneryOverflow) {
					box.Top = oldTop;
				} else {
					still_expanding = true;
				}
				// bottom
				box.Bottom += box_step;
				if(boxOverlapsLevel(box) || box.Bottom > screen_size.Y + sceneryOverflow) {
					box.Bottom = oldBottom;
				} else {
					still_expanding = true;
				}
				
				if(!still_expanding) {
                    boxesDoneExpanding.add(box);
                    Log.i(LOGTAG, "box expanded at " + box.getCentre() + " , size: " + box.getSize());
                }
			}
			// Clean up
			for(BoundingBoxf box : boxesDoneExpanding) {
				startingBoxes.remove(box);
				// Finished boxes are kept only if both sides exceed minScenerySize; the rest are
				// discarded.
				if(box.getWidth() > minScenerySize && box.getHeight() > minScenerySize) {
					boxes.add(box);
				}
			}
            Log.i(LOGTAG, "boxes left : " + startingBoxes.size());
		}
		
		// remove similar boxes
		List<BoundingBoxf> boxesToRemove = new LinkedList<BoundingBoxf>();
		// Near duplicates are pairs that overlap, with sizes within box_step*4 = 40 and positions
		// within box_step*2 = 20 of each other as judged by roughlyEquals; the later box of each
		// pair is dropped and the earlier one is kept.
		for(int i = 0; i < boxes.size(); i++) {
			for(int j = i + 1; j < boxes.size(); j++) {
				BoundingBoxf box = boxes.get(i);
                BoundingBoxf otherBox = boxes.get(j);
				if(box.overlaps(otherBox) && 
						box.getSize().roughlyEquals(otherBox.getSize(), box_step * 4) && 
						box.getPosition().roughlyEquals(otherBox.getPosition(), box_step * 2)) {
					boxesToRemove.add(otherBox);
				}
			}
		}
		Log.i(LOGTAG, "removing " + boxesToRemove.size() + " boxes");
		for(BoundingBoxf box : boxesToRemove) {
			boxes.remove(box);
		}
		
		// Only logs which pairs overlap; the list is not changed here.
		for(int i = 0; i < boxes.size(); i++) {
			for(int j = i + 1; j < boxes.size(); j++) {
				BoundingBoxf box1 = boxes.get(i);
                BoundingBoxf box2 = boxes.get(j);
				boolean overlap = box1.overlaps(box2);
                Log.i(LOGTAG, "overlap: " + overlap);
			}
		}
		
		// chop up boxes that overlap
		boolean boxesSplit = true;
		// Each pass handles only the first overlapping pair it finds, then breaks out and rescans
		// the updated list, until a pass finds none. Of the pair, the more elongated box (higher
		// long-to-short side ratio) is cut around the other. For example, a 100x400 box (ratio 4)
		// overlapping a 200x200 box (ratio 1) is cut, and the square is kept.
		while(boxesSplit) {
			boxesSplit = false;
			boxesToRemove.clear();
			LinkedList<BoundingBoxf> boxesToAdd = new LinkedList<BoundingBoxf>();
			out:
			for(int i = 0; i < boxes.size(); i++) {
				for(int j = i + 1; j < boxes.size(); j++) {
					BoundingBoxf box1 = boxes.get(i);
                    BoundingBoxf box2 = boxes.get(j);
					// Boxes count as overlapping here using a margin of minus twice
					// sceneryOverflow, so the pieces that chopBoxes leaves overlapping the kept
					// box by sceneryOverflow are not meant to trigger another cut.
					if(box1.generouslyOverlaps(box2, -sceneryOverflow * 2)) {
						float b1_long = Math.max(box1.getWidth(), box1.getHeight());
						float b1_short = Math.min(box1.getWidth(), box1.getHeight());
						float b2_long = Math.max(box2.getWidth(), box2.getHeight());
						float b2_short = Math.min(box2.getWidth(), box2.getHeight());
						float ratio1 = b1_long / b1_short;
						float ratio2 = b2_long / b2_short;
						if(ratio1 > ratio2) {
							boxesToAdd.addAll(chopBoxes(box2, box1, box_step));
							// The chopped box is removed and its surviving strips are appended
							// after the other boxes.
							boxesToRemove.add(box1);
						} else {
							boxesToAdd.addAll(chopBoxes(box1, box2, box_step));
							boxesToRemove.add(box2);
						}
						boxesSplit = true;
						break out;
					}
				}
			}
			Log.i(LOGTAG, "removing " + boxesToRemove.size() + " boxes");
			for(BoundingBoxf box : boxesToRemove) {
				boxes.remove(box);
			}
			Log.i(LOGTAG, "adding " + boxesToAdd.size() + " boxes");
			for(BoundingBoxf box : boxesToAdd) {
				boxes.add(box);
			}
		}
		
		// split up boxes that are too big
		List<BoundingBoxf> boxesToAdd = new LinkedList<BoundingBoxf>();
		// A box wider than min+max is cut down repeatedly. A strip of random width, from
		// minScenerySize up to the box width divided by floor(width/min), is taken from a random
		// side, and the two pieces keep an overlap of twice sceneryOverflow. Example with min 270,
		// max 540, overflow 60 and width 900: there are 3 sub-boxes, so the strip width is 270 to
		// 300; taking 280 gives a new box 340 wide and leaves the original 900-340+120 = 680 wide,
		// which is at most 810, so the loop stops.
		for(BoundingBoxf box : boxes) {
			while(box.getWidth() > minScenerySize + maxScenerySize) {
                Log.i(LOGTAG, "chopping wide boxes");
				BoundingBoxf newBox = box.clone();
				int sub_boxes = (int) Math.floor(box.getWidth()/minScenerySize);
	            float newBoxWidth = random.nextFloat() * (((box.getWidth() / sub_boxes) - minScenerySize)) + minScenerySize;
				if(random.nextBoolean()) {
					newBox.Left = newBox.Right - (sceneryOverflow + newBoxWidth);
					box.Right = newBox.Left + (sceneryOverflow * 2);
				} else {
					newBox.Right = newBox.Left + newBoxWidth + sceneryOverflow;
					box.Left = newBox.Right - (sceneryOverflow * 2);
				}
				boxesToAdd.add(newBox);
			}
		}
		for(BoundingBoxf box : boxesToAdd) {
			boxes.add(box);
		}
		boxesToAdd.clear();
		// Boxes at least as tall as the screen are halved once, not repeatedly. For example,
		// height 1980 with overflow 60 gives a new box 990+60 = 1050 tall, and the original
		// shrinks to 1050, so the two share 120 px. This includes strips made in the wide pass.
		for(BoundingBoxf box : boxes) {
			if(box.getHeight() >= screen_size.Y) {
                Log.i(LOGTAG, "chopping tall boxes");
				BoundingBoxf newBox = box.clone();
				float newBoxHeight = box.getHeight() / 2;
				if(random.nextBoolean()) {
					newBox.Top = newBox.Bottom - (sceneryOverflow + newBoxHeight);
					box.Bottom = newBox.Top + (sceneryOverflow * 2);
				} else {
					newBox.Bottom = newBox.Top + newBoxHeight + sceneryOverflow;
					box.Top = newBox.Bottom - (sceneryOverflow * 2);
				}
				boxesToAdd.add(newBox);
			}
		}
		for(BoundingBoxf box : boxesToAdd) {
			boxes.add(box);
		}
		
		Log.i(LOGTAG, "finally there are " + boxes.size() + " boxes");
		return boxes;
	}
	
	/**
	 * Cuts boxToChop into up to four strips lying above, below, left and right of boxToKeep, each
	 * reaching sceneryOverflow into it. A strip is kept only if its thickness exceeds
	 * sceneryOverflow + box_step, for example 70 with overflow 60. A side where boxToKeep extends
	 * past boxToChop gives a strip of zero or negative thickness, which is dropped. Corner regions
	 * can appear in two strips.
	 */
	private List<BoundingBoxf> chopBoxes(BoundingBoxf boxToKeep, BoundingBoxf boxToChop, float box_step) {
		BoundingBoxf top = new BoundingBoxf(boxToChop.Left, boxToChop.Top, boxToChop.Right, boxToKeep.Top + sceneryOverflow);
		BoundingBoxf bottom = new BoundingBoxf(boxToChop.Left, boxToKeep.Bottom - sceneryOverflow, boxToChop.Right, boxToChop.Bottom);
		BoundingBoxf left = new BoundingBoxf(boxToChop.Left, boxToChop.Top, boxToKeep.Left + sceneryOverflow, boxToChop.Bottom);
		BoundingBoxf right = new BoundingBoxf(boxToKeep.Right - sceneryOverflow, boxToChop.Top, boxToChop.Right, boxToChop.Bottom);
		List<BoundingBoxf> chopedBoxes = new LinkedList<BoundingBoxf>();
		if(top.getHeight() > sceneryOverflow + box_step) {
			chopedBoxes.add(top);
		}
		if(bottom.getHeight() > sceneryOverflow + box_step) {
			chopedBoxes.add(bottom);
		}
		if(left.getWidth() > sceneryOverflow + box_step) {
			chopedBoxes.add(left);
		}
		if(right.getWidth() > sceneryOverflow + box_step) {
			chopedBoxes.add(right);
		}
		return chopedBoxes;
	}
	
    /**
     * Checks whether a bounding box overlaps with any level objects or walls
     * @param box the bounding box to check
     * @return true if the boxes do overlap
     */
	private boolean boxOverlapsLevel(BoundingBoxf box) {
		// Converts the pixel box into a range of grid cells, shrinking it by sceneryOverflow on
		// the left, right and top. Because sceneryOverflowBottom is negative, the bottom edge is
		// extended rather than shrunk. Example with 180 px cells, padding.X 54 and overflow 60: a
		// box from x 0 to 40 gives startX = floor(6/180) = 0 and endX = floor(-74/180) = -1, so no
		// column is checked and the box never overlaps. Any box narrower than twice the overflow
		// behaves the same way.
		int startX = (int) Math.floor((box.Left + sceneryOverflow - padding.X) / unit_size.X);
		int endX = (int) Math.floor((box.Right - sceneryOverflow - padding.X) / unit_size.X);
		int startY = (int) Math.floor((box.Top + sceneryOverflow - padding.Y) / unit_size.Y);
		int endY = (int) Math.floor((box.Bottom - sceneryOverflowBottom - padding.Y) / unit_size.Y);
		for(int x = startX; x <= endX; x++) {
			for(int y = startY; y <= endY; y++) {
				int block = levelData.get_block(x, y);
				// Only cells off the grid (-1) or permanently empty count as free; any other value is an
				// overlap.
				if(block != -1 && block != LevelData.PERMA_EMPTY_BLOCK) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * make scenery piece objects
	 */
	private IHasSprites[] makeScenery(List<BoundingBoxf> boxes) {
        // Each usable box yields at most one piece. Boxes that reach within 20 px of the bottom
        // get grass, boxes whose top lies in the upper 20% of the screen get a cloud, and all
        // other boxes get nothing.
        LinkedList<IHasSprites> scenery = new LinkedList<IHasSprites>();
		for(BoundingBoxf box : boxes) {
            // Splitting can leave boxes smaller than the minimum, so those are skipped here.
            if (box.getWidth() < minScenerySize || box.getHeight() < minScenerySize)
                continue;
            // Side length is random, from minScenerySize up to the smaller of (shorter box side +
            // sceneryOverflow) and maxScenerySize. For example, min 270, max 540, overflow 60 and
            // a 400x300 box give a range of 270 to 360.
            float size = random.nextFloat() * ((Math.min(Math.min(box.getWidth(), box.getHeight()) + sceneryOverflow, maxScenerySize)) - minScenerySize) + minScenerySize;
            if (box.Bottom >= screen_size.Y - 20) { // It's near the bottom, so use a grass
                Scenery grass = new Scenery(this.context.getResources(), levelData.getBitmapDataCache());
                if (random.nextBoolean()) {
                    grass.setType(Scenery.GRASS_1);
                } else {
                    grass.setType(Scenery.GRASS_2);
                }
                // Grass sits on the bottom edge of the screen, at a random x within the box.
                grass.setPosition(new Vector2f(
                        box.Left + random.nextFloat() * (box.getWidth()  - size),
                        screen_size.Y - size));
                grass.setSize(new Vector2f(size, size));
                scenery.add(grass);
            } else {
                if (box.Top < screen_size.Y * .2) { // in the cloud bit at the top, so use a cloud
                    Scenery cloud = new Scenery(this.context.getResources(), levelData.getBitmapDataCache());
                    if (random.nextBoolean()) {
                        cloud.setType(Scenery.CLOUD_1);
                    } else {
                        cloud.setType(Scenery.CLOUD_2);
                    }
                    cloud.setPosition(new Vector2f(
                            box.Left + random.nextFloat() * (box.getWidth() - size),
                            box.Top  + random.nextFloat() * (box.getHeight() - size)));
                    cloud.setSize(new Vector2f(size, size));
                    scenery.add(cloud);
                }
            }
		}
        IHasSprites[] sceneryArray = new IHasSprites[scenery.size()];
        scenery.toArray(sceneryArray);
		return sceneryArray;
	}
	
	/**
	 * make wall piece objects
	 */
	private IHasSprites[] makeWallObjects() {
        // Marks which vertical (left) and horizontal (above) wall edges already have a piece. The
        // arrays have one extra column and row for the edges on the far side of the grid.
        int[][] wallVertMadeArray = new int[levelData.get_width()+1][levelData.get_height()+1];
        int[][] wallHoriMadeArray = new int[levelData.get_width()+1][levelData.get_height()+1];
		List<Body> tmpWallObjects = new LinkedList<Body>();
		// Pieces are tried in order for each cell: corners first, then two-cell walls, then
		// single-cell walls. Each piece marks the edges it covers, so every wall edge is drawn by
		// exactly one piece. Positions are in grid cells, shifted by 0.1 cell, and rotations are
		// quarter turns.
		for(int x = 0; x <= levelData.get_width(); x++) {
			for(int y = 0; y <= levelData.get_height(); y++) {
				// Do corner pieces first
				if( // Check top left corner, inside
					levelData.is_wall_above(x, y) &&
					levelData.is_wall_left(x, y) &&
					wallVertMadeArray[x][y] == 0 &&
					wallHoriMadeArray[x][y] == 0) {
						wallVertMadeArray[x][y] = 1;
						wallHoriMadeArray[x][y] = 1;
	                    CornerWall wallPiece = new CornerWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(1));
	                    wallPiece.setPosition(new Vector2f(x - 0.1f, y - 0.1f));
	                    wallPiece.setRotation(0);
	                    tmpWallObjects.add(wallPiece);
				}
				if( // Check bottom right corner, inside
					levelData.is_wall_above(x, y + 1) &&
					levelData.is_wall_left(x + 1, y)  &&
					wallVertMadeArray[x + 1][y] == 0  &&
					wallHoriMadeArray[x][y + 1] == 0) {
						wallVertMadeArray[x + 1][y] = 1;
						wallHoriMadeArray[x][y + 1] = 1;
	                    CornerWall wallPiece = new CornerWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(1));
	                    wallPiece.setPosition(new Vector2f(x + 0.1f, y + 0.1f));
	                    wallPiece.setRotation((float)Math.PI);
	                    tmpWallObjects.add(wallPiece);
				}
				if( // Check bottom left corner, inside
					levelData.is_wall_above(x, y)     &&
					levelData.is_wall_left(x + 1, y)  &&
					wallVertMadeArray[x + 1][y] == 0  &&
					wallHoriMadeArray[x][y] == 0) {
						wallVertMadeArray[x + 1][y] = 1;
						wallHoriMadeArray[x][y] = 1;
	                    CornerWall wallPiece = new CornerWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(1));
	                    wallPiece.setPosition(new Vector2f(x + 0.1f, y - 0.1f));
	                    wallPiece.setRotation((float)Math.PI * .5f);
	                    tmpWallObjects.add(wallPiece);
				}
				if( // Check top right corner, inside
					levelData.is_wall_above(x, y + 1) &&
					levelData.is_wall_left(x, y)      &&
					wallVertMadeArray[x][y] == 0      &&
					wallHoriMadeArray[x][y + 1] == 0) {
						wallVertMadeArray[x][y] = 1;
						wallHoriMadeArray[x][y + 1] = 1;
	                    CornerWall wallPiece = new CornerWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(1));
	                    wallPiece.setPosition(new Vector2f(x - 0.1f, y + 0.1f));
	                    wallPiece.setRotation((float)Math.PI * 1.5f);
	                    tmpWallObjects.add(wallPiece);
				}
				// Vertical long wall piece
				if( // check top down
					levelData.is_wall_left(x, y) &&
					levelData.is_wall_left(x, y + 1) &&
					wallVertMadeArray[x][y] == 0 &&
					wallVertMadeArray[x][y + 1] == 0) {
						wallVertMadeArray[x][y] = 1;
						wallVertMadeArray[x][y + 1] = 1;
	                    LongWall wallPiece = new LongWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(2));
	                    wallPiece.setPosition(new Vector2f(x - 0.1f, y - 0.1f));
	                    wallPiece.setRotation(0);
	                    tmpWallObjects.add(wallPiece);
				}
				// Horizontal long wall piece
				if( // check left right
					levelData.is_wall_above(x, y) &&
					levelData.is_wall_above(x + 1, y) &&
					wallHoriMadeArray[x][y] == 0 &&
					wallHoriMadeArray[x + 1][y] == 0) {
						wallHoriMadeArray[x][y] = 1;
						wallHoriMadeArray[x + 1][y] = 1;
	                    LongWall wallPiece = new LongWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(2));
	                    wallPiece.setPosition(new Vector2f(x - 0.1f, y - 0.1f));
	                    wallPiece.setRotation((float)Math.PI * 0.5f);
	                    tmpWallObjects.add(wallPiece);
				}
				// Vertical wall piece
				if( // check left
					levelData.is_wall_left(x, y) &&
					wallVertMadeArray[x][y] == 0) {
						wallVertMadeArray[x][y] = 1;
	                    ShortWall wallPiece = new ShortWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(1));
	                    wallPiece.setPosition(new Vector2f(x - 0.1f, y - 0.1f));
	                    wallPiece.setRotation(0);
	                    tmpWallObjects.add(wallPiece);
				}
				// Horizontal wall piece
				if( // check above
					levelData.is_wall_above(x, y) &&
					wallHoriMadeArray[x][y] == 0) {
						wallHoriMadeArray[x][y] = 1;
	                    ShortWall wallPiece = new ShortWall(context.getResources(), levelData.getBitmapDataCache());
	                    wallPiece.setSize(new Vector2f(1));
	                    wallPiece.setPosition(new Vector2f(x - 0.1f, y - 0.1f));
	                    wallPiece.setRotation((float)Math.PI * 0.5f);
	                    tmpWallObjects.add(wallPiece);
				}
			}
		}
		
        IHasSprites[] wallObjects = new IHasSprites[tmpWallObjects.size()];
        tmpWallObjects.toArray(wallObjects);
        return wallObjects;
	}
	
	/**
	 * The Updater is null until init runs.
	 */
	public Updater getUpdater() {
		return this.updater;
	}
	
    /**
     * This is a separate method, not the four-argument View override; init and surfaceChanged call
     * it. A zero width or height leaves everything unchanged.
     */
    protected void onSizeChanged(int w, int h) {

		if(w == 0 || h == 0) { return; } // stops divide by zeros
		
		screen_size = new Vector2f(w, h);
        // A border of 5% of the width is kept on every side.
        int border = (int)Math.floor(w * .05f);
        int lessW = w - (border * 2);
        int lessH = h - (border * 2);

        // pad the level out with empty tiles to at least 5*7
        int levelWidth = levelData.get_width(),
            levelHeight = levelData.get_height();
        int levelWidthUnitPadding = 0,
            levelHeightUnitPadding = 0;
        // Levels narrower than 5 or shorter than 7 cells are laid out as 5x7. The extra cells are
        // split evenly on both sides through the padding below, so the real grid stays centred.
        if(levelData.get_width() <= 4) {
            levelWidth = 5;
            levelWidthUnitPadding = levelWidth - levelData.get_width();
        }
        if(levelData.get_height() <= 6) {
            levelHeight = 7;
            levelHeightUnitPadding = levelHeight - levelData.get_height();
        }

        float levelRatio = (float)levelWidth / levelHeight,
              screenRatio = (float)lessW / lessH;

        // Worked example with 1080x1920 and a 4x6 level: border 54, area 972x1812, layout 5x7,
        // level ratio 0.714 and screen ratio 0.536, so letterbox. Width is 972, height
        // floor(1.4*972) = 1360, padding is (54, 280) and a cell is 194.4x194.29 px. Half a
        // padding cell then moves the padding to about (151.2, 377.1).
        if(screenRatio > levelRatio) {
            // pillar box style
            height = lessH;
            width = (int)Math.floor(height * levelRatio);
            padding.Y = border;
            padding.X = (w - width) * 0.5f;
        }  else {
            // letter box style
            width = lessW;
            height = (int)Math.floor(((float)levelHeight / levelWidth) * width);
            padding.X = border;
            padding.Y = (h - height) * 0.5f;
        }

        this.unit_size = new Vector2f((float)width / levelWidth, (float)height / levelHeight);

        padding.X += (levelWidthUnitPadding / 2.0f) * this.unit_size.X;
        padding.Y += (levelHeightUnitPadding / 2.0f) * this.unit_size.Y;

		levelRenderer.setUnitSize(unit_size);
		levelRenderer.setPadding(padding);

		putUpBackground();
		
		// The Handler is bound to the calling thread's looper, and makePaints runs 200 ms later on
		// it; TimerTask serves only as a Runnable here.
		Handler handler = new Handler();
		handler.postDelayed(new TimerTask() {
			public void run() {
				makePaints();
			}
		}, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // The result of the default handling is ignored; the return value comes only from the
        // nommer, which is given the layout values to map screen points onto the grid.
        super.onTouchEvent(event);

		return nommer.onTouchEvent(event, padding, unit_size, screen_size);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		boolean handled = false;
		
		// Back asks the level to quit and consumes the key; all other keys report unhandled even
		// if the superclass acted on them.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			levelData.userQuit();
		}
		
		return handled;
	}

    public void update(float delta) {
        // The glow is resized only after makePaints has run. It is then centred on the controlled
        // character at 1.5 times that character's size.
        if(madePaints) {
            if(controller.hasUniqueControl()) {
                glowSprite.setCentre(controller.getMainBob().getCentre());
                Vector2f size = controller.getMainBob().getSize();
                glowSprite.setSize(size.X * 1.5f, size.Y * 1.5f);
            }
        }

		if(ending) {
			endtimer += delta;
			// readyToEnd becomes true once the summed deltas reach 2, and it is never reset.
			if(endtimer >= 2) {
				readyToEnd = true;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		// Supplies the real surface size, which init may not have had yet.
		onSizeChanged(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start the logic thread
        super.surfaceCreated(holder);
		// A new thread is made for each surface after surfaceDestroyed has cleared the old one;
		// both it and the updater are unpaused before the thread starts.
		if (thread == null) {
			thread = new LogicThread(holder, context, this, updater);
		}
		updater.unpause();
		thread.unpause();
		thread.doStart();
		thread.start();
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// tell the thread to shut down and wait for it to finish
        super.surfaceDestroyed(holder);
		// The renderer is torn down first, then the thread is told to pause and stop.
		levelRenderer.destroy();
		boolean retry = true;
		thread.pause();
		thread.doStop();
		// Interrupts are ignored and the join is retried, so this method returns only after the
		// thread has ended.
		while (retry) {
			try {
				thread.join();
				thread = null;
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	// ----------------------------------------------
	// Level ending
	// ----------------------------------------------
	public void notifyEnd() {
		// Starts the end timer that update advances.
		ending = true;
	}
	/**
	 * Stays false until update has summed a delta of 2 after notifyEnd.
	 */
	public boolean readyToEnd() {
		return readyToEnd;
	}
	/**
	 * Delegates to the renderer, which controls how this wait completes.
	 */
	public void waitForSync() {
		levelRenderer.waitForSync();
	}
	
	/**
	 * True once makePaints has built the sprites and started the fade-in.
	 */
	public boolean ready() {
		return madePaints;
	}
}
