/*
 * Lists the levels of one world, taking the world id from the launching intent (0 if absent), and
 * drives the play loop around them. Levels come from LevelDatabase2; when the database is new or
 * was upgraded, they are rebuilt from the level files and a dependencies file under assets and
 * then inserted. Playing a level starts MazeLevel for a result, and a win forwards that result to
 * WinScreen. WinScreen's answer then starts the next or the same level, closes this screen, or
 * sets a flag so that onResume reloads the list.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import uk.co.valnotec.core_lib.Util;
import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.LevelListViewAdapter;
import uk.co.valnotec.kaptilo_lib.LevelUtils;
import uk.co.valnotec.kaptilo_lib.R;
import uk.co.valnotec.kaptilo_lib.db.DatabaseManager;
import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.db.LevelDatabase2;
import uk.co.valnotec.kaptilo_lib.db.ScoreDatabase2;
import uk.co.valnotec.kaptilo_lib.db.SettingsDatabase;
import uk.co.valnotec.kaptilo_lib.widgets.CloudDialog;

public class LevelSelect extends ListActivity {
    private final String LOGTAG = "Main menu";
    
    /**
     * Request codes for onActivityResult: START_LEVEL for MazeLevel runs, FINISHED_LEVEL for
     * WinScreen.
     */
    public static final int START_LEVEL = 1;

    private static final int FINISHED_LEVEL = 3;

    /**
     * The level that makeLevelDialog describes; when it is null the dialog shows an apology
     * instead.
     */
    private Level2 activeLevel;
    /**
     * The adapter is built over this list, so initLevels refills it in place, while
     * initLevelsFromScratch ends by building a new adapter over it.
     */
    private List<Level2> levels = new ArrayList<Level2>();
    private LevelDatabase2 levelDB;
    private String[] levelFileNames;
    private LevelListViewAdapter levelAdapter;
    private SettingsDatabase db;
    
    /**
     * Starts true so that the first onResume reloads the levels; it is cleared when used and set
     * again when WinScreen leaves the player on this screen.
     */
    private boolean recheckLevelsAndAllThatShit = true;
    private int world_id;
    private DatabaseManager dbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_select);

        Intent intent = getIntent();
        world_id = intent.getIntExtra(Constants.WORLD_ID, 0);
        
        dbManager = new DatabaseManager(this);
        levelDB = new LevelDatabase2(dbManager);
        new ScoreDatabase2(dbManager);
        db = new SettingsDatabase(dbManager);
        levelAdapter = new LevelListViewAdapter(this,
                R.layout.level_select_row, levels);
        setListAdapter(levelAdapter);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String savedVersion = db.get(Constants.APP_VERSION);
        String programVersion = db.get(Constants.DB_VERSION);
        // When the two stored settings differ, the levels are loaded here. onStart calls
        // initLevels again, and the first onResume does so once more while the recheck flag is
        // set, so a first launch can load up to three times.
        if (!programVersion.equals(savedVersion)) {
            initLevels();
        }

        // Any finger lift over the list clears every row's pressed look; returning false leaves
        // the touch for the list itself to handle.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    levelAdapter.unpressAll();
                    break;
                default:
                    break;
                }
                return false;
            }
            
        });
    }

    /**
     * Chooses how to load. An uninitialised database gets a full build, an upgraded one gets a
     * rebuild that checks existing state, and otherwise unlockLevels runs and this world's levels
     * are copied into the adapter's list. Both builds are posted 100 ms later on a Handler made on
     * the calling thread, so they run after the current lifecycle callback returns.
     */
    private void initLevels() {
        if (!levelDB.initialised()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    initLevelsFromScratch(false);
                }
            }, 100);
        } else {
            if(dbManager.hasBeenUpgraded()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        initLevelsFromScratch(true);
                    }
                }, 100);
            } else {
                levelDB.unlockLevels();
                levels.clear();
                levels.addAll(levelDB.getLevelsByWorld(world_id));
                levelAdapter.notifyDataSetChanged();
                onContentChanged();
            }
        }
    }

    private void initLevelsFromScratch(boolean checkExisting) {
        AssetManager am = getAssets();
        levels.clear();
        
        try {
            // A failed listing is only logged.
            this.levelFileNames = am.list("levels");
        } catch (IOException e) {
            Log.e(LOGTAG, "Could not find any levels!");
        }
        HashMap<Integer, Level2> orderIdHashMap = new HashMap<Integer, Level2>();
        
        Level2 lastLevel = null;
        // File names hold the order id and the name, split on dots: for "3.bridge.txt" the order
        // id is 3 and the name "bridge", and any further part is ignored. The file's text is
        // parsed into a Level2, then the per-file fields and fresh defaults (not completed, no
        // next level) are written over it.
        for(String levelFileName : levelFileNames) {
            String[] levelNameBits = levelFileName.split("\\.");
            String levelName = levelNameBits[1];
            int levelId = Integer.parseInt(levelNameBits[0]);

            String levelString = Util.readFile("levels/" + levelFileName, am);
            Level2 level = LevelUtils.populateLevelFromString(levelString, levelDB);
            level.orderId = levelId;
            level.completed = false;
            level.fileName = levelFileName;
            level.name = levelName;
            level.nextId = "";
            
            levels.add(level);
            orderIdHashMap.put(level.orderId, level);
            // Each level's nextId is set to the feintId of the file listed after it, in the order
            // the asset listing returned, and the last one keeps "". dealWithScoreScreenResult
            // follows this chain when the player asks for the next level.
            if(lastLevel != null) {
                lastLevel.nextId = level.feintId;
            }
            lastLevel = level;
        }
        
        // now to hook up the dependencies
        String dependenciesString = Util.readFile("dependencies", am);
        
        // Each line is "parent:children" or "*:children", with comma-separated order ids. "*:1,2"
        // marks levels 1 and 2 unlocked, while "2:3,4" sets unlockLevel of levels 3 and 4 to 2,
        // the parent's order id.
        String[] lines = dependenciesString.split("\n");
        for (String line : lines) {
            
            String[] splitLine = line.split(":");
            if(splitLine[0].equals("*")) {
                String[] childIds = splitLine[1].split(",");
                for (String childId : childIds) {
                    Integer childIdint = Integer.parseInt(childId);
                    Level2 child = orderIdHashMap.get(childIdint);
                    child.unlocked = true;
                }
            } else {
                Integer parentId = Integer.parseInt(splitLine[0]);
                String[] children = splitLine[1].split(",");
                
                for(int i = 0 ; i < children.length ; i++){
                    Level2 child = orderIdHashMap.get(Integer.parseInt(children[i]));
                    child.unlockLevel = orderIdHashMap.get(parentId).orderId;
                }
            }
           
        } 
        // Only on the upgrade path does each level load its state from the database before
        // insertBunch writes the whole list, and only then does unlockLevels run afterwards.
        if (checkExisting) {
            for(Level2 level : this.levels) {
                level.updateStateFromDB();
            }
        }
        
        levelDB.insertBunch(levels);
        if (checkExisting) {
            levelDB.unlockLevels();
        }
        
        // Every parsed level, from all worlds, has been inserted; only this world's levels stay in
        // the displayed list.
        Iterator<Level2> levelIter = levels.iterator();
        while(levelIter.hasNext()){
            Level2 l = levelIter.next();
            if (l.worldId != world_id){
                levelIter.remove();
            }
        }
        
        levelAdapter = new LevelListViewAdapter(this,
                R.layout.level_select_row, levels);
        setListAdapter(levelAdapter);
    }

    /**
     * Builds the dialog for activeLevel as it is when the dialog is created. With no active level,
     * both buttons just cancel. Otherwise it shows the level's upper-cased name and description,
     * and Play starts MazeLevel with the level's feintId under START_LEVEL.
     */
    private Dialog makeLevelDialog() {
        CloudDialog.Builder builder = new CloudDialog.Builder(this);
        final Level2 level = this.activeLevel;

        if (level == null) {
            builder.setTitle("Something's wrong")
                    .setPositiveButton("Oh dear",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            })
                    .setMessage(
                            "\"I'm very sorry about this\", said Kaptilo. Why not email help@support.example and he will try to help?")
                    .setCancelable(true);
        } else {
            builder.setTitle(level.name.toUpperCase())
                    .setMessage(level.description)
                    .setCancelable(true)
                    .setPositiveButton("Play",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();

                                    Intent i = new Intent(LevelSelect.this,
                                            MazeLevel.class);
                                    i.putExtra(Constants.LEVEL_ID,
                                            level.feintId);
                                    startActivityForResult(i, START_LEVEL);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.cancel();
                                }
                            });
        }
        CloudDialog alert = builder.create();

        return alert;
    }

    /**
     * Only id 1 gives a dialog. The activity keeps a dialog once made, so showing id 1 again
     * reuses it with the level it captured unless the dialog is removed first.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 1:
            dialog = makeLevelDialog();
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        initLevels();
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a dropped database only the adapter is told to redraw. Otherwise the recheck flag,
        // if set, triggers one reload and is then cleared.
        if (dbManager.hasBeenDropped()) {
            levelAdapter.notifyDataSetChanged();
        } else if (recheckLevelsAndAllThatShit) {
            recheckLevelsAndAllThatShit = false;
            initLevels();
        }
    }

    /**
     * Handles a MazeLevel result. If data is null the first read throws and is caught, so
     * gotResults stays false and nothing happens. A loss with the repeat flag restarts the same
     * level; otherwise, unless the quit flag is set, the level becomes activeLevel.
     */
    private void dealWithLevelResult(Intent intent) {
        int score = 0;
        boolean hasWon = false;
        boolean gotResults = false;
        try {
            score = intent.getIntExtra(Constants.SCORE, 0);
            hasWon = intent.getBooleanExtra(Constants.HAS_WON, false);
            gotResults = true;
        } catch (Exception e) {
            Log.e(LOGTAG, "back in menu, couldnt get result");
        }

        if (gotResults) {
            String levelId = intent.getStringExtra(Constants.LEVEL_ID);
            if (levelId != null && !levelId.equals("")) {
                Level2 level = levelDB.getById(levelId);
                if (hasWon) {
                    // The copy keeps the level id and every other extra MazeLevel set; the score
                    // is put again with the value read above, which is 0 if the extra was missing.
                    Intent i = new Intent(intent);
                    i.setClass(this, WinScreen.class);
                    i.putExtra(Constants.SCORE, score);
                    startActivityForResult(i, FINISHED_LEVEL);

                } else {
                    boolean repeatPlease = false;
                    try {
                        repeatPlease = intent.getBooleanExtra(
                                Constants.REPEAT_LEVEL_PLEASE, false);
                    } catch (Exception e) {
                        Log.e(LOGTAG, "back in menu, couldnt get result");
                    }
                    if (repeatPlease) {
                        Intent i = new Intent(this, MazeLevel.class);
                        i.putExtra(Constants.LEVEL_ID, levelId);
                        startActivityForResult(i, LevelSelect.START_LEVEL);

                    } else {
                        boolean quitLevel = false;
                        try {
                            quitLevel = intent.getBooleanExtra(
                                    Constants.QUIT_LEVEL_PLEASE, false);
                        } catch (Exception e) {
                            Log.e(LOGTAG, "back in menu, couldnt get result");
                        }
                        if (!quitLevel) {
                            this.activeLevel = level;
                        }

                    }
                }
            }
        }
    }

    /**
     * Handles WinScreen's answer, checking the next, repeat and world-select flags in that order.
     * Example: with NEXT_LEVEL_PLEASE set for level 3, the nextId of 3 is looked up; if it is
     * empty the recheck flag is set so onResume reloads the list, otherwise the next level starts.
     * With no flag set, the recheck flag is set and the player stays here. A null intent makes
     * each read throw and be caught, which also ends in the recheck branch.
     */
    private void dealWithScoreScreenResult(Intent data) {
        boolean nextLevelPlease = false;
        String lastLevelId = "";
        try {
            nextLevelPlease = data.getBooleanExtra(Constants.NEXT_LEVEL_PLEASE, false);
            lastLevelId = data.getStringExtra(Constants.LEVEL_ID);
        } catch (Exception e) {
            Log.e(LOGTAG, "back in menu, couldnt get result");
        }

        if (nextLevelPlease) {
            String nextLevelId = levelDB.getById(lastLevelId).nextId;
            if (nextLevelId == null || nextLevelId.equals("")){
                recheckLevelsAndAllThatShit = true;
            } else {
                Level2 nextLevel = levelDB.getById(nextLevelId);
                Intent i = new Intent(this, MazeLevel.class);
                i.putExtra(Constants.LEVEL_ID, nextLevel.feintId);
                startActivityForResult(i, LevelSelect.START_LEVEL);
            }
        } else {
            // check if we want to repeat the level
            boolean repeatPlease = false;
            try {
                repeatPlease = data.getBooleanExtra(
                        Constants.REPEAT_LEVEL_PLEASE, false);
            } catch (Exception e) {
                Log.e(LOGTAG, "back in menu, couldnt get result");
                Log.e(LOGTAG, e.toString());
            }
            if (repeatPlease){
                Intent i = new Intent(this, MazeLevel.class);
                i.putExtra(Constants.LEVEL_ID, lastLevelId);
                startActivityForResult(i, LevelSelect.START_LEVEL);
            } else{
                // check to see if we want to go back to the world screen
                boolean worldSelectPlease = false;
                try {
                    worldSelectPlease = data.getBooleanExtra(
                            Constants.WORLD_SCREEN_PLEASE, false);
                } catch (Exception e) {
                    Log.e(LOGTAG, "back in menu, couldnt get result");
                    Log.e(LOGTAG, e.toString());
                }
                if (worldSelectPlease){
                    finish();
                } else {
                    // otherwise stay on the level select screen
                    recheckLevelsAndAllThatShit = true;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Routes by request code only; the result code is not read.
        switch (requestCode) {
        case START_LEVEL:
            dealWithLevelResult(data);

            break;
        case FINISHED_LEVEL:

            dealWithScoreScreenResult(data);
            break;
        default:
            break;
        }

    }

    /**
     * Both setters choose the level the level dialog describes; setActiveLevelId looks it up by id
     * in the level database.
     */
    public void setActiveLevel(Level2 level) {
        this.activeLevel = level;
    }

    public void setActiveLevelId(String levelID) {
        this.activeLevel = levelDB.getById(levelID);
    }
}
