/*
 * Exercises enemies on level 0 through the running game, with every read and change done on the
 * game thread. Helpers list enemies of a type from the stage's sorted actors, read the hero's life
 * from the health bar and read an enemy's state-machine state. Other helpers move, hurt or spawn
 * enemies. The tests cover arena spawning, shrimp chasing and hitting, the shrimp's one-time
 * mutation, hit feedback and removal after death, hazard and maggot bursts, guard prowling and
 * shooting, the hero's death and return to the menu, and the immortality and enemiesOff switches.
 * Coordinates are world positions in level 0.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.ai.fsm.StateMachine;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import ru.selvilin.medved.enemies.Enemy;
import ru.selvilin.medved.enemies.EnemyController;
import ru.selvilin.medved.enemies.Hazard;
import ru.selvilin.medved.enemies.Maggot;
import ru.selvilin.medved.enemies.Shrimp;
import ru.selvilin.medved.enemies.security.Security;
import ru.selvilin.medved.enemies.shareddata.EnemyGlobalSharedData;
import ru.selvilin.medved.hero.Bullet;
import ru.selvilin.medved.hud.Healthbar;
import ru.selvilin.medved.physic.PhysicUtils;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.selvilin.medved.LevelTest.hero;
import static ru.selvilin.medved.LevelTest.startLevel;
import static ru.selvilin.medved.LevelTest.teleport;

public class EnemyTest extends GameTest {

    @After
    public void switchesBack() {
        SuperClass.immortality = false;
        SuperClass.enemiesOff = false;
    }

    @SuppressWarnings("unchecked")
    static <T extends Enemy> Array<T> enemies(Class<T> type) {
        return gl(() -> {
            Array<T> out = new Array<>();
            for (Actor a : ((Group) field(GameStage.instance, "sortedActors")).getChildren())
                if (type.isInstance(a)) out.add((T) a);
            return out;
        });
    }

    static float life() {
        // The tests treat 100 as full life, so life() == 100 means the hero has not been hurt yet.
        return gl(() -> field(Healthbar.instance, "curLife"));
    }

    static String state(Enemy enemy) {
        return gl(() -> ((StateMachine<?>) field(enemy, "fsm")).getCurrentState().toString());
    }

    static void place(Enemy enemy, float x, float y) {
        gl(() -> {
            enemy.body.setTransform(x, y, 0);
            // Velocity is cleared so the enemy stays where it was put instead of carrying on with
            // its earlier motion.
            enemy.body.setLinearVelocity(0, 0);
            return null;
        });
    }

    static void damage(Enemy enemy, float amount) {
        gl(() -> {
            // Damage is dealt as physical damage with the hero as its source.
            enemy.onDamage(amount, hero(), PhysicUtils.DamageType.Physic);
            return null;
        });
    }

    static void spawn(float x, float y, EnemyGlobalSharedData.EnemyType type) {
        gl(() -> {
            EnemyController.instance.spawnEnemy(x, y, null, type);
            return null;
        });
        // Three frames give the spawned enemy time to appear on the stage before callers look for
        // it.
        frames(3);
    }

    @Test
    public void aSimpleArenaSpawnsAllAtOnceAndATimerArenaOnePerPeriod() {
        SuperClass.immortality = true;
        startLevel(0);
        teleport(20f, 7.5f);
        frames(6);
        // Six frames after the hero enters the first arena, both shrimps and the hazard are
        // already present at once.
        assertEquals(2, enemies(Shrimp.class).size);
        assertEquals(1, enemies(Hazard.class).size);
        boolean climbsOut = false;
        for (Shrimp shrimp : enemies(Shrimp.class))
            climbsOut |= state(shrimp).equals("APPEARING") && gl(() -> shrimp.animationState.getCurrent(0).getAnimation().getName()).equals("getOut");
        assertTrue(climbsOut);

        // The timer arena lies beyond x 32.5 (see inRoomC). After about 0, 0.6, 1.7 and 3.2 s the
        // counts are 1, 1, 2 and 3 enemies.
        teleport(35f, 7.5f);
        frames(4);
        assertEquals(1, inRoomC());
        assertEquals(1, enemies(Security.class).size);
        seconds(0.6f);
        assertEquals(1, inRoomC());
        seconds(1.1f);
        assertEquals(2, inRoomC());
        seconds(1.5f);
        assertEquals(3, inRoomC());
    }

    static int inRoomC() {
        // Counts every enemy past x 32.5, the guard included.
        int count = 0;
        for (Enemy enemy : enemies(Enemy.class)) if (enemy.getX() > 32.5f) count++;
        return count;
    }

    @Test
    public void shrimpsWalkToTheHeroAndHitIt() {
        startLevel(0);
        teleport(20f, 7.5f);
        frames(6);
        Shrimp walker = null;
        // If several shrimps are walking, the last one in stage order is kept.
        for (Shrimp shrimp : enemies(Shrimp.class)) if (state(shrimp).equals("WALK")) walker = shrimp;
        assertNotNull(walker);
        Shrimp shrimp = walker;
        // Moves the hazards out of the way, so a drop in life cannot come from them.
        for (Hazard hazard : enemies(Hazard.class)) place(hazard, 29f, 12f);
        float distance = gl(() -> shrimp.body.getPosition().dst(hero().getX(), hero().getY()));
        seconds(1f);
        // The shrimp must close at least one unit of distance in one second.
        assertTrue(gl(() -> shrimp.body.getPosition().dst(hero().getX(), hero().getY())) < distance - 1f);
        // Waits up to 300 frames for the first hit.
        for (int i = 0; i < 300 && life() == 100; i++) frames(1);
        assertTrue(life() < 100);
        // The hit blinks the hero white for a moment, read in the frame of the blow.
        assertTrue(gl(() -> {
            hero().onDamage(1, shrimp, PhysicUtils.DamageType.Physic);
            return (Float) field(field(hero(), "colorInterpolator"), "accumulator");
        }) > 0);
    }

    @Test
    public void aShrimpMutatesAtMostOnceAndLeavesAfterItsDeath() {
        SuperClass.immortality = true;
        startLevel(0);
        teleport(20f, 7.5f);
        frames(6);
        Shrimp shrimp = enemies(Shrimp.class).first();
        // Finds the smallest seed whose first randomBoolean is false; for example, if seed 0 gives
        // true and seed 1 gives false, mutating is 1.
        int seed = 0;
        while (true) {
            MathUtils.random.setSeed(seed);
            if (!MathUtils.randomBoolean()) break;
            seed++;
        }
        final int mutating = seed;
        gl(() -> {
            // Reseeded inside the same task as the damage, so the shrimp's random draws start from
            // that seed with no frame in between.
            MathUtils.random.setSeed(mutating);
            shrimp.onDamage(1000, hero(), PhysicUtils.DamageType.Physic);
            return null;
        });
        assertEquals("MUTATE", state(shrimp));
        assertTrue((Boolean) field(shrimp, "mutated"));
        // A 1000-point hit mutates the shrimp instead of killing it, leaving 40 hit points.
        assertEquals(40, (int) (Integer) field(shrimp, "hitPoint"));
        assertNotNull(shrimp.body);

        // A second lethal hit cannot mutate it again. The body is dropped at once, while the actor
        // stays on the stage for up to 1.2 s.
        damage(shrimp, 1000);
        assertEquals("DEATH", state(shrimp));
        assertNull(shrimp.body);
        assertNotNull(shrimp.getParent());
        seconds(1.2f);
        assertNull(shrimp.getParent());
    }

    @Test
    public void anEnemyHitBlinksWhiteBleedsAndDiesThenIsGone() {
        SuperClass.immortality = true;
        startLevel(0);
        teleport(35f, 7.5f);
        frames(4);
        Security guard = enemies(Security.class).first();
        place(guard, 38f, 7.5f);
        // Aims at 0.7 units above the spot where the guard is held.
        LevelTest.aimAt(38f, 8.2f);
        Array<?> effects = field(field(VisualEffectsController.class, "instance"), "descArray");
        boolean blinked = false, bled = false;
        mouseButton(true);
        // Up to 200 passes, ending early once the guard reaches DEATH.
        for (int i = 0; i < 200 && !state(guard).equals("DEATH"); i++) {
            // Held in the line of fire; checked on the game thread, since the body goes at death.
            gl(() -> {
                if (guard.body != null) guard.body.setTransform(38f, 7.5f, 0);
                return null;
            });
            blinked |= gl(() -> (Float) field(field(guard, "colorInterpolator"), "accumulator") > 0);
            bled |= gl(() -> {
                // Counts as bleeding if any listed effect has a type other than Explosion.
                for (Object effect : effects) if (!field(effect, "type").toString().equals("Explosion")) return true;
                return false;
            });
        }
        mouseButton(false);
        assertTrue(blinked);
        assertTrue(bled);
        assertEquals("DEATH", state(guard));
        assertNull(guard.body);
        assertNotNull(guard.getParent());
        seconds(1.2f);
        assertNull(guard.getParent());
    }

    @Test
    public void aHazardBurstsHurtingAllAroundAndLeavesThreeMaggotsThatBurstInTurn() {
        startLevel(0);
        teleport(20f, 7.5f);
        frames(6);
        Hazard hazard = enemies(Hazard.class).first();
        // Run twice because a lethal hit can mutate a shrimp instead of killing it; the second
        // pass kills any that mutated.
        for (Shrimp shrimp : enemies(Shrimp.class)) damage(shrimp, 1000);
        for (Shrimp shrimp : enemies(Shrimp.class)) damage(shrimp, 1000);
        // Puts the hazard 1.5 units from the hero at x 20, so it is set off.
        place(hazard, 21.5f, 7.5f);
        for (int i = 0; i < 200 && life() == 100; i++) frames(1);
        assertEquals("BURST", state(hazard));
        // The burst takes at least 25 of the 100 life.
        assertTrue(life() <= 75f);
        Array<Maggot> maggots = new Array<>();
        // Collected by identity over up to 20 frames, so a maggot that has already burst still
        // counts toward the three.
        for (int i = 0; i < 20 && maggots.size < 3; i++) {
            frames(1);
            for (Maggot maggot : enemies(Maggot.class)) if (!maggots.contains(maggot, true)) maggots.add(maggot);
        }
        assertEquals(3, maggots.size);
        // Waits up to 3 s for every maggot to burst.
        for (int i = 0; i < 30 && enemies(Maggot.class).size > 0; i++) seconds(0.1f);
        assertNull(hazard.getParent());
        for (Maggot maggot : maggots) assertNull(maggot.getParent());
        // Life falls further below 75, so the maggot bursts hurt the hero too.
        assertTrue(life() < 75f);
    }

    @Test
    public void aMaggotBurstingAmongOthersSetsOffEveryOneInReach() {
        startLevel(0);
        teleport(3f, 3f);
        // Four maggots at (12, 3) to (12, 6); each spawn waits three frames.
        for (int i = 0; i < 4; i++) spawn(12f, 3f + i, EnemyGlobalSharedData.EnemyType.Maggot);
        Array<Maggot> maggots = enemies(Maggot.class);
        assertEquals(4, maggots.size);
        // Three maggots around the first, each within its reach but out of each other's.
        gl(() -> {
            // The first maggot is 1.2 from each of the others, which are 1.70 or 2.4 apart from
            // one another, so every later burst can only be set off by the first.
            maggots.get(0).body.setTransform(10f, 5f, 0);
            maggots.get(1).body.setTransform(11.2f, 5f, 0);
            maggots.get(2).body.setTransform(8.8f, 5f, 0);
            maggots.get(3).body.setTransform(10f, 6.2f, 0);
            maggots.get(0).onDamage(100, hero(), PhysicUtils.DamageType.Physic);
            return null;
        });
        // All four are already BURST when read after the task, before any frames have been waited
        // for.
        for (Maggot maggot : maggots) assertEquals("BURST", state(maggot));
        seconds(0.8f);
        assertEquals(0, enemies(Maggot.class).size);
    }

    @Test
    public void guardsWanderSpotTheHeroThroughTheWallsAimAndFireRedBullets() {
        SuperClass.immortality = true;
        startLevel(0);
        teleport(35f, 7.5f);
        frames(4);
        Security guard = enemies(Security.class).first();
        // With the hero at (30.5, 12) and the guard at (34, 12), the guard should be in PROWL, not
        // attacking.
        teleport(30.5f, 12f);
        place(guard, 34f, 12f);
        seconds(1.2f);
        assertEquals("PROWL", state(guard));
        float x = guard.getX(), y = guard.getY();
        seconds(3.5f);
        // Moving is measured as the sum of x and y change, which must exceed 0.5 over 3.5 s.
        assertTrue(Math.abs(guard.getX() - x) + Math.abs(guard.getY() - y) > 0.5f);

        place(guard, 36f, 4f);
        // Guard at (36, 4) and hero at (34, 8): the guard must switch to ATTACK within 1.2 s.
        teleport(34f, 8f);
        seconds(1.2f);
        assertEquals("ATTACK", state(guard));
        boolean red = false;
        // Checks every two frames, up to 40 frames, for a red bullet among the unsorted actors.
        for (int i = 0; i < 20 && !red; i++) {
            frames(2);
            red = gl(() -> {
                for (Actor a : ((Group) field(GameStage.instance, "unsortedActors")).getChildren())
                    if (a instanceof Bullet && field(a, "appearance") == Bullet.BulletApperance.Red) return true;
                return false;
            });
        }
        assertTrue(red);
    }

    @Test
    public void theHeroDiesAtZeroLifeAndTheMenuOpensFourSecondsLater() {
        startLevel(0);
        // Brings life from 100 down to 5, so 10 gas damage is lethal.
        gl(() -> Healthbar.substractLife(95));
        gl(() -> {
            hero().onDamage(10, hero(), PhysicUtils.DamageType.Gas);
            return null;
        });
        assertTrue(gl(() -> (Boolean) field(field(hero(), "skeletonWrapper"), "deathAminationPlaying")));
        // The screen is still the level at 3.5 s and the menu by 4.5 s, so the switch falls
        // between those times.
        seconds(3.5f);
        assertTrue(game.getScreen() instanceof GameScreen);
        seconds(1f);
        assertTrue(game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void leavingTheLevelByThePauseMenuAfterDeathKeepsTheNextLevel() {
        startLevel(0);
        gl(() -> {
            // The hero dies first; the restart must stop the pending switch to the menu from
            // replacing the new level 4.5 s later.
            hero().onDamage(1000, hero(), PhysicUtils.DamageType.Gas);
            return null;
        });
        click(styledButton("pauseButton"));
        click(textButton("RESTART"));
        LevelTest.waitForGameScreen();
        GameScreen level = (GameScreen) game.getScreen();
        seconds(4.5f);
        assertSame(level, game.getScreen());
    }

    @Test
    public void immortalityKeepsTheHeroAliveAndEnemiesOffSpawnsNone() {
        SuperClass.immortality = true;
        SuperClass.enemiesOff = true;
        startLevel(0);
        gl(() -> {
            hero().onDamage(1000, hero(), PhysicUtils.DamageType.Gas);
            return null;
        });
        // With immortality set, 1000 damage does not start the death animation.
        assertFalse(gl(() -> (Boolean) field(field(hero(), "skeletonWrapper"), "deathAminationPlaying")));
        teleport(20f, 7.5f);
        seconds(0.5f);
        // Half a second inside the first arena spawns nothing while enemiesOff is set.
        assertEquals(0, enemies(Enemy.class).size);
    }
}
