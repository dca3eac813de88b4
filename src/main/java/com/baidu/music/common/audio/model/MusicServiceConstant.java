/*
 * Integer codes for music service operations (METHOD_) and states (STATE_), plus string keys for
 * the seek-position and insert-index parameters.
 */
package com.baidu.music.common.audio.model;

public interface MusicServiceConstant {
	int METHOD_INITIAL = 0x00000001;
	int METHOD_PREPARE = 0x00000002;
	int METHOD_FLUSH = 0x00000003;
	int METHOD_PLAY = 0x00000004;
	int METHOD_SEEK = 0x00000005;
	int METHOD_PAUSE = 0x00000006;
	int METHOD_NEXT = 0x00000007;
	int METHOD_PREVIOUS = 0x00000008;
	/**
	 * Declared out of numeric order: STOP is 9 and RELEASE is 10.
	 */
	int METHOD_RELEASE = 0x0000000a;
	int METHOD_STOP = 0x00000009;
	int METHOD_ADD = 0x0000000b;
	int METHOD_CHANGE_PLAYLIST = 0x0000000c;
	int METHOD_DELETE = 0x0000000d;
	int METHOD_INSERT = 0x0000000e;
	int METHOD_CLEAR = 0x0000000f;

	/**
	 * State codes reuse the same small numbers as method codes. For example, METHOD_PLAY and
	 * STATE_PREPARED are both 4, so a bare int cannot tell which set it belongs to. Keep the two
	 * sets apart by context.
	 */
	int STATE_IDEL = 0x00000001;
	int STATE_INITIALED = 0x00000002;
	int STATE_PREPARING = 0x00000003;
	int STATE_PREPARED = 0x00000004;
	int STATE_FLUSHING = 0x00000005;
	int STATE_FLUSHED = 0x00000006;
	int STATE_PLAY = 0x00000007;
	int STATE_SEEKING = 0x00000008;
	int STATE_SEEKED = 0x00000009;
	int STATE_PAUSE = 0x0000000a;
	int STATE_PLAYEND = 0x0000000c;
	int STATE_STOP = 0x0000000b;
	int STATE_RELEASED = 0x0000000e;
	int STATE_ERROR = 0x0000000d;
	int STATE_NEXT = 0x0000000f;
	int STATE_PREVIOUS = 0x00000010;
	int STATE_MASH = 0x00000FFF;

	int INTERNAL_LOOP = 0x00000100;

	public static final String PARAM_SEEK_POS = "param_seek_pos";
	public static final String PARAM_INSERT_INDEX = "param_insert_index";

}
