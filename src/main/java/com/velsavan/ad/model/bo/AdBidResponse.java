/*
 * Describes the result of one bid: subclasses report success, price and error message, and must
 * implement win and loss notification and caching. The base defaults describe a failed bid with
 * price 0, and toString picks its format from isSuccess. EmptyBidResponse keeps those defaults, so
 * it always reads as failed, and its three required methods only log an error.
 */
package com.velsavan.ad.model.bo;

import androidx.annotation.NonNull;

import com.velsavan.ad.common.LogTool;

public abstract class AdBidResponse {
    private static final String TAG = "ZAD:AdBidResponse";

    @NonNull
    public String toString() {
        if (isSuccess()) {
            // %f prints the price with six decimals, so a price of 1.5 appears as 1.500000.
            return String.format("%s, succeed with price %f", this.getClass().getName(), getPrice());
        } else {
            return String.format("%s, failed with errorMessage: '%s'", this.getClass().getName(), getErrorMessage());
        }
    }

    public boolean isSuccess() {
        return false;
    }

    public double getPrice() {
        return 0;
    }

    public String getErrorMessage() {
        return "AdBidResponse should be sub-classed and used as a base class";
    }

    public abstract void notifyWin();

    public abstract void notifyLoss();

    public static AdBidResponse createEmptyBidResponse() {
        return new EmptyBidResponse();
    }

    public abstract void makeCache();

    public static class EmptyBidResponse extends AdBidResponse {
        @Override
        public void notifyWin() {
            LogTool.e(TAG, "EmptyBidResponse, notifyWin does nothing");
        }

        @Override
        public void notifyLoss() {
            LogTool.e(TAG, "EmptyBidResponse, notifyLoss does nothing");
        }

        @Override
        public void makeCache() {
            LogTool.e(TAG, "EmptyBidResponse, makeCache does nothing");
        }
    }
}
