/*
 * Holds one month's network traffic totals under an integer date key, with one counter for Wi-Fi
 * and one for mobile data. The type-based constructor stamps the current month and puts the amount
 * in the counter chosen by FLOW_RATE_WIFI or FLOW_RATE_GPRS. setFlowRateRecord copies all three
 * fields from another record, and clear zeroes both counters but keeps the date.
 */
package com.baidu.music.common.network;

import android.text.format.Time;

public class FlowRateRecord {
    public static final int FLOW_RATE_GPRS = 1;
    public static final int FLOW_RATE_WIFI = 0;
    private int mDate = 0;
    private long mGprsFlowRate = 0L;
    private long mWifiFlowRate = 0L;

    public FlowRateRecord()
    {
        this.mDate = 0;
        this.mWifiFlowRate = 0L;
        this.mGprsFlowRate = 0L;
    }

    public FlowRateRecord(int type, long flowRate)
    {
        Time now = new Time();
        now.setToNow();
        // date is encoded as yyyyMM
        int date = 100 * now.year + (1 + now.month);
        switch (type)
        {
        // Any type other than 0 or 1 returns before init, leaving the date and both counters at 0.
        default:
            return;
        case 0:
            init(date, flowRate, 0L);
            return;
        // Type 1 breaks out of the switch to the init below, which stores flowRate as the
        // mobile-data amount.
        case 1:
        }
        init(date, 0L, flowRate);
    }

    public FlowRateRecord(int date, long wifiFlowRate, long gprsFlowRate)
    {
        this.mDate = date;
        this.mWifiFlowRate = wifiFlowRate;
        this.mGprsFlowRate = gprsFlowRate;
    }

    public void clear()
    {
        this.mWifiFlowRate = 0L;
        this.mGprsFlowRate = 0L;
    }

    public int getDate()
    {
        return this.mDate;
    }

    public long getGprsFlowRate()
    {
        return this.mGprsFlowRate;
    }

    public long getWifiFlowRate()
    {
        return this.mWifiFlowRate;
    }

    private void init(int date, long wifi, long gprs)
    {
        this.mDate = date;
        this.mWifiFlowRate = wifi;
        this.mGprsFlowRate = gprs;
    }

    public void setDate(int date)
    {
        this.mDate = date;
    }

    public void setFlowRateRecord(FlowRateRecord flowRateRecord)
    {
        this.mDate = flowRateRecord.getDate();
        this.mWifiFlowRate = flowRateRecord.getWifiFlowRate();
        this.mGprsFlowRate = flowRateRecord.getGprsFlowRate();
    }

    public void setGprsFlowRate(long gprs)
    {
        this.mGprsFlowRate = gprs;
    }

    public void setWifiFlowRate(long wifi)
    {
        this.mWifiFlowRate = wifi;
    }
}
