package uk.co.valnotec.kaptilo_lib.characters;

import uk.co.valnotec.kaptilo_lib.sprites.Body;

/**
 * Implemented by characters that expose a Body.
 */
public interface IHasBody {

	/** Return the body of the character.
	 */
	public abstract Body getBody();
}
