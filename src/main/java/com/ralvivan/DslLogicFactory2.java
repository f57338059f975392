/*
 * Hands out one cached parser per command string and creates it the first time getLogicForOrder
 * sees that command. The instances live in static fields, so every caller shares them until
 * resetAll clears them all. Other classes reach an existing parser through getLogicById, which
 * never creates one and returns null until the matching command has been requested.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslLogicFactory2 {
    private static final String PARAMS_ORDER = "get dsl params";
    private static final String STATS_ORDER = "get dsl stats cntrs";
    private static final String CONFIG_ORDER = "get dsl config";
    private static final String ROUTE_ORDER = "get dsl route";
    private static final String ATM_VC_ORDER = "get atm vc intf";

    public enum DslLogicId {
        idDslConfig,
        idDslParams,
        idDslStatsSntrs,
        idDslStatsFlrs,
        idGetAtmVcIntf,
    }

    private static PhysicalLayerParser paramsLogic = null;
    private static StatsDslLogic statsLogic = null;
    private static RouteDslLogic routeLogic = null;
        private static ModemInfoParser configLogic = null;
    private static VcParser atmVcLogic = null;

    /**
     * destResult reaches only a newly created parser; when one is already cached, that instance is
     * returned and the new list is ignored. Matching uses equals, so a null order throws
     * NullPointerException.
     */
    public static BaseParser getLogicForOrder( String order, List<Map<String, Object>> destResult) {
        BaseParser logic;

        if (order.equals(PARAMS_ORDER)) {
            if (paramsLogic == null) {
                paramsLogic = new PhysicalLayerParser(destResult);
            }

            logic = paramsLogic;
        } else if (order.equals(STATS_ORDER)) {
            if (statsLogic == null) {
                statsLogic = new StatsDslLogic(destResult);
            }

            logic = statsLogic;
        } else if (order.equals(CONFIG_ORDER)) {
            if (configLogic == null) {
                configLogic = new com.ralvivan.ModemInfoParser(destResult);
            }

            logic = configLogic;
        } else if (order.equals(ROUTE_ORDER)) {
            if (routeLogic == null) {
                routeLogic = new RouteDslLogic(destResult);
            }

            logic = routeLogic;
        } else if (order.equals(ATM_VC_ORDER)) {
            if (atmVcLogic == null) {
                atmVcLogic = new VcParser(destResult);
            }

            logic = atmVcLogic;
        } else
            logic = null;

        return logic;
    }

    /**
     * After this call, getLogicById returns null for every id until the commands are requested
     * again.
     */
    public static void resetAll() {
        routeLogic = null;
        paramsLogic = null;
        statsLogic = null;
        configLogic = null;
        atmVcLogic = null;
    }

    /**
     * idDslStatsFlrs and idGetAtmVcIntf always yield null, and the enum has no id for the route
     * parser.
     */
    public static BaseParser getLogicById(DslLogicId id) {
        BaseParser retLogic;

        switch (id) {
            case idDslConfig:
                retLogic = configLogic;
                break;
            case idDslParams:
                retLogic = paramsLogic;
                break;
            case idDslStatsSntrs:
                retLogic = statsLogic;
                break;
            case idDslStatsFlrs:
                retLogic = null;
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
