/*
 * Builds eight line-statistics rows in a fixed order: fast rates, interleaved rates, max speed,
 * bandwidth use, SNR margin, attenuation, power and quality grade. Without a Conn_Standard entry,
 * which DslLogic also produces from a Mode line, every row takes its default. Otherwise each item
 * reads the same parsed map.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class StatsLogic extends DslLogic {
    BandwidthUsageItem bandwidthItem = new BandwidthUsageItem();
    InterleaveRateItems rateItems = new InterleaveRateItems();
    LineAttnItem lineAttnItem = new LineAttnItem();
    MaxSpeedItem maxSpeedItem = new MaxSpeedItem();
    SnrMarginItem snrMarginItem = new SnrMarginItem();
    TxPowerItem txPowerItem = new TxPowerItem();
    QosItem qosItem = new QosItem();
    
	public StatsLogic(List<Map<String, Object>> info) {
    	super(info);
	}
	
	@Override
    public boolean parseLines(List<String> oriInfo) {
		this.rawLines = oriInfo;
		
		boolean bRet = false;
		this.parsedInfo = buildInfoMap(oriInfo);	
		
		results.clear();
		// Both branches add eight rows in the same order, so the method returns true either way.
		if (!this.parsedInfo.containsKey("Conn_Standard")) {
			reset();
			bRet = true;
		} else {
			// This must come before the two rate rows, which copy the fields that parseInfo sets.
			rateItems.parseInfo(this.parsedInfo);
			
			results.add(rateItems.fastChannelRates());
			results.add(rateItems.interleavedRates());
			results.add(maxSpeedItem.buildResult(this.parsedInfo));		
			results.add(bandwidthItem.buildResult(this.parsedInfo));
			
			results.add(snrMarginItem.buildResult(this.parsedInfo));	
			results.add(lineAttnItem.buildResult(this.parsedInfo));
			results.add(txPowerItem.buildResult(this.parsedInfo));
			results.add(qosItem.buildResult(this.parsedInfo));
			
			if (results.size() > 0) {
	            bRet = true;
	        }			
		}
		return bRet;
	}   
	
	private void reset() {
		results.clear();
		results.add(rateItems.fastChannelDefault());
		results.add(rateItems.interleavedDefault());
		results.add(maxSpeedItem.defaultResult());
		results.add(bandwidthItem.defaultResult());
		
		results.add(snrMarginItem.defaultResult());	
		results.add(lineAttnItem.defaultResult());
		results.add(txPowerItem.defaultResult());
		results.add(qosItem.defaultResult());
	}
    
}
