/*
 * Serializable holder for one printer's connection data: address, host name, display name and MAC
 * address, a group of Wi-Fi values with their own flag, plus account, action and launch settings.
 * Each field has a plain getter and setter with no checks, so null and empty values pass through.
 * getConnectionSsid is the only method that derives a value.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.text.TextUtils;

import java.io.Serializable;

public class MFPConnectionInfo implements Serializable
{
    /**
     * Changing this ID makes objects serialized with the old ID fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4012628598786165675L;

    private String mIp = null;
    private String mHost = null;
    private String mName = null;
    private String mMacAddr = null;

    // Wi-Fi

    // Wi-Fi Data Flag
    private boolean mWirelessDataFlag = false;
    /**
     * The Wi-Fi values are kept separate from mIp and mHost above, so both sets of address data
     * can be held at once.
     */
    private String mWdIp = null;
    private String mWdHost = null;
    private String mWdConnectMode = null;
    private String mWdSsid = null;
    private String mWdPreSsid = null;
    private String mWdPw = null;
    /**
     * Starts at 3, unlike the other int fields, which start at 0.
     */
    private int mAuthAlgorithm = 3;


    /**
     * mBumonName and mBumonPw form a name and password pair stored next to mBumonSettingFlag.
     */
    private String mBumonName = null;
    private String mBumonPw = null;
    private int mActionType = 0;
    private int mReadDataType = 0;
    private boolean mBumonSettingFlag = false;
    private boolean mPrintSettingFlag = false;
    private int mLaunchMode = 0;

    /**
     * Defaults to "public" rather than null, so getCommunityName returns a non-null value until a
     * caller sets null.
     */
    private String mCommunityName = "public";
    public String getIp()
    {
        return mIp;
    }

    public void setIp(String ip)
    {
        mIp = ip;
    }

    public String getHost()
    {
        return mHost;
    }

    public void setHost(String host)
    {
        mHost = host;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getMacAddr()
    {
        return mMacAddr;
    }

    public void setMacAddr(String macAddr)
    {
        mMacAddr = macAddr;
    }

    public boolean getWirelessDataFlag()
    {
        return mWirelessDataFlag;
    }

    public void setWirelessDataFlag(boolean flag)
    {
        mWirelessDataFlag = flag;
    }

    public String getWdIp()
    {
        return mWdIp;
    }

    public void setWdIp(String wd_ip)
    {
        mWdIp = wd_ip;
    }

    public String getWdHost()
    {
        return mWdHost;
    }

    public void setWdHost(String wd_host)
    {
        mWdHost = wd_host;
    }

    public String getWdConnectMode()
    {
        return mWdConnectMode;
    }

    public void setWdConnectMode(String wd_conn_mode)
    {
        mWdConnectMode = wd_conn_mode;
    }

    public String getWdSsid()
    {
        return mWdSsid;
    }

    public void setWdSsid(String wd_ssid)
    {
        mWdSsid = wd_ssid;
    }

    public String getWdPw()
    {
        return mWdPw;
    }

    public void setWdPw(String wd_pw)
    {
        mWdPw = wd_pw;
    }

    public String getBumonName()
    {
        return mBumonName;
    }

    public void setBumonName(String bumonName)
    {
        mBumonName = bumonName;
    }

    public String getBumonPw()
    {
        return mBumonPw;
    }

    public void setBumonPw(String bumonPw)
    {
        mBumonPw = bumonPw;
    }

    public int getActionType()
    {
        return mActionType;
    }

    public void setActionType(int actionType)
    {
        mActionType = actionType;
    }

    public int getReadDataType()
    {
        return mReadDataType;
    }

    public void setReadDataType(int dataType)
    {
        mReadDataType = dataType;
    }

    public int getAuthAlgorithm()
    {
        return mAuthAlgorithm;
    }

    public void setAuthAlgorithm(int auth_algorithm)
    {
        mAuthAlgorithm = auth_algorithm;
    }

    public boolean getBumonSettingFlag()
    {
        return mBumonSettingFlag;
    }

    public void setBumonSettingFlag(boolean bumonSettingFlag)
    {
        mBumonSettingFlag = bumonSettingFlag;
    }

    public boolean getPrintSettingFlag()
    {
        return mPrintSettingFlag;
    }

    public void setPrintSettingFlag(boolean printSettingFlag)
    {
        mPrintSettingFlag = printSettingFlag;
    }

    public String getWdPreSsid()
    {
        return mWdPreSsid;
    }

    public void setWdPreSsid(String wd_pre_ssid)
    {
        mWdPreSsid = wd_pre_ssid;
    }

    /**
     * Return the pre-SSID if it is set, otherwise the SSID.
     */
    public String getConnectionSsid()
    {
        // The pre-SSID wins whenever it is non-empty. Example: preSsid "" and ssid "Office" gives
        // "Office"; preSsid "Lab" gives "Lab"; if both are null, the result is null.
        String cs = mWdSsid;
        if (!TextUtils.isEmpty(mWdPreSsid))
        {
            cs = mWdPreSsid;
        }
        return cs;
    }


    /**
     * @return the launch mode
     */
    public int getLaunchMode()
    {
        return mLaunchMode;
    }

    /**
     * @param launchMode the launch mode to set
     */
    public void setLaunchMode(int launchMode)
    {
        mLaunchMode = launchMode;
    }


    /**
     * @return the community name
     */
    public String getCommunityName()
    {
        return mCommunityName;
    }

    /**
     * @param communityName the community name to set
     */
    public void setCommunityName(String communityName)
    {
        // Accepts null, which replaces the "public" default.
        mCommunityName = communityName;
    }

}
