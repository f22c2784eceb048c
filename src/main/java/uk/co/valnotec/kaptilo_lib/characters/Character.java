/*
 * An abstract grid-based character that moves under gravity and handles jump, move and tap-to-aim
 * requests. Each update first runs move, which applies last frame's velocity one axis at a time
 * (vertical, then horizontal). Each step is checked against scenery with the subclass's
 * can_travel_* rules and undone on a hit. Next, applyPhysics turns pending requests into the
 * velocity for the next frame, the subclass updates level cells, and overlapping fruit is eaten.
 * Eating a fruit switches the character to a mode where it only drifts toward the fruit and spins.
 * canReachExit flood-fills the grid to test whether the first fruit's cell is reachable.
 */
package uk.co.valnotec.kaptilo_lib.characters;

import android.util.Log;

import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.core_lib.maths.BoundingBoxf;
import uk.co.valnotec.core_lib.maths.BoundingBoxi;
import uk.co.valnotec.core_lib.maths.CollisionInfo;
import uk.co.valnotec.core_lib.maths.Direction;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.core_lib.maths.Vector2i;
import uk.co.valnotec.kaptilo_lib.LevelData;
import uk.co.valnotec.kaptilo_lib.sprites.Body;
import uk.co.valnotec.kaptilo_lib.sprites.Fruit;

public abstract class Character extends Body implements IUpdateable, IHasSprites {

	private final String LOGTAG = "BOB";
	private static final float xSpeed = 4.0f;
	private static final float maxSpeed = 5.0f;
	/**
	 * This upward acceleration is added on top of gravity while a jump is active, so the net
	 * vertical acceleration is 8 - 27 = -19 per second squared.
	 */
	private static final float jumpSpeed = 27.0f;
	private static final float moveSpeed = 5.0f;
	protected LevelData level;
	
	private float gravity = 8.0f;
	private static final float frictionFactor = 1.0f;
	private boolean requestJump;
	private boolean requestAMove;
	private float requestedMovementDirection;
	/**
	 * This is the gravity direction, and positive Y points downward. setDown can replace it.
	 */
	private Vector2f down = new Vector2f(0, 1);
	private boolean doingAJump;
	private boolean doingAMove;
	private Vector2f velocity = new Vector2f();
	private Vector2f acceleration = new Vector2f();
	/**
	 * These are the sides hit during the latest move. Bottom is what allows a jump to start.
	 */
	private CollisionInfo recentCollisions = new CollisionInfo();
	private boolean stopped = false;
	/**
	 * This scratch result is reused for the vertical check and then the horizontal check.
	 */
	private CollisionInfo tmpCollision = new CollisionInfo();
	private float moveTime;
	private float jumpTime = 0.0f;
	private final float jumpTimeMax = 0.2f;
	private final float moveTimeMax = 0.1f;
	protected boolean applyFriction = true;
	private Vector2f cherryPosition = new Vector2f();
	private float rotSpeed = 10.0f;
	/**
	 * This is set once a fruit is eaten. From then on, move only drifts and spins.
	 */
	private boolean finishup;
	/**
	 * These are the previous frame's contacts. Comparing against them means justLandedHard fires
	 * only on the first frame of a new contact.
	 */
	private CollisionInfo oldCollisions = new CollisionInfo();
	/**
	 * A hit counts as hard only when the speed into the surface is greater than this value.
	 */
	private float bumpVelocity = 3.0f;
	/**
	 * This is the upward distance accumulated over consecutive rising frames. Any frame that does
	 * not rise resets it to 0.
	 */
	private float jumpDistance;
	private float maxJumpHeight = 1.3f;
	private boolean aiming;
	private Vector2f aim;
	
	/**
	 * This grid is reused across canReachExit calls. A value of 0 means the cell is unvisited, and
	 * other values hold the search depth.
	 */
	float[][] reachableSquares;
	private boolean foundExit;
	private Vector2i exitLocation;
	
	private Vector2f motionVector;
	private Direction direction;
	
	public abstract void justSelected();
	
	abstract void justLandedHard();
	abstract void justStartedAJump();
	
	public Character(LevelData _level)
	{	
		this.level = _level;
	}
	
	public abstract Character clone();
	
	
	private void move(float dt)
	{		
		if (finishup)
		{
			// Drift towards the eaten fruit while spinning
			Vector2f travel = cherryPosition.minus(getCentre());
			float dist = travel.length();
			float speed = 4.0f;
			// Each frame moves at most 0.8*dt. For example, with dt 0.05 the step is 0.04; if the
			// fruit is closer than that, the character lands exactly on its centre.
			float maxStep = speed * dt * 0.2f;
			if (dist > maxStep) {
				// Normalise travel, then scale it to maxStep.
				travel.divideby(dist);
				travel.timesby(maxStep);
			}
			position = position.plus(travel);
			rotation += rotSpeed * dt;
			bounds.setPosition(position);
			return;
		}
		
		Vector2f halfSize = size.times(0.5f);
		Vector2f centre = position.plus(halfSize);
		// Offsetting to the centre and back again gives the same result as position + velocity*dt.
		Vector2f newPos = centre.plus(velocity.times(dt)).minus(halfSize);
		Vector2f oldPos = position.clone();
	
		// Save last frame's contacts before clearing, so that new contacts can be detected.
		oldCollisions.clear();
		oldCollisions.plus(recentCollisions);
		recentCollisions.clear();
		
		// Move character up or down
		position.Y = newPos.Y;
		// bounds, boundsi and most must match the trial position before calling collision, because
		// collision reads most and the boundsi field.
		bounds.setPosition(position);
		boundsi = bounds.floor();
		updateMost();
		// Only Y differs from oldPos here, so the motion is axis-aligned as collision requires.
		collision(bounds, oldPos, position, tmpCollision);
		if (tmpCollision.isHit())
		{
			position.Y = oldPos.Y;
			recentCollisions.plus(tmpCollision);
			// For example, falling at 4 onto a floor that was not touched last frame triggers
			// justLandedHard, because 4 > 3.
			if (recentCollisions.Bottom && !oldCollisions.Bottom && velocity.Y > bumpVelocity)
				justLandedHard();
			if (recentCollisions.Top && !oldCollisions.Top && velocity.Y < -bumpVelocity)
				justLandedHard();
			velocity.Y = 0;
		}

		// Y shrinks when rising, so the rise accumulates here.
		if (oldPos.Y > position.Y)
			jumpDistance += oldPos.Y - position.Y;
		else jumpDistance = 0;
		// Syncing Y makes the horizontal check's motion purely horizontal; a diagonal motion would
		// make collision report no hit.
		oldPos.Y = position.Y;
		
		// Move character left or right
		position.X = newPos.X;
		bounds.setPosition(position);
		boundsi = bounds.floor();
		updateMost();
		collision(bounds, oldPos, position, tmpCollision);
		if (tmpCollision.isHit())
		{
			position.X = oldPos.X;
			recentCollisions.plus(tmpCollision);
			// Only make a left/right noise if moving moderately fast when hitting the side of the level
			if ((recentCollisions.Left && !oldCollisions.Left || recentCollisions.Right && !oldCollisions.Right) && Math.abs(velocity.X) > bumpVelocity)
				justLandedHard();
			velocity.X = 0;
		}
		
		float xMove = position.X - oldPos.X;
		
		// Update rotation
		if (recentCollisions.Bottom)
			rotation += xMove / (size.X * 0.5f);

		bounds.setPosition(position);
	}


	/**
	 * Computes the velocity that the next update's move will apply.
	 */
	private void applyPhysics(float dt)
	{
		// General acceleration
		acceleration = down.times(gravity);
		
		// Handle logical this object must do
		if (aiming)
		{
			if (bounds.contains(aim))
			{
				// Tap the sprite
				jump();
			}
			else 
			{
				// X is measured from the left edge. An aim more than 4 widths away pushes toward
				// it, while a closer aim pushes away. For example, with width 1 at X 10, an aim at
				// 15 gives +4 and an aim at 12 gives -4.
				if (aim.X > position.X + size.X * 4.0f)
					acceleration.X = 4.0f;
				else if (aim.X < position.X - size.X * 4.0f)
					acceleration.X = -4.0f;
				else if (aim.X > position.X)
					acceleration.X = -4.0f;
				else if (aim.X < position.X)
					acceleration.X = 4.0f;
				
				// An aim more than one height above the top edge also requests a jump.
				if (aim.Y < position.Y - size.Y)
				{
					jump();
				}
			}
			// Each aim is used for exactly one physics step.
			aiming = false;
		}
		if (requestAMove && !doingAMove)
		{
			doingAMove = true;
			requestAMove = false;
			moveTime = moveTimeMax;
		}
		if (moveTime <= 0)
			doingAMove = false;
		if (requestJump && !doingAJump)
		{
			// A jump starts only if the last move touched the floor. Otherwise the request is
			// dropped rather than buffered.
			if (recentCollisions.Bottom)
			{
				jumpTime = jumpTimeMax;
				doingAJump = true;
				justStartedAJump();
			}
			requestJump = false;
		}
		if (jumpTime <= 0)
			doingAJump = false;

		// Cuts the jump once the rise exceeds 1.3 units.
		if (jumpDistance > maxJumpHeight)
		{
			doingAJump = false;
			velocity.Y = 0;
			acceleration.Y = 0;
		}
		
		// Handle jumping
		if (doingAJump)
		{
			float f = 1;
			// This scales the final partial frame so total thrust lasts exactly jumpTimeMax. For
			// example, with jumpTime 0.02 and dt 0.05, f is 0.4.
			if (jumpTime < dt && jumpTime > 0)
			{
				f = jumpTime / dt;
			}
			acceleration = acceleration.plus(new Vector2f(0, -jumpSpeed * f));
			jumpTime -= dt;
		}

		// Update the object's velocity
		float xChange = moveSpeed * requestedMovementDirection * dt;
		velocity.X += xChange;
		requestedMovementDirection = 0;
		
		// Handle slowing due to friction
		if (applyFriction)
		{
			// Both branches add -velocity.X / 1, which gives a deceleration proportional to speed.
			// For example, a velocity of 2 gets an acceleration of -2.
			if (velocity.X > 0)
				acceleration.X += -velocity.X / frictionFactor;
			else if (velocity.X < 0)
				acceleration.X += -velocity.X / frictionFactor;
		}

		// A simple Euler step.
		velocity = velocity.plus(acceleration.times(dt));
		
		velocity.capX(maxSpeed);
		// Only downward Y speed is capped here; upward speed is not limited.
		if (velocity.Y > maxSpeed)
			velocity.Y = maxSpeed;
	}
	
	@Override
	public void update(float dt)
	{
		// Nothing in this class clears stopped, so a stopped character stays frozen.
		if (stopped)
			return;

		// move runs before applyPhysics, so motion uses the previous frame's velocity and
		// recentCollisions is fresh for the jump check.
		move(dt);
		applyPhysics(dt);
		
		updateMost();
		boundsi = bounds.floor();
		
		// Subclasses compare most with lastMost here, so lastMost must be copied only afterwards.
		updateLevelData(dt);

		lastMost.Y = most.Y;
		lastMost.X = most.X;
		
		yumUpFruit(bounds);
	}	

	public void setDown(Vector2f _down)
	{
		// A null argument is ignored, and the previous direction is kept.
		if (_down != null)
			this.down = _down;
	}
	
	public void jump() { requestJump = true; }
	public void moveInDirection(float direction) {
		// An infinite value is logged but still stored.
		if (Float.isInfinite(direction))
			Log.e(LOGTAG, "req move is inf");
		this.requestedMovementDirection = direction;
		requestAMove = true;
	}
	public void stop() { stopped = true; }
	public void aimAt(Vector2f fingerPosition)
	{
		// The aim is kept by reference and consumed by the next applyPhysics.
		aim = fingerPosition;
		aiming = true;
	}
	
	public abstract void updateLevelData(float dt);
	
	private void updateMost() {
		// Gives the cell holding the box centre. For example, with Top 2.2 and Bottom 3.2 the
		// centre is 2.7, so the cell is 2.
		most.Y = (int)Math.floor((bounds.Top + bounds.Bottom) / 2.0f);
		most.X = (int)Math.floor((bounds.Left + bounds.Right) / 2.0f);
	}
	

	private void collision(BoundingBoxf bounds, Vector2f oldPos, Vector2f newPos, CollisionInfo collision)
	{
		collision.clear();
		
		// When the centre cell is out of bounds, every side counts as hit, so both axis steps are
		// undone.
		if (level.outOfBounds(this.most))
		{
			collision.Top = true;
			collision.Bottom = true;
			collision.Left = true;
			collision.Right = true;
			return;
		}
		
		motionVector = newPos.minus(oldPos);

		// No motion, or diagonal motion, reports no hit.
		if (motionVector.Y == 0 && motionVector.X == 0)
			return;

		if (motionVector.Y != 0 && motionVector.X != 0)
			return;

		direction = null;
		if (motionVector.X > 0)
			direction = Direction.Right;
		else if (motionVector.X < 0)
			direction = Direction.Left;
		
		if (motionVector.Y > 0)
			direction = Direction.Down;
		else if (motionVector.Y < 0)
			direction = Direction.Up;

		// This check uses the boundsi field, not the float bounds parameter.
		collideWithScenery(boundsi, direction, collision);
	}
	
	/**
	 * Only the edge facing dir is checked, and only when the integer box spans more than one cell
	 * on that axis. Travel is tested from the cells being left, and HitBlock marks a FILLED_BLOCK
	 * in the cells being entered.
	 */
	private void collideWithScenery(BoundingBoxi bounds, Direction dir, CollisionInfo collision)
	{
		collision.clear();
			
		// Check top/bottom edges
		if (bounds.Top != bounds.Bottom)
		{
			// Top edge
			if (dir == Direction.Up)
			{
				// Check the top right and top left either side of the bounds
				if (!can_travel_up(bounds.Right, bounds.Bottom) || !can_travel_up(bounds.Left, bounds.Bottom))
				{
					collision.Top = true;
					
					if (level.get_block(bounds.Right, bounds.Top) == LevelData.FILLED_BLOCK || (level.get_block(bounds.Left, bounds.Top) == LevelData.FILLED_BLOCK))
					{
						collision.HitBlock = true;
					}
				}
				else
				{
					// If the current square is a normal square then we might not have ended up here because of what as there was above our head.
					if (bounds.Left != bounds.Right)
					{
						// When the box straddles two columns, a wall reported by is_wall_right at
						// the left column of the entered row also stops it.
						if (level.is_wall_right(bounds.Left, bounds.Top))
							collision.Top = true;
					}
				}
			}
			
			// Bottom edge
			else if (dir == Direction.Down)
			{
				if (!can_travel_down(bounds.Right, bounds.Top) || !can_travel_down(bounds.Left, bounds.Top))
				{
					collision.Bottom = true;
					
					if (level.get_block(bounds.Right, bounds.Bottom) == LevelData.FILLED_BLOCK || level.get_block(bounds.Left, bounds.Bottom) == LevelData.FILLED_BLOCK)
						collision.HitBlock = true;
				}
				else
				{
					// If the current square is a normal square then we might not have ended up here because of what as there was above our head.
					if (bounds.Left != bounds.Right)
					{
						if (level.is_wall_right(bounds.Left, bounds.Bottom))
							collision.Bottom = true;
					}
				}
			}
		}
		
		// Check left/right edges
		if (bounds.Left != bounds.Right)
		{
			// Check left edge
			if (dir == Direction.Left)
			{
				// Moving left tests both rows from the right column, which is the column being
				// vacated.
				if (!can_travel_left(bounds.Right, bounds.Top) || !can_travel_left(bounds.Right, bounds.Bottom))
				{
					collision.Left = true;
					if (level.get_block(bounds.Left, bounds.Top) == LevelData.FILLED_BLOCK || level.get_block(bounds.Left, bounds.Bottom) == LevelData.FILLED_BLOCK)
						collision.HitBlock = true;
				}
				else
				{
					// If the current square is a normal square then we might not have ended up here because of what as there was above our head.
					if (bounds.Top != bounds.Bottom)
					{
						if (level.is_wall_above(bounds.Left, bounds.Bottom))
							collision.Left = true;
					}
				}
			}
			
			// Check right edge
			else if (dir == Direction.Right)
			{
				if (!can_travel_right(bounds.Left, bounds.Top) || !can_travel_right(bounds.Left, bounds.Bottom))
				{
					collision.Right = true;
					if (level.get_block(bounds.Right, bounds.Top) == LevelData.FILLED_BLOCK || level.get_block(bounds.Right, bounds.Bottom) == LevelData.FILLED_BLOCK)
						collision.HitBlock = true;
				}
				else
				{
					// If the current square is a normal square then we might not have ended up here because of what as there was above our head.
					if (bounds.Top != bounds.Bottom)
					{
						if (level.is_wall_above(bounds.Right, bounds.Bottom))
							collision.Right = true;
					}
				}
			}
		}
	}	
	

	public abstract boolean can_travel_left(int x, int y);
	public abstract boolean can_travel_right(int x, int y);
	public abstract boolean can_travel_up(int x, int y);
	public abstract boolean can_travel_down(int x, int y);
	
	/**
	 * At least one fruit must exist. The exit is the first fruit's cell, and the search starts
	 * from the cell holding the top-left corner.
	 */
	public boolean canReachExit()
	{	
		if (reachableSquares == null)
			reachableSquares = new float[level.get_width()][level.get_height()];
		if (exitLocation == null)
		{
			exitLocation = new Vector2i();
			exitLocation.X = (int)Math.floor(level.getFruit()[0].getPosition().X);
			exitLocation.Y = (int)Math.floor(level.getFruit()[0].getPosition().Y);
		}
		// Clears results from any previous call before searching.
		for (int i = 0; i < level.get_width(); i++)
		{
			for (int j = 0; j < level.get_height(); j++)
			{
				reachableSquares[i][j] = 0;
			}
		}
		foundExit = false;
		getReachableSquares((int)Math.floor(position.X), (int)Math.floor(position.Y), reachableSquares, 0);
		return foundExit;
	}
	
	// Flood fill from (x, y), stopping as soon as the exit square is reached
	private void getReachableSquares(int x, int y, float[][] reachableSquares, int i)
	{
		if (foundExit)
			return;
		// The exit check comes before marking, so the exit cell itself is never written.
		if (exitLocation.X == x && exitLocation.Y == y)
		{
			foundExit = true;
			return;
		}
		// The start cell is stored as 0, which is the same value as an unvisited cell.
		reachableSquares[x][y] = i;
		// A direction is blocked if the neighbour is FILLED_BLOCK or the subclass refuses the
		// travel.
		boolean lb = level.get_block(x - 1, y) == LevelData.FILLED_BLOCK || !can_travel_left(x, y);
		boolean rb = level.get_block(x + 1, y) == LevelData.FILLED_BLOCK || !can_travel_right(x, y);
		boolean ub = level.get_block(x, y - 1) == LevelData.FILLED_BLOCK || !can_travel_up(x, y);
		boolean db = level.get_block(x, y + 1) == LevelData.FILLED_BLOCK || !can_travel_down(x, y);
		// This is a depth-first search in the order left, right, down, up, so a stored depth is
		// the length of the recursion path, not the shortest distance.
		if (!level.outOfBounds(x - 1, y) && !lb && reachableSquares[x - 1][y] <= 0f)
			getReachableSquares(x - 1, y, reachableSquares, i + 1);
		if (!level.outOfBounds(x + 1, y) && !rb && reachableSquares[x + 1][y] <= 0f)
			getReachableSquares(x + 1, y, reachableSquares, i + 1);
		if (!level.outOfBounds(x, y + 1) && !db && reachableSquares[x][y + 1] <= 0f)
			getReachableSquares(x, y + 1, reachableSquares, i + 1);
		if (!level.outOfBounds(x, y - 1) && !ub && reachableSquares[x][y - 1] <= 0f)
			getReachableSquares(x, y - 1, reachableSquares, i + 1);
	}

	private float timeLeftToLose;
	public float getTimeLeftToLose() { return timeLeftToLose; }

	private void yumUpFruit(BoundingBoxf bounds)
	{
		for (Fruit aFruit : level.getFruit())
		{
			// Each overlapping uneaten fruit counts once. If several overlap in one frame, the
			// last one becomes the drift target.
			if (!aFruit.yummed && bounds.overlaps(aFruit.getBounds()))
			{
				aFruit.yummed = true;
				level.setCherriesYummed(level.getCherriesYummed() + 1);
				cherryPosition = aFruit.getCentre();
				finishup = true;
				startedSpinning();
			}
		}
	}

	abstract void startedSpinning();
}
