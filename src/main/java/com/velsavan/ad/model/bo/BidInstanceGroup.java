/*
 * Runs sealed-bid auctions among the bidding ad instances of one placement, one auction at a time
 * per group. cache filters out instances that cannot bid right now. It then claims the shared
 * isInBidding flag and starts a BidAuction, which sends one BidRequest per instance. Each response
 * travels from BidRequest.onResponse into collectResponse. The auction settles once, either when
 * every instance has answered or when a 10-second timer fires, whichever comes first. Settling
 * releases isInBidding, caches the highest successful cacheable bid and tells every other response
 * it lost.
 */
package com.velsavan.ad.model.bo;

import android.os.Handler;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BidInstanceGroup extends AdInstanceGroup{
    private final String TAG = "ZAD:BidInstanceGroup";
    /**
     * Shared with each BidAuction this group starts; only settleBids sets it back to false.
     */
    private AtomicBoolean isInBidding = new AtomicBoolean(false);
    protected BidInstanceGroup(Placement placement, AdunitGroup adunitGroup) {
        super(placement, adunitGroup);
        if(adunitGroup == null){
            // The one-argument create passes a null group, which gives this fixed name.
            this.name = "VirtualBiddingGroup";
        }
        // Every group is registered with BiddingManager as soon as it is constructed.
        BiddingManager.getInstance().registerInstanceGroup(this);
    }

    public static BidInstanceGroup create(Placement placement) {
        return create(placement, null);
    }

    public static BidInstanceGroup create(Placement placement, AdunitGroup adunitGroup) {
        return new BidInstanceGroup(placement, adunitGroup);
    }

    public boolean registerBidInstance(AdInstance bidInstance){
        // Only non-null instances whose adunit is flagged for bidding are accepted. Duplicates are
        // not checked, so an instance added twice gets two bid requests.
        if(bidInstance != null && bidInstance.adunit.isBidding){
            adInstanceList.add(bidInstance);
            return true;
        } else {
            LogTool.e(TAG, "BidInstanceGroup, registerBidInstance: failed, not a valid bidding adInstance. " + bidInstance);
            return false;
        }
    }

    /**
     * Returns the subset that can send a bid now. An instance is skipped when its partner is not
     * ready, when it is loading or showing, or when the placement already holds it in cache.
     */
    private List<AdInstance> fetchBiddingInstances(){
        List<AdInstance> instances = new ArrayList<>();
        // 投出竞价请求的条件
        for (AdInstance instance : this.adInstanceList) {
            // 未初始化就不能send bid request
            if (!AdManager.getInstance().getPartnerManager().isPartnerReadyToUse(instance.adunit.partner)) {
                LogTool.e(TAG, "skip instance bidding because partner is not yet initialized:" + instance.adunit.partner);
                continue;
            }
            if(instance.isLoading() || instance.isShowing() || getPlacement().hasCachedAdInstance(instance)){
                LogTool.e(TAG, "skip in loading || in showing || already cached ad instance during bidding: " + instance.adunit.partner + ":" + instance.adunit.id + ", isLoading:" + instance.isLoading() + ", isShowing:" + instance.isShowing() + ", hasCached:" + getPlacement().hasCachedAdInstance(instance));
                continue;
            }
            instances.add(instance);
        }
        return instances;
    }

    @Override
    public void cache() {
        if (this.adInstanceList.isEmpty()) {
            // 未关联广告接口，直接返回
            LogTool.e(TAG, " cache failed because adInstanceArray is empty.");
            return;

        }
        List<AdInstance> biddingInstances = fetchBiddingInstances();
        // Both early returns happen before the flag is claimed, so a failed attempt never blocks a
        // later one.
        if(biddingInstances.isEmpty()){
            LogTool.e(TAG, " cache failed because no instance could fire bid.");
            return;
        }
        // 记录一个竞价进行的flag，控制每个广告位每一个竞价来回应对
        if (this.isInBidding.compareAndSet(false, true)) {
            LogTool.e(TAG, " cache, start bidding at: " + new Date());
            new BidAuction(this.getPlacement(), this.isInBidding, biddingInstances).startAuction();
        } else {
            // 竞价进行时，不要重复获取bid
            LogTool.e(TAG, "BidInstanceGroup, cache, last bidding not finished yet. isInBidding: " + this.isInBidding);
        }
    }

    static class BidAuction {
        Placement placement;
        AtomicBoolean isInBidding;
        // This auction's own state, so its late timeout or responses cannot end or join a newer
        // auction of the group.
        AtomicBoolean active = new AtomicBoolean(true);
        List<AdInstance> instances;
        List<AdBidResponse> responses;
        public BidAuction(Placement placement, AtomicBoolean isInBidding, List<AdInstance> instances){
            this.placement = placement;
            this.isInBidding = isInBidding;
            this.instances = instances;
            this.responses = new ArrayList<>();
        }

        public void startAuction(){
            LogTool.e("ZAD:", "Start new BidAuction: " + Calendar.getInstance().getTime() + " before responses clear: " + this.responses.size());
            this.responses.clear();
            LogTool.e("ZAD:", "Start new BidAuction: " + Calendar.getInstance().getTime() + " responses cleard to: " + this.responses.size());
            for(AdInstance instance : this.instances){
                // Every request shares this auction's own active flag, so it can tell a late
                // answer from a live one.
                BidRequest request = new BidRequest(active, instance, this);
                request.sendRequest();
            }
            LogTool.e("ZAD:", " cache, sent " + this.instances.size() + " bidding requests.");
            int timeout = 10000;
            // The no-argument Handler binds to the calling thread's Looper, so startAuction must
            // run on a thread that has one. The timeout then runs on that same thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If all responses already arrived, settleBids was already called and this
                    // timer call only logs; otherwise the auction settles with whatever was
                    // collected.
                    settleBids(BidAuction.this.responses);
                }
            }, timeout);
        }

        void collectResponse(AdBidResponse response){
            this.responses.add(response);
            LogTool.e("ZAD:", String.format("collect bid response: %s, %d / %d", response.toString(), this.responses.size(), this.instances.size()));
            // Early settlement happens when the count reaches the number of requests. For example,
            // with 3 instances, the third response settles the auction without waiting for the
            // timer.
            if (this.responses.size() == this.instances.size()) {
                settleBids(this.responses);
            }
        }

        void settleBids(List<AdBidResponse> responses){
            // This single transition makes settlement happen once, whether the timer or the last
            // response gets here first.
            if(active.compareAndSet(true, false)){
                // Released before the winner is picked, so the group may start a new auction while
                // this one is still notifying.
                isInBidding.set(false);
                LogTool.e("ZAD:", "BidInstanceGroup, dealWithBidResponses, bidding finished.");
                if(responses.isEmpty()){
                    LogTool.e("ZAD:", "BidInstanceGroup, dealWithBidResponses, no valid responses exist.");
                    return;
                }
                // 根据竞价结果决定竞胜方
                AdBidResponse winner = null;
                // Starting at 0 means a bid must be strictly above 0, above every earlier winner
                // and accepted by checkEcpmCacheable. For prices 1.2, 3.0, 3.0 (all cacheable),
                // the first 3.0 wins, because a tie does not replace the leader.
                double winPrice = 0f;
                for (AdBidResponse tmpResponse : responses) {
                    if(!tmpResponse.isSuccess()){
                        LogTool.e("ZAD:", "BidInstanceGroup, dealWithBidResponses, skip failed response:" + tmpResponse.toString());
                        continue;
                    }
                    double tmpPrice = tmpResponse.getPrice();
                    if (tmpPrice > winPrice && placement.checkEcpmCacheable(tmpPrice)) {
                        winPrice = tmpPrice;
                        winner = tmpResponse;
                        LogTool.e("ZAD:", "BidInstanceGroup, dealWithBidResponses, win bid" + tmpResponse.toString());
                    }
                }
                // notify responses
                for (AdBidResponse response : responses) {
                    // Failed responses also get notifyLoss here. When no response qualified,
                    // winner is null and every response is told it lost.
                    if (response != winner){
                        response.notifyLoss();
                    } else {
                        response.makeCache();
                    }
                }
                responses.clear();
            } else {
                LogTool.e("ZAD:", "BidInstanceGroup, dealWithBidResponses, bidding result already dealt.");
            }
        }
    }
    /**
     * Ties one instance's bid callback to the auction that sent it.
     */
    static class BidRequest implements AdBidResponseCallback {
        AtomicBoolean auctionActive;
        AdInstance instance;
        long startTime;
        BidAuction auction;
        public BidRequest(AtomicBoolean auctionActive, AdInstance instance, BidAuction auction){
            this.auctionActive = auctionActive;
            this.instance = instance;
            this.auction = auction;
        }

        public void sendRequest(){
            // Kept only so elapsedSeconds can log latency. For example, an answer after 2500 ms
            // reports 2.5 seconds.
            this.startTime = Calendar.getInstance().getTimeInMillis();
            this.instance.bidWithResponseCallback(this);
        }

        float elapsedSeconds(){
            return (Calendar.getInstance().getTimeInMillis() - startTime) / 1000f;
        }

        @Override
        public void onResponse(AdBidResponse response) {
            LogTool.e("ZAD:", String.format("BidResponse: %s return in %f seconds.", response.toString(), elapsedSeconds()));
            // The check reads this auction's own flag. Responses arriving after settlement are
            // told they lost and are not collected.
            if(!this.auctionActive.get()){
                LogTool.e("ZAD:", "bidResponse come back too late, this auction is already finished.");
                response.notifyLoss();
                return;
            }
            // collectResponse may settle the auction when this response completes the set.
            this.auction.collectResponse(response);

        }
    }
}
