package uk.co.valnotec.kaptilo_lib.db;

/**
 * One world row: its id, name and whether it is locked.
 */
public class World {
	public int id;
	public String name;
	public boolean locked;
}
