/*
 * Arena that, once touched, registers itself with appendArena. Its update then spawns the listed
 * enemies one per period and returns true once the last one is out.
 */
package ru.selvilin.medved.enemies.arenas;

import com.badlogic.gdx.physics.box2d.Fixture;

import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.terrain.ArenaDesc;

public class TimerArena extends Arena {
    private final float period;
    private float nextEnemyTime = 0;
    private int spawnIndex = 0;

    public TimerArena(ArenaDesc desc, EnemyController enemyController) {
        super(desc, enemyController);
        // desc.data must be a Float holding the spawn period, in the same units as delta.
        period = (Float)desc.data;
    }

    @Override
    public boolean update(float delta) {
        nextEnemyTime-=delta;
        // Because the timer starts at 0, the first call spawns immediately, and the loop catches
        // up on long frames. With period 1 and delta 2.5, the timer goes -2.5, -1.5, -0.5, 0.5,
        // giving three spawns. A period of zero spawns the whole remaining list in one call.
        while(nextEnemyTime <= 0){
            nextEnemyTime+=period;
            enemyController.spawnEnemy(enemiesToSpawn.get(spawnIndex));
            if(++spawnIndex >= enemiesToSpawn.size) return true;
        }
        return false;
    }

    @Override
    public void onContact(Fixture contact, Fixture other) {
        enemyController.appendArena(this);
        removeBody();
    }
}
