/*
 * Binds each Level2 in the list to a level-select row, showing its name and a status chosen from
 * its completion and lock flags, and wires the row's buttons to start the level or open its
 * high-score screen. Row views are reused, so each bind sets the row's colour, visibilities and
 * listeners again. Each bound HeaderButton is remembered under the level's feintId so that
 * unpressAll can reset them all together.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import uk.co.valnotec.kaptilo_lib.db.Level2;
import uk.co.valnotec.kaptilo_lib.screens.HighScoresTable;
import uk.co.valnotec.kaptilo_lib.screens.LevelSelect;
import uk.co.valnotec.kaptilo_lib.widgets.HeaderButton;

/**
 * Adapter for the listview in LevelSelect
 */
public class LevelListViewAdapter extends ArrayAdapter<Level2> {
	    private LevelSelect mainmenu;
	    private List<Level2> levels;
	    /**
	     * Holds the button last bound for each level; because row views are reused, one button can
	     * sit under several ids, and unpressAll then calls unpress on it more than once.
	     */
	    private HashMap<String, HeaderButton> ids2Buttons = new HashMap<String, HeaderButton>();

	    public LevelListViewAdapter(LevelSelect context, int textViewResourceId,
	            List<Level2> objects) {
	        super(context, textViewResourceId, objects);
	        this.mainmenu = context;
	        this.levels = objects;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reuses the recycled row when one is passed in and inflates a new row only otherwise.
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)mainmenu.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.level_select_row, null);
	        }
	        Level2 level = levels.get(position);
	        if (level != null) {
	        	HeaderButton button = (HeaderButton) v.findViewById(R.id.button);
	    		ImageView icon = (ImageView) v.findViewById(R.id.status_icon);
	    		ImageView lockedIcon = (ImageView) v.findViewById(R.id.locked_icon);
	    		Button scoreButton = (Button) v.findViewById(R.id.scores_icon);

	    		ids2Buttons.put(level.feintId, button);
	    		
	            // If the row lacks any of these four views, it is returned without text, status or
	            // listeners.
	            if (button != null && icon != null && scoreButton != null && lockedIcon != null) {
	                button.setText(level.name.toUpperCase());
	                
	                // Checked in this order, so a fully completed level shows the star even when
	                // completed is also set, and a completed level shows the tick whatever its
	                // unlocked flag says.
	                if(level.full_completed) {
		                button.setTextColor(Color.parseColor("#ff6f00"));
	                	icon.setImageResource(R.drawable.star);
	                	scoreButton.setVisibility(View.VISIBLE);
	                	icon.setVisibility(View.VISIBLE);
	                	lockedIcon.setVisibility(View.INVISIBLE);
	                } else if(level.completed) {
		                button.setTextColor(Color.parseColor("#ff6f00"));
	                	icon.setImageResource(R.drawable.tick);
	                	scoreButton.setVisibility(View.VISIBLE);
	                	icon.setVisibility(View.VISIBLE);
	                	lockedIcon.setVisibility(View.INVISIBLE);
	                } else if(!level.unlocked) {
		                button.setTextColor(Color.parseColor("#afc6c4"));
	                	icon.setImageResource(R.drawable.lock);
	                	scoreButton.setVisibility(View.INVISIBLE);
	                	icon.setVisibility(View.INVISIBLE);
	                	lockedIcon.setVisibility(View.VISIBLE);
	                } else {
		                button.setTextColor(Color.parseColor("#009d91"));
	                	scoreButton.setVisibility(View.VISIBLE);
	                	icon.setVisibility(View.INVISIBLE);
	                	lockedIcon.setVisibility(View.INVISIBLE);
	                }

	                // Fresh listeners on every bind, since a reused row would otherwise still act
	                // on the level it showed before.
	                button.setOnClickListener(new StartLevelListener(level));
	                scoreButton.setOnClickListener(new ShowScoresListener(level));
	            }
	        }
	        return v;
	    }

	    class StartLevelListener implements View.OnClickListener {
	    	private Level2 level;

	    	private StartLevelListener(Level2 level) { this.level = level; }

			@Override
			public void onClick(View view) {
				// Clicks on locked levels do nothing.
				if(level.unlocked) {
					mainmenu.setActiveLevel(level);

					// dialog 1 is the level loading dialog
					mainmenu.removeDialog(1);
					mainmenu.showDialog(1);
				}
			}
	    }
	    
	    class ShowScoresListener implements View.OnClickListener {
	    	private Level2 level;

	    	private ShowScoresListener(Level2 level) { this.level = level; }

			@Override
			public void onClick(View view) {
				Intent showScoresIntent = new Intent(mainmenu, HighScoresTable.class);
				// HighScoresTable receives the level's feintId under Constants.LEVEL_ID.
				showScoresIntent.putExtra(Constants.LEVEL_ID, level.feintId);
				mainmenu.startActivity(showScoresIntent);
			}
	    }


	    /**
	     * Reaches every button stored by getView, including buttons of rows that are no longer on
	     * screen.
	     */
	    public void unpressAll() {
	    	Collection<HeaderButton> buttons = ids2Buttons.values();
	    	for(HeaderButton button : buttons) {
	    		button.unpress();
	    	}
	    }
	}
