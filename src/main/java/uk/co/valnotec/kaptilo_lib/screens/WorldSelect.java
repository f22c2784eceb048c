/*
 * Shows the five world buttons, keeps each world's stored locked flag in step with how much of the
 * previous world is complete, and opens the level selection screen for a chosen world. onCreate
 * and onResume both run the same three steps in the same order. First the world table is seeded if
 * it is empty. Then the locks for worlds 2 to 5 are recomputed, which fills the world2 to world5
 * fields. Last, click listeners are attached, and this step reads those fields, so it must come
 * after the lock step. World 1 is seeded unlocked and always gets a listener.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.World;
import uk.co.valnotec.kaptilo_lib.db.WorldDatabase;

public class WorldSelect extends Activity {

	public static final int WORLD_1 = 0;
	public static final int WORLD_2 = 1;
	public static final int WORLD_3 = 2;
	public static final int WORLD_4 = 3;
	public static final int WORLD_5 = 4;
	
	/**
	 * Fraction of the previous world's levels that must be complete. The test is strict, so 8 of
	 * 10 levels (0.8) keeps the next world locked and 9 of 10 (0.9) unlocks it.
	 */
	private final float percent_to_unlock = 0.8f;
	private DatabaseManager dbManager;
	private WorldDatabase worldDatabase;
	private LevelDatabase2 levelDatabase;
	
	/**
	 * Set by unlockWorlds and read by setupButtonListeners; they stay null until unlockWorlds has
	 * run.
	 */
	private World world2, world3, world4, world5;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.world_select);
    	
    	dbManager = new DatabaseManager(this);
        worldDatabase =  new WorldDatabase(dbManager);
    	levelDatabase = new LevelDatabase2(dbManager);
    	
    	// The content view must already be set here, because seeding reads the button labels and
    	// the lock step looks up the buttons and icons.
    	initWorldDB();
        unlockWorlds();    	
    	setupButtonListeners();
    	
    	getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Repeats the whole sequence so that levels finished in LevelSelect can unlock worlds when
    	// the user comes back. On first launch the platform calls onResume right after onCreate,
    	// so the work runs twice.
    	initWorldDB();
        unlockWorlds();    	
    	setupButtonListeners();
    }
    
    private void unlockWorlds() { 
        world2 = checkAndUnlockWorld(WORLD_2, R.id.world_2_button, R.id.locked_icon_2);
        world3 = checkAndUnlockWorld(WORLD_3, R.id.world_3_button, R.id.locked_icon_3);
        world4 = checkAndUnlockWorld(WORLD_4, R.id.world_4_button, R.id.locked_icon_4);
        world5 = checkAndUnlockWorld(WORLD_5, R.id.world_5_button, R.id.locked_icon_5);
    }
    
    /**
     * Loads the stored World for worldId and decides its lock from the completion of world worldId
     * - 1, so world ids must be consecutive. It writes the new lock back and updates the button
     * and lock icon to match.
     */
    private World checkAndUnlockWorld(int worldId, int worldButtonId, int worldLockId) {
        World world = new World();
    	world.id = worldId;
        worldDatabase.updateWorldFromDB(world);

        // a world unlocks once enough of the previous world is completed
        int num_completed_levels = levelDatabase.getNumberCompletedLevelsByWorld(world.id - 1);
        int num_levels = levelDatabase.getNumberLevelsByWorld(world.id - 1);
        // The cast makes this a float division. With zero levels and none completed the result is
        // NaN, the comparison below is false, and the world stays locked.
        float percent_completed = num_completed_levels / (float)num_levels;

        boolean should_be_locked = true;
        if (percent_completed > percent_to_unlock) should_be_locked = false;
        // Writes to the database only when the flag changes. A world can also be locked again if
        // the previous world's completion falls below the threshold.
        if (world.locked != should_be_locked) {
        	world.locked = should_be_locked;
        	worldDatabase.updateDBFromWorld(world);
        }
        
        Button worldButton = (Button) findViewById(worldButtonId);
        ImageView lockImage = (ImageView) findViewById(worldLockId);

        // A locked world has a non-clickable button with its lock icon shown; an unlocked world
        // has a clickable button with its icon hidden but still taking layout space.
        if (world.locked) { worldButton.setClickable(false); lockImage.setVisibility(View.VISIBLE); }
        else { worldButton.setClickable(true); lockImage.setVisibility(View.INVISIBLE); }
        
        return world;
    }
    
    private void initWorldDB() {
    	// Seeds the table only once. Every world except world 1 starts locked, and
    	// checkAndUnlockWorld then corrects the flags.
    	if (!worldDatabase.initiliased()) {
    		addNewWorldToDB(WORLD_1, R.id.world_1_button, false);
            addNewWorldToDB(WORLD_2, R.id.world_2_button, true);
            addNewWorldToDB(WORLD_3, R.id.world_3_button, true);
            addNewWorldToDB(WORLD_4, R.id.world_4_button, true);
            addNewWorldToDB(WORLD_5, R.id.world_5_button, true);
    	}
    }

    private void addNewWorldToDB(int id, int button_id, boolean locked) {
    	World world = new World();
    	world.id = id;
        // The stored name is copied from the button's label text in the layout.
        world.name = ((Button) findViewById(button_id)).getText().toString();
        world.locked = locked;
        worldDatabase.addWorld(world);
    }
    
    private void setupButtonListeners() {
    	setWorldButtonListener(R.id.world_1_button, WORLD_1);
    	// A locked world gets no listener here, so tapping it does not start LevelSelect.
    	if (!world2.locked) setWorldButtonListener(R.id.world_2_button, WORLD_2);
    	if (!world3.locked) setWorldButtonListener(R.id.world_3_button, WORLD_3);
    	if (!world4.locked) setWorldButtonListener(R.id.world_4_button, WORLD_4);
    	if (!world5.locked) setWorldButtonListener(R.id.world_5_button, WORLD_5);
    }

    /**
     * worldId is final so the anonymous listener can capture it. The listener passes the world's
     * index to LevelSelect as the Constants.WORLD_ID extra.
     */
    private void setWorldButtonListener(int buttonId, final int worldId) {
    	Button worldButton = (Button) findViewById(buttonId);
    	worldButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent startWorldIntent = new Intent(WorldSelect.this, LevelSelect.class);
    			startWorldIntent.putExtra(Constants.WORLD_ID,worldId);
    			startActivityForResult(startWorldIntent, 1);
    		}
    	});
    }
}
