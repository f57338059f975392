package com.ralvivan;

/**
 * 与本地库（libStSerialPort）交换的结构体：本地层按字段名读写实现了
 * {@link Marshallable} 的对象的字段（如 termios、flock）。
 */
public final class NativeStruct {
    private NativeStruct() {
    }

    /**
     * 标记：该类的字段与同名的 C 结构体成员一一对应，由本地层编组
     */
    public interface Marshallable {
    }
}
