package app.audio.storage;

/**
 * Checks integers against fixed inclusive ranges; each method returns true only when its argument
 * is inside its bounds, such as 0 to 16 for isAmbienceValid or exactly 0 or 1 for isSwitchValid.
 */
public class RangeValidator {
	public boolean isAmbienceValid(int band) {
		return band >= 0 && band <= 16;
	}

	public boolean isBatteryValid(int sourceId) {
		return sourceId >= 0 && sourceId <= 5;
	}

	public boolean isRouteValid(int speakerId) {
		return speakerId >= 0 && speakerId <= 2;
	}

	public boolean isBandValid(int preset) {
		return preset >= 0 && preset <= 12;
	}

	public boolean isSwitchValid(int toggle) {
		return toggle == 0 || toggle == 1;
	}

	public boolean isLimiterValid(int volStep) {
		return volStep >= 0 && volStep <= 8;
	}
}
