package com.prilalix.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 声音播放
 */
public class SoundPlayer {

    private Context context;
    /**
     * Playback volume is the current stream volume over the maximum, e.g. 6 of 15 gives 0.4 on
     * both channels.
     */
    private SoundPool soundPool;
    /**
     * Maps mark to the SoundPool sound id. playSound needs the mark loaded first: get returns null
     * otherwise and unboxing throws. Loading is asynchronous, so an early play may be silent.
     */
    private HashMap<Integer,Integer> soundIds;

    public SoundPlayer(Context context) {
        this.context = context;
        initPool();
    }

    /**
     * 初始化
     */
    public void initPool(){
        // At most 4 sounds play at once; a fifth play stops the lowest-priority stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<Integer,Integer>();
    }

    /**
     * 载入声音文件
     * @param resId 资源id
     * @param mark  声音标识
     */
    public void loadSound(int resId, int mark){
        //加载音频ID存到集合中以备使用
        soundIds.put(mark, soundPool.load(this.context, resId, mark));
    }

    /**
     * 播放声音
     * @param mark 声音标识
     * @param loop 是否循环，0不循环,-1循环
     */
    public void playSound(int mark,int loop){
        //根据声音ID播放出指定的音频对象
        AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //获取当前音量
        float audioMaxVolumn=am.getStreamVolume(AudioManager.STREAM_MUSIC );
        //获取系统最大音量
        float volumnCurrent=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC );
        //SoundPool对象的play()方法参数列表（左右声道音量、播放的优先级、是否循环、播放速度(0.5~2.0,1为正常)）
        soundPool.play(soundIds.get(mark),audioMaxVolumn/volumnCurrent, audioMaxVolumn/volumnCurrent, 1, loop, 1);
    }
}
