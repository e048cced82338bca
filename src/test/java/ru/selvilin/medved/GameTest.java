/*
 * Base for the game tests. The first time any test class runs, it starts one MainClass on a daemon
 * thread named "game" and keeps it for later classes through static fields. gl posts work to that
 * thread and blocks until the result comes back. frames and seconds advance the game by waiting on
 * empty tasks, and the mouse and key helpers call the window's GLFW callbacks directly. The finder
 * helpers search the stages that take input now, and field reads private fields by reflection.
 * backToStart returns to the start screen before each test.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.BeforeClass;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import ru.selvilin.medved.screens.ZimScreen;

/**
 * Runs the real game once per test JVM in a hidden 800x600 window. Input goes in through the
 * window's own GLFW callbacks, so it takes the same path as a player's.
 */
public abstract class GameTest {

    /**
     * Non-null once the game has been started; shared by every test class in the JVM.
     */
    protected static MainClass game;
    private static Thread gameThread;
    /**
     * GLFW window handle, read once at startup and used by each input helper.
     */
    private static long window;

    public interface GlTask<T> {
        T run() throws Exception;
    }

    /** Run on the game thread right before and after MainClass.create. */
    protected static Runnable beforeCreate = () -> { }, afterCreate = () -> { };

    @BeforeClass
    public static void startGame() throws Exception {
        // Later test classes reuse the game that is already running.
        if (game != null) return;
        game = new MainClass() {
            @Override
            public void create() {
                beforeCreate.run();
                super.create();
                afterCreate.run();
            }
        };
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(800, 600);
            config.setInitialVisible(false);
            // Preferences written during tests go under target/test-prefs/, relative to the
            // working directory.
            config.setPreferencesConfig("target/test-prefs/", Files.FileType.Local);
            new Lwjgl3Application(game, config);
        }, "game");
        // A daemon thread lets the JVM exit when the tests end, even though the window is still
        // open.
        thread.setDaemon(true);
        thread.start();
        gameThread = thread;
        // Polls every 10 ms for up to 30 s for the application to exist.
        long deadline = System.currentTimeMillis() + 30000;
        while (Gdx.app == null && System.currentTimeMillis() < deadline) Thread.sleep(10);
        // Read through gl, so the window is queried on the game thread.
        window = gl(() -> ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle());
    }

    /** Every test starts on the start screen, reached the way the menu's back button goes. */
    @Before
    public void backToStart() {
        // Already on the start screen: nothing to undo.
        if (game.getScreen() instanceof ru.selvilin.medved.screens.StartScreen) return;
        gl(() -> {
            // A screen kept behind the settings screen would be left behind otherwise.
            if (game.getScreen() instanceof ZimScreen.ParentScreen)
                ((ZimScreen.ParentScreen) game.getScreen()).disposeChildren();
            // Goes back the same way the menu's back button does.
            game.ms_backClicked();
            return null;
        });
        // Two frames let the screen switch take effect before the test begins.
        frames(2);
    }

    /** Runs the task on the game thread between two frames and returns its result. */
    protected static <T> T gl(final GlTask<T> task) {
        // On the game thread the task runs directly, because posting it and waiting there would
        // block the thread that has to run it; checked exceptions are wrapped.
        if (Thread.currentThread().getName().equals("game")) {
            try {
                return task.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        // libGDX runs posted runnables on the game thread at the start of its next frame.
        Gdx.app.postRunnable(() -> {
            try {
                result.set(task.run());
            } catch (Throwable t) {
                error.set(t);
            }
            done.countDown();
        });
        try {
            // Waits in one-second steps and gives up as soon as the game thread has died, or after
            // 61 failed waits, since i reaches 60 on the 61st.
            for (int i = 0; !done.await(1, TimeUnit.SECONDS); i++)
                if (i == 60 || !gameThread.isAlive()) throw new AssertionError("the game thread stopped");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // A failure on the game thread is rethrown on the test thread, wrapped in a
        // RuntimeException.
        if (error.get() != null) throw new RuntimeException(error.get());
        return result.get();
    }

    protected static void frames(int count) {
        // Each empty task returns only after the game thread has run its queue, which it does once
        // per frame.
        for (int i = 0; i < count; i++) gl(() -> null);
    }

    protected static void seconds(float seconds) {
        // Counts wall-clock time, so how many frames pass depends on the frame rate; for example,
        // 0.1 s gives 100 ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) frames(1);
    }

    protected static void mouseMove(final float x, final float y) {
        gl(() -> {
            // Setting a GLFW callback returns the previous one; it is read by setting null, put
            // back, then called directly so the event goes where real input would.
            GLFWCursorPosCallback callback = GLFW.glfwSetCursorPosCallback(window, null);
            GLFW.glfwSetCursorPosCallback(window, callback);
            callback.invoke(window, x, y);
            return null;
        });
    }

    protected static void mouseButton(final boolean press) {
        gl(() -> {
            GLFWMouseButtonCallback callback = GLFW.glfwSetMouseButtonCallback(window, null);
            GLFW.glfwSetMouseButtonCallback(window, callback);
            // Left button with no modifier keys.
            callback.invoke(window, GLFW.GLFW_MOUSE_BUTTON_LEFT, press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
            return null;
        });
        // The following frame lets the game handle the event before the helper returns.
        frames(1);
    }

    /** glfwKey is a GLFW key code, for example GLFW.GLFW_KEY_W. */
    protected static void key(final int glfwKey, final boolean press) {
        gl(() -> {
            GLFWKeyCallback callback = GLFW.glfwSetKeyCallback(window, null);
            GLFW.glfwSetKeyCallback(window, callback);
            // Sent with scancode 0 and no modifier keys.
            callback.invoke(window, glfwKey, 0, press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
            return null;
        });
        frames(1);
    }

    protected static void tap(int glfwKey) {
        key(glfwKey, true);
        key(glfwKey, false);
    }

    /** Moves the pointer over the actor's centre. */
    protected static void hover(final Actor actor) {
        // The centre is converted from local to stage to screen coordinates, which are y-down like
        // GLFW cursor positions.
        Vector2 point = gl(() -> actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2))));
        mouseMove(point.x, point.y);
        frames(1);
    }

    /** Clicks the actor and returns on the frame that handled the click. */
    protected static void pressAndRelease(final Actor actor) {
        hover(actor);
        mouseButton(true);
        mouseButton(false);
    }

    protected static void click(final Actor actor) {
        pressAndRelease(actor);
        // Two more frames let the click's effects, such as a screen change, finish.
        frames(2);
    }

    /** The stages that get input now, in the order they get it. */
    protected static Array<Stage> inputStages() {
        return gl(() -> {
            Array<Stage> stages = new Array<>();
            InputProcessor processor = Gdx.input.getInputProcessor();
            // A multiplexer's order is kept, and only its Stage processors are listed.
            if (processor instanceof InputMultiplexer) {
                for (InputProcessor p : ((InputMultiplexer) processor).getProcessors())
                    if (p instanceof Stage) stages.add((Stage) p);
            } else if (processor instanceof Stage) stages.add((Stage) processor);
            return stages;
        });
    }

    /** The first actor of the input stages that passes the test, searched on the game thread. */
    @SuppressWarnings("unchecked")
    protected static <T extends Actor> T find(String what, Predicate<Actor> test) {
        // inputStages runs its own gl directly here because this code is already on the game
        // thread; the search covers stages in input order, and within each stage goes parent
        // before children.
        Actor found = gl(() -> {
            for (Stage stage : inputStages())
                for (Actor a : all(stage.getRoot()))
                    if (test.test(a)) return a;
            return null;
        });
        // Fails with the searched-for name when no actor matches.
        if (found == null) throw new AssertionError("no " + what);
        return (T) found;
    }

    protected static TextButton textButton(String text) {
        return find(text, a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text));
    }

    protected static Button styledButton(String style) {
        Button.ButtonStyle buttonStyle = ResourceManager.getHudSkin().get(style, Button.ButtonStyle.class);
        // Compares by identity with the skin's style object of that name, so only buttons built
        // with that exact style match.
        return find(style, a -> a instanceof Button && ((Button) a).getStyle() == buttonStyle);
    }

    protected static Label label(String text) {
        return find(text, a -> a instanceof Label && ((Label) a).getText().toString().equals(text));
    }

    protected static Array<Actor> all(Group group) {
        Array<Actor> out = new Array<>();
        for (Actor a : group.getChildren()) {
            out.add(a);
            // Pre-order: each group is listed before its children, at any depth.
            if (a instanceof Group) out.addAll(all((Group) a));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // Passing a Class reads a static field, and null is then given to Field.get.
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(owner instanceof Class ? null : owner);
                } catch (NoSuchFieldException e) {
                    // Climbs to superclasses, so private fields declared in parent classes are
                    // found too.
                    c = c.getSuperclass();
                }
            }
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
