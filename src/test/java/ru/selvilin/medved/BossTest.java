/*
 * Drives the boss level through the running game, reading the boss's private state by reflection
 * on the game thread. The helpers read its state-machine name, the animation on track 0, its
 * phase-one life and whether its head weak point is open. The first test checks that BOSS leaves
 * the menu only when bossEnabled is set. It then walks the hero in to trigger the mutation, waits
 * for phase one, sees the tie open after a hit, shoots the boss down and checks both the printed
 * end of death and the removal of the phase-one bodies. The second test checks that life stays at
 * 60 while the tie is closed.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import ru.selvilin.medved.enemies.boss.Boss;
import ru.selvilin.medved.screens.gamescreen.GameScreen;
import ru.selvilin.medved.screens.gamescreen.GameStage;
import ru.selvilin.medved.screens.menuscreen.MenuScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.selvilin.medved.LevelTest.teleport;

public class BossTest extends GameTest {

    @After
    public void bossOff() {
        // Restores the default, so later test classes do not start with the boss level reachable.
        SuperClass.bossEnabled = false;
    }

    static Boss boss() {
        return gl(() -> {
            // Returns the first Boss among the stage's sorted actors, or null when the level has
            // none.
            for (Actor a : ((Group) field(GameStage.instance, "sortedActors")).getChildren())
                if (a instanceof Boss) return (Boss) a;
            return null;
        });
    }

    static String state(Boss boss) {
        // getCurrentState is called reflectively on whatever object fsm holds; its toString gives
        // the names compared below, such as "GIRL" or "PHASE_1".
        return gl(() -> field(boss, "fsm").getClass().getMethod("getCurrentState").invoke(field(boss, "fsm")).toString());
    }

    static String animation(Boss boss) {
        return gl(() -> {
            AnimationState state = field(boss.skeletonWrapper, "animationState");
            return state.getCurrent(0).getAnimation().getName();
        });
    }

    static float life(Boss boss) {
        // Reads the life of strategyPhase1, so it reflects phase one only.
        return gl(() -> field(field(boss, "strategyPhase1"), "life"));
    }

    static boolean tieOpen(Boss boss) {
        // The tie counts as open when the weak point's fixture carries user data, and as closed
        // when that data is null.
        return gl(() -> ((Fixture) field(field(boss.physicBodyWrapper, "headWeakPoint"), "fixture")).getUserData() != null);
    }

    /** Aims at the boss's tie every frame while the mouse is held, for the given frames. */
    static void fireAtTheTie(Boss boss, int frames) {
        mouseButton(true);
        // Stops early once life reaches zero; the position is read afresh on each pass because the
        // weak point moves with the head.
        for (int i = 0; i < frames && life(boss) > 0; i++) {
            Vector2 tie = gl(() -> boss.physicBodyWrapper.getWeakPointPosition(new Vector2()));
            LevelTest.aimAt(tie.x, tie.y);
        }
        mouseButton(false);
    }

    @Test
    public void bossIsReachedOnlyWhenEnabledAndGoesFromGirlThroughPhaseOneToDeath() {
        // With bossEnabled still false, START then BOSS leaves the game on MenuScreen; the back
        // button returns to the start screen for the second attempt.
        click(textButton("START"));
        click(textButton("BOSS"));
        assertTrue(game.getScreen() instanceof MenuScreen);

        SuperClass.bossEnabled = true;
        click(styledButton("backButton"));
        click(textButton("START"));
        click(textButton("BOSS"));
        LevelTest.waitForGameScreen();
        Boss boss = boss();
        assertNotNull(boss);
        assertEquals("GIRL", state(boss));
        assertEquals(0f, gl(() -> ((com.esotericsoftware.spine.Skeleton) field(boss.skeletonWrapper, "skeleton")).getColor().r), 0f);

        // At x 14 she stays GIRL for half a second, while at 16.5 she is MUTATING within three
        // frames, so the trigger lies between those two points.
        teleport(14f, 9.5f);
        seconds(0.5f);
        assertEquals("GIRL", state(boss));
        teleport(16.5f, 9.5f);
        frames(3);
        assertEquals("MUTATING", state(boss));
        assertEquals("mutate", animation(boss));
        // Polls for up to 50 × 0.1 s = 5 s.
        for (int i = 0; i < 50 && !state(boss).equals("PHASE_1"); i++) seconds(0.1f);
        assertEquals("PHASE_1", state(boss));
        Vector2 tie = gl(() -> boss.physicBodyWrapper.getWeakPointPosition(new Vector2()));
        com.esotericsoftware.spine.Bone head = gl(() -> boss.skeletonWrapper.getMonsterSkeleton().findBone("head"));
        // The weak point must follow the head bone to within 0.3 units on each axis.
        assertEquals(head.getWorldX(), tie.x, 0.3f);
        assertEquals(head.getWorldY(), tie.y, 0.3f);
        assertEquals(20f, tie.x, 3f);

        boolean struck = false;
        // Polls for up to 8 s, and struck keeps any sighting of "1_hit", which may have ended by
        // the time the tie opens.
        for (int i = 0; i < 80 && !tieOpen(boss); i++) {
            seconds(0.1f);
            struck |= animation(boss).equals("1_hit");
        }
        assertTrue(struck);
        assertTrue(tieOpen(boss));
        assertEquals("1_scream", animation(boss));

        // Collected while the phase-one attachments still exist, so their bodies can be looked up
        // in the world after the death.
        Array<Body> doomed = new Array<>();
        gl(() -> {
            for (Object attachment : (Array<?>) field(boss.physicBodyWrapper, "attachsToRemovePhase1"))
                doomed.add(field(attachment, "body"));
            return null;
        });
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out goes to a buffer with autoflush, so the game's printed messages can be
        // searched; the console is restored before the final assertions.
        System.setOut(new PrintStream(printed, true));
        // Up to 30 rounds: fire 10 aims while the tie is open, otherwise wait 0.2 s for it to open
        // again.
        for (int i = 0; i < 30 && life(boss) > 0; i++) {
            if (tieOpen(boss)) fireAtTheTie(boss, 10);
            else seconds(0.2f);
        }
        assertTrue(life(boss) <= 0);
        assertEquals("1_death", animation(boss));
        frames(3);
        // Three frames into "1_death" the message has not appeared yet, so the death animation
        // lasts longer than that.
        assertFalse(printed.toString().contains("death ended"));
        for (int i = 0; i < 40 && !printed.toString().contains("death ended"); i++) seconds(0.1f);
        System.setOut(console);
        assertTrue(printed.toString().contains("death ended"));
        // The death ends on its last pose.
        assertEquals(-90f, gl(() -> boss.skeletonWrapper.getMonsterSkeleton().findBone("body").getRotation()), 1f);
        Array<Body> bodies = gl(() -> {
            Array<Body> all = new Array<>();
            GameStage.world.getBodies(all);
            return all;
        });
        // contains with identity true compares the exact Body objects rather than using equals.
        for (Body body : doomed) assertFalse(bodies.contains(body, true));
        assertTrue(game.getScreen() instanceof GameScreen);
    }

    @Test
    public void shotsHurtTheBossOnlyWhileSheScreams() {
        SuperClass.bossEnabled = true;
        click(textButton("START"));
        click(textButton("BOSS"));
        LevelTest.waitForGameScreen();
        Boss boss = boss();
        teleport(16.5f, 9.5f);
        for (int i = 0; i < 50 && !state(boss).equals("PHASE_1"); i++) seconds(0.1f);
        assertFalse(tieOpen(boss));
        // The same Array object is read later in the loop, so it shows effects added after this
        // point as long as the controller keeps that array.
        Array<?> effects = field(field(VisualEffectsController.class, "instance"), "descArray");
        boolean impacts = false;
        mouseButton(true);
        // At most 40 aims; the loop ends the first time the tie is seen open.
        for (int i = 0; i < 40; i++) {
            // Read in one go, so a hit is seen with the state of the tie it met.
            float[] lifeWhileClosed = gl(() -> tieOpen(boss) ? null : new float[]{life(boss)});
            if (lifeWhileClosed == null) break;
            assertEquals(60f, lifeWhileClosed[0], 0f);
            Vector2 tie = gl(() -> boss.physicBodyWrapper.getWeakPointPosition(new Vector2()));
            LevelTest.aimAt(tie.x, tie.y);
            // impacts becomes true if any effect was listed after any aim, showing that shots
            // landed while life stayed at 60.
            impacts |= effects.size > 0;
        }
        mouseButton(false);
        assertTrue(impacts);
    }
}
