package com.baidu.music.common.audio.controller;

import com.baidu.music.common.audio.core.IMusicServiceConnection;
import com.baidu.music.common.audio.core.MusicService;

/**
 * 作为音频控制器在使用时保证能够获得音频核心服务
 */
public interface IMusicServiceController {

    /**
     * 获的音频服务
     * 
     * @return MusicService
     */
    public MusicService getService();

    /**
     * 获得音频服务连接器
     * 
     * @return IMusicServiceConnection
     */
    public IMusicServiceConnection getConnection();

}
