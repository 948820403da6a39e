/*
 * Base class for one ad platform, holding its AdPartner config and its initialization state. init
 * starts initialization at most once and is skipped while the partner is banned. A subclass's
 * initialize either returns false for an immediate failure or later reports its result through the
 * listener. A successful result is posted on the default EventBus as PartnerIsReadyMessage, and
 * getIsReadyToUse turns true only then.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.BadDeviceManager;
import com.velsavan.ad.message.PartnerIsReadyMessage;
import com.velsavan.ad.model.po.AdPartner;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 对应广告平台实体, 对广告平台公共方法进行抽象
 */
public abstract class Partner {
    boolean isBanned;

    boolean isInitialized;
    Date initStartTime;
    boolean isInitSucceed;
    /**
     * Seconds spent initializing. The millisecond difference is divided as a long before widening,
     * so 2500 ms is stored as 2.0.
     */
    float usedTime;

    private AdPartner partner;

    public Partner(AdPartner partner) {
        this.partner = partner;
        // Copied from the config record; setBanned updates both copies so they stay equal.
        this.isBanned = partner.banned;
    }

    public AdPartner getAdPartner() {
        return partner;
    }

    public boolean getIsBanned() {
        // The ban and bad-device blocking apply only in production or when BadDeviceManager is
        // enabled; otherwise a partner is never reported as banned.
        if(AdManager.getInstance().isProduction() || BadDeviceManager.getInstance().isEnabled()){
            return isBanned || BadDeviceManager.getInstance().isPartnerBlocked(partner.name);
        }else{
            return false;
        }
    }

    public void setBanned(boolean banned) {
        this.isBanned = banned;
        partner.banned = banned;
        LogTool.e("ZAD:", "update partner " + partner.name + " banned status: " + partner.banned);
    }

    public boolean getIsReadyToUse() {
        return isInitialized && isInitSucceed;
    }

    /**
     * SDK版本
     * @return SDK版本名
     */
    abstract public String getSDKVersion();

    /**
     * 广告平台初始化
     */
    public void init() {
        if (isInitialized) {
            LogTool.e("ZAD:", "partner init skipped: " + getAdPartner().name + " is already initialized.");
            return;
        }
        if (getIsBanned()) {
            LogTool.e("ZAD:", "partner init skipped: " + getAdPartner().name + " is banned.");
            return;
        }
        // Set before initialize runs, so a repeat init is skipped while the first is pending and
        // also after it fails; a failed partner is not retried here.
        isInitialized = true;
        initStartTime = new Date();
        if (!initialize(getAdPartner(), new OnInitializeListener() {
            @Override
            public void onInitialized(boolean result) {
                // After one successful callback, later callbacks are ignored. A failure callback
                // followed by a success still records the success.
                if (isInitSucceed) {
                    return;
                }
                Date now = new Date();
                usedTime = (now.getTime() - initStartTime.getTime()) / 1000;
                isInitSucceed = result;
                if(isInitSucceed) {
                    EventBus.getDefault().post(new PartnerIsReadyMessage(Partner.this));
                }
                LogTool.e("ZAD:", "Partner: " + partner.name + " initialized with result: " + isInitSucceed + ", initialization used time: " + usedTime);
            }
        })) {
            // A false return from initialize is an immediate failure, and the listener result is
            // not waited for.
            Date now = new Date();
            usedTime = (now.getTime() - initStartTime.getTime()) / 1000;
            isInitSucceed = false;
            LogTool.e("ZAD:", "Partner: " + partner.name + " initialized failed.");
        }
    }

    abstract protected boolean initialize(AdPartner partner, OnInitializeListener listener);

    public interface OnInitializeListener {
        void onInitialized(boolean isSucceed);
    }
}
