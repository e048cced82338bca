/*
 * Keeps a list of SettingsObserver callbacks that subclasses add, remove and notify;
 * notifyObservers calls each one in insertion order.
 */
package ru.selvilin.medved.settings;

import com.badlogic.gdx.utils.Array;

public abstract class SettingsObservable {

    private Array<SettingsObserver> observersList;

    protected SettingsObservable() {
        observersList = new Array<SettingsObserver>();
    }

    protected void notifyObservers() {
        for(SettingsObserver obs : observersList) {
            obs.settingsChanged();
        }
    }

    protected void addSettingsObserver(SettingsObserver observer) {
        observersList.add(observer);
    }

    protected void removeSettingsObserver(SettingsObserver observer) {
        // Compares by identity, not equals, and removes only the first match, so an observer added
        // twice stays registered once.
        observersList.removeValue(observer, true);
    }


    public interface SettingsObserver {
        void settingsChanged();
    }
}
