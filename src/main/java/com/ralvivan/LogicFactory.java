/*
 * Maps a command or key string to a parser object and caches one instance per kind in static
 * fields. getLogic creates the instance on first request, binding it to that call's result list,
 * and returns the cached one afterwards. getLogicById looks up an already created instance by enum
 * value. clearCache drops them all so the next getLogic builds fresh ones.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class LogicFactory {

    // ------以下为命令字符串类----
    public final static String CMD_ADSL_STATS = "adsl info --stats";

    /**
     * Together with CMD_SNR, CMD_HLOG and CMD_QLN, this text equals a literal that
     * BaseLogic.parseLines compares to choose per-tone parsing, so changing it also changes how
     * lines are split.
     */
    public final static String CMD_ADSL_BITS = "adsl info --Bits";

    public final static String CMD_WAN_SHOW = "wan show";

    /**
     * This is the dispatch key that getLogic matches to create DslParamsErrLogic.
     */
    public final static String KEY_DSL_ERR = "BROADCOM_COMM_DSL_ERR";

    // 新增DSL 状态命令返回结果
    public final static String KEY_DSL_MODEM_CONDITION = "BROADCOM_COMM_DSL_MODEM_CONDITION";

    // 获取bands 状态
    public final static String CMD_PB_PARAMS = "adsl info --pbParams";

    // 获取SNR信息
    public final static String CMD_SNR = "adsl info --SNR";
    // 获取DSL Vendor信息
    public final static String CMD_VENDOR = "adsl info --vendor";
    // 获取DSL profile信息
    public final static String CMD_PROFILE_SHOW = "adsl profile --show";

    // 获取DSL Hlog信息
    public final static String CMD_HLOG = "adsl info --Hlog";

    // 获取DSL QLN信息
    public final static String CMD_QLN = "adsl info --QLN";

    /**
     * Cached instances are null until the matching getLogic call and again after clearCache.
     */
    private static DslStatsLogic statsLogic = null;
    private static ChannelListInfo bitsLogic = null;
    private static DslParamsErrLogic paramsErrLogic = null;
    private static DslStatusLogic conditionLogic = null;
    private static AtmVcLogic atmVcLogic = null;
    private static DslamInfo vendorLogic = null;
    private static ModemModeList profileLogic = null;
    private static DslSnrLogic snrLogic = null;
    private static PbParamsLogic pbParamsLogic = null;
    private static DslHlogLogic hlogLogic = null;
    private static DslQlnLogic qlnLogic = null;

    /**
     * A cached instance keeps the list from its first creation, so a later call with a different
     * destResult still returns an object that writes into the first list; an unmatched order
     * returns null.
     */
    public static BaseLogic getLogic(String order, List<Map<String, Object>> destResult) {
        BaseLogic logic = null;

        // Every branch follows the same create-once pattern, and only the constructor differs.
        if (order.equals(CMD_ADSL_STATS)) {
            if (statsLogic == null) {
                statsLogic = new DslStatsLogic(destResult);
            }
            logic = statsLogic;

        } else if (order.equals(KEY_DSL_ERR)) {
            if (paramsErrLogic == null) {
                paramsErrLogic = new DslParamsErrLogic(destResult);
            }
            logic = paramsErrLogic;

        } else if (order.equals(KEY_DSL_MODEM_CONDITION)) {
            if (conditionLogic == null) {
                conditionLogic = new DslStatusLogic(destResult);
            }
            logic = conditionLogic;

        } else if (order.equals(CMD_ADSL_BITS)) {
            if (bitsLogic == null) {
                bitsLogic = new ChannelListInfo(destResult);
            }
            logic = bitsLogic;

        } else if (order.equals(CMD_WAN_SHOW)) {
            if (atmVcLogic == null) {
                atmVcLogic = new AtmVcLogic(destResult);
            }
            logic = atmVcLogic;
        } else if (order.equals(CMD_VENDOR)) {
            if (vendorLogic == null) {
                vendorLogic = new DslamInfo(destResult);
            }
            logic = vendorLogic;

        } else if (order.equals(CMD_SNR)) {
            if (snrLogic == null) {
                snrLogic = new DslSnrLogic(destResult);
            }
            logic = snrLogic;

            // 获取BANDS PARAM
        } else if (order.equals(CMD_PB_PARAMS)) {
            if (pbParamsLogic == null) {
                pbParamsLogic = new PbParamsLogic(destResult);
            }
            logic = pbParamsLogic;

            // 获取调制模式
        } else if (order.equals(CMD_PROFILE_SHOW)) {
            if (profileLogic == null) {
                profileLogic = new ModemModeList(destResult);
            }
            logic = profileLogic;
        } else if (order.equals(CMD_HLOG)) {
            if (hlogLogic == null) {
                hlogLogic = new DslHlogLogic(destResult);
            }
            logic = hlogLogic;
        } else if (order.equals(CMD_QLN)) {
            if (qlnLogic == null) {
                qlnLogic = new DslQlnLogic(destResult);
            }
            logic = qlnLogic;
        }

        return logic;
    }

    /**
     * Calling this is needed before getLogic will bind new result lists, since existing instances
     * keep theirs.
     */
    public static void clearCache() {
        atmVcLogic = null;
        bitsLogic = null;
        statsLogic = null;
        conditionLogic = null;
        paramsErrLogic = null;
        vendorLogic = null;
        profileLogic = null;
        pbParamsLogic = null;
        snrLogic = null;
        hlogLogic = null;
        qlnLogic = null;
    }

    /**
     * Returns only instances already created by getLogic and null otherwise; LogicId has no QLN
     * member, so qlnLogic is reachable only through getLogic.
     */
    public static BaseLogic getLogicById(LogicId id) {
        BaseLogic retLogic;

        switch (id) {
            case idDslBit:
                retLogic = LogicFactory.bitsLogic;
                break;
            case idDslConfig:
                retLogic = LogicFactory.conditionLogic;// DslConfig
                break;
            case idDslParams:
                retLogic = LogicFactory.statsLogic;
                break;
            case idDslParamsErr:
                retLogic = LogicFactory.paramsErrLogic;
                break;
            case idGetAtmVcIntf:
                retLogic = LogicFactory.atmVcLogic;
                break;

            case idGetDSLmode:
                retLogic = LogicFactory.profileLogic;
                break;
            case idDslSNR:
                retLogic = LogicFactory.snrLogic;
                break;
            case idGetDslam:
                retLogic = LogicFactory.vendorLogic;
                break;
            case idPbParams:
                retLogic = LogicFactory.pbParamsLogic;
                break;
            case idDslHlog:
                retLogic = LogicFactory.hlogLogic;
                break;
            default:
                retLogic = null;
                break;
        }

        return retLogic;
    }

    /**
     * Each constant selects one cached field in getLogicById.
     */
    public enum LogicId {
        idDslBit,
        idDslParams,
        idDslConfig,
        idDslParamsErr,
        idGetAtmVcIntf,
        idGetDSLmode,
        idDslSNR,
        idGetDslam,
        idPbParams,// VDSL params
        idDslHlog // DSL Hlog
    }
}
