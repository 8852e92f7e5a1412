// Stand-in for the Egret runtime's INativePlayer (org.egret.runtime.launcherInterface), of which
// the app uses only the nested callback interface for the game's JavaScript calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

	/**
	 * An interface the game's JavaScript calls by name, with one string argument.
	 */
	interface INativeInterface {
		void callback(String message);
	}
}
