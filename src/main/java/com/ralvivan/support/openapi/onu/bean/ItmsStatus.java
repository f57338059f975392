/*
 * Immutable snapshot of three ITMS results returned by IConfigure.getItmsStatus: how the inform
 * report to the ACS went, whether business configuration was issued, and the state of connection
 * requests. The constructor stores the three enums as given, with no null check.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * ITMS状态
 *
 */
public final class ItmsStatus {

    public enum IssueResult {
        // ITMS运营商还没有下发过业务参数
        ITMS_NOT_ISSUE_CONFIG,
        // ITMS正在下发配置
        ITMS_IS_ISSUING_CONFIG,
        // 完全成功,ONU的本地业务参数树与预期设置的参数相同
        ITMS_ISSUED_SUCCESS,
        // 下发成功  本次没有设置任何业务参数, 但以前的结果是成功的
        ITMS_ISSUED_SUCCESS_NOWORK,
        //下发超时
        ITMS_ISSUED_TIMEOUT,
        //下发失败
        ITMS_ISSUED_FAIL
    }

    public enum InformState {

        /**
         * The NO_REPORT values give the reason no report was attempted; the constants from
         * REPORTING onward follow an attempt.
         */
        NO_REPORT_GATEWAY_IS_BOOTING, //gateway isBooting

        NO_REPORT_NO_REMOTE_WAN_CONN, //isRemoteWansConnected false
        NO_REPORT_REMOTE_WAN_IS_INVALID, //isRemoteWanValid false
        NO_REPORT_WAN_DNS_IS_NULL, //wan-dns为空

        NO_REPORT_INVALID_ACS_CONFIG, //无效的ACS配置
        NO_REPORT_ACS_RESOLVE_FAIL, //ACS解析失败

        // 已尝试向ACS服务器汇报
        REPORTING,

        REPORTED_AUTH_FAIL,


        REPORTED_NO_RESPONSE,
        SESSION_INTERRUPT, //session in interrupt state

        REPORTED_SUCCESS,

        UNKNOWN_ERROR,
    }

    public enum ConnReqState {

        NO_REMOTE_REQ,
        SESSION_INT, //中断
        CONN_REQ_FAIL,  //失败
        CONN_REQ_SUCCESS,
    }

    private final InformState informState;  // ITMS信息传送状态
    private final IssueResult issueResult;   // ITMS业务下发结果
    private final ConnReqState reqState;   // ITMS请求连接状态

    public ItmsStatus(InformState informState, IssueResult issueResult, ConnReqState reqState) {
        this.informState = informState;
        this.issueResult = issueResult;
        this.reqState = reqState;
    }

    public InformState getInformState() {
        return informState;
    }

    public IssueResult getIssueResult() {
        return issueResult;
    }

    public ConnReqState getReqState() {
        return reqState;
    }
}
