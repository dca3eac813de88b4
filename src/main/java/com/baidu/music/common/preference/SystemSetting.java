/*
 * A process-wide settings singleton. It keeps the debug and traffic-remind flags through the
 * inherited fill and save calls, and writes and reads account strings through the preference
 * controller. Audio, scan and equalizer queries return fixed defaults without reading stored data.
 */
package com.baidu.music.common.preference;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class SystemSetting extends KeyValue {
    public static final int AUDIO_STRATEGY_AUTO = 0;

    public static final int AUDIO_STRATEGY_LOW = 1;

    public static final int AUDIO_STRATEGY_HIGHT = 2;

    private boolean debug = false;

    private static SystemSetting mSetting = null;

    private SystemSetting() {
    }

    /**
     * Once the instance exists it is returned without locking. Otherwise the null check is
     * repeated under the class lock, so two callers racing on the first call build a single
     * instance.
     */
    public static SystemSetting getInstance() {
        if (mSetting != null) {
            return mSetting;
        }
        synchronized (SystemSetting.class) {
            if (mSetting == null) {
                mSetting = new SystemSetting();
            }
        }
        return mSetting;
    }

    public boolean isDebug() {
        fill("debug", this);
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        save("debug", this);
    }

    /**
     * The key strings passed to fill and save are the same as the field names.
     */
    private boolean traficRemindCheck = false;

    public void setTraficRemindCheck(boolean check) {
        this.traficRemindCheck = check;
        save("traficRemindCheck", this);
    }

    public boolean getTraficRemindCheck() {
        fill("traficRemindCheck", this);
        return traficRemindCheck;
    }

    public long getTraficRemind() {
        return 0;
    }

    public boolean hasFileScannedSuccessedOnce() {
        return false;
    }

    public void setFileScannedSuccessedOnce(boolean isSuccessed) {
    }

    public void setScanUserGuide(boolean isScan) {
    }

    /**
     * Copies every bundle key into the preference controller as a string. A value that is not a
     * String comes back from getString as null and is passed to setString that way.
     */
    public void saveAccount(Bundle bundle) {
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = bundle.getString(key);
            getPreferenceController().setString(key, value);
        }
    }

    public String getAccountData(String key) {
        return getPreferenceController().getString(key);
    }

    /**
     * Returns AUDIO_STRATEGY_AUTO on every call; no stored choice is consulted.
     */
    public int getAudioQualityStrategy() {
        return AUDIO_STRATEGY_AUTO;
    }

    public boolean getOnlyUseWifi() {
        return false;
    }

    public boolean isEqualizerAutoSet() {
        return false;
    }

    public int getEqulaizerLevel() {
        return 0;
    }

    public ArrayList<String> getCustomEQList() {
        return null;
    }

    public int getSurroundEffectLevel() {
        return 0;
    }

}
