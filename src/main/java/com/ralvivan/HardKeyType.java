/*
 * Maps each logical hardware key to its keycode on the running device model. Each constant carries
 * seven nullable keycodes, one per model column. getKeycode picks the column for the current
 * model, isSupported treats null as "no such key", and fromKeycode reverses the mapping by
 * scanning constants in declaration order. The model is read from DeviceController on every call
 * rather than stored here.
 */
package com.ralvivan;

/**
 *         <p>
 *         设备各个硬按键的类型，以及相应设备上对应的按键码（由各个设备所使用的系统的定义决定）
 */
public enum HardKeyType {
    /**
     * Column order follows the constructor: code307, code308317, code907, code327, code327A,
     * code917, code908. A null entry means that model has no such key.
     */
    Scan(
            212,                    // ST306B ST307
            221,                    // ST317
            null,                   // ST907
            235,                    // ST327
            272,                    // ST327A,ST327V2
            null,                   // ST917
            224                     // ST908
    ),
    F1(
            131,
            131,
            222,                    //ST907
            null,                   //ST327
            null,                   //ST327A
            131,                    //ST917
            131                     //ST908
    ),
    F2(
            132,
            132,
            221,                    //ST907
            null,                    //ST327
            null,
            132,                     //ST917
            132                     //ST908
    ),
    F3(
            158,                    //ST306B ST307
            158,                    //ST317
            null,                   //ST907
            null,                   //ST327
            null,
            null,                    //ST917
            null                     //ST908
    ),
    Rfid(
            213,                    //ST306B ST307
            222,                    //ST317
            null,                   //ST907
            236,                    //ST327
            273,                    //ST327A,ST327V2
            null,                   //ST917
            null                    //ST908
    );

    /**
     * Several models share a column: getKeycode sends two model values to code307, two to code327A
     * and three to code917.
     */
    private final Integer code307;
    private final Integer code308317;
    private final Integer code907;
    private final Integer code327;
    private final Integer code327A;
    private final Integer code917;
    private final Integer code908;

    HardKeyType(Integer keycode307, Integer keycode308317, Integer keycode907, Integer keycode327, Integer keycode327A, Integer keycode917, Integer keycode908) {
        this.code307 = keycode307;
        this.code308317 = keycode308317;
        this.code907 = keycode907;
        this.code327 = keycode327;
        this.code327A = keycode327A;
        this.code917 = keycode917;
        this.code908 = keycode908;
    }

    /**
     * 获取按键码<br>
     * 如果返回<code>{@code null}</code>，则本设备无此类型按键<br>
     *
     * @return 本设备相应类型按键码
     */
    public Integer getKeycode() {
        Integer c = null;
        switch (DeviceController.getInstance().getModelType()) {
            case ST306B:
            case ST307:
                c = code307;
                break;
            case ST317:
                c = code308317;
                break;
            case ST327:
                c = code327;
                break;
            case ST907:
                c = code907;
                break;
            case ST908:
                c = code908;
                break;
            case ST917:
            case ST917Os51WithSeiralportExpander:
            case ST917Os51WithoutSeiralportExpander:
                c = code917;
                break;
            case ST327A:
            case ST327V2:
                c = code327A;
                break;
            // Models without a case get null, so every key reads as unsupported on them.
            default:
                c = null;
                break;
        }
        return c;
    }

    /**
     * 返回本设备此相应类型按键是否存在<br>
     * （判断标准为 <code>{@link #getKeycode()}!={null}</code>）
     *
     * @return
     * <p>
     * <code>{@code true}</code> 本设备有此类型按键<br>
     * <code>{@code false}</code> 本设备无此类型按键<br>
     */
    public boolean isSupported() {
        // Null is the only signal of absence, so this and fromKeycode both depend on every column
        // entry being either a real code or null.
        return getKeycode() != null;
    }

    /**
     * 通过按键码获取按键<br>
     * 按键相同采用第一个匹配规则
     *
     * @param keycode 按键码
     * @return 匹配的按键类型，<code>{@code null}</code>表示本设备没有<code>keycode</code>这个按键码
     */
    public static HardKeyType fromKeycode(int keycode) {
        // isSupported is checked first because comparing a null Integer with an int would throw
        // NullPointerException on unboxing. Ties go to the earliest constant. For example, on the
        // model that reads code308317, fromKeycode(222) skips Scan (221), F1 (131), F2 (132) and
        // F3 (158) and returns Rfid; a code that matches no constant returns null.
        for (HardKeyType k : HardKeyType.values())
            if (k.isSupported() && k.getKeycode() == keycode)
                return k;
        return null;
    }

}
