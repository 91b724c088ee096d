/*
 * Checks LevelPar's static lookups keyed by set and level id: par and max jump counts, names, star
 * letters, messages chosen from a set's pattern of results, and per-set achievements. The results
 * arrays here hold one entry per id, 21 in all.
 */
package com.oblafen.sride.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelParTest {

	/** Job 13: level ids are remapped to table positions; par and max bound the jump counts. */
	@Test
	public void parAndMaxFollowTheRemappedTable() {
		// id 4 sits at position 8.
		assertEquals(2, LevelPar.getPar(0, 4));
		assertEquals(3, LevelPar.getMax(0, 4));
		assertTrue(LevelPar.isBest(0, 4, 2));
		assertFalse(LevelPar.isBest(0, 4, 3));
		assertTrue(LevelPar.isAcceptable(0, 4, 3));
		// A count equal to max is still acceptable, but one above it is not.
		assertFalse(LevelPar.isAcceptable(0, 4, 4));
		// A count of zero is not best, even though it is below par.
		assertFalse(LevelPar.isBest(0, 4, 0));
		assertEquals('U', LevelPar.getStarLetter(0, 1));
		assertEquals("has", LevelPar.getCodeName(0, 1));
	}

	@Test
	public void namesAndShapeMessages() {
		assertEquals("Level 2.3", LevelPar.getName(1, 2));
		assertEquals("2.18", LevelPar.getName(1, 17));
		// A set with every entry at zero yields the empty-handed message.
		assertEquals("Now you've got nothing :(", LevelPar.msgFromSetShape(new int[21]));
		int[] everyOtherPosition = new int[21];
		for (int id = 0; id < 21; id++)
			everyOtherPosition[id] = ((id % 3) * 7 + id / 3) % 2 == 0 ? 3 : 0;
		assertEquals("Every Pawn is a potential Queen", LevelPar.msgFromSetShape(everyOtherPosition));
		int[] none = new int[21];
		none[0] = -1;
		// A -1 in the first entry makes the shape message null.
		assertNull(LevelPar.msgFromSetShape(none));
	}

	@Test
	public void achievementsPerSet() {
		int[] allWithinPar = new int[21];
		java.util.Arrays.fill(allWithinPar, 1);
		assertTrue(LevelPar.achievementCompleted(0, allWithinPar));
		assertTrue(LevelPar.achievementCompleted(1, allWithinPar));
		assertFalse(LevelPar.achievementCompleted(2, allWithinPar));
		// Set 2 is completed by all-zero results, not by all-ones.
		assertTrue(LevelPar.achievementCompleted(2, new int[21]));
		assertFalse(LevelPar.achievementCompleted(3, allWithinPar));
		assertFalse(LevelPar.achievementCompleted(4, allWithinPar));
		int[] evenOnly = new int[21];
		for (int id = 0; id < 21; id += 2)
			evenOnly[id] = 1;
		// Set 4 is completed when only the even ids hold 1, yet not when all of them do.
		assertTrue(LevelPar.achievementCompleted(4, evenOnly));
		assertFalse(LevelPar.achievementCompleted(7, allWithinPar));
	}
}
