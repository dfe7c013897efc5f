// Stand-in for the Dolby audio service's client events (android.dolby.IDsClientEvents), which only
// Dolby devices have: the callbacks that the app's audio code implements. No service here calls them.
package android.dolby;

public interface IDsClientEvents {

	void onClientConnected();

	void onClientDisconnected();

	void onDsOn(boolean on);

	void onEqSettingsChanged(int presetNumber, int band);

	void onProfileNameChanged(int sysProfile, String name);

	void onProfileSelected(int profileNumber);

	void onProfileSettingsChanged(int profileNumber);
}
