/*
 * Gathers shared constants: command strings for the modem's command line, connection defaults,
 * vendor labels, keys for stored values, and the enums and name tables that tag operations, data
 * kinds, reports and line standards. Host, port and local address are read from system properties
 * on each call, falling back to fixed defaults. DataKind and DslStandard give each constant its
 * own power of two, so several fit in one long as a bit mask. Their fromValue lookups, like
 * ReportKind's, match only one exact value.
 */
package com.ralvivan;

public class DslConstants {
    /**
     * Read-only queries in the "adsl info" family. Each is a complete command with no argument to
     * append.
     */
    public static final String CMD_PB_PARAMS = "adsl info --pbParams";
    public static final String CMD_SNR = "adsl info --SNR";
    public static final String CMD_VENDOR = "adsl info --vendor";
    public static final String CMD_PROFILE_SHOW = "adsl profile --show";
    public static final String CMD_PROFILE_SAVE = "adsl profile --save";
    /**
     * Ends in a space so a profile value can be appended directly; CMD_CONFIGURE_MOD below works
     * the same way.
     */
    public static final String CMD_CONFIGURE_PROFILE = "adsl configure --profile ";
    public static final String CMD_CONFIGURE_MOD = "adsl configure --mod ";
    public static final String CMD_HLOG = "adsl info --Hlog";
    public static final String CMD_QLN = "adsl info --QLN";
    public static final String CMD_CHANGE_PVC = "changepvc";
    /**
     * Command pieces for the ptm0 interface and service. VLAN_MUX_ENABLE_SUFFIX and VLAN_SUFFIX
     * begin with spaces so they can be concatenated onto a command, and VLAN_SUFFIX ends in a
     * space for the value that follows.
     */
    public static final String CMD_DELETE_PTM_SERVICE = "wan delete service ptm0";
    public static final String CMD_DELETE_PTM_INTERFACE = "wan delete interface ptm 0 --priority both";
    public static final String CMD_ADD_PTM_INTERFACE = "wan add interface ptm 0 --priority normal";
    public static final String VLAN_MUX_ENABLE_SUFFIX = " --vlanMux   enable";
    public static final String CMD_ADD_PTM_SERVICE = "wan add service ptm0/ --protocol bridge";
    public static final String VLAN_SUFFIX = "  --vlan ";

    /**
     * A second command family in "get ..." form. CMD_MODIFY_ATM_VC_IFNAME ends in a space so a
     * value can be appended.
     */
    public static final String CMD_GET_DSL_PARAMS = "get dsl params";
    public static final String CMD_GET_DSL_STATS = "get dsl stats cntrs";
    public static final String CMD_GET_DSL_CONFIG = "get dsl config";
    public static final String CMD_GET_DSL_ROUTE = "get dsl route";
    public static final String CMD_GET_ATM_VC = "get atm vc intf";
    public static final String CMD_MODIFY_ATM_VC_IFNAME = "modify atm vc intf ifname ";

    /**
     * Fallbacks for modemHost(), modemPort() and localIp(). ModemDriver declares its own copies of
     * the address, port, user and password, and BroadcomSocketDriver logs in with those inherited
     * copies, so changing the user or password here does not change that login.
     */
    public static final String DEFAULT_IP = "192.168.1.1";
    public static final int DEFAULT_PORT = 23;
    public static final String DEFAULT_USER = "admin";
    public static final String DEFAULT_PASSWORD = "admin";
    public static final String DEFAULT_LOCAL_IP = "192.168.1.28";

    /** Modem address, system property {@code xdsl.modem.host} (default 192.168.1.1). */
    public static String modemHost() {
        return System.getProperty("xdsl.modem.host", DEFAULT_IP);
    }

    /** Modem telnet port, system property {@code xdsl.modem.port} (default 23). */
    public static int modemPort() {
        // Integer.getInteger also falls back when the property is set but does not decode as an
        // integer. For example, "telnet" yields DEFAULT_PORT, while "0x17" decodes as hex to 23.
        return Integer.getInteger("xdsl.modem.port", DEFAULT_PORT);
    }

    /** Address of the tester's card on the modem LAN, system property {@code xdsl.local.ip} (default 192.168.1.28). */
    public static String localIp() {
        // Read on every call like the two methods above, so a property changed at run time takes
        // effect on the next call.
        return System.getProperty("xdsl.local.ip", DEFAULT_LOCAL_IP);
    }
    public static final boolean ENABLE_LOGGING = true;

    /**
     * Unlike its neighbours this field is not final, so any code in the program can change it.
     */
    public static int counter = 0;

    public static final boolean ENABLE_AUTO_DETECT = true;
    public static final boolean ENABLE_DEBUG_DUMP = false;
    /**
     * Vendor labels. ModemDriver.forModemType compares them to pick a driver, and
     * ModemTelnetSession.detectVendor assigns them from the login banner. VENDOR_BROADCOM and
     * VENDOR_BROADCOM_VD both lead to the same socket driver.
     */
    public static final String VENDOR_BROADCOM = "Broadcom";
    public static final String VENDOR_CONEXANT = "Conexant";
    public static final String VENDOR_BROADCOM_VD = "Broadcom_VD";

    public static final String MODEM_TYPE_KEY = "MODEM_TYPE";

    public static final String CMD_STATS = "adsl info --stats";
    public static final String CMD_BITS = "adsl info --Bits";

    public static final String CMD_WAN_SHOW = "wan show";

    public static final String DSL_ERR_KEY = "BROADCOM_COMM_DSL_ERR";
    public static final String DSL_CONDITION_KEY = "BROADCOM_COMM_DSL_MODEM_CONDITION";

    /**
     * Plain enum with no explicit values, so each operation is identified only by its name or
     * ordinal.
     */
    public enum XdslOperation {
        UnknownOp,
        ChangeModemMode,
        ChangeModemPvc,
        Restorede,
        ChangeModemPtm,
        Delete6Pvc,
        ChangeModemPvcHaveRouteModeSwitch;

        public final static String OPERATION_ENUM_NAME = "EnumXdslOperations";
    }

    /**
     * Each kind after UnkownData owns one bit, from 1 for Time up to 1 << 12 = 4096 for QLNinfo,
     * so kinds can be ORed into one mask. UnkownData is 0.
     */
    public enum DataKind {
        UnkownData(0),
        Time(1),
        Condtion(1 << 1),
        Params(1 << 2),
        ErrorStatistics(1 << 3),
        ChannelBits(1 << 4),
        Pvc(1 << 5),
        Report(1 << 6),
        PbParam(1 << 7),
        ModemMode(1 << 8),
        DsLAN(1 << 9),
        SNRinfo(1 << 10),
        HLOGinfo(1 << 11),
        QLNinfo(1 << 12);

        private long value = 0;

        private DataKind(long _value) {
            this.value = _value;
        }

        public long getValue() {
            return value;
        }

        /**
         * Linear search for an exact match. A combined mask such as Params | Pvc = 4 + 32 = 36
         * matches no constant and yields UnkownData, as does any unlisted value.
         */
        public static DataKind fromValue(long value) {
            DataKind[] tempValues = DataKind.values();
            for (int i = 0; i < tempValues.length; i++) {
                if (tempValues[i].getValue() == value) {
                    return tempValues[i];
                }
            }
            return DataKind.UnkownData;
        }
    }

    /**
     * Numbered consecutively 0 to 4 rather than as bits, so unlike DataKind, OR-ing two kinds does
     * not give a distinct value.
     */
    public enum ReportKind {
        UnkownReport(0),
        InitJustStart(1),
        InitError(2),
        InitSuccess(3),
        RunningError(4);

        public static final String REPORT_ENUM_NAME = "EnumReportKinds";
        private long value = 0;

        private ReportKind(long _value) {
            this.value = _value;
        }

        public long getValue() {
            return value;
        }

        /**
         * Values with no match, such as 5 or -1, map to UnkownReport.
         */
        public static ReportKind fromValue(long value) {
            ReportKind[] tempValues = ReportKind.values();
            for (int i = 0; i < tempValues.length; i++) {
                if (tempValues[i].getValue() == value) {
                    return tempValues[i];
                }
            }
            return ReportKind.UnkownReport;
        }
    }

    /**
     * ATM command prefixes end in "atm" or "atm 0.", so the rest of the identifier is appended
     * directly after them.
     */
    public final static String CMD_DELETE_ATM_SERVICE = "wan delete service atm";
    public final static String CMD_DELETE_ATM_INTERFACE = "wan delete interface atm 0.";
    public final static String CMD_ADD_ATM_INTERFACE = "wan add interface atm 0.";
    public final static String ATM_EOA_SUFFIX =  " --linktype eoa";

    public final static String CMD_ADD_ATM_SERVICE = "wan add service atm";
    /**
     * Suffixes here and below start with a space so they can follow a command and its arguments.
     * The username and password suffixes also end in a space for their value.
     */
    public final static String BRIDGE_PROTOCOL_SUFFIX = " --protocol bridge";

    public final static String CMD_DELETE_PPPOA_SERVICE = "wan delete service pppoa";
    /**
     * Same text as CMD_DELETE_ATM_INTERFACE, and the next constant matches CMD_ADD_ATM_INTERFACE,
     * so both families build identical interface commands.
     */
    public final static String CMD_DELETE_PPPOA_INTERFACE = "wan delete interface atm 0.";
    public final static String CMD_ADD_PPPOA_INTERFACE = "wan add interface atm 0.";
    public final static String PPPOA_LINK_SUFFIX = " --linktype PPPoA  --encap llc";
    public final static String PPPOA_USERNAME_SUFFIX = " --protocol pppoa --username ";
    public final static String PPPOA_PASSWORD_SUFFIX = " --password ";
    public final static String PPPOA_FIREWALL_SUFFIX = " --firewall enable --nat enable --connid 0";

    public final static String CMD_STATE = "adsl info --state";
    public enum AdslMode {
        KeyAimMode,
        Multimode,
        Adsl2PlusAuto
    }

    /**
     * Each standard holds a distinct bit, from Eight_a = 1 to G_Dmt = 1 << 15 = 32768, so a set of
     * standards fits in one long.
     */
    public static enum DslStandard {
        Eight_a( 1),
        Eight_b(1<<1),
        Eight_c(1<<2),
        Eight_d(1<<3),
        twelve_a(1<<4),
        twelve_b(1<<5),
        seventeen_a(1<<6),
        thirty_a(1<<7),
        VDSL2(1<<8),
        AnnexM(1<<9),
        AnnexL(1<<10),
        ADSL2Add(1<<11),
        ADSL2(1<<12),
        T_one_lite(1<<13),

        G_lite(1<<14),
        G_Dmt(1<<15);

        private long value = 0;

        private DslStandard(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        /**
         * Unlike the other fromValue methods, an unmatched value falls back to VDSL2 rather than
         * to an unknown constant. For example, 3 (Eight_a | Eight_b) returns VDSL2.
         */
        public static DslStandard fromValue(long value) {
            DslStandard[] tempValues = DslStandard.values();
            for (int i = 0; i < tempValues.length; i++) {
                if (tempValues[i].getValue() == value) {
                    return tempValues[i];
                }
            }
            return VDSL2;
        }
    }


    public enum ConnParam {Name,Vci,Vpi,Username,Password}
    /**
     * The nested classes only act as namespaces, so a key is written in full, e.g.
     * DslKeys.PhyGroup.PhyKeys.CRC_KEY.
     */
    public static class DslKeys {
        public static class VcGroup {
            public static class VcKeys {
                /**
                 * Same text, "name", as NAME_KEY in the frequency and signal groups. A map holding
                 * entries from several groups therefore cannot tell these keys apart.
                 */
                public static final String NAME_KEY = "name";
                public static final String VPI_KEY = "VPI";
                public static final String VCI_KEY = "VCI";
            }
        }

        public static class FrequencyGroup {
            public static class FrequencyKeys {
                public static final String NAME_KEY = "name";
                public static final String FREQUENCY_KEY = "Frequnce";
                public static final String VALUE_KEY = "Value";
            }
        }

        public static class PhyGroup {
            public static class PhyKeys {
                public static final String PHY_NAME_KEY = "phy_name";
                public static final String CRC_KEY = "NameVl_CRC";
                public static final String HEC_KEY = "NameVl_HEC";
                public static final String FEC_KEY = "NameVl_FEC";
                public static final String OCD_KEY = "NameVl_OCD";
                public static final String NCD_KEY = "NameVl_NCD";
                public static final String SFERR_KEY = "NameVl_SFERR";
                public static final String INP_KEY = "NameVl_INP";
                public static final String UAS_KEY = "NameVl_UAS";
                public static final String ES_KEY = "NameVl_ES";
                public static final String SES_KEY = "NameVl_SES";
                public static final String LOS_KEY = "NameVl_LOS";
                public static final String LOF_KEY = "NameVl_LOF";
                public static final String LCD_KEY = "NameVl_LCD";
                public static final String PHY_UP_KEY = "phy_up";
                public static final String PHY_DOWN_KEY = "phy_down";
            }
        }

        public static class KeyValueGroup {
            public static class KeyValueKeys {
                public static final String KEY_NAME = "KeyName";
                public static final String KEY_VALUE = "KeyValue";
            }
        }

        public static class SignalGroup {
            public static class SignalKeys {
                public static final String NAME_KEY = "name";
                public static final String BAND_ATTENUATION_KEY = "BandAttenuation";
                public static final String BAND_SNR_KEY = "BandSNR";
                public static final String TX_POWER_KEY = "TxPower";
            }
        }

        public static class ChannelGroup {
            public static class ChannelKeys {
                /**
                 * PHY_NAME_KEY, PHY_UP_KEY and PHY_DOWN_KEY in this group have the same text as
                 * their PhyKeys namesakes.
                 */
                public static final String PHY_NAME_KEY = "phy_name";
                public static final String FAST_CHANNEL_RATE_KEY = "NameVl_FastChannelRate";
                public static final String INTERLEAVED_RATE_KEY = "NameVl_InterleavedRate";
                public static final String MAX_SPEED_KEY = "NameVl_MaxSpeed";
                public static final String BI_KEY = "NameVl_Bi";
                public static final String SNR_MARGIN_KEY = "NameVl_SnrMargin";
                public static final String LINE_ATTN_KEY = "NameVl_LineAttn";
                public static final String TX_POWER_KEY = "NameVl_TxPower";
                public static final String YWZL_KEY = "NameVl_YWZL";
                public static final String VDSL2_PROFILE_KEY = "NameVl_VDSL2profile";
                /**
                 * Spelled with an all-uppercase prefix, unlike the other "NameVl_" keys, so exact
                 * string comparisons must use this spelling.
                 */
                public static final String LINK_MODE_KEY = "NAMEVL_LINKMODE";
                public static final String PHY_UP_KEY = "phy_up";
                public static final String UPSTREAM_QOS_PERFECT_KEY= "keyUpStream_Qos_Perfect";
                public static final String UPSTREAM_QOS_GOOD_KEY= "keyUpStream_Qos_Good";
                public static final String UPSTREAM_QOS_NORMAL_KEY= "keyUpStream_Qos_Normal";
                public static final String UPSTREAM_QOS_BAD_KEY= "keyUpStream_Qos_Bad";
                public static final String UPSTREAM_QOS_UNKNOWN_KEY= "keyUpStream_Qos_Unknown";
                public static final String PHY_DOWN_KEY = "phy_down";
            }
        }

        /**
         * PARAM_NAMES, PARAM_KEYS and DslParamId have 40 entries each and line up by position. For
         * example, index 8 is "TxAttenuation(dB)", key "TxAttenuation" and idTxAttenuation_dB.
         * Adding or removing a parameter means editing all three at the same position.
         */
        public static class DslInfoNames {

            /**
             * One-entry table paired with ActivedTimesId, whose only constant, idActivedTimes, has
             * ordinal 0.
             */
            public static final String[] ACTIVED_TIMES_NAMES= {
                "ActivedTimes"
            };
            /**
             * Display labels. The matching keys replace spaces with underscores and '/' with
             * "-By-", so "AutoSRA Sec/CRC" becomes "AutoSRA_Sec-By-CRC", and "TxAttenuation(dB)"
             * drops its unit.
             */
            public static final String[] PARAM_NAMES = {
                    "Whip", "Annex Type", "Standard", "Trellis coding", "Conn Standard",
                    "Max Down Rate", "ExpExchSeq", "Framing structure",
                    "TxAttenuation(dB)",
                    "Coding Gain", "TxBinAdjust", "RxBinAdjust", "TxStartBin", "TxEndBin",
                    "RxStartBin", "RxEndBin", "Fast Retrain", "Esc Fast Retrain",
                    "MaxBits/bin On Rx",
                    "Bit Swap", "Dual Latency", "Pmode", "Pilot Request", "Last Failed Status",
                    "Oper Status", "Startup Progress", "AC Mode item", "AC Ttr R Offset",
                    "AC Pilot Request","EC Fdm Mode", "Auto SRA", "AutoSRA Sec/CRC", "AutoSRA Sec/FEC",
                    "AutoSRA UpShftPerd", "SRA Pwr Mgmt Mode", "AutoSRA DnShftPerd", "Profile",
                    "Adv Capability","UpstreamBitswap", "Memory Mode"
            };

            public static final String[] PARAM_KEYS = {
                    "Whip", "Annex_Type", "Standard", "Trellis_coding", "Conn_Standard",
                    "Max_Down_Rate", "ExpExchSeq", "Framing_structure",
                    "TxAttenuation",
                    "Coding_Gain", "TxBinAdjust", "RxBinAdjust", "TxStartBin", "TxEndBin",
                    "RxStartBin", "RxEndBin", "Fast_Retrain", "Esc_Fast_Retrain",
                    "MaxBits-By-bin_On_Rx",
                    "Bit_Swap", "Dual_Latency", "Pmode", "Pilot_Request", "Last_Failed_Status",
                    "Oper_Status", "Startup_Progress", "AC_Mode_item", "AC_Ttr_R_Offset",
                    "AC_Pilot_Request","EC_Fdm_Mode", "Auto_SRA", "AutoSRA_Sec-By-CRC",
                    "AutoSRA_Sec-By-FEC",
                    "AutoSRA_UpShftPerd", "SRA_Pwr_Mgmt_Mode", "AutoSRA_DnShftPerd", "Profile",
                    "Adv_Capability","UpstreamBitswap", "Memory_Mode"
            };

            public static enum ActivedTimesId {
                idActivedTimes
            }
            /**
             * Ordinals 0 to 39 match the array positions. A '/' in a label appears as '7' in the
             * constant name, e.g. idAutoSRASec7CRC.
             */
            public enum DslParamId {
                idWhip, idAnnexType, idStandard, idTrelliscoding, idConnStandard, idMaxDownRate,
                idExpExchSeq, idFramingstructure, idTxAttenuation_dB, idCodingGain, idTxBinAdjust,
                idRxBinAdjust, idTxStartBin, idTxEndBin, idRxStartBin, idRxEndBin, idFastRetrain,
                idEscFastRetrain, idMaxBits7binOnRx, idBitSwap, idDualLatency, idPmode,
                idPilotRequest, idLastFailedStatus, idOperStatus, idStartupProgress, idACModeitem,
                idACTtrROffset, idACPilotRequest,idECFdmMode, idAutoSRA, idAutoSRASec7CRC,
                idAutoSRASec7FEC, idAutoSRAUpShftPerd, idSRAPwrMgmtMode, idAutoSRADnShftPerd,
                idProfile, idAdvCapability,idUpstreamBitswap,idMemoryMode
            }
        }

    }
}
