package app.audio.storage;

public class RangeValidator {
	public boolean isValidEqBand(int band) {
		return band >= 0 && band <= 16;
	}

	public boolean isValidInputSource(int sourceId) {
		return sourceId >= 0 && sourceId <= 5;
	}

	public boolean isValidSpeakerId(int speakerId) {
		return speakerId >= 0 && speakerId <= 2;
	}

	public boolean isValidPreset(int preset) {
		return preset >= 0 && preset <= 12;
	}

	public boolean isValidToggle(int toggle) {
		return toggle == 0 || toggle == 1;
	}

	public boolean isValidVolumeStep(int volStep) {
		return volStep >= 0 && volStep <= 8;
	}
}
