/*
 * Plain mutable record of one preset: ambience and limit levels, switch states, fourteen equalizer
 * band values (seven per channel), mode flags and four text labels. Each field matches a
 * preference key that PresetAdapter.apply writes.
 */
package app.data.model;

/**
 * One saved preset: a row of the ThreeDMEData table.
 */
public class PresetData {
    public int uid;
    public String name;
    public float leftAmbience;
    public float rightAmbience;
    public float leftLimit;
    public float rightLimit;
    public boolean linkAllMainSwitch;
    public boolean linkAllEqSwitch;
    public boolean limiterOnOffSwitch;
    public boolean limiterLinkUnlinkSwitch;
    public boolean flatSwitch;
    /**
     * Band fields hold the raw slider readings the pages store; PresetAdapter divides them by
     * UiHelper.seekBarRatioNarrow only when it builds the device frame.
     */
    public float leftEqualizer60;
    public float leftEqualizer141;
    public float leftEqualizer330;
    public float leftEqualizer775;
    public float leftEqualizer1800;
    public float leftEqualizer4260;
    public float leftEqualizer10000;
    public float rightEqualizer60;
    public float rightEqualizer141;
    public float rightEqualizer330;
    public float rightEqualizer775;
    public float rightEqualizer1800;
    public float rightEqualizer4260;
    public float rightEqualizer10000;
    public boolean stepwiseMode;
    public boolean presetMode;
    public String leftUpPmTv;
    public String rightUpPmTv;
    public String leftDownPmTv;
    public String rightDownPmTv;
    public boolean leftToRightSwitch;
    public boolean rightToLeftSwitch;
}
