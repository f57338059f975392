package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * 按区域编码与运营商生成默认的 TR069 WAN 与 ITMS 参数
 * (取值同 ConstOnu.getOnuItemConfigs / genTr069WanEntity / genTr069WanYunNanEntity)
 */
public final class WanConfigFactory {

    /** 区域编码 */
    public enum AreaCode {
        NONE, COMMON, YUNNAN
    }

    /** 运营商 */
    public enum Operator {
        CTCC, CUCC
    }

    private WanConfigFactory() {
    }

    /**
     * TR069 管理 WAN: 通用为 DHCP, VLAN 46; 云南为 PPPoE, VLAN 46, 组播 VLAN 1
     */
    public static Wan createWanConfig(AreaCode areaCode, Operator operator) {
        Wan wan = new Wan();
        wan.setName("TR069_R_VID_46");
        wan.setInterfaceName("TR069_R_VID_46");
        wan.setServiceModel(Wan.ServiceModel.TR069);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(46);
        if (areaCode == AreaCode.YUNNAN) {
            wan.setNetModel(Wan.NetModel.PPPOE);
            wan.getPppoe().setUser("PPPOE_USER_PLACEHOLDER");
            wan.getPppoe().setPassword("PPPOE_PWD_PLACEHOLDER");
            wan.setMulticastVlanID(1);
        } else {
            wan.setNetModel(Wan.NetModel.DHCP);
        }
        return wan;
    }

    /**
     * ITMS (ACS) 参数: 电信 / 联通
     */
    public static ItmsConfig createItmsConfig(AreaCode areaCode, Operator operator) {
        if (operator == Operator.CUCC) {
            return new ItmsConfig("http://rms.example:9090/RMS-server/RMS", "cpe", "ACS_PWD_PLACEHOLDER",
                    "rms", "REQUEST_PWD_PLACEHOLDER");
        }
        return new ItmsConfig("http://acs.example:9090/ACS-server/ACS", "hgw", "ACS_PWD_PLACEHOLDER",
                "itms", "REQUEST_PWD_PLACEHOLDER");
    }
}
