/*
 * Opens the game in a desktop window sized to SuperClass's reference width and height.
 */
package ru.selvilin.medved.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ru.selvilin.medved.MainClass;
import ru.selvilin.medved.SuperClass;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(SuperClass.referenceWidth, SuperClass.referenceHeight);
        // The LWJGL3 application constructor runs the game loop itself and returns only after the
        // window closes.
        new Lwjgl3Application(new MainClass(), config);
    }
}
