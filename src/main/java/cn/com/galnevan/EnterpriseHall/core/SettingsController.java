package cn.com.galnevan.EnterpriseHall.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the pad's settings detail pane tell the settings list which row is shown and which Knox
 * action was confirmed.
 */
public class SettingsController {

	public interface SettingsListener {
		void setSelectedPosition(int position);

		void onKnoxActionResult(int action);
	}

	/** What the detail pane reports. */
	public interface Callback {
		void onSettingSelected(int position);

		void onKnoxStateChange(int action);
	}

	private static final SettingsController INSTANCE = new SettingsController();

	private final List<SettingsListener> listeners = new ArrayList<SettingsListener>();

	private final Callback callback = new Callback() {
		@Override
		public void onSettingSelected(int position) {
			for (SettingsListener listener : new ArrayList<SettingsListener>(listeners)) {
				listener.setSelectedPosition(position);
			}
		}

		@Override
		public void onKnoxStateChange(int action) {
			for (SettingsListener listener : new ArrayList<SettingsListener>(listeners)) {
				listener.onKnoxActionResult(action);
			}
		}
	};

	public static SettingsController getInstance() {
		return INSTANCE;
	}

	public void addListener(SettingsListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	public Callback getCallback() {
		return callback;
	}
}
