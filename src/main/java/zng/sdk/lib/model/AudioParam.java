/*
 * Mutable holder of four public audio settings: sample rate, volume range, tolerance time and a
 * sound-effect flag, all set by its single constructor.
 */
package zng.sdk.lib.model;

public class AudioParam {

    public AudioParam(int sample_rate,short v_range,int tolerance_time,boolean issound_effect){
        this.sample_rate = sample_rate;
        this.v_range = v_range;
        this .tolerance_time = tolerance_time;
        this.issound_effect = issound_effect;
    }
    /**声音播放频率**/
    public int sample_rate;
    /**音量参数**/
    public short v_range;
    /**容错时间**/
    public int tolerance_time;
    /**声音效果**/
    public boolean issound_effect;
}
