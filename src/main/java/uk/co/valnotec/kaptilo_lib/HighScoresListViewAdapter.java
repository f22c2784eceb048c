/*
 * Fills a list view with ScoreData2 rows showing rank, upper-cased player name, time to two
 * decimals and blocks out of total. setSource replaces both the private list and the adapter's own
 * items, while getView reads only the private list, so the two have to stay in step.
 */
package uk.co.valnotec.kaptilo_lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import uk.co.valnotec.kaptilo_lib.db.ScoreData2;
import uk.co.valnotec.kaptilo_lib.screens.HighScoresTable;
import uk.co.valnotec.kaptilo_lib.widgets.BodyText;
import uk.co.valnotec.kaptilo_lib.widgets.HeaderText;

public class HighScoresListViewAdapter extends ArrayAdapter<ScoreData2> {

    private ArrayList<ScoreData2> scores;
    private final HighScoresTable highScoresTable;

    public HighScoresListViewAdapter(final HighScoresTable context, final int textViewResourceId,
            final ArrayList<ScoreData2> scores) {
        // The base adapter starts empty and is filled by setSource.
        super(context, textViewResourceId);
        highScoresTable = context;
        setSource(scores);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        // Recycled row views are reused, and a new row is inflated only when none is given.
        if (v == null) {
            final LayoutInflater vi = (LayoutInflater) highScoresTable
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.high_scores_row, null);
        }

        final ScoreData2 score = scores.get(position);
        if (score != null) {

            final HeaderText positionText = (HeaderText) v.findViewById(R.id.position);
            final HeaderText playerText = (HeaderText) v.findViewById(R.id.player_name);
            final BodyText timeText = (BodyText) v.findViewById(R.id.time_text);
            final BodyText bulbText = (BodyText) v.findViewById(R.id.bulb_text);

            // Positions start at 0, so the first row shows "1.".
            positionText.setText((position + 1) + ".");
            playerText.setText(score.player.toUpperCase());
            // Uses the default locale, so a time of 3.5 shows as "3.50" or "3,50".
            timeText.setText(String.format("%.2f", score.time));
            bulbText.setText(score.blocks + "/" + score.outOf);

        }

        return v;

    }

    public void setSource(final ArrayList<ScoreData2> scores) {

        // A null list throws in the loop below.
        this.scores = scores;

        this.clear();

        for (final ScoreData2 score : scores) {
            this.add(score);
        }

        this.notifyDataSetChanged();
    }

}
