/*
 * Parser that ignores its input and always reports that parsing failed.
 */
package com.ralvivan;

import java.util.List;

public class NoopDslLogic extends BaseParser {

    @Override
    public boolean parse( List<String> oriInfo) {
        return false;
    }

}
