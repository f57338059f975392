package com.ralvivan.support.openapi.onu.bean;

/**
 * EPON认证状态
 *
 */
public final class EponAuthStatus extends XPonAuthCommon {
}
