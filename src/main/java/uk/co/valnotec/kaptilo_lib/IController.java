/*
 * Per-update character drivers: Controller returns true and its selected character, DemoController
 * false and null.
 */
package uk.co.valnotec.kaptilo_lib;

import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.kaptilo_lib.characters.Character;

public interface IController extends IUpdateable {

	boolean hasUniqueControl();

	Character getMainBob();

}
