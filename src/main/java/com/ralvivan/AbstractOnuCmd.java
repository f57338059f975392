package com.ralvivan;

/**
 * ZTE命令族对 {@link CmdResultParserBase} 的称呼
 */
public class AbstractOnuCmd extends CmdResultParserBase {
}
