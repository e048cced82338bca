/*
 * Callbacks for HUD actions; restartClicked also passes the level number.
 */
package ru.selvilin.medved.hud;

public interface HudDelegate
{
	       	void dodgeClicked();
		    void settingsClicked();
		    void exitClicked();
			void restartClicked(int levelNumber);
		    void swapWeaponClicked();
			void reloadClicked();
	        void actionClicked();
}
