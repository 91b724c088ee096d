/*
 * Static lookup tables describe each level of a set: a par and a maximum that isBest and
 * isAcceptable compare numJumps against, a code name and a star letter. Each per-level table
 * stores a set's 21 entries in a layout where level id maps to index (id % 3) * 7 + id / 3, so ids
 * 0, 1, 2 land at 0, 7, 14 and id 3 lands at 1. getPar, getMax, getStarLetter, getCodeName,
 * isBest, isAcceptable and shapeMatches all repeat that mapping. msgFromSetShape and
 * achievementCompleted instead take a progress array indexed by plain id and judge it against the
 * shape patterns or per-set rules.
 */
package com.oblafen.sride.utils;

public class LevelPar {

    /**
     * Par per level in the mapped layout, five sets; isBest counts 1 up to this value as best.
     */
    private static final int[][] pars = { 
    		{ 1, 1, 1, 2, 1, 2, 2, 1, 2, 1, 2, 1, 1, 2, 1, 2, 3, 4, 1, 1, 2 }, 
            { 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 2, 3, 3, 1, 2, 1, 1, 1, 3, 2 }, 
            { 1, 2, 2, 1, 2, 2, 1, 1, 1, 2, 1, 2, 1, 2, 2, 2, 2, 1, 3, 2, 1 },
            { 1, 1, 1, 1, 1, 3, 1, 1, 1, 2, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1, 2 },
            { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }
    };

    /**
     * Upper limit per level in the mapped layout, five sets; isAcceptable counts 1 up to this
     * value as acceptable.
     */
    private static final int[][] maxs = {
            { 5, 3, 3, 3, 2, 4, 3, 3, 3, 3, 4, 3, 3, 3, 4, 4, 5, 6, 2, 4, 3 },
            { 3, 3, 2, 3, 3, 2, 4, 2, 2, 2, 2, 3, 5, 6, 3, 4, 3, 2, 2, 5, 3 },
            { 3, 3, 3, 2, 4, 4, 3, 3, 4, 4, 2, 3, 3, 4, 3, 4, 5, 2, 5, 3, 2 },
            { 2, 2, 2, 3, 3, 6, 2, 2, 3, 3, 2, 3, 4, 2, 2, 2, 2, 3, 3, 3, 4 },
            { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }
    };

    /**
     * Seven rows where pars and maxs have five, so getCodeName accepts sets 0 to 6 while getPar
     * and getMax accept only 0 to 4.
     */
    private static final String[][] codeNames = {
    		{"Our", "world,", "with", "its", "rules", "of", "causality,", "has", "trained us", "to be", 
    			"miserly", "with", "forgiveness.", "By", "forgiving", "them", "too", "readily,", "we can be", "badly", "hurt."},
    			{"Im", "used to", "it.", "Im", "content.", "I used", "to", "find", "joy", "in", "the", 
    				"company", "of", "others.", "Now", "I only", "have", "the", "company", "of", "myself"},
    				{"Here", "come", "the", "test", "results:", "You", "are a", "horrible", "person.", "Thats", "what", "it", 
    					"says:", "a horrible", "person.", "We", "werent", "even", "testing", "for", "that"},
    					{"The color", "pamphlet", "they", "were", "handing", "out", "indicates", "the product", "will", "change", 
    						"the world", "forever.", "Shhh...", "They are", "about to", "reveal", "World", "of Goo", "Corporations", "new", "Product Z"},
    						{"Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 1", "Level 2", "Level 3", 
            "Level 5", "Level 5", "Level 6", "Level 7", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7"},
            {"Hello world", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 1", "Level 2", "Level 3", 
            "Level 5", "Level 5", "Level 6", "Level 7", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7"},
            {"Hello world", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 1", "Level 2", "Level 3", 
                "Level 5", "Level 5", "Level 6", "Level 7", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7"}
    };

    public static boolean isBest(int set, int id, int numJumps) {
        // Example: set 0, id 4 gives i = 1 * 7 + 4 / 3 = 8, and pars[0][8] is 2, so 1 or 2 jumps
        // is best.
        int i = (id % 3) * 7 + id / 3;
        // The numJumps > 0 test rejects 0 even though 0 is below every par.
        return (numJumps > 0 && numJumps <= pars[set][i]);
    }

    public static boolean isAcceptable(int set, int id, int numJumps) {
        int i = (id % 3) * 7 + id / 3;
        // For the same set 0, id 4, maxs[0][8] is 3, so 3 jumps is acceptable but not best.
        return (numJumps > 0 && numJumps <= maxs[set][i]);
    }

    public static int getPar(int set, int id) {
        int i = (id % 3) * 7 + id / 3;
        return pars[set][i];
    }

    public static int getMax(int set, int id) {
        int i = (id % 3) * 7 + id / 3;
        return maxs[set][i];
    }

    // a few levels are named without the "Level " prefix
    public static String getName(int set, int id) {
        // These five pairs use the raw id with no index mapping; set 0, id 6 returns "1.7".
        if ((set == 0 && id == 6) || (set == 1 && id == 17) || (set == 2 && id == 4) || (set == 3 && id == 0)
                || (set == 4 && id == 19))
            return (set + 1) + "." + (id + 1);
        // Every other level gets the prefix, e.g. set 2, id 0 returns "Level 3.1".
        return "Level " + (set + 1) + "." + (id + 1);
    }

    /**
     * Seven rows, one letter per level in the mapped layout.
     */
    private static final char[][] starLetters = {
            {'S', 'P', 'T', 'U', 'A', 'L', 'E', 'U', 'O', 'Y', 'R', 'M', 'O', 'R', 'P', 'R', 'O', 'G', 'E', 'P', 'S'},
            {'U', 'E', 'U', 'N', 'M', 'S', 'R', 'N', 'S', 'W', 'T', 'T', 'T', 'V', 'L', 'S', 'A', 'E', 'O', 'A', 'E'},
            {'W', 'O', 'M', 'I', 'G', 'E', 'Y', 'E', 'V', 'A', 'N', 'A', 'S', 'O', 'L', 'E', 'K', 'G', 'M', '4', 'U'},
            {'B', 'K', 'B', 'R', 'C', 'T', 'H', 'U', 'E', 'O', 'D', 'O', 'S', 'N', 'T', 'Y', 'A', 'S', 'S', 'T', 'K'},
            {'G', 'E', 'P', 'N', 'O', 'S', 'H', 'A', 'L', 'M', 'T', 'S', 'S', 'N', 'M', 'O', 'E', 'C', 'T', 'T', 'K'},
            {'P', 'A', 'M', 'H', 'O', 'E', 'E', 'I', 'C', 'I', 'T', 'T', 'S', 'A', 'R', 'Y', 'G', 'N', 'B', 'T', 'L'},
            {'B', 'I', 'U', 'S', 'M', 'A', 'W', 'U', 'T', 'I', 'G', 'E', 'N', 'A', 'T', 'R', 'N', 'A', 'S', 'Y', 'Y'}
    };

    public static char getStarLetter(int set, int id) {
        int i = (id % 3) * 7 + id / 3;
        return starLetters[set][i];
    }

    public static String getCodeName(int set, int id) {
        int i = (id % 3) * 7 + id / 3;
        return codeNames[set][i];
    }

    /**
     * Twenty patterns of 21 flags in the mapped layout; shapeMatches only compares signs, so each
     * entry marks a level as zero or positive.
     */
    private static int[][] shapes = {
    	{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    	{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1},
    	{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0},
    	{0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0},
    	{0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0},
    	{1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1},
    	{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
    	{0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0},
    	{1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1},
    	{1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    	{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
    	{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1},
    	{1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1},
    	{0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0},
    	{1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 0},
    	{0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0},
    	{0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0},
    	{0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1},
    	{0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0},
    	{0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0}
    };
    /**
     * Parallel to shapes: message i goes with pattern i.
     */
    private static String[] shapeMsgs = {
    	"Now you've got nothing :(", //A
    	"Every Pawn is a potential Queen", //B
    	"Though king dies, game goes on", //C
    	"Sheepiness is the biggest sin...", //D
    	"...and I don't like sinners", //E
    	"A whole can't be perfect...", //F
    	"...if it is rotten inside", //G
    	"2B?", //H
    	"!2B?", //I
    	"Real games should have layers...", //J
    	"...like ogres do, or onions...", //K
    	"...game without extras sux!", //L
    	"Is zebra white with black strips...", //M
    	"...or is it the other way around?", //N
    	"Big fish and small fish...", //O
    	"...were swimming in a pond...", //P
    	"...and now one is gone", //Q
    	"I'm just a small fish...", //R
    	"...but not that dumb...", //S
    	"...just have to find a smaller pond" //T
    };

    /**
     * Patterns are tried in array order and the first match wins, so an earlier pattern hides a
     * later one that also matches. All-zero progress matches pattern 0. Any -1 entry has signum
     * -1, which no 0/1 pattern has, so null is returned.
     */
    public static String msgFromSetShape(int[] progress) {
    	for (int i = 0; i < shapes.length; i ++) {
    		if (shapeMatches(shapes[i], progress)) {
    			return shapeMsgs[i];
    		}
    	}
    	return null;
    }
    
    private static boolean shapeMatches(int[] pattern, int[] progress) {
    	for (int  i = 0; i < progress.length; i ++) {
    		// Progress is read by plain id and the pattern through the mapping. A seven-entry
    		// progress array checks only ids 0 to 6, which are indices 0, 7, 14, 1, 8, 15, 2. An
    		// empty array checks nothing and matches.
    		if (Math.signum(pattern[(i % 3) * 7 + i / 3]) != Math.signum(progress[i]))
    			return false;
    	}
    	return true;
    }

    /**
     * Each case starts at true and clears on the first failing entry. An empty progress array
     * passes sets 0 to 4, and any other setId returns false.
     */
    public static boolean achievementCompleted(int setId, int[] progress) {
    	boolean completed = false;
    	switch (setId) {
    	// Every level needs a positive value.
    	case 0:
    		completed = true;
    		for (int p : progress) if (p <= 0) {
    			completed = false; break;
    		}
    		break;
    	// Each value must lie in 1 to par. For example, set 1, id 1 maps to index 7, where par is
    	// 1, so only 1 passes.
    	case 1:
    		completed = true;
    		for (int i = 0; i < progress.length; i ++) 
    			if (progress[i] <= 0 || progress[i] > getPar(setId, i)) {
    			completed = false; break;
    		}
    		break;
    	// Every value must be exactly zero.
    	case 2:
    		completed = true;
    		for (int p : progress) if (p != 0) {
    			completed = false; break;
    		}
    		break;
    	case 3:
    		completed = true;
    		// Each value must be strictly above par. For example, set 3, id 15 maps to index 5,
    		// where par is 3, so at least 4 is needed.
    		for (int i = 0; i < progress.length; i ++) 
    			if (progress[i] <= getPar(setId, i)) {
    			completed = false; break;
    		}
    		break;
    	// Even ids follow the set 1 rule and odd ids must be zero. All pars in set 4 are 1, so
    	// even ids need exactly 1.
    	case 4:
    		completed = true;
    		for (int i = 0; i < progress.length; i ++) {
    			if (i % 2 == 0) {
    				if (progress[i] <= 0 || progress[i] > getPar(setId, i)) {
    					completed = false; break;
    				}
    			} else {
    				if (progress[i] != 0) {
    					completed = false; break;
    				}
    			}
			}
    		break;
    	}
    	return completed;
    }

}
