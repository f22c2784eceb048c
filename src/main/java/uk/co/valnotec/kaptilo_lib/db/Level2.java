package uk.co.valnotec.kaptilo_lib.db;

/**
 * One level2 row, keyed by feintId. updateToDB writes, while updateFromDB and updateStateFromDB
 * read it back.
 */
public class Level2 {
	public int orderId; //the order that it appears on the screen
	public int worldId;
	public String name;
	public String description;
	public String fileName;
	public boolean completed;
	public boolean full_completed;
	public String feintId; // A unique ID of the level
	public String nextId; //What is the ID of the next level to be unlocked
	public boolean unlocked;
	public int unlockLevel;
	public String hint; //A hint for the level.
	public int hintX; //Which cell should the computer outline for the hint?
	public int hintY; //Which cell should the computer outline for the hint?
	public boolean hintShown; //Is the hint shown?
	
	private LevelDatabase2 levelDB;
	
	/**
	 * id is the feint id, not orderId.
	 */
	public Level2(String id, LevelDatabase2 levelDB) {
		this.feintId = id;
		this.levelDB = levelDB;
	}
	
	public void updateToDB() {
		levelDB.updateDBFromLevel(this);
	}
	
	public void updateFromDB() {
		levelDB.updateLevelFromDB(this);
	}
	
	public void updateStateFromDB() {
		levelDB.updateLevelStateFromDB(this);
	}
}
