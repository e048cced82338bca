/*
 * Defers screen switches: the two-argument setScreen only records the next screen, and
 * changeScreenIfNeeded later hides the current one, disposes it if asked, then shows the new one
 * and sizes it to the window.
 */
package ru.selvilin.medved;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import ru.selvilin.medved.screens.ZimScreen;

public class ZimGame extends Game {

    private ZimScreen screenToChange;

    private boolean disposePrevious;

    @Override
    public void create() {}

    protected void changeScreenIfNeeded() {
        if (screenToChange != null) {
            if (screen != null) {
                screen.hide();
                if (disposePrevious) {
                    screen.dispose();
                }
            }
            screen = screenToChange;
            screenToChange = null;
            if (screen != null) {
                screen.show();
                screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        }
    }

    public void setScreen(Screen screen, boolean disposePrevious) {
        // Only ZimScreen instances are accepted; any other Screen throws ClassCastException here,
        // and null leaves no pending change.
        screenToChange = (ZimScreen) screen;
        this.disposePrevious = disposePrevious;
    }

    @Override
    public void setScreen(Screen screen) {
        // Blocks Game's immediate switch so every change goes through the deferred path.
        throw new RuntimeException("use custom setScreen function instead");
    }
}
