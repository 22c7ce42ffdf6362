/*
 * Response whose only payload is one PlayModel, which is null until assigned.
 */
package com.fenberen.mengwen.communication.response;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.mengwen.communication.BaseResponese;

/**
 * 把PlayModel作为response说明播放model就是一种服务器返回接口
 */
public class PlayModelResponse extends BaseResponese {

    public PlayModel playModel;
}
