/*
 * Moves every character at random on each update, with no player input, and singles out no main
 * character.
 */
package uk.co.valnotec.kaptilo_lib;

import java.util.Random;

import uk.co.valnotec.kaptilo_lib.characters.Character;

public class DemoController implements IController {

    private Random rand;
    private final Character[] characters;

    public DemoController(final Character[] characters, final Character mainMan) {
        this.characters = characters;
        this.rand = new Random();
    }

    @Override
    public void update(final float delta) {

        for (final Character character : characters) {

            // nextInt(60) gives 0 to 59. Zero jumps (1 in 60), 1 to 19 move right, 20 to 39 move
            // left, and 40 to 59 do nothing.
            final int randInt = rand.nextInt(60);

            if (randInt == 0) {
                character.jump();
            } else if (randInt < 20) {
                character.moveInDirection(1);
            } else if (randInt < 40) {
                character.moveInDirection(-1);
            }
        }

    }

    @Override
    public boolean hasUniqueControl() {
        return false;
    }

    @Override
    public Character getMainBob() {
        // Callers of getMainBob must allow for null here.
        return null;
    }

}
