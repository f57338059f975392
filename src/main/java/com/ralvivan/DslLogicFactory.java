/*
 * Hands out one parser per command string. Each is created on first request and kept in a static
 * field until reset(). The list passed on that first request stays bound to the instance, so later
 * calls with a different list still get the instance tied to the first list. The id-based getLogic
 * returns only instances already created through the string form.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslLogicFactory {

    private static StatsLogic statsLogic = null;
    private static BitsLogic bitsLogic = null;
    private static ErrorLogic errorLogic = null;
    private static ModemConditionLogic modemLogic = null;
    private static PvcLogic wanLogic = null;
    public static final String CMD_STATS = "adsl info --stats";
    public static final String CMD_BITS = "adsl info --Bits";
    public static final String CMD_WAN = "wan show"; 
    public static final String CMD_DSL_ERR = "BROADCOM_COMM_DSL_ERR";
    public static final String CMD_MODEM_CONDITION = "BROADCOM_COMM_DSL_MODEM_CONDITION";
    
    /**
     * Matching uses equals on the exact command text, and an unknown order returns null.
     */
    public static DslLogic getLogic(String order, List<Map<String, Object>> destResult) {
        DslLogic logic = null;
        if (order.equals(CMD_STATS)) {
            if (statsLogic == null) {
            	statsLogic = new StatsLogic(destResult);
            }
            logic = statsLogic;
        } else if (order.equals(CMD_DSL_ERR)) {
            if (errorLogic == null) {
                errorLogic = new ErrorLogic(destResult);
            }
            logic = errorLogic;
        } else if (order.equals(CMD_MODEM_CONDITION)) {
            if (modemLogic == null) {
                modemLogic = new ModemConditionLogic(destResult);
            }
            logic = modemLogic;            
        } else if (order.equals(CMD_BITS)) {
            if (bitsLogic == null) {
                bitsLogic = new BitsLogic(destResult);
            }
            logic = bitsLogic;            
        } else if (order.equals(CMD_WAN)) {
            if (wanLogic == null) {
                wanLogic = new PvcLogic(destResult);
            }
            logic = wanLogic;
        }
        
        return logic;
    }
    
    /**
     * Clears all five cached parsers, so the next getLogic(String, List) builds new ones bound to
     * the list passed then.
     */
    public static void reset(){
        wanLogic = null;
        bitsLogic = null;
        statsLogic = null;
        modemLogic = null;
        errorLogic = null;
    }
    
    public enum DslLogicId {
    	idDslBit,
    	idDslParams,
    	idDslConfig,
    	idDslParamsErr,
    	idGetAtmVcIntf,
    };
    
    // Returns the cached logic instance for the given id
    public static DslLogic getLogic(DslLogicId id){
    	DslLogic retLogic = null;
    	switch(id){
    	case idDslBit:
    		retLogic = (DslLogic)bitsLogic;
    		break;
    	case idDslParams:
    		retLogic = (DslLogic)statsLogic;
    		break;
    	case idDslConfig:
    		retLogic = (DslLogic)modemLogic;
    		break;
    	case idDslParamsErr:
    		retLogic = (DslLogic)errorLogic;
    		break;
    	case idGetAtmVcIntf:
    		retLogic = null;
    		break;
    	default:
    		retLogic = null;
    	}
    	return retLogic;
    }
}
