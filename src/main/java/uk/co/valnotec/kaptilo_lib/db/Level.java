/*
 * Deprecated level record keyed by an integer id; its public fields are written to or filled from
 * storage through the LevelDatabase given at construction.
 */
package uk.co.valnotec.kaptilo_lib.db;

@Deprecated
public class Level {
	public int id;
	public int worldId;
	public String name;
	public String description;
	public String fileName;
	public boolean completed;
	public boolean full_completed;
	public String feintId;
	public int nextId;
	public boolean unlocked;
	public int unlockLevel;
	
	private LevelDatabase levelDB;
	
	public Level(int id, LevelDatabase levelDB) {
		this.id = id;
		this.levelDB = levelDB;
	}
	
	public void updateToDB() {
		levelDB.updateDBFromLevel(this);
	}
	
	public void updateFromDB() {
		levelDB.updateLevelFromDB(this);
	}
}
