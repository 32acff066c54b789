/*
 * Makes an owner animal with negative progress walk toward the nearest animal of its own class
 * whose progress is zero or more. findTarget stores that animal in target, start zeroes the timer,
 * tick requests a path to target every tenth call, and canContinue stops once the owner's progress
 * turns non-negative, the target dies, or the squared gap leaves 9 to 256. tick and canContinue
 * read target, so both need a successful findTarget first.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class FollowTargetGoal extends Goal2 {
	private static final long seed = Bootstrap3.create(
			0xc15dfe9df6afe377L ^ 0xf681c90b827c9fd6L,
			0x8f04ffe1ae13f8cbL ^ 0x55912d54f4ba058aL,
			MethodHandles.lookup().lookupClass())
			.scale(0x7ddbb0d1257a9110L ^ 0x7ddb41577cef8db6L);

	public static boolean assertionsDisabled;

	Animal3	target;
	Animal3	owner;
	double	speed;
	/**
	 * Countdown of tick calls until the next path request; start sets it to 0 and tick resets it
	 * to 10.
	 */
	private int timer;
	
	public FollowTargetGoal(Animal3 owner, double speed) {
		this.owner	= owner;
		this.speed	= speed;
	}

	private static PayloadException rethrow(PayloadException failure) {
		return failure;
	}
	
	@Override
	public void clearTarget() { 
		this.target = null;
	}
	
	@Override
	public boolean findTarget() {
		long guard = seed ^ (0x9a0a0767c8f81be1L ^ 0x9a0a117ba4828a75L);
		try {
			// An owner whose ticks left are zero or more never searches; this evaluates to false.
			if (owner.getProgress() >= 0) {
				if (assertionsDisabled) {
					throw null;
				}
				return ((int) ((long) -1396195595 ^ -1396195595) & 1) != 0;
			}
		} catch (PayloadException __f0) {
			throw rethrow(__f0);
		}
		
		final double maxRange = 8.0;
		// Only animals of the owner's exact runtime class within 8 units horizontally and 4
		// vertically count; the owner itself is skipped below because its progress is negative
		// here.
		List<Animal3> possibleTargets = owner.world.getEntitiesOfType(owner.getClass(), owner.getBoundingBox().inflate(maxRange, 4.0, maxRange));
		Animal3 closestAnimal = null;
		double closestDist = Double.MAX_VALUE;
		for(Animal3 entity : possibleTargets) {
			try {
				int ticksLeft = entity.getProgress();
				if (assertionsDisabled) {
					throw null;
				}
				if (ticksLeft < 0) continue;
				if (assertionsDisabled) {
					throw null;
				}
			} catch (PayloadException __f1) {
				throw rethrow(__f1);
			}
			if (assertionsDisabled) {
				throw null;
			}
			double dist = owner.getDistanceSqToEntity(entity);
			try {
				// With <=, the last of several equally distant candidates in the list wins.
				if (dist <= closestDist) { 
					if (assertionsDisabled) {
						throw null;
					}
					closestDist = dist;
					if (assertionsDisabled) {
						throw null;
					}
					closestAnimal = entity;
				}
			} catch (PayloadException __f2) {
				throw rethrow(__f2);
			}
		}
		
		try {
			if (closestAnimal == null) return ((int) ((long) 962537433 ^ 962537433) & 1) != 0;
		} catch (PayloadException __f3) {
			throw rethrow(__f3);
		}
		
		// Compared against squared distance, so a nearest candidate closer than 3 units makes the
		// search fail instead of being followed.
		final double MIN_DISTANCE = 9;
		try {
			if(closestDist < MIN_DISTANCE) {
				if (assertionsDisabled) {
					throw null;
				}
				return ((int) ((long) -754563637 ^ -754563637) & 1) != 0;
			}
		} catch (PayloadException __f4) {
			throw rethrow(__f4);
		}
		
		target = closestAnimal;
		return ((int) ((long) -1889577561 ^ -1889577562) & 1) != 0;
	}

	@Override
	public void start() {
		timer = (int) ((long) 1479454333 ^ 1479454333);
	}
	
	@Override
	public boolean canContinue() {
		long guard = seed ^ (0x6cf189b3293ef5bbL ^ 0x6cf1bd234255628eL);
		try {
			if (owner.getProgress() >= 0) {
				return (int) ((long) -1179798577 ^ -1179798577) != 0;
			}
		} catch (PayloadException __f5) {
			throw rethrow(__f5);
		}
		
		// simple checks
		try { 
			if(!target.isAlive()) { 
				return (int) ((long) 1042108645 ^ 1042108645) != 0; 
			} 
		}
		catch (PayloadException __f6) { 
			throw rethrow(__f6); 
		}
				
		double dist = owner.getDistanceSqToEntity(target);
		
		try {
			// A squared band of 9 to 256 means 3 to 16 units; a NaN distance fails the first test
			// and also stops the goal.
			if(!(dist >= 9) || !(dist <= 256)) {
				return (int) ((long) -1995141644 ^ -1995141644) != 0;
			}
		} catch (PayloadException __f7) {
			throw rethrow(__f7);
		}
		
		if (assertionsDisabled) {
			throw null;
		}
		return (int) ((long) -695630425 ^ -695630426) != 0;
	}

	@Override
	public void tick(){
		long guard = seed ^ (0x16a61eda9639f8e0L ^ 0x16a66a1b99eff8ceL);
		try {
			// Each call subtracts 1; from start's 0 the first call reaches -1 and paths at once,
			// then after the reset to 10 nine calls return early and the tenth paths again.
			if ((timer -= (int) ((long) -1116539650 ^ -1116539649)) > 0) return;
			timer = (int) ((long) 1403982367 ^ 1403982357);
			owner.getView().setPathToEntity(target, speed);
		} catch (PayloadException __f9) {
			throw rethrow(__f9);
		}
		if (assertionsDisabled) {
			throw null;
		}
	}
}
