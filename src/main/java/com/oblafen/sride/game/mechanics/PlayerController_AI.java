/*
 * Steers an AI vehicle toward points on checkpoints, reading per-vehicle stat bonuses from a level
 * table.
 */
package com.oblafen.sride.game.mechanics;

import com.oblafen.sride.game.CheckpointsManager;
import com.oblafen.sride.game.Player;
import com.oblafen.sride.menu.utils.LevelPreview;

/**
 * AI
 */
public class PlayerController_AI extends PlayerController {
	
	private Vector2 targetPos;
	private CheckpointsManager checkpointsManager;
	private Player player;
	
	// percent bonuses of the AI vehicle turned into multipliers (1 = no bonus)
	public float accMultiplier, spdMultiplier, 
		massMultiplier, dragMultiplier; 
	
	
	public PlayerController_AI(CheckpointsManager chpm, int setId, int levelId, int aiId){
		targetPos = new Vector2();
		
		this.checkpointsManager = chpm;
		
		// Each entry is a percentage turned into a multiplier, e.g. 20 gives 1.2 and -10 gives
		// 0.9; index 0 is not read here.
		accMultiplier = LevelPreview.AI_vehicles[setId][levelId][aiId][1] / 100f + 1f;
		spdMultiplier = LevelPreview.AI_vehicles[setId][levelId][aiId][2] / 100f + 1f;
		massMultiplier = LevelPreview.AI_vehicles[setId][levelId][aiId][3] / 100f + 1f;
		dragMultiplier = LevelPreview.AI_vehicles[setId][levelId][aiId][4] / 100f + 1f;
	}
	
	public void setPlayer(Player p){
		this.player = p;
	}
	
	@Override
	public void recalculateAccelerationDirection(Vector2 playerPos) {
		// Without a player, it falls back to a checkpoint centre requested with the fixed argument
		// 10.
		if (player == null){
			checkpointsManager.getCheckpointCenter(targetPos, 10);
		} else {			

			// The fraction is 0.45 plus 0.1 times the parity term, e.g. id 2 at checkpoint 0 gives
			// 2 % 2 = 0, so 0.45; the int argument rises from 5 to 10 with speed, and lerp clamps
			// it once speed exceeds STATS_MAX_MAXSPEED.
			checkpointsManager.getPositionOnCheckpoint(targetPos,
					0.45f + 0.1f * ((player.id + checkpointsManager.actCheckpoint/ 40) % 2), 
					(int) Mathf2D.lerp( 5f, 10f, player.rigidbody.velocity.magnitude() / Player.STATS_MAX_MAXSPEED ));
		}
		
		accVector.x = targetPos.x - playerPos.x;
		accVector.y = targetPos.y - playerPos.y;
		accVector.setSize(1.0f);
	}

}
